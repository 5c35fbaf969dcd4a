package com.huawei.agconnect.appmessaging;

import android.content.Context;
import android.os.Bundle;

import com.huawei.agconnect.appmessaging.internal.HaEventForwarder;

/**
 * Forwards HA events to the App Messaging event handler
 */
public class AppMessagingHAEventCallback {

    private HaEventForwarder forwarder;

    /**
     * The construction
     */
    public AppMessagingHAEventCallback() {
        super();
        this.forwarder = new HaEventForwarder();
    }

    /**
     * The initialization method
     * @param context : Context
     *
     */
    public void initialize(Context context) {
        // The context is not used; the forwarder is created in the constructor.
        return;
    }

    /**
     * The callback method of the event
     * @param eventId : The id of stat event
     * @param args    : The args of stat event
     * @param createTime: The create time of the event
     *
     */
    public void onEvent(String eventId, Bundle args, Bundle createTime){
        // Only the event id is forwarded; args and createTime are ignored.
        this.forwarder.onHaEvent(eventId);
    }
}
