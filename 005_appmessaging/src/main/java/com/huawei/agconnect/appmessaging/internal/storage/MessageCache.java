/*
 * Caches the server's AppMessagingResponse in memory and in encrypted shared preferences, under a
 * key that includes the current AGConnect instance identifier. refreshResponseKey must run before
 * reads or writes, since it sets the key and marks the memory copy stale. getResponse then reloads
 * from storage once per stale period. updateResponse merges a not-modified reply into the stored
 * response by copying only its expiry time, and otherwise replaces the stored response.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;
import com.huawei.agconnect.https.adapter.JSONDecodeUtil;
import com.huawei.agconnect.https.adapter.JSONEncodeUtil;

import org.json.JSONException;

public class MessageCache {
    private AppMessagingResponse response;
    private String responseKey;
    /**
     * Starts true so the first getResponse reads storage, and is set again whenever the key
     * changes.
     */
    boolean responseStale = true;

    public static MessageCache getInstance() {
        return MessageResponseStoreHolder.instance;
    }

    private MessageCache() {
    }

    /**
     * Rebuilds the key and flags the cache stale only when the key is new or differs; for example,
     * a switch from "response_A" to "response_B" makes the next read load B's data.
     */
    public void refreshResponseKey() {
        if (responseKey == null) {
            responseKey = buildResponseKey();
            responseStale = true;
        } else {
            String key = buildResponseKey();
            if (!responseKey.equals(key)) {
                responseKey = key;
                responseStale = true;
            }
        }
    }

    private String buildResponseKey() {
        return "response" + "_" + AGConnectInstance.getInstance().getIdentifier();
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to decode, and clears the stale
     * flag either way, so a failed decode is not retried until the key changes.
     */
    public AppMessagingResponse getResponse() {
        if (responseStale) {
            response = loadResponse(responseKey);
            responseStale = false;
        }
        return response;
    }

    /**
     * getResponse runs first so this.response reflects storage before the merge decision is made.
     */
    public void updateResponse(AppMessagingResponse response) {
        if (getResponse() == null) {
            storeResponse(response);
        } else {
            // This return code only refreshes the expiry time of the stored response
            if (response.getRet() != null && response.getRet().getCode() == AGCAppMessagingException.DATA_NOT_MODIFIED) {
                this.response.setExpireTime(response.getExpireTime());
                storeResponse(this.response);
            } else {
                // Any other reply, including one whose ret is null, replaces the stored response
                // entirely.
                storeResponse(response);
            }
        }
    }

    /**
     * A missing or empty string yields null without decoding; decoding errors are logged and also
     * yield null.
     */
    private AppMessagingResponse loadResponse(String key) {
        AppMessagingResponse appMessagingResponse = null;
        String json = SharedPrefUtil.getInstance().get("com.huawei.agc.appmessagingV2",
                key, String.class, null, DefaultCrypto.class);
        try {
            if (TextUtils.isEmpty(json)) {
                return appMessagingResponse;
            }
            appMessagingResponse = JSONDecodeUtil.getObject(json, AppMessagingResponse.class);
        } catch (JSONException e) {
            Logger.e("StoredMessageManager", "AppMessagingResponse JSON Exception:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e("StoredMessageManager", "AppMessagingResponse Illegal:" + e.getMessage());
        } catch (InstantiationException e) {
            Logger.e("StoredMessageManager", "AppMessagingResponse Instantiation:" + e.getMessage());
        }
        return appMessagingResponse;
    }

    /**
     * Passing null clears both the memory copy and the stored entry; otherwise the response is
     * encoded to JSON and written under the current key. If encoding fails, the error is logged,
     * the memory copy keeps the new value and storage keeps its previous one.
     */
    private void storeResponse(AppMessagingResponse response) {
        this.response = response;
        if (this.response == null) {
            SharedPrefUtil.getInstance().remove("com.huawei.agc.appmessagingV2", responseKey);
            return;
        }
        String json;
        try {
            json = new JSONEncodeUtil(true, true).toJson(this.response);
            SharedPrefUtil.getInstance().put("com.huawei.agc.appmessagingV2",
                    responseKey, String.class, json, DefaultCrypto.class);
            Logger.d("StoredMessageManager", "save AppMessagingResponse success");
        } catch (JSONException e) {
            Logger.e("StoredMessageManager", "save AppMessagingResponse error:" + e.getMessage());
        }
    }

    /**
     * The holder class delays creating the singleton until getInstance is first called, and JVM
     * class initialization ensures only one instance is built.
     */
    private static class MessageResponseStoreHolder {
        public static MessageCache instance = new MessageCache();
    }
}
