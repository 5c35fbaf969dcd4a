package com.huawei.agconnect.appmessaging;

import androidx.annotation.NonNull;

import com.huawei.agconnect.appmessaging.model.Action;
import com.huawei.agconnect.appmessaging.model.ActionType;
import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * processing of message view
 *
 */
public interface AGConnectAppMessagingCallback {
    /**
     * Displays message after user trigger
     *
     * @param message instance of AppMessage
     */
    void onMessageDisplay(@NonNull AppMessage message);

    /**
     * Message is clicked, and the click is handled by the default behavior of action type
     *
     * @param message instance of AppMessage
     */
    @Deprecated
    void onMessageClick(@NonNull AppMessage message);

    /**
     * Message is clicked, user operation is handed over to customized actionType
     *
     * @param message instance of AppMessage
     * @param actionType type of action.Legal parameter settings include:
     *                   <pre>{@link ActionType#REDIRECT} this action type is associated with redirect behavior. </pre>
     *                   <pre>{@link ActionType#SHARE} this action type is associated with share behavior. </pre>
     *                   <pre>{@link ActionType#NONE} no action.</pre>
     */
    void onMessageClick(@NonNull AppMessage message, @NonNull ActionType actionType);

    /**
     * Message is clicked, user operation is handed over to customized action
     *
     * @param message instance of AppMessage
     * @param action instance of Action
     */
    void onMessageClick(@NonNull AppMessage message, @NonNull Action action);

    /**
     * Message is dismissed
     *
     * @param message instance of AppMessage
     * @param dismissType type of dismiss
     *                   specifies the action for dismissing message displaying
     */
    void onMessageDismiss(@NonNull AppMessage message, @NonNull DismissType dismissType);

    /**
     * Message display error callback method
     *
     * @param message instance of AppMessage
     */
    void onMessageError(@NonNull AppMessage message);

    /**
     * Defines message dismiss type
     */
    enum DismissType {
        /**
         * DismissType is unknown or error
         */
        UNKNOWN_DISMISS_TYPE,

        /**
         * Message is dismissed by clicking inside the message
         */
        CLICK,

        /**
         * Message is dismissed by clicking outside the message
         */
        CLICK_OUTSIDE,

        /**
         * Message is dismissed by back button click
         */
        BACK_BUTTON,

        /**
         * Banner mode auto dismiss
         */
        AUTO
    }
}
