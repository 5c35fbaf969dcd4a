/*
 * Each step serves a new messages file, then checks whether a trigger or a forced fetch shows a
 * window. The first file may be kept for 3600 seconds, so a plain trigger keeps using it.
 * setForceFetch fetches again, and when the new body cannot be parsed the cached 502 still shows.
 * Last, the HaClient analytics bridge is swapped by reflection for one whose user profile request
 * fails, then restored. The forced fetch with the failing bridge shows nothing, and the next one
 * shows the message.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.agconnect.appmessaging.internal.HaClient;
import com.huawei.agconnect.common.api.HaBridge;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Messages are fetched again only when the cache has expired or a fetch is forced; a server that
 * answers an error code leaves the cached messages in use. A failed user profile request ends its
 * fetch with no message, and the next fetch goes out.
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

        // Message 502 is now on the server, but the file fetched at startup is still within its
        // 3600 s. The trigger below therefore finds no message for "second".
        Harness.serve(Harness.file(3600, first, Harness.picture(502, "second", 3, 10, "blue.png")));
        messaging.trigger("second");
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        messaging.setForceFetch("second");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();

        // The body cannot be parsed, and the log below shows 502 displayed again from the cache.
        Harness.serve("{\"messages\": broken");
        messaging.setForceFetch("second");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_picture_close).performClick();
        assertEquals(Arrays.asList("display:501", "dismiss:501:CLICK", "display:502", "dismiss:502:CLICK",
                "display:502", "dismiss:502:CLICK"), log);

        Field bridge = HaClient.class.getDeclaredField("haBridge");
        bridge.setAccessible(true);
        // Each call returns a task that has already failed, so the forced fetch below ends without
        // a message.
        bridge.set(HaClient.getInstance(), new HaBridge("offline") {
            @Override
            public Task<Map<String, String>> getUserProfiles(boolean isRealtime) {
                TaskCompletionSource<Map<String, String>> source = new TaskCompletionSource<>();
                source.setException(new Exception("network error"));
                return source.getTask();
            }
        });
        messaging.setForceFetch("second");
        Harness.settle();
        assertTrue(Harness.windows(activity).isEmpty());
        // Without this reset the failing bridge would stay in the shared singleton for the next
        // fetch.
        HaClient.getInstance().resetBridge();
        messaging.setForceFetch("second");
        Harness.waitForWindow(activity);
    }
}
