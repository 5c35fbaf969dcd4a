/*
 * Holds one HaBridge created with the tag "AGC_TAG_IAM" and passes event reporting, report
 * flushing, user-profile queries and OAID sync straight to it. Each call returns the bridge's task
 * unchanged.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.os.Bundle;

import com.huawei.agconnect.common.api.HaBridge;
import com.huawei.agconnect.common.api.HaSyncCallBack;
import com.huawei.hmf.tasks.Task;

import java.util.Map;

/**
 * HA客户端
 */
public class HaClient {
    private static final HaClient INSTANCE = new HaClient();

    public static synchronized HaClient getInstance() {
        return INSTANCE;
    }

    private HaClient() {
        // The field has no initializer, so the bridge set here in the constructor is kept after
        // construction.
        if (haBridge == null) {
            haBridge = new HaBridge("AGC_TAG_IAM");
        }
    }

    private HaBridge haBridge;

    /**
     * Later calls use the new bridge. Calls made earlier keep the tasks from the old one.
     */
    public void resetBridge() {
        haBridge = new HaBridge("AGC_TAG_IAM");
    }

    public Task<Void> reportEvent(String event, Bundle parameter) {
        return haBridge.onEvent(event, parameter);
    }

    public Task<Void> flushReport() {
        return haBridge.onReport();
    }

    public Task<Map<String, String>> getUserProfiles(boolean isRealtime) {
        return haBridge.getUserProfiles(isRealtime);
    }

    /**
     * The callback is handed to the bridge, and AppMessageFetcher waits on it for up to 5 seconds.
     */
    public Task<Void> syncOaid(HaSyncCallBack callBack) {
        return haBridge.syncOAID(callBack);
    }
}
