package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * The in-app messaging service, as registered with AGConnectInstance
 */
public interface AppMessagingApi {
    /**
     * Show a message through the custom display if one is set, else the built-in one
     *
     * @param message the message to show
     */
    void showMessage(AppMessage message);
}
