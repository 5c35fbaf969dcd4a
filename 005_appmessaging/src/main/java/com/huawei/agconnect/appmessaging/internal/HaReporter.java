package com.huawei.agconnect.appmessaging.internal;

import android.os.Bundle;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * HA上报器
 */
public class HaReporter {

    /**
     * The message id goes under the "$AppMessagingId" key.
     */
    public static void reportEvent(String event, String parameter) {
        Logger.d("HAReport", "onEvent:" + event);
        Bundle params = new Bundle();
        params.putString("$AppMessagingId", parameter);
        HaClient.getInstance()
                .reportEvent(event, params);
    }

    public static void reportEventWithType(String event, String parameter, int type) {
        Logger.d("HAReport", "onEvent:" + event + ", type:" + type);
        Bundle params = new Bundle();
        params.putString("$AppMessagingId", parameter);
        // The button type is sent as an int next to the message id.
        params.putInt("$ButtonType", type);
        HaClient.getInstance()
                .reportEvent(event, params);
    }

    public static void flushReport() {
        Logger.d("HAReport", "onReport");
        HaClient.getInstance()
                .flushReport();
    }

    /**
     * Profiles are requested with isRealtime false. A null or empty map resolves to an empty map.
     * Otherwise the string values are copied into a fresh Map<String, Object>. A failed request
     * fails the returned task with its exception.
     */
    public static Task<Map<String, Object>> fetchUserProfiles() {
        TaskCompletionSource<Map<String, Object>> source = new TaskCompletionSource<>();

        HaClient.getInstance()
                .getUserProfiles(false)
                .addOnSuccessListener(profiles -> {
                    Map<String, Object> userInfo = new HashMap<>();
                    if (profiles != null && profiles.size() > 0) {
                        userInfo.putAll(profiles);
                    }
                    source.setResult(userInfo);
                })
                .addOnFailureListener(e -> source.setException(e));
        return source.getTask();
    }

}
