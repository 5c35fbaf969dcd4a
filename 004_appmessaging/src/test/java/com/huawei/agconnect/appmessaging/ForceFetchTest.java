package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.aaid.HmsInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A developer adds the device's id on the server and forces the next fetch: the reply makes the
 * device a test device and brings the test message.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceFetchTest {
    private static final String PROMO = "{\"id\": 401, \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10,"
            + " \"triggerEvents\": [\"promo\"], \"picture\": {\"pictureUrl\": \"blue.png\"}}";

    private static final String PREVIEW = "{\"id\": 402, \"testFlag\": 1, \"triggerEvents\": [\"preview\"],"
            + " \"picture\": {\"pictureUrl\": \"blue.png\"}}";

    @Test
    public void forcedFetchMakesTestDevice() throws Exception {
        Harness.serve("{\"messages\": [" + PROMO + "]}");
        Harness.startCore();
        Harness.fillCache("promo");
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        Harness.Recorder display = new Harness.Recorder();
        messaging.addCustomView(display);
        String aaid = HmsInstanceId.getInstance(RuntimeEnvironment.getApplication()).getId();
        Harness.serve("{\"testDevices\": [\"" + aaid + "\"], \"messages\": [" + PROMO + "," + PREVIEW + "]}");

        // The cache is still valid: no fetch, so no test message yet.
        messaging.trigger("preview");
        messaging.trigger("promo");
        Harness.waitFor(() -> display.messages.size() == 1);
        assertEquals(401, display.messages.get(0).getId());

        messaging.setForceFetch();
        messaging.trigger("preview");
        Harness.waitFor(() -> display.messages.size() == 2);
        assertEquals(402, display.messages.get(1).getId());
        assertTrue(display.messages.get(1).isTestMessage());
    }
}
