package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * The app messaging service: shows a message that a trigger fetched.
 */
public interface MessageRenderer {
    /**
     * Shows the message on the custom or the default view
     *
     * @param message message to show
     */
    void showMessage(AppMessage message);
}
