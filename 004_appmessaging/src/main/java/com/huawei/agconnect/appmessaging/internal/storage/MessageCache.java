/*
 * Keeps the last server response in memory and in encrypted preferences through MessageCacheStore,
 * which reads and assigns the response field of the single instance. load reads storage only while
 * the field is null. save decides whether an incoming response replaces the cached one or only
 * refreshes its expiry.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

/**
 * MessageCache
 */
public class MessageCache {
    private static final String TAG = MessageCache.class.getSimpleName();

    private static final MessageCache INSTANCE = new MessageCache();

    @SharedPreference(key = "response", fileName = "com.huawei.agc.appmessaging", crypto = AgcCrypto.class)
    AppMessagingResponse response;

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    private MessageCache() {
    }

    /**
     * Once the field is set, later calls return the in-memory copy without touching storage.
     */
    public synchronized AppMessagingResponse load() {
        if (response == null) {
            Logger.i(TAG, "get cache from storage");
            MessageCacheStore.getInstance().get(INSTANCE);
        }
        return response;
    }

    public void save(AppMessagingResponse appMessagingResponse) {
        // With nothing cached, any incoming response is stored as it is, including one that
        // carries DATA_NOT_MODIFIED.
        if (response == null) {
            saveResponse(appMessagingResponse);
            return;
        }
        // A not-modified reply keeps the cached response and its expiry unchanged.
        if (appMessagingResponse.getRet() != null && appMessagingResponse.getRet().getCode() == AGCAppMessagingException.DATA_NOT_MODIFIED) {
            return;
        }
        // A matching tag keeps the cached messages and takes only the new expiry; for example,
        // cached tag "a" and incoming tag "a" with a later expire time re-saves the old messages
        // with that time. A null or different tag replaces the cache.
        if (appMessagingResponse.getTag() != null && appMessagingResponse.getTag().equals(response.getTag())) {
            response.setExpireTime(appMessagingResponse.getExpireTime());
            saveResponse(response);
        } else {
            saveResponse(appMessagingResponse);
        }
    }

    private void saveResponse(AppMessagingResponse appMessagingResponse) {
        // The field is set first because MessageCacheStore.put reads it from INSTANCE; a null
        // response also clears the stored entry.
        response = appMessagingResponse;
        if (appMessagingResponse == null) {
            MessageCacheStore.getInstance().remove();
        }
        MessageCacheStore.getInstance().put(INSTANCE);
    }
}
