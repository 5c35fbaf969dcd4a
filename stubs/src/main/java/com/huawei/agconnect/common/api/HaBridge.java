// Stand-in for the analytics service's bridge: keeps the events it is given, answers user
// profiles (empty unless set), calls back at once and always completes its tasks.
package com.huawei.agconnect.common.api;

import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics bridge of one SDK.
 */
public class HaBridge {
    private static final List<Map.Entry<String, Bundle>> EVENTS = new CopyOnWriteArrayList<>();

    private static volatile Map<String, String> userProfiles = new HashMap<>();

    /**
     * A bridge for one SDK
     *
     * @param tag SDK tag; events of every tag are kept together
     */
    public HaBridge(String tag) {
    }

    /**
     * Records an event.
     *
     * @param event event name
     * @param params event parameters
     * @return completed task
     */
    public Task<Void> onEvent(String event, Bundle params) {
        EVENTS.add(new AbstractMap.SimpleEntry<>(event, params == null ? new Bundle() : new Bundle(params)));
        return done(null);
    }

    /**
     * Reports the recorded events; they stay kept here.
     *
     * @return completed task
     */
    public Task<Void> onReport() {
        return done(null);
    }

    /**
     * The user profiles.
     *
     * @param isRealtime whether to read them from the server
     * @return task with a copy of the profiles
     */
    public Task<Map<String, String>> getUserProfiles(boolean isRealtime) {
        return done(new HashMap<>(userProfiles));
    }

    /**
     * Syncs the device id and calls back at once.
     *
     * @param callBack called with code 0
     * @return completed task
     */
    public Task<Void> syncOAID(HaSyncCallBack callBack) {
        if (callBack != null) {
            callBack.syncCallBack(0, "ok");
        }
        return done(null);
    }

    /**
     * The events recorded so far, name and parameters.
     *
     * @return the events
     */
    public static List<Map.Entry<String, Bundle>> getEvents() {
        return EVENTS;
    }

    /**
     * Sets the user profiles the bridges answer.
     *
     * @param profiles profile names and values
     */
    public static void setUserProfiles(Map<String, String> profiles) {
        userProfiles = new HashMap<>(profiles);
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }
}
