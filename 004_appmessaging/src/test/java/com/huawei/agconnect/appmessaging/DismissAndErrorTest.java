package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Dismissing by back key and outside touch, the display location and switch, and an image that
 * does not load (real decoding, so that a page that is no image fails as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DismissAndErrorTest {
    /**
     * Message 203 points at missing.png. The served folder holds only blue.png, so that image load
     * fails.
     */
    private static final String MESSAGES = "{\"messages\": ["
            + picture(201, "back", "blue.png") + "," + picture(202, "outside", "blue.png") + ","
            + picture(203, "broken", "missing.png") + "]}";

    private static String picture(long id, String event, String url) {
        return "{\"id\": " + id + ", \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10, "
                + "\"triggerEvents\": [\"" + event + "\"], \"picture\": {\"pictureUrl\": \"" + url + "\"}}";
    }

    @Test
    public void dismissTypesLocationSwitchAndImageError() throws Exception {
        Harness.serve(MESSAGES);
        Harness.startCore();
        List<String> log = Harness.listen();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Until the cache holds the server's reply, a trigger only fetches. Waiting here lets the
        // first trigger below show its message.
        Harness.waitFor(() -> MessageCache.getInstance().load() != null);
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();

        messaging.trigger("back");
        HAMFrameLayout window = Harness.waitForWindow(activity);
        // No location has been set yet, so the default puts the window at the center.
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The log holds exactly these two entries, in this order. This first check sets the
        // baseline for the later steps.
        assertEquals(Arrays.asList("display:201", "dismiss:201:BACK_BUTTON"), log);

        // The new location applies to the next message shown, so 202 must open at the bottom.
        messaging.setDisplayLocation(Location.BOTTOM);
        messaging.trigger("outside");
        window = Harness.waitForWindow(activity);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // Only the last entry is checked, because a display entry for 202 comes before it.
        assertEquals("dismiss:202:CLICK_OUTSIDE", log.get(log.size() - 1));

        // Clearing the log lets the wait below end on the first entry the broken message produces.
        log.clear();
        messaging.trigger("broken");
        Harness.waitFor(() -> !log.isEmpty());
        // A failed image gives only an error callback. No display is reported and no window is
        // added.
        assertEquals(Arrays.asList("error:203"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        messaging.setDisplayEnable(false);
        messaging.trigger("back");
        // Nothing should appear, so a fixed second of settling replaces a wait for a condition.
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        messaging.setDisplayEnable(true);
        // After display is switched back on, the test waits for a window once the activity pauses
        // and resumes.
        controller.pause().resume();
        Harness.waitForWindow(activity);
    }
}
