package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.Action;
import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * The message on click listener
 */
public interface AGConnectAppMessagingOnClickListener {

    /**
     * The onMessageClick method will be fired when the user click the message
     *
     * @param message The copy of the message
     * @param action The action of the clicked view
     */
    void onMessageClick(AppMessage message, Action action);
}
