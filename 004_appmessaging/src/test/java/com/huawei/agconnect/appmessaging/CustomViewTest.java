/*
 * Sends messages to a recording custom display instead of windows. It drives that display through
 * a programmatic trigger, the analytics event callback, a message with no content, the fetch
 * switch and a forced fetch that fails. Each step waits on the count of messages the recorder has
 * received, so later assertions read it by index.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.huawei.agconnect.appmessaging.internal.storage.DisplayRecordStore;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.common.api.HaConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A custom display gets the messages chosen for programmatic and analytics triggers; the switches
 * and the error paths of fetching and choosing.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {
    /**
     * Three messages: 301 is a card on "custom", 302 is a banner on "purchase", and 303 on "odd"
     * has no card, banner or other content.
     */
    private static final String MESSAGES = "{\"messages\": ["
            + "{\"id\": 301, \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10, \"triggerEvents\": [\"custom\"],"
            + " \"card\": {\"title\": \"Card title\", \"body\": \"Card body\", \"portraitPictureUrl\": \"blue.png\","
            + " \"majorButton\": {\"text\": \"Go\", \"textColor\": \"#0000FF\", \"actionUrl\": \"https://example.com\"}}},"
            + "{\"id\": 302, \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10, \"triggerEvents\": [\"purchase\"],"
            + " \"banner\": {\"title\": \"Thanks\"}},"
            + "{\"id\": 303, \"startTime\": 1, \"frequencyType\": 3, \"frequencyValue\": 10, \"triggerEvents\": [\"odd\"]}]}";

    @Test
    public void customViewTriggersSwitchesAndErrorPaths() throws Exception {
        Harness.serve(MESSAGES);
        Harness.startCore();
        List<String> log = Harness.listen();
        Harness.fillCache("custom");
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        Harness.Recorder display = new Harness.Recorder();
        // Once the recorder is added, it receives the chosen messages.
        messaging.addCustomView(display);

        messaging.trigger("custom");
        Harness.waitFor(() -> display.messages.size() == 1);
        CardMessage card = (CardMessage) display.messages.get(0);
        assertEquals(301, card.getId());
        assertEquals("Card body", card.getCard().getBody());
        assertEquals("https://example.com", card.getCard().getMajorButton().getActionUrl());
        // The custom display reports the display through the callback. Only then are the log
        // entry, the stored display record and the "$DisplayAppMessaging" event checked; the event
        // carries the id as a string.
        display.callback.onMessageDisplay(card);
        assertEquals(Arrays.asList("display:301"), log);
        assertTrue(DisplayRecordStore.getInstance().hasDisplayRecord(301));
        Map.Entry<String, Bundle> event = HaConnector.getInstance().getEvents().get(0);
        assertEquals("$DisplayAppMessaging", event.getKey());
        assertEquals("301", event.getValue().getString("$AppMessagingId"));

        // Calling the analytics callback directly with "purchase" selects 302, the same as a
        // trigger call would.
        new AppMessagingHAEventCallback().onEvent("purchase", new Bundle(), null);
        Harness.waitFor(() -> display.messages.size() == 2);
        assertEquals("Thanks", ((BannerMessage) display.messages.get(1)).getBanner().getTitle());

        // A message with no content fails the choice; the next trigger still works.
        messaging.trigger("odd");
        // If 303 had been delivered, index 2 would hold 303; finding 301 there shows it was
        // skipped.
        messaging.trigger("custom");
        Harness.waitFor(() -> display.messages.size() == 3);
        assertEquals(301, display.messages.get(2).getId());

        messaging.setFetchMessageEnable(false);
        messaging.trigger("custom");
        // settle lets pending work finish, so an unchanged count of 3 shows that no message went
        // out while fetching was disabled.
        Harness.settle();
        assertEquals(3, display.messages.size());
        messaging.setFetchMessageEnable(true);

        // The server answers an error code: the forced fetch falls back to the cached messages.
        Harness.serve("{\"messages\": broken");
        messaging.setForceFetch();
        messaging.trigger("custom");
        Harness.waitFor(() -> display.messages.size() == 4);
        assertEquals(301, display.messages.get(3).getId());
        // After the failed fetch, 301 is still delivered and the force request flag is cleared.
        assertFalse(com.huawei.agconnect.appmessaging.internal.storage.ForceFetchStore.getInstance().isForceFetchRequested());
    }
}
