package com.huawei.agconnect.appmessaging.internal;

/**
 * 触发器
 */
public interface Triggers {

    /**
     * HaEventHandler dispatches HA with the analytics event name as the trigger.
     */
    enum TriggerType {
        /**
         * 前景触发器
         */
        APP_ON_FOREGROUND,
        /**
         * 启动应用触发器
         */
        APP_LAUNCH,
        /**
         * 程序触发器
         */
        PROGRAM,
        /**
         * HA触发器
         */
        HA
    }

    /**
     * Fetches and shows the message that the event triggers
     *
     * @param triggerType the kind of trigger
     * @param triggerEventName the event name
     */
    void triggerEvent(TriggerType triggerType, String triggerEventName);
}
