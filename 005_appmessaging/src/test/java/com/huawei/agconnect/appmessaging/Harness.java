package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The messaging stand-in serving a messages file from a temporary folder, with a picture beside
 * it; the start of AGConnect as an app makes it; waits that run the main looper while the SDK's
 * threads work. Each test class runs in its own JVM, as one app process, and
 * starts the stand-in once.
 */
final class Harness {
    static File messages;

    static HttpServer server;

    private Harness() {
    }

    static synchronized void serve(String json) throws IOException {
        if (server == null) {
            File folder = Files.createTempDirectory("messages").toFile();
            BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.BLUE);
            graphics.fillRect(0, 0, 60, 40);
            ImageIO.write(image, "png", new File(folder, "blue.png"));
            messages = new File(folder, "messages.json");
            Files.write(messages.toPath(), json.getBytes(StandardCharsets.UTF_8));
            server = standin.MessagingServer.start(18005, messages);
        }
        Files.write(messages.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts AGConnect as an app does; the app's options (src/test/assets) name the stand-in on
     * port 18005 as the gateway.
     */
    static void startCore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The messages file the README's example serves.
     */
    static String example() throws IOException {
        try (InputStream in = Harness.class.getResourceAsStream("/standin/messages.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (at most 30 s
     * of real time).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives the SDK's threads a second of real time, running the main looper meanwhile.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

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

    static HAMFrameLayout waitForWindow(Activity activity) throws InterruptedException {
        waitFor(() -> windows(activity).size() == 1);
        return windows(activity).get(0);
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
