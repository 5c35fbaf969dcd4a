package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * the message on display listener
 */
public interface AGConnectAppMessagingOnDisplayListener {

    /**
     * the onMessageDisplay method will be fired when the message display
     *
     * @param message The copy of the message
     */
    void onMessageDisplay(AppMessage message);
}
