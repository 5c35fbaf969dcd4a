package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnClickListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.Location;
import com.huawei.agconnect.appmessaging.internal.util.TimeUtils;
import com.huawei.agconnect.appmessaging.internal.storage.DisplayRecordStore;
import com.huawei.agconnect.appmessaging.internal.storage.ForceFetchStore;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;

/**
 * Represents an instance of AppMessagingImpl
 *
 */
@Singleton
public class AppMessagingImpl extends AGConnectAppMessaging implements AppMessagingApi {
    /**
     * Click Listener
     */
    private AGConnectAppMessagingOnClickListener clickListener;
    /**
     * Display Listener
     */
    private AGConnectAppMessagingOnDisplayListener displayListener;
    /**
     * Dissmiss Listener
     */
    private AGConnectAppMessagingOnDismissListener dismissListener;

    private AGConnectAppMessagingOnErrorListener errorListener;
    private boolean fetchMessageEnabled = true;
    private boolean displayEnabled = true;
    /**
     * In showMessage a custom display takes precedence over the default one. Either may be null.
     */
    private AGConnectAppMessagingDisplay customDisplay = null;
    private AGConnectAppMessagingDisplay defaultDisplay = null;
    /**
     * Implementation for interface AGConnectAppMessagingCallback
     */
    private AGConnectAppMessagingCallback callback = new AGConnectAppMessagingCallback() {
        @Override
        public void onMessageDisplay(AppMessage message) {
            // The display time is recorded before the app listener runs, so the record is stored
            // even if that listener throws.
            DisplayRecordStore.getInstance().recordDisplay(message.getId(), TimeUtils.getCurrentTimeMillis());
            if (displayListener != null) {
                displayListener.onMessageDisplay(message);
            }
            reportEvent("$DisplayAppMessaging", message);
        }

        @Override
        public void onMessageClick(AppMessage message) {
            if (clickListener != null) {
                clickListener.onMessageClick(message);
            }
            reportEvent("$ClickAppMessaging", message);
        }

        @Override
        public void onMessageDismiss(AppMessage message, AGConnectAppMessagingCallback.DismissType type) {
            if (dismissListener != null) {
                dismissListener.onMessageDismiss(message, type);
            }
            reportEvent("$DismissAppMessaging", message);
        }

        // Errors go only to the app listener. No analytics event is reported for them.
        @Override
        public void onMessageError(AppMessage message) {
            if (errorListener != null) {
                errorListener.onMessageError(message);
            }
        }
    };

    /**
     * set a listener for message click
     *
     * @param listener click listener
     */
    @Override
    public void addOnClickListener(AGConnectAppMessagingOnClickListener listener) {
        // Replaces any earlier click listener, and null removes it. The other add methods behave
        // the same way, one listener per kind.
        clickListener = listener;
    }

    /**
     * set a listener for message display
     *
     * @param listener display listener
     */
    @Override
    public void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * set a listener for message dismiss
     *
     * @param listener dismiss listener
     */
    @Override
    public void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * set a listener for message error
     *
     * @param listener error listener
     */
    @Override
    public void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * manually trigger the event
     *
     * @param event event you trigger
     */
    @Override
    public void trigger(String event) {
        // Uses the same fetch path as automatic triggers. triggerEvent drops the event when
        // AGConnectAppMessaging reports fetching disabled.
        AppMessagingEventManager.getInstance().triggerEvent(EventTrigger.TriggerType.PROGRAM, event);
    }

    /**
     * set whether obtain app message from server
     *
     * @param enable true if obtain app message
     */
    @Override
    public void setFetchMessageEnable(boolean enable) {
        fetchMessageEnabled = enable;
    }

    /**
     * check whether obtain app message from server or not
     *
     * @return true if it obtain app message from server
     */
    @Override
    public boolean isFetchMessageEnable() {
        return fetchMessageEnabled;
    }

    /**
     * set whether display app message
     *
     * @param enable true if display app message
     */
    @Override
    public void setDisplayEnable(boolean enable) {
        displayEnabled = enable;
    }

    /**
     * check whether display app message or not
     *
     * @return true if it display app message
     */
    @Override
    public boolean isDisplayEnable() {
        return displayEnabled;
    }

    /**
     * add custom view for display app message
     *
     * @param view custom view
     */
    @Override
    public void addCustomView(AGConnectAppMessagingDisplay view) {
        customDisplay = view;
    }

    /**
     * remove custom view for display app message
     *
     */
    @Override
    public void removeCustomView() {
        customDisplay = null;
    }

    /**
     * force to fetch app message
     *
     */
    @Override
    public void setForceFetch() {
        // Only raises a flag. The provider reads and clears it on the next fetch that finds a
        // cached response.
        ForceFetchStore.getInstance().requestForceFetch();
    }

    /**
     * set a default display to display app message
     *
     * @param display display
     */
    public void setDefaultDisplay(AGConnectAppMessagingDisplay display) {
        this.defaultDisplay = display;
    }

    /**
     * set display location for app message
     *
     * @param location display location for app message
     */
    @Override
    public void setDisplayLocation(Location location) {
        // Kept in the DisplayLocationHolder singleton rather than on this instance.
        DisplayLocationHolder.getInstance().setLocation(location);
    }

    /**
     * show app message
     *
     * @param message message for show
     */
    @Override
    public void showMessage(AppMessage message) {
        // With neither display set, the message is only logged and no callback fires.
        if (customDisplay != null) {
            customDisplay.displayMessage(message, callback);
        } else if (defaultDisplay != null) {
            defaultDisplay.displayMessage(message, callback);
        } else {
            Logger.i("AGConnectAppMessagingImpl", "no available display");
        }
    }

    /**
     * report analytics event
     *
     * @param eventName event name
     * @param message message
     */
    private void reportEvent(String eventName, AppMessage message) {
        // Test messages are never sent to analytics. Display records and app listeners still run
        // for them.
        if (!message.isTestMessage()) {
            AnalyticsHelper.reportEvent(eventName, String.valueOf(message.getId()));
        }
    }
}
