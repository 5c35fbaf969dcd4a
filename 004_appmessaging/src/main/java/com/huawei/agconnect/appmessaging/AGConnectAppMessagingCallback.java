package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Passed to a custom display so it can report the message lifecycle. The built-in display reports
 * onMessageDisplay before onMessageDismiss if display was not yet reported, and sends no dismiss
 * callback for UNKNOWN_DISMISS_TYPE.
 */
public interface AGConnectAppMessagingCallback {
    /**
     * The On Message Display method will be fired when a custom display is giving the callback
     *
     * @param message The copy of the message
     */
    void onMessageDisplay(AppMessage message);

    /**
     * The On Message Click method will be fired when a custom display is giving the callback
     *
     * @param message The copy of the message
     */
    void onMessageClick(AppMessage message);

    /**
     * The On Message Dismiss method will be fired when a custom display is giving the callback
     *
     * @param message     The copy of the message
     * @param dismissType The reason for the in-App dismissed
     */
    void onMessageDismiss(AppMessage message, DismissType dismissType);

    /**
     * fired when message display failed
     *
     * @param message The copy of the message
     */
    void onMessageError(AppMessage message);

    /**
     * Dismiss Type for message
     */
    enum DismissType {
        /**
         * the unknown dismiss type
         */
        UNKNOWN_DISMISS_TYPE,

        /**
         * if the user click the actionButton
         */
        CLICK,

        /**
         * if the user click outside of the message
         */
        CLICK_OUTSIDE,

        /**
         * if the back button be pressed
         */
        BACK_BUTTON,

        /**
         * when be auto dismissed
         */
        AUTO
    }
}
