/*
 * Serves the example file and takes one activity through launch, the back key, the background and
 * the return. The launch shows card 2001, checked by its title and minor button text and closed
 * with the back key. After the activity is stopped and started again, picture 2002 shows and its
 * close button closes it. Each phase ends with no window left.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The README's example: the messages of its file shown in the resumed activity's window on app
 * launch and on the return to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void cardOnLaunchPictureOnReturnToForeground() throws Exception {
        Harness.serve(Harness.example());
        Harness.startCore();
        List<String> log = Harness.listen();

        // setup() creates, starts and resumes the activity, and this counts as the app launch.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        HAMFrameLayout card = Harness.waitForWindow(activity);
        assertEquals("Welcome back", ((TextView) card.findViewById(R.id.agc_iam_card_title)).getText().toString());
        assertEquals("Tell a friend", ((TextView) card.findViewById(R.id.agc_iam_card_btn_minor)).getText().toString());
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("display:2001", "dismiss:2001:BACK_BUTTON"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        // Cleared so the second assertion covers only the return to the foreground.
        log.clear();
        controller.pause().stop();
        // Two seconds pass in the background before the activity comes back.
        Harness.idleFor(Duration.ofSeconds(2));
        controller.start().resume();
        HAMFrameLayout picture = Harness.waitForWindow(activity);
        picture.findViewById(R.id.agc_iam_picture_close).performClick();
        assertEquals(Arrays.asList("display:2002", "dismiss:2002:CLICK"), log);
        assertTrue(Harness.windows(activity).isEmpty());
    }
}
