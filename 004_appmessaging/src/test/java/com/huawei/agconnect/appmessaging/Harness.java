package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.appmessaging.model.AppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared harness, with this version's listeners, cache wait and custom display.
 */
public final class Harness extends MessagingHarness {
    /**
     * Sets the four listeners; each call lands in the returned log as "kind:id[:dismiss type]".
     */
    static List<String> listen() {
        List<String> log = new ArrayList<>();
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        messaging.addOnDisplayListener(message -> log.add("display:" + message.getId()));
        messaging.addOnClickListener(message -> log.add("click:" + message.getId()));
        messaging.addOnDismissListener((message, type) -> log.add("dismiss:" + message.getId() + ":" + type));
        messaging.addOnErrorListener(message -> log.add("error:" + message.getId()));
        return log;
    }

    /**
     * The first trigger after install finds no cache: it only fetches. Waits until the cache holds
     * the server's reply.
     */
    public static void fillCache(String event) throws InterruptedException {
        AGConnectAppMessaging.getInstance().trigger(event);
        waitFor(() -> MessageCache.getInstance().load() != null);
    }

    /**
     * A custom display that keeps what it is given.
     */
    static final class Recorder implements AGConnectAppMessagingDisplay {
        final List<AppMessage> messages = new ArrayList<>();

        AGConnectAppMessagingCallback callback;

        @Override
        public void displayMessage(AppMessage appMessage, AGConnectAppMessagingCallback callback) {
            messages.add(appMessage);
            this.callback = callback;
        }
    }

    private Harness() {
    }
}
