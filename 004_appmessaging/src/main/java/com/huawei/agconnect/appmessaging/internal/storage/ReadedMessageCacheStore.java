/*
 * Moves DisplayRecordStore.readedMessageCache to and from encrypted shared preferences through
 * SharedPrefUtil, using the file name and key from that field's annotation.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * ReadedMessageCacheStore
 */
public class ReadedMessageCacheStore {

    private SharedPrefUtil sharedPrefUtil;

    private static ReadedMessageCacheStore instance;

    private ReadedMessageCacheStore() {
        sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    /**
     * Creation is lazy and synchronized, so concurrent first calls share one instance.
     */
    public synchronized static ReadedMessageCacheStore getInstance() {
        if (instance == null) {
            instance = new ReadedMessageCacheStore();
        }
        return instance;
    }

    /**
     * A null record store is ignored; otherwise its current map is written.
     */
    public void put(DisplayRecordStore record) {
        if (record != null) {
            sharedPrefUtil.put("com.huawei.agc.appmessaging.readed",
                    "readed",
                    ReadedMessageCache.class, record.readedMessageCache, AgcCrypto.class);
        }
    }

    public void get(DisplayRecordStore recordStore) {
        if (recordStore != null) {
            // The field is replaced with whatever the get call returns.
            recordStore.readedMessageCache = sharedPrefUtil.get("com.huawei.agc.appmessaging.readed",
                    "readed",
                    ReadedMessageCache.class, recordStore.readedMessageCache, AgcCrypto.class);
        }
    }

    /**
     * Deletes only the readed key in that preferences file.
     */
    public void remove() {
        sharedPrefUtil.remove("com.huawei.agc.appmessaging.readed",
                "readed");
    }

}
