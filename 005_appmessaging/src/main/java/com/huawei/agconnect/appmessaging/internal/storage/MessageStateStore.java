/*
 * Tracks which messages have been read, keyed by message id, with a time and a count for each
 * message, in an encrypted preference entry named per AGConnect instance. refreshCacheKey must set
 * the key before use. getCache loads lazily once per key change, and every mutating method writes
 * the whole ReadedMessageCache back through storeCache. For the default instance, data under the
 * older unsuffixed "readed" key is moved to the new key on first load.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStateStore {
    private ReadedMessageCache cache;
    private String cacheKey;
    /**
     * Starts true so the first access loads from storage.
     */
    boolean cacheStale = true;

    public static MessageStateStore getInstance() {
        return ReadedMessageStoreHolder.instance;
    }

    private MessageStateStore() {
    }

    /**
     * Marks the cache stale only when the key is first built or the instance identifier has
     * changed.
     */
    public void refreshCacheKey() {
        if (cacheKey == null) {
            cacheKey = buildCacheKey();
            cacheStale = true;
        } else {
            String key = buildCacheKey();
            if (!cacheKey.equals(key)) {
                cacheKey = key;
                cacheStale = true;
            }
        }
    }

    /**
     * Clears the stale flag even when nothing was found, so a missing entry is looked up only once
     * per key.
     */
    private ReadedMessageCache getCache() {
        if (cacheStale) {
            cache = loadCache();
            cacheStale = false;
        }
        return cache;
    }

    /**
     * Assigns the field as well as returning it, so the migration below and getCache work on the
     * same object.
     */
    private ReadedMessageCache loadCache() {
        cache = SharedPrefUtil.getInstance().get("com.huawei.agc.appmessaging.readed",
                cacheKey, ReadedMessageCache.class, null, AgcCrypto.class);
        // The default instance migrates entries stored under the legacy key
        if (cache == null && "DEFAULT_INSTANCE".equals(
                AGConnectInstance.getInstance().getIdentifier())) {
            cache = SharedPrefUtil.getInstance().get("com.huawei.agc.appmessaging.readed",
                    "readed", ReadedMessageCache.class, null,
                    AgcCrypto.class);
            // Writing under the new key before removing the legacy one means the data is never
            // absent from both keys between the two steps.
            if (cache != null) {
                storeCache(cache);
                SharedPrefUtil.getInstance().remove(
                        "com.huawei.agc.appmessaging.readed", "readed");
            }
        }
        return cache;
    }

    private String buildCacheKey() {
        return "readed" + "_" + AGConnectInstance.getInstance().getIdentifier();
    }

    /**
     * Unknown ids, or no stored cache at all, give false.
     */
    public boolean isReaded(long id) {
        return getCache() != null && cache.getMessages().get(id) != null;
    }

    /**
     * Returns 0 when there is no cache or the id was never marked.
     */
    public long getReadedTime(long id) {
        if (getCache() != null) {
            ReadedMessage message = cache.getMessages().get(id);
            if (message != null) {
                return message.getTime();
            }
        }
        return 0L;
    }

    public long getReadedCount(long id) {
        if (getCache() != null) {
            ReadedMessage message = cache.getMessages().get(id);
            if (message != null) {
                return message.getCount();
            }
        }
        return 0L;
    }

    /**
     * A first mark adds a new ReadedMessage; a repeat mark updates the time and adds one to the
     * count, so a count of 2 becomes 3. Synchronized so two concurrent markReaded calls do not
     * interleave their map updates.
     */
    public synchronized void markReaded(long id, long timeInMillis) {
        if (getCache() == null) {
            cache = new ReadedMessageCache();
            ReadedMessage message = new ReadedMessage(id, timeInMillis);
            cache.getMessages().put(id, message);
        } else {
            ReadedMessage message = cache.getMessages().get(id);
            if (message != null) {
                message.setTime(timeInMillis);
                message.setCount(message.getCount() + 1);
            } else {
                message = new ReadedMessage(id, timeInMillis);
                cache.getMessages().put(id, message);
            }
        }
        storeCache(cache);
    }

    /**
     * Builds one map per read message with the keys "id" and "time", skipping null values and
     * leaving out the count; returns an empty list when nothing is stored.
     */
    public List<Map<String, Long>> getReadedList() {
        List<Map<String, Long>> readedList = new ArrayList<Map<String, Long>>();
        if (getCache() != null) {
            if (cache.getMessages() != null) {
                for (Map.Entry<Long, ReadedMessage> entry : cache.getMessages().entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    Map<String, Long> readedMap = new HashMap<String, Long>();
                    readedMap.put("id", entry.getKey());
                    readedMap.put("time", entry.getValue().getTime());
                    readedList.add(readedMap);
                }
            }
        }
        return readedList;
    }

    /**
     * Writes the cache back even when the id was not present.
     */
    public void removeReaded(long id) {
        if (getCache() != null) {
            if (cache.getMessages().get(id) != null) {
                cache.getMessages().remove(id);
            }
            storeCache(cache);
        }
    }

    /**
     * Removes each listed id found in the map and then writes once; nothing is written when no
     * cache exists.
     */
    public void removeAllReaded(List<Long> messages) {
        if (getCache() != null) {
            for (Long id : messages) {
                if (cache.getMessages().get(id) != null) {
                    cache.getMessages().remove(id);
                }
            }
            storeCache(cache);
        }
    }

    /**
     * Replaces the in-memory copy and then writes it under the current key.
     */
    private synchronized void storeCache(ReadedMessageCache cache) {
        this.cache = cache;
        if (this.cache == null) {
            SharedPrefUtil.getInstance().remove("com.huawei.agc.appmessaging.readed", cacheKey);
        }
        SharedPrefUtil.getInstance().put("com.huawei.agc.appmessaging.readed",
                cacheKey, ReadedMessageCache.class, this.cache, AgcCrypto.class);
    }

    private static class ReadedMessageStoreHolder {
        public static MessageStateStore instance = new MessageStateStore();
    }
}
