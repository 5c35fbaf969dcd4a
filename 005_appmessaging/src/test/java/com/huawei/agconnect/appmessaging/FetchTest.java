package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Messages are fetched again only when the cache has expired or a fetch is forced; a server that
 * answers an error code leaves the cached messages in use.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {
    @Test
    public void forceFetchAndServerErrorFallsBackToTheCache() throws Exception {
        String first = Harness.picture(501, "first", 3, 10, "blue.png");
        Harness.serve(Harness.file(3600, first));
        Harness.startCore();
        List<String> log = Harness.listen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        messaging.trigger("first");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();

        Harness.serve(Harness.file(3600, first, Harness.picture(502, "second", 3, 10, "blue.png")));
        messaging.trigger("second");
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        messaging.setForceFetch("second");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();

        Harness.serve("{\"messages\": broken");
        messaging.setForceFetch("second");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();
        assertEquals(Arrays.asList("display:501", "dismiss:501:CLICK", "display:502", "dismiss:502:CLICK",
                "display:502", "dismiss:502:CLICK"), log);
    }
}
