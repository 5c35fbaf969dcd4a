package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * The message on dismiss listener
 */
public interface AGConnectAppMessagingOnDismissListener {

    /**
     * The onMessageDismiss method will be fired when the message dismissed
     *
     * @param message     The copy of the message
     * @param dismissType The reason for the In-App dismissed
     */
    void onMessageDismiss(AppMessage message, AGConnectAppMessagingCallback.DismissType dismissType);
}
