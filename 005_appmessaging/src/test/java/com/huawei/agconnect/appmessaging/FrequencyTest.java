/*
 * Shows three picture messages once each, then clears the in-memory display records with restart()
 * and triggers them again. After the first restart, the messages on "once" and "daily" show
 * nothing, and the one on "twice" shows a second time. After the second restart it shows no more.
 * The final log holds exactly these four displays and their close-button dismissals.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.agconnect.appmessaging.internal.storage.MessageStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The display records outlive the process: once, once a day and twice a day, each checked after a
 * restart reloads the records from the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {
    /**
     * Set once per test and used by show() to find the window.
     */
    private Activity activity;

    @Test
    public void displayRecordsLimitMessagesAfterARestart() throws Exception {
        Harness.serve(Harness.file(3600, Harness.picture(601, "once", 1, 0, "blue.png"),
                Harness.picture(602, "daily", 2, 1, "blue.png"), Harness.picture(603, "twice", 3, 2, "blue.png")));
        Harness.startCore();
        List<String> log = Harness.listen();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String event : Arrays.asList("once", "daily", "twice")) {
            show(event);
        }

        restart();
        for (String event : Arrays.asList("once", "daily")) {
            AGConnectAppMessaging.getInstance().trigger(event);
            Harness.settle();
            // No clock is moved forward, so "daily" is checked on the same day as its first
            // display.
            assertTrue(Harness.windows(activity).isEmpty());
        }
        show("twice");

        restart();
        AGConnectAppMessaging.getInstance().trigger("twice");
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        assertEquals(Arrays.asList("display:601", "dismiss:601:CLICK", "display:602", "dismiss:602:CLICK",
                "display:603", "dismiss:603:CLICK", "display:603", "dismiss:603:CLICK"), log);
    }

    private void show(String event) throws InterruptedException {
        AGConnectAppMessaging.getInstance().trigger(event);
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();
    }

    /**
     * A new process starts with no records in memory: the store reads them from the preferences.
     */
    private static void restart() {
        // Only the flag changes. The preferences written by earlier displays remain, so the reload
        // finds them.
        ReflectionHelpers.setField(MessageStateStore.getInstance(), "cacheStale", true);
    }
}
