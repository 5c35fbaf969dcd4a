package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.storage.DisplayRecordStore;
import com.huawei.agconnect.appmessaging.internal.util.TimeUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.List;

/**
 * Decides which message may be displayed for an event, based on the message start time, end time,
 * trigger events and how often it has already been displayed.
 */
public class MessageFilter {
    /**
     * Select the message to display.
     *
     * A test message is returned directly if the event is one of the generic app events
     * (#AppOnForeground, #AppLaunch, $LaunchApp) or one of its trigger events.
     *
     * Any other message must, in turn:
     * be within its start time and end time,
     * have the event among its trigger events,
     * and not exceed its display frequency limit.
     *
     * The first message meeting these conditions is returned; if there is none, null is returned.
     * @param event Timing event
     * @param messages Available messages
     * @return Filtered message for display or null
     */
    public static AppMessagingResponse.Message selectMessage(
            String event, List<AppMessagingResponse.Message> messages) {
        // A null list is handled the same as an empty one: nothing is selected and null is
        // returned.
        if (messages != null) {
            Logger.i("MessageFilter", "message filtering start, total number is " + messages.size());
            for (AppMessagingResponse.Message message : messages) {
                if (message == null) {
                    continue;
                }
                // Test messages are checked first, so a matching test message skips the time
                // window and the frequency limit. A test message that does not match falls through
                // to the normal checks.
                if (message.isTestMessage() && matchesEvent(event, message)) {
                    Logger.i("MessageFilter",
                            "filter out a test message, id= " + message.getId());
                    return message;
                } else if (!isWithinValidTime(message)) {
                    Logger.i("MessageFilter", "message filter by time");
                } else if (!hasTriggerEvent(event, message)) {
                    Logger.i("MessageFilter", "message filter by trigger name");
                } else if (!passesFrequencyLimit(message)) {
                    Logger.i("MessageFilter", "message filter by frequency");
                } else {
                    Logger.i("MessageFilter",
                            "successfully filtered out a message, id= " + message.getId());
                    return message;
                }
            }
        }
        Logger.i("MessageFilter", "No message available for display");
        return null;
    }

    /**
     * Any of the three generic app events matches, whatever the message's trigger events are.
     */
    private static boolean matchesEvent(String event, AppMessagingResponse.Message message) {
        return "#AppOnForeground".equals(event)
                || "#AppLaunch".equals(event)
                || "$LaunchApp".equals(event)
                || hasTriggerEvent(event, message);
    }

    private static boolean isWithinValidTime(AppMessagingResponse.Message message) {
        long currentTime = TimeUtils.currentTime();
        // The start time is exclusive. An end time of 0 means the message has no end.
        return message.getStartTime() < currentTime
                && (message.getEndTime() == 0 || message.getEndTime() > currentTime);
    }

    private static boolean hasTriggerEvent(String event, AppMessagingResponse.Message message) {
        return message.getTriggerEvents() != null && message.getTriggerEvents().contains(event);
    }

    /**
     * A message that has never been displayed always passes, whatever its frequency type.
     */
    private static boolean passesFrequencyLimit(AppMessagingResponse.Message message) {
        long id = message.getId();
        DisplayRecordStore store = DisplayRecordStore.getInstance();
        if (!store.hasDisplayRecord(id)) {
            return true;
        }

        switch (message.getFrequencyType()) {
            case AppMessage.FrequencyType.DISPLAY_ONCE_X_DAY:
                // at most once every frequencyValue days
                return TimeUtils.currentTime() - store.getLastDisplayTime(id) > message.getFrequencyValue() * 86400000L;
            case AppMessage.FrequencyType.DISPLAY_X_PER_DAY:
                // at most frequencyValue times a day; the count restarts on a new day
                long lastShowTime = store.getLastDisplayTime(id);
                if (lastShowTime == 0) {
                    return true;
                }
                if (TimeUtils.isToday(lastShowTime)) {
                    return store.getDisplayCount(id) < message.getFrequencyValue();
                }
                // This has a side effect. The stored count is cleared here because the last
                // display was on an earlier day.
                store.resetDisplayCount(id);
                return true;
            // Once a message has been displayed, any other frequency type blocks it.
            default:
                return false;
        }
    }
}
