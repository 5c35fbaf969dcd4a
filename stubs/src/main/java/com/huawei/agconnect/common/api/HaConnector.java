// Stand-in for the analytics service bridge used by in-app messaging: keeps the events and user profiles it is given.
package com.huawei.agconnect.common.api;

import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each reported event in order, and answers the user profiles set on it (none until set).
 */
public class HaConnector {
    private static final HaConnector INSTANCE = new HaConnector();

    private final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private final Map<String, Object> userProfiles = new HashMap<>();

    public static HaConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Report an event
     *
     * @param eventName the event name
     * @param params the event parameters
     */
    public synchronized void onEvent(String eventName, Bundle params) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    /**
     * The events reported so far, oldest first
     *
     * @return event name and parameters of each event
     */
    public synchronized List<Map.Entry<String, Bundle>> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Set a user profile, as the analytics service would keep it
     *
     * @param name the profile name
     * @param value the profile value
     */
    public synchronized void setUserProfile(String name, Object value) {
        userProfiles.put(name, value);
    }

    /**
     * The user profiles
     *
     * @param realtime whether to ask the analytics server instead of the local copy (both are the same here)
     * @return a copy of the user profiles
     */
    public synchronized Map<String, Object> getUserProfiles(boolean realtime) {
        return new HashMap<>(userProfiles);
    }
}
