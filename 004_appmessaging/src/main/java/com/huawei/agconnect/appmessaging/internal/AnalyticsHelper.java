package com.huawei.agconnect.appmessaging.internal;

import android.os.Bundle;

import com.huawei.agconnect.common.api.HaConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the AnalyticsHelper class
 */
public class AnalyticsHelper {
    /**
     * report event
     *
     * @param eventName the name for the event
     * @param messageId the message id for the event
     */
    public static void reportEvent(String eventName, String messageId) {
        Bundle bundle = new Bundle();
        // The message id travels as a string under the $AppMessagingId key.
        bundle.putString("$AppMessagingId", messageId);
        HaConnector.getInstance().onEvent(eventName, bundle);
    }

    /**
     * Get user profile for the event
     *
     * @return the user profiles
     */
    public static Map<String, Object> getUserProfiles() {
        // Always returns a new map, possibly empty and never null. The connector's profile is
        // copied in only when it is non-empty.
        Map<String, Object> userProfiles = new HashMap<>();
        Map<String, Object> haProfile = HaConnector.getInstance().getUserProfiles(false);
        if (haProfile != null && haProfile.size() > 0) {
            userProfiles.putAll(haProfile);
        }
        return userProfiles;
    }
}
