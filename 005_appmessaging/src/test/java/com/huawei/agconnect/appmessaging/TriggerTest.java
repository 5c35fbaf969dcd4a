/*
 * Serves the example file and closes its launch message, then shows banner 2003 twice: once with
 * trigger("news") and once through AppMessagingHAEventCallback.onEvent. Virtual time is moved
 * forward to check three things. The display listener and the $DisplayAppMessaging analytics event
 * both come at 5 s. The experiment lands in AB testing. The banner closes as AUTO by 15 s. An
 * analytics event named $DisplayAppMessaging triggers nothing.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.huawei.agconnect.abtest.AGConnectABTesting;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.common.api.HaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A banner shown by trigger(event) and by an analytics event: reported as displayed after 5 s,
 * with its experiment handed to AB testing, and closed by itself after 15 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    @Test
    public void programAndAnalyticsEventsShowTheBanner() throws Exception {
        Harness.serve(Harness.example());
        Harness.startCore();
        List<String> log = Harness.listen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The example file's launch message would otherwise fill the window and the log, so it is
        // closed and the log cleared first.
        Harness.waitForWindow(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        log.clear();

        AGConnectAppMessaging.getInstance().trigger("news");
        HAMFrameLayout banner = Harness.waitForWindow(activity);
        assertEquals("News", ((TextView) banner.findViewById(R.id.agc_iam_banner_title)).getText().toString());
        Harness.idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("display:2003"), log);
        // The latest recorded analytics event is the display report, which carries the message id
        // as a string.
        Map.Entry<String, Bundle> shown = HaBridge.getEvents().get(HaBridge.getEvents().size() - 1);
        assertEquals("$DisplayAppMessaging", shown.getKey());
        assertEquals("2003", shown.getValue().getString("$AppMessagingId"));
        assertEquals(Collections.singletonList(Collections.singletonMap("newsLayout", "b")),
                AGConnectABTesting.get(activity, "IN_APP_MESSAGE").getExperiments());
        // 5 s plus these 10 s make the 15 s after which the banner closes itself.
        Harness.idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("display:2003", "dismiss:2003:AUTO"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        log.clear();
        AppMessagingHAEventCallback analytics = new AppMessagingHAEventCallback();
        // The event name used for the display report does not trigger a message, so no window
        // follows.
        analytics.onEvent("$DisplayAppMessaging", new Bundle(), null);
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        analytics.onEvent("purchase", new Bundle(), null);
        Harness.waitForWindow(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("display:2003", "dismiss:2003:BACK_BUTTON"), log);
    }
}
