/*
 * One picture message, 401 on "sale", is triggered under each setting in turn. With fetching
 * disabled nothing happens at all, not even a listener call. With display disabled no window
 * appears. After display is enabled again, the window is centered by default and a touch outside
 * it dismisses it. After setDisplayLocation(BOTTOM) the window sits at the bottom. A custom view
 * then takes over: it receives the message, reports the display through the callback, and no
 * window is added.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fetch and display switches, a custom view and the display location.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {
    @Test
    public void switchesCustomViewAndLocation() throws Exception {
        Harness.serve(Harness.file(3600, Harness.picture(401, "sale", 3, 10, "blue.png")));
        Harness.startCore();
        List<String> log = Harness.listen();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();

        messaging.setFetchMessageEnable(false);
        messaging.trigger("sale");
        Harness.settle();
        // The log is empty too, so no error callback fires either.
        assertTrue(log.isEmpty() && Harness.windows(activity).isEmpty());
        messaging.setFetchMessageEnable(true);

        messaging.setDisplayEnable(false);
        messaging.trigger("sale");
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        messaging.setDisplayEnable(true);
        // The window is awaited only after the activity is paused and resumed.
        controller.pause().resume();
        HAMFrameLayout window = Harness.waitForWindow(activity);
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
        // An ACTION_OUTSIDE touch at (0, 0) is reported as a CLICK_OUTSIDE dismissal.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(Arrays.asList("display:401", "dismiss:401:CLICK_OUTSIDE"), log);

        messaging.setDisplayLocation(Location.BOTTOM);
        messaging.trigger("sale");
        window = Harness.waitForWindow(activity);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
        window.findViewById(R.id.agc_iam_picture_close).performClick();

        List<AppMessage> shown = new ArrayList<>();
        messaging.addCustomView((message, callback) -> {
            shown.add(message);
            callback.onMessageDisplay(message);
        });
        log.clear();
        messaging.trigger("sale");
        Harness.waitFor(() -> !shown.isEmpty());
        assertEquals(401, shown.get(0).getId());
        // This entry comes from callback.onMessageDisplay in the custom view above, since no
        // built-in window is shown.
        assertEquals(Arrays.asList("display:401"), log);
        assertTrue(Harness.windows(activity).isEmpty());
    }
}
