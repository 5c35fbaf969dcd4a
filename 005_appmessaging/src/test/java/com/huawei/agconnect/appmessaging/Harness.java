package com.huawei.agconnect.appmessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared harness, with this version's listeners and messages files.
 */
final class Harness extends MessagingHarness {
    private Harness() {
    }

    /**
     * A messages file: how long the client may keep it, and the messages.
     */
    static String file(int cacheSeconds, String... messages) {
        return "{\"cacheSeconds\": " + cacheSeconds + ", \"messages\": [" + String.join(",", messages) + "]}";
    }

    /**
     * A picture message shown on the event, as often as the frequency type and value allow.
     */
    static String picture(long id, String event, int frequencyType, int frequencyValue, String url) {
        return "{\"id\": " + id + ", \"startTime\": 1, \"frequencyType\": " + frequencyType
                + ", \"frequencyValue\": " + frequencyValue + ", \"triggerEvents\": [\"" + event + "\"],"
                + " \"picture\": {\"pictureUrl\": \"" + url + "\", \"actionUrl\": \"\"}}";
    }

    /**
     * Sets the four listeners; each call lands in the returned log as "kind:id[:detail]".
     */
    static List<String> listen() {
        List<String> log = new ArrayList<>();
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        messaging.addOnDisplayListener(message -> log.add("display:" + message.getId()));
        messaging.addOnClickListener((message, action) -> log.add("click:" + message.getId() + ":"
                + action.getActionType() + ":" + action.getActionUrl()));
        messaging.addOnDismissListener((message, type) -> log.add("dismiss:" + message.getId() + ":" + type));
        messaging.addOnErrorListener(message -> log.add("error:" + message.getId()));
        return log;
    }
}
