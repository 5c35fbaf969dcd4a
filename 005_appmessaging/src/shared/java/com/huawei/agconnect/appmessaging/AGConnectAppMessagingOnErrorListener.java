package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * The message on error listener
 */
public interface AGConnectAppMessagingOnErrorListener {

    /**
     * The onMessageError method will be fired when the message show failed
     *
     * @param message The copy of the message
     */
    void onMessageError(AppMessage message);
}
