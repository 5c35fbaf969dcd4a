/*
 * Keeps a display record for each message, holding its last display time and a display count, in a
 * map held in memory and persisted through ReadedMessageCacheStore. That store reads and assigns
 * the readedMessageCache field of the single instance. getReadedMessageCache loads the field
 * lazily. Each mutating method changes the map in place and then calls saveCache to write the
 * whole map back. removeExpired matches these records against the server response held by
 * MessageCache and deletes the records of messages whose end time has passed.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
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
     * ReadedMessageCacheStore reads and assigns readedMessageCache on this object directly, so
     * this instance holds the state that gets persisted.
     */
    private static final DisplayRecordStore INSTANCE = new DisplayRecordStore();

    /**
     * Stays null until it is loaded from storage or created by recordDisplay; the file name and
     * key repeat those used in ReadedMessageCacheStore.
     */
    @SharedPreference(key = "readed", fileName = "com.huawei.agc.appmessaging.readed", crypto = AgcCrypto.class)
    ReadedMessageCache readedMessageCache;

    public static DisplayRecordStore getInstance() {
        return INSTANCE;
    }

    private DisplayRecordStore() {
    }

    /**
     * Reads storage only while the field is null; once it is set, later calls return the in-memory
     * map. Callers in this class still check the result for null.
     */
    public synchronized ReadedMessageCache getReadedMessageCache() {
        if (readedMessageCache == null) {
            // 从缓存中获取数据
            ReadedMessageCacheStore.getInstance().get(INSTANCE);
        }

        return readedMessageCache;
    }

    public boolean hasDisplayRecord(long id) {

        // hasDisplayRecord, getLastDisplayTime and getDisplayCount read only the in-memory field;
        // removeExpired, run before every decision, loads it from storage.
        return readedMessageCache != null && readedMessageCache.getReadedMessages().get(id) != null;
    }

    /**
     * Returns 0 both when no map is loaded and when the id has no record.
     */
    public long getLastDisplayTime(long id) {

        if (readedMessageCache != null) {
            ReadedMessage readedMessage = readedMessageCache.getReadedMessages().get(id);
            if (readedMessage != null) {
                return readedMessage.getTime();
            }
        }
        return 0;
    }

    /**
     * A stored record starts at 1, but resetDisplayCount can set it back to 0, so 0 alone does not
     * prove that the record is absent.
     */
    public long getDisplayCount(long id) {

        if (readedMessageCache != null) {
            ReadedMessage readedMessage = readedMessageCache.getReadedMessages().get(id);
            if (readedMessage != null) {
                return readedMessage.getCount();
            }
        }
        return 0L;
    }

    /**
     * When the field is still null, a fresh map is created. A new record starts with count 1, and
     * a repeat display moves the time forward and adds 1; for example, count 2 at time t1 becomes
     * count 3 at time t2. The whole map is persisted on every call.
     */
    public synchronized void recordDisplay(long id, long time) {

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
     * Flattens each record into a two-entry map with keys "id" and "time" and leaves the count
     * out. List order follows HashMap iteration, so it is unspecified. An empty list comes back
     * when no map is loaded.
     */
    public synchronized List<Map<String, Long>> getDisplayedIds() {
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

    /**
     * The map is written back even when the id had no record; nothing happens when no map is
     * loaded.
     */
    public synchronized void removeReaded(long id) {
        if (readedMessageCache != null) {
            if (readedMessageCache.getReadedMessages().get(id) != null) {
                readedMessageCache.getReadedMessages().remove(id);
            }
            saveCache(readedMessageCache);
        }
    }

    /**
     * Removes each listed id that has a record, then persists once for the whole batch.
     */
    public synchronized void deleteRecords(List<Long> ids) {

        if (readedMessageCache != null) {
            for (Long id : ids) {
                if (readedMessageCache.getReadedMessages().get(id) != null) {
                    readedMessageCache.getReadedMessages().remove(id);
                }
            }
            saveCache(readedMessageCache);
        }
    }

    /**
     * Sets the display count of a message to 0 and persists it, so the next display counts 1.
     */
    public synchronized void resetDisplayCount(long id) {
        // getReadedMessageCache loads the field first, so the read of readedMessageCache that
        // follows sees stored data.
        ReadedMessage readedMessage = getReadedMessageCache() == null ? null : readedMessageCache.getReadedMessages().get(id);
        if (readedMessage != null) {
            readedMessage.setCount(0);
            saveCache(readedMessageCache);
        }
    }

    /**
     * Loads the stored records, then drops those of cached messages whose end time has passed.
     */
    public synchronized void removeExpired() {
        AppMessagingResponse response = MessageCache.getInstance().load();
        // Leaves the records untouched when either the records or the cached messages are missing.
        if (getReadedMessageCache() == null || response == null || response.getMessages() == null) {
            return;
        }
        // Ids are collected first so that all ended records go out through one deleteRecords call
        // and a single save.
        List<Long> ended = new ArrayList<>();
        for (AppMessagingResponse.Message message : response.getMessages()) {
            // An end time of 0 is never treated as passed. Otherwise, for example, endTime 1000
            // with the clock at 2000 marks the message ended, provided it has a record.
            if (message.getEndTime() != 0 && message.getEndTime() < System.currentTimeMillis()
                    && readedMessageCache.getReadedMessages().containsKey(message.getId())) {
                ended.add(message.getId());
            }
        }
        // Skips the write when nothing ended.
        if (!ended.isEmpty()) {
            deleteRecords(ended);
        }
    }

    /**
     * The field is assigned before put because the store reads the record from INSTANCE, not from
     * this argument; a null record also clears the stored entry.
     */
    private synchronized void saveCache(ReadedMessageCache record) {
        readedMessageCache = record;
        if (record == null) {
            ReadedMessageCacheStore.getInstance().remove();
        }

        ReadedMessageCacheStore.getInstance().put(INSTANCE);
    }

}
