/*
 * Receives HA event names and turns each one into an HA trigger for EventTriggerManager. The
 * messaging display, dismiss and click events, plus the launch, error and screen enter and exit
 * events, are dropped without logging.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.common.api.Logger;

/**
 * HA事件处理者
 */
public class HaEventHandler {

    /**
     * The checks use equals on a constant, so a null event passes them and is logged and triggered
     * like any other name.
     */
    public void onHaEvent(String event) {
        if ("$DisplayAppMessaging".equals(event)) {
            return;
        }
        if ("$DismissAppMessaging".equals(event)) {
            return;
        }
        if ("$ClickAppMessaging".equals(event)) {
            return;
        }

        if ("$LaunchApp".equals(event)) {
            return;
        }
        if ("$AppError".equals(event)) {
            return;
        }
        if ("$EnterScreen".equals(event)) {
            return;
        }
        if ("$ExitScreen".equals(event)) {
            return;
        }
        Logger.i("HAEventCallbackImpl", event);
        EventTriggerManager.getInstance()
                .triggerEvent(Triggers.TriggerType.HA, event);
    }

}
