package com.huawei.agconnect.appmessaging.internal.storage;

import static org.junit.Assert.assertEquals;

import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The display frequency rules hold across a restart of the app: the display records and the
 * cached messages are read back from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {
    private static String message(long id, String event, int type, int value) {
        return "{\"id\": " + id + ", \"startTime\": 1, \"frequencyType\": " + type + ", \"frequencyValue\": " + value
                + ", \"triggerEvents\": [\"" + event + "\"], \"banner\": {\"title\": \"t\"}}";
    }

    @Test
    public void onceAndTwiceADayAcrossRestart() throws Exception {
        Harness.serve("{\"messages\": [" + message(501, "once", 1, 0) + "," + message(502, "twice", 3, 2) + ","
                + message(503, "probe", 3, 99) + "]}");
        Harness.startCore();
        Harness.fillCache("probe");
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        List<Long> shown = new ArrayList<>();
        messaging.addCustomView((message, callback) -> {
            shown.add(message.getId());
            callback.onMessageDisplay(message);
        });

        messaging.trigger("once");
        messaging.trigger("twice");
        Harness.waitFor(() -> shown.size() == 2);

        // A restart loses what is in memory; storage keeps it.
        DisplayRecordStore.getInstance().readedMessageCache = null;
        MessageCache.getInstance().response = null;

        // Each display is recorded on the main thread: wait for it before the next choice.
        messaging.trigger("once");
        messaging.trigger("twice");
        Harness.waitFor(() -> shown.size() == 3);
        messaging.trigger("twice");
        messaging.trigger("probe");
        Harness.waitFor(() -> shown.size() == 4);
        assertEquals(Arrays.asList(501L, 502L, 502L, 503L), shown);
    }
}
