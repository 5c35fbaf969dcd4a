/*
 * Picks the first server message, in list order, that may be shown for a trigger. Messages whose
 * ids are already in DisplayedMessages are skipped. A test message wins if the trigger matches.
 * Any other message must be inside its time window, must list the trigger, and must pass its
 * read-frequency rule, which is checked against MessageStateStore.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.display.DisplayedMessages;
import com.huawei.agconnect.appmessaging.internal.util.TimeUtil;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.storage.MessageStateStore;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.List;
import java.util.Locale;

/**
 * message 过滤器
 */
public class MessageFilter {

    /**
     * The result is null when the list is null or empty, or when no item passes. The first item
     * that passes ends the scan.
     */
    public static AppMessagingResponse.Message filterMessages(String trigger, List<AppMessagingResponse.Message> messages) {
        AppMessagingResponse.Message message = null;
        if (messages != null) {
            Logger.i("MessageFilter",
                    String.format(Locale.ENGLISH,
                            "message filtering start for trigger {%s}, total number is %s",
                            trigger,
                            messages.size()));

            for (AppMessagingResponse.Message item : messages) {
                if (item == null) {
                    continue;
                }

                if (hasImageFailed(item)) {
                    Logger.i("MessageFilter", "message filter by download image");
                    continue;
                }
                // A test message that matches skips the time and frequency checks. A test message
                // that does not match still goes through the normal checks below.
                if (item.isTestMessage()) {
                    if (matchesTrigger(trigger, item)) {
                        message = item;
                        Logger.i("MessageFilter", "filter out a test message, id= " + item.getId());
                        break;
                    }
                }
                if (!isWithinTimeRange(item)) {
                    Logger.i("MessageFilter", "message filter by time");
                    continue;
                }
                if (!hasTriggerEvent(trigger, item)) {
                    Logger.i("MessageFilter", "message filter by trigger name");
                    continue;
                }
                if (!passesFrequency(item)) {
                    Logger.i("MessageFilter", "message filter by frequency");
                    continue;
                }
                message = item;
                Logger.i("MessageFilter",
                        String.format(Locale.ENGLISH, "successfully filtered out a message for trigger {%s}, id is {%s}", trigger, item.getId()));
                break;
            }
        }
        if (message == null) {
            Logger.i("MessageFilter", String.format(Locale.ENGLISH, "No message is filtered out for trigger {%s}", trigger));
        }
        return message;
    }

    private static boolean matchesTrigger(String trigger, AppMessagingResponse.Message message) {
        // App-foreground and app-launch triggers match any test message, even one that lists no
        // trigger events.
        return "#AppOnForeground".equals(trigger)
                || "#AppLaunch".equals(trigger)
                || "$LaunchApp".equals(trigger)
                || hasTriggerEvent(trigger, message);
    }

    private static boolean isWithinTimeRange(AppMessagingResponse.Message message) {
        long currentTime = TimeUtil.currentTimeMillis();
        // The start is exclusive, and an end time of 0 means the message never ends. Example:
        // start 1000, end 0, now 1001 passes, and now 1000 fails.
        return message.getStartTime() < currentTime && (message.getEndTime() == 0 || message.getEndTime() > currentTime);
    }

    private static boolean hasTriggerEvent(String trigger, AppMessagingResponse.Message message) {
        return message.getTriggerEvents() != null && message.getTriggerEvents().contains(trigger);
    }

    private static boolean hasImageFailed(AppMessagingResponse.Message message) {
        // True when the message id is already in the displayed-ids list, so the message is left
        // out.
        List<Long> displayedIds = DisplayedMessages.getInstance().getDisplayedIds();
        if (displayedIds != null && displayedIds.contains(message.getId())) {
            return true;
        }
        return false;
    }

    private static boolean passesFrequency(AppMessagingResponse.Message message) {
        long messageId = message.getId();
        MessageStateStore messageStateStore = MessageStateStore.getInstance();
        // A message that has never been read always passes, whatever its frequency type.
        if (!messageStateStore.isReaded(messageId)) {
            return true;
        }
        switch (message.getFrequencyType()) {
            case AppMessage.FrequencyType.DISPLAY_ONCE_X_DAY:
                // The value is in days. Example: a value of 3 gives 259,200,000 ms, so a message
                // read 2 days ago fails and one read 4 days ago passes.
                return TimeUtil.currentTimeMillis() - messageStateStore.getReadedTime(messageId) > (message.getFrequencyValue() * 86400000L);
            case AppMessage.FrequencyType.DISPLAY_X_PER_DAY:
                long lastShowTime = messageStateStore.getReadedTime(messageId);
                // A read record with time 0 passes.
                if (lastShowTime == 0) {
                    return true;
                } else {
                    if (TimeUtil.isToday(lastShowTime)) {
                        return (messageStateStore.getReadedCount(messageId) < message.getFrequencyValue());
                    } else {
                        // A read record from an earlier day is deleted, which resets the daily
                        // count to fresh for this message.
                        messageStateStore.removeReaded(messageId);
                        return true;
                    }
                }
            default:
                break;
        }
        // Read messages with any other frequency type are never shown again.
        return false;
    }

}
