/*
 * Forwards analytics event names to the message trigger flow as HA triggers, dropping a fixed set
 * of names.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.common.api.Logger;

/**
 * Represents the HaEventForwarder
 *
 */
public class HaEventForwarder {

    /**
     * HaEvent calback interface
     *
     * @param id the event name
     */
    public void onHaEvent(String id) {
        // The three AppMessaging names are the events this SDK reports itself when a message is
        // shown, clicked or dismissed.
        if ("$DisplayAppMessaging".equals(id)
                || "$DismissAppMessaging".equals(id)
                || "$ClickAppMessaging".equals(id)
                || "$LaunchApp".equals(id)
                || "$AppError".equals(id)
                || "$EnterScreen".equals(id)
                || "$ExitScreen".equals(id)
        ) {
            return;
        }

        Logger.i("HAEventCallbackImpl", id);
        AppMessagingEventManager.getInstance().triggerEvent(EventTrigger.TriggerType.HA, id);
    }
}
