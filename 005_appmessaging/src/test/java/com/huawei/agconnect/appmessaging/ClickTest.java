/*
 * Serves the module's example messages, whose card appears once the activity starts, without any
 * trigger. The test clicks the card's minor and major buttons and checks the started intents, the
 * window count, the listener log and the analytics click events. A second showing, from an
 * explicit #AppLaunch trigger, checks how a share click interacts with pausing. One pause and
 * resume keeps the card, but the next pause dismisses it as UNKNOWN_DISMISS_TYPE. The steps share
 * one log and one activity and must run in order.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.common.api.HaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The card's share button hands its text on and keeps the message up through the share chooser,
 * not past a later pause; its redirect button opens the URL and closes it. Each click is reported
 * with its button type.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    @Test
    public void shareKeepsTheMessageRedirectOpensTheUrl() throws Exception {
        Harness.serve(Harness.example());
        Harness.startCore();
        List<String> log = Harness.listen();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        HAMFrameLayout card = Harness.waitForWindow(activity);

        // The minor button shares: it starts ACTION_SEND with the text and URL as extra text, and
        // the card stays open.
        card.findViewById(R.id.agc_iam_card_btn_minor).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Welcome back https://example.com/invite", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, Harness.windows(activity).size());

        card.findViewById(R.id.agc_iam_card_btn_major).performClick();
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("https://example.com/levels", redirect.getDataString());
        assertTrue(Harness.windows(activity).isEmpty());
        // In the share entry a space follows the colon before the URL, while the redirect entry
        // has none. Only the redirect closes the card, and that close is logged as CLICK.
        assertEquals(Arrays.asList("display:2001", "click:2001:SHARE: https://example.com/invite",
                "click:2001:REDIRECT:https://example.com/levels", "dismiss:2001:CLICK"), log);

        StringBuilder clicks = new StringBuilder();
        for (Map.Entry<String, Bundle> event : HaBridge.getEvents()) {
            if (event.getKey().equals("$ClickAppMessaging")) {
                clicks.append(event.getValue().getString("$AppMessagingId")).append(':')
                        .append(event.getValue().getInt("$ButtonType")).append(' ');
            }
        }
        // Button types reach analytics as ActionType ordinals, in click order: SHARE is 1 and
        // REDIRECT is 0.
        assertEquals("2001:1 2001:0 ", clicks.toString());

        AGConnectAppMessaging.getInstance().trigger("#AppLaunch");
        Harness.waitForWindow(activity).findViewById(R.id.agc_iam_card_btn_minor).performClick();
        // The pause that follows a share click keeps the card. The next pause, with no share click
        // before it, closes the card.
        controller.pause().resume();
        assertEquals(1, Harness.windows(activity).size());
        controller.pause();
        assertTrue(Harness.windows(activity).isEmpty());
        assertEquals("dismiss:2001:UNKNOWN_DISMISS_TYPE", log.get(log.size() - 1));
    }
}
