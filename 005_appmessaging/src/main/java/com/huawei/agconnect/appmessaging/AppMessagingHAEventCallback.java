package com.huawei.agconnect.appmessaging;

import android.content.Context;
import android.os.Bundle;

import com.huawei.agconnect.appmessaging.internal.HaEventHandler;

/**
 * Entry the analytics SDK calls with each event it records; the event may trigger a message.
 */
public class AppMessagingHAEventCallback {

    private final HaEventHandler handler = new HaEventHandler();

    /**
     * The initialization method
     *
     * @param context : Context
     */
    public void initialize(Context context) {
    }

    /**
     * The callback method of the event
     *
     * @param eventId : The id of stat event
     * @param args : The args of stat event
     * @param createTime : The create time of the event
     */
    public void onEvent(String eventId, Bundle args, Bundle createTime) {
        handler.onHaEvent(eventId);
    }
}
