package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.sun.net.httpserver.HttpServer;

import com.huawei.agconnect.AGConnectInstance;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The messaging stand-in on this machine, serving a messages file from a temporary folder with the
 * test image beside it, and waits that run the main looper while the SDK's threads work.
 */
public final class Harness {
    static File messages;

    static HttpServer server;

    /**
     * Each test class runs in its own JVM: the stand-in starts once there.
     */
    public static synchronized void serve(String json) throws IOException, InterruptedException {
        if (server == null) {
            File folder = Files.createTempDirectory("messages").toFile();
            try (InputStream image = Harness.class.getResourceAsStream("/standin/blue.png")) {
                Files.copy(image, new File(folder, "blue.png").toPath());
            }
            messages = new File(folder, "messages.json");
            Files.write(messages.toPath(), json.getBytes(StandardCharsets.UTF_8));
            // Another build on this machine may hold the port for a while.
            for (int i = 0; server == null; i++) {
                try {
                    server = standin.MessagingServer.start(18004, messages);
                } catch (java.net.BindException e) {
                    if (i == 120) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        }
        Files.write(messages.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts AGConnect as an app does; the app's options (src/test/assets) name the stand-in on
     * port 18004 as the gateway.
     */
    public static void startCore() {
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
    }

    static String example() throws IOException {
        try (InputStream in = Harness.class.getResourceAsStream("/standin/messages.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (at most 30 s
     * of real time).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives the SDK's threads a second of real time, running the main looper meanwhile, for a check
     * that nothing happened.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for the given time of its clock.
     */
    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The message windows shown now.
     */
    static List<HAMFrameLayout> windows(Activity activity) {
        List<HAMFrameLayout> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof HAMFrameLayout && view.isShown()) {
                windows.add((HAMFrameLayout) view);
            }
        }
        return windows;
    }

    /**
     * Waits for the one message window.
     */
    static HAMFrameLayout waitForWindow(Activity activity) throws InterruptedException {
        waitFor(() -> windows(activity).size() == 1);
        return windows(activity).get(0);
    }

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
