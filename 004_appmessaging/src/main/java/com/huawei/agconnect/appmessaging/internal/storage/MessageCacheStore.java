/*
 * Moves MessageCache.response to and from encrypted shared preferences through SharedPrefUtil,
 * under a fixed file name and key that repeat those on the field's @SharedPreference annotation.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * MessageCacheStore
 */
public class MessageCacheStore {

    private SharedPrefUtil sharedPrefUtil;

    private static MessageCacheStore instance;

    private MessageCacheStore() {
        sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    /**
     * Creation is lazy and synchronized, so concurrent first calls share one instance.
     */
    public synchronized static MessageCacheStore getInstance() {
        if (instance == null) {
            instance = new MessageCacheStore();
        }
        return instance;
    }

    /**
     * A null cache is ignored; otherwise the current field value is written.
     */
    public void put(MessageCache cache) {
        if (cache != null) {
            sharedPrefUtil.put("com.huawei.agc.appmessaging",
                    "response",
                    AppMessagingResponse.class, cache.response, AgcCrypto.class);
        }
    }

    public void get(MessageCache cache) {
        if (cache != null) {
            // The field is replaced with whatever the get call returns.
            cache.response = sharedPrefUtil.get("com.huawei.agc.appmessaging",
                    "response",
                    AppMessagingResponse.class, cache.response, AgcCrypto.class);
        }
    }

    /**
     * Deletes only the response key in that preferences file.
     */
    public void remove() {
        sharedPrefUtil.remove("com.huawei.agc.appmessaging",
                "response");
    }

}
