package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DisplayRecordStore
 */
public class DisplayRecordStore {

    /**
     * Holds a display record per message id: the last display time and a display count. Records
     * are stored encrypted under "readed".
     */
    private static final DisplayRecordStore INSTANCE = new DisplayRecordStore();

    @SharedPreference(key = "readed", fileName = "com.huawei.agc.appmessaging.readed", crypto = AgcCrypto.class)
    ReadedMessageCache readedMessageCache;

    public static DisplayRecordStore getInstance() {
        return INSTANCE;
    }

    private DisplayRecordStore() {
    }

    public synchronized ReadedMessageCache getReadedMessageCache() {
        // Loads from storage only while the in-memory cache is null.
        if (readedMessageCache == null) {
            // 从缓存中获取数据
            ReadedMessageCacheStore.getInstance().get(INSTANCE);
        }

        return readedMessageCache;
    }

    public boolean isReaded(long id) {

        // isReaded, getTime and getCount read only the in-memory field and never load from
        // storage. They report nothing until getReadedMessageCache or recordReaded has run.
        return readedMessageCache != null && readedMessageCache.getReadedMessages().get(id) != null;
    }

    public long getTime(long id) {

        if (readedMessageCache != null) {
            ReadedMessage readedMessage = readedMessageCache.getReadedMessages().get(id);
            if (readedMessage != null) {
                return readedMessage.getTime();
            }
        }
        // Returns 0 when there is no record for this id.
        return 0;
    }

    public long getCount(long id) {

        if (readedMessageCache != null) {
            ReadedMessage readedMessage = readedMessageCache.getReadedMessages().get(id);
            if (readedMessage != null) {
                return readedMessage.getCount();
            }
        }
        return 0L;
    }

    public synchronized void recordReaded(long id, long time) {

        // The first display of an id creates a record with count 1. Later displays overwrite the
        // time and add one, so three displays give count 3 and the last time. Every call persists
        // the whole cache.
        if (readedMessageCache == null) {
            readedMessageCache = new ReadedMessageCache();
            readedMessageCache.getReadedMessages().put(id, new ReadedMessage(id, time));
        } else {
            ReadedMessage readedMessage = readedMessageCache.getReadedMessages().get(id);
            if (readedMessage != null) {
                readedMessage.setTime(time);
                readedMessage.setCount(readedMessage.getCount() + 1);
            } else {
                readedMessageCache.getReadedMessages().put(id, new ReadedMessage(id, time));
            }
        }

        saveCache(readedMessageCache);
    }

    /**
     * Each entry becomes a map with "id" and "time" only; count is left out. Order follows HashMap
     * iteration. The list is empty when there is no cache.
     */
    public List<Map<String, Long>> getReadedList() {
        List<Map<String, Long>> readedList = new ArrayList<>();
        if (readedMessageCache != null && readedMessageCache.getReadedMessages() != null) {
            for (Map.Entry<Long, ReadedMessage> entry : readedMessageCache.getReadedMessages().entrySet()) {
                Map<String, Long> readed = new HashMap<>(2);
                readed.put("id", entry.getKey());
                readed.put("time", entry.getValue().getTime());
                readedList.add(readed);
            }
        }
        return readedList;
    }

    public void removeReaded(long id) {
        if (readedMessageCache != null) {
            if (readedMessageCache.getReadedMessages().get(id) != null) {
                readedMessageCache.getReadedMessages().remove(id);
            }
            // Persists even when the id had no record.
            saveCache(readedMessageCache);
        }
    }

    public void removeReaded(List<Long> ids) {

        if (readedMessageCache != null) {
            // ids must not be null, or the loop throws NullPointerException.
            for (Long id : ids) {
                if (readedMessageCache.getReadedMessages().get(id) != null) {
                    readedMessageCache.getReadedMessages().remove(id);
                }
            }
            saveCache(readedMessageCache);
        }
    }

    private synchronized void saveCache(ReadedMessageCache record) {
        readedMessageCache = record;
        // A null record first removes the stored entry. The put below still runs.
        if (record == null) {
            ReadedMessageCacheStore.getInstance().remove();
        }

        ReadedMessageCacheStore.getInstance().put(INSTANCE);
    }

}
