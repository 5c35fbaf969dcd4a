package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the tests of both in-app messaging versions: the messaging stand-in as the gateway, with the
 * port and client of the module's test assets (src/test/assets/agconnect-services.json), serving a
 * messages file from a temporary folder with the test image beside it; the core's start as an app
 * makes it; and waits that run the main looper while the SDK's threads work.
 */
public class MessagingHarness {
    static File messages;

    static HttpServer server;

    protected MessagingHarness() {
    }

    /**
     * Each test class runs in its own JVM: the stand-in starts once there.
     */
    public static synchronized void serve(String json) throws IOException, InterruptedException {
        if (server == null) {
            File folder = Files.createTempDirectory("messages").toFile();
            try (InputStream image = MessagingHarness.class.getResourceAsStream("/standin/blue.png")) {
                Files.copy(image, new File(folder, "blue.png").toPath());
            }
            messages = new File(folder, "messages.json");
            Files.write(messages.toPath(), json.getBytes(StandardCharsets.UTF_8));
            AGConnectServicesConfig options = AGConnectServicesConfig.fromContext(RuntimeEnvironment.getApplication());
            int port = URI.create(options.getString("agcgw/url")).getPort();
            // Another build on this machine may hold the port for a while.
            for (int i = 0; server == null; i++) {
                try {
                    server = standin.MessagingServer.start(port, options.getString("client/client_id"),
                            options.getString("client/client_secret"), messages);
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
     * Starts the core as an app does; the app's options (src/test/assets) name the stand-in as the
     * gateway.
     */
    public static void startCore() {
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The module's example messages file, the one its README shows.
     */
    static String example() throws IOException {
        try (InputStream in = MessagingHarness.class.getResourceAsStream("/standin/messages.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (at most 30 s
     * of real time).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idleFor(Duration.ofMillis(50));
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
            idleFor(Duration.ofMillis(50));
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
}
