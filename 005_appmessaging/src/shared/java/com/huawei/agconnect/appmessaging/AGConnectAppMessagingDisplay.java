package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Custom display api
 */
public interface AGConnectAppMessagingDisplay {

    /**
     * Custom the view for display
     *
     * @param appMessage The In-App message data
     * @param callback   The AGConnectAppMessagingCallback
     */
    void displayMessage(AppMessage appMessage, AGConnectAppMessagingCallback callback);
}
