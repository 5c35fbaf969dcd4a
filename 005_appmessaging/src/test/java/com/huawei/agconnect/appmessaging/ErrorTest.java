/*
 * Serves three messages and triggers each by its event, then reads the outcome from the listener
 * log and the activity's windows. Two picture messages get no window and each ends in an error
 * callback: one has a URL that does not load and one has an empty URL. A banner with an empty
 * picture URL still shows with its image view gone, and the back key closes it.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A picture that does not load and an empty picture URL report an error and show nothing; a banner
 * without a picture shows without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    /**
     * Banner 703 is triggered by "plain" and carries an empty pictureUrl.
     */
    private static final String BANNER = "{\"id\": 703, \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10,"
            + " \"triggerEvents\": [\"plain\"], \"banner\": {\"backgroundColor\": \"#FFF8E1\", \"title\": \"Plain\","
            + " \"titleColor\": \"#000000\", \"body\": \"No picture\", \"bodyColor\": \"#333333\", \"pictureUrl\": \"\"}}";

    @Test
    public void brokenAndEmptyPicturesReportErrors() throws Exception {
        Harness.serve(Harness.file(3600, Harness.picture(701, "broken", 3, 10, "missing.png"),
                Harness.picture(702, "empty", 3, 10, ""), BANNER));
        Harness.startCore();
        List<String> log = Harness.listen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();

        messaging.trigger("broken");
        // The test waits for the first error before the second trigger, so the log order is always
        // 701 then 702.
        Harness.waitFor(() -> !log.isEmpty());
        messaging.trigger("empty");
        Harness.waitFor(() -> log.size() == 2);
        assertEquals(Arrays.asList("error:701", "error:702"), log);
        assertTrue(Harness.windows(activity).isEmpty());

        messaging.trigger("plain");
        View banner = Harness.waitForWindow(activity);
        assertEquals(View.GONE, banner.findViewById(R.id.agc_iam_banner_image).getVisibility());
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only the last entry is checked, because display:703 comes before it.
        assertEquals("dismiss:703:BACK_BUTTON", log.get(log.size() - 1));
    }
}
