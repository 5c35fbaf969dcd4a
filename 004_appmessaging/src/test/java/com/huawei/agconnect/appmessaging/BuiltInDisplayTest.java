/*
 * Runs one long Robolectric scenario through Harness, which serves the example messages, starts
 * the core and records each display, click and dismiss as text. It checks in turn a card at
 * launch, a picture after returning to the foreground and a banner on a trigger, then a message in
 * a second resumed activity.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The messages of the README's example file, shown by the built-in display in the resumed
 * activity's window.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInDisplayTest {
    @Test
    public void cardOnLaunchPictureOnForegroundBannerOnTrigger() throws Exception {
        // The server, the core, the log and the cached "news" messages are all set up before any
        // activity is built.
        Harness.serve(Harness.example());
        Harness.startCore();
        List<String> log = Harness.listen();
        Harness.fillCache("news");

        // setup() takes the activity through create, start and resume before the first window is
        // awaited.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        HAMFrameLayout card = Harness.waitForWindow(activity);
        assertEquals("Welcome back", ((TextView) card.findViewById(R.id.agc_iam_card_title)).getText().toString());
        assertEquals("Later", ((TextView) card.findViewById(R.id.agc_iam_card_btn_minor)).getText().toString());
        card.findViewById(R.id.agc_iam_card_btn_major).performClick();
        // Entries take the form event:id, and a dismiss adds its reason, so the major button gives
        // a click followed by a CLICK dismiss.
        assertEquals(Arrays.asList("display:1001", "click:1001", "dismiss:1001:CLICK"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        // Pausing, waiting two seconds and resuming brings the activity back to the foreground,
        // where message 1002 is expected.
        controller.pause();
        Harness.idleFor(Duration.ofSeconds(2));
        controller.resume();
        HAMFrameLayout picture = Harness.waitForWindow(activity);
        picture.findViewById(R.id.agc_iam_picture_close).performClick();
        assertEquals("dismiss:1002:CLICK", log.get(log.size() - 1));
        assertEquals("display:1002", log.get(log.size() - 2));

        // The log is cleared so the later assertions see only the events for 1003.
        log.clear();
        AGConnectAppMessaging.getInstance().trigger("news");
        HAMFrameLayout banner = Harness.waitForWindow(activity);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.agc_iam_banner_image).getVisibility());
        // A phone in portrait: the banner takes 0.91 of the screen width, at the top.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        // For example, a 1080 px wide screen gives (int) 982.8, which is 982.
        assertEquals((int) (DisplayUtils.getDisplayMetrics(activity).widthPixels * 0.91f), params.width);
        assertEquals(Gravity.TOP, params.gravity);
        // Still shown after 5 s but dismissed with AUTO after 15 s in total, so the auto dismiss
        // falls between those two times.
        Harness.idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("display:1003"), log);
        Harness.idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("display:1003", "dismiss:1003:AUTO"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        // A second instance of the activity's class resumes while the first is still resumed (a
        // split screen): the next message shows in the new one.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AGConnectAppMessaging.getInstance().trigger("news");
        // Both activities are resumed, and the window's context proves it was added to the second
        // one.
        assertSame(second, Harness.waitForWindow(second).getContext());
    }
}
