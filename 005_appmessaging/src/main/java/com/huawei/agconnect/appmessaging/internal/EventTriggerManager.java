/*
 * Turns trigger events into fetched and shown messages. triggerEvent checks that fetching is
 * enabled and network access is allowed, asks AppMessageFetcher for a message for the event name,
 * and on the UI thread passes a successful non-null result to the MessageRenderer service. start
 * wires up the lifecycle: it registers ActivityMonitor on the Application so foreground changes
 * raise launch or foreground triggers, and sets the default display as the monitor's activity
 * listener.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Application;
import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.display.DefaultMessageDisplay;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

public class EventTriggerManager implements Triggers {

    private static final EventTriggerManager INSTANCE = new EventTriggerManager();

    /**
     * Looked up from AGConnectInstance on the first dispatch and cached for the lifetime of the
     * singleton.
     */
    private MessageRenderer messageRenderer;

    private boolean appLaunched = false;

    public static EventTriggerManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void triggerEvent(Triggers.TriggerType triggerType, String triggerEventName) {
        Logger.i("EventTriggerManager", "triggerEvent: " + triggerEventName);
        if (!AGConnectAppMessaging.getInstance().isFetchMessageEnable()) {
            Logger.i("EventTriggerManager", "fetchMessageEnable is false");
            return;
        }

        if (!AccessNetworkManager.getInstance().canAccessNetwork()) {
            Logger.i("EventTriggerManager", "please call setAccessNetwork(true) by AccessNetworkManager");
            return;
        }

        // Failed fetches and null results are dropped silently; the listener runs on the UI
        // thread, so showMessage is always called there.
        AppMessageFetcher.getInstance().fetchMessage(triggerEventName).addOnCompleteListener(
                TaskExecutors.uiThread(), new OnCompleteListener<AppMessage>() {
            @Override
            public void onComplete(Task<AppMessage> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    dispatchMessage(task.getResult());
                }
            }
        });
    }

    private void dispatchMessage(AppMessage message) {
        if (this.messageRenderer == null) {
            this.messageRenderer =
                    AGConnectInstance.getInstance().getService(MessageRenderer.class);
        }
        this.messageRenderer.showMessage(message);
    }

    public void start(Context context) {
        Context base = context.getApplicationContext();
        // Falls back to the passed context when it has no application context; either way the
        // object must be an Application or the cast throws.
        Application application = (Application) (base != null ? base : context);

        ActivityMonitor activityMonitor = ActivityMonitor.getInstance();
        activityMonitor.setForegroundCallback(new ActivityMonitor.ForegroundCallback() {
            @Override
            public void onForeground() {
                // The first foreground counts as the app launch
                if (!appLaunched) {
                    triggerEvent(TriggerType.APP_LAUNCH, "#AppLaunch");
                    // Set even when triggerEvent returned early, so a launch missed while fetching
                    // was disabled or offline is never raised again; later foregrounds raise
                    // #AppOnForeground instead.
                    appLaunched = true;
                } else {
                    triggerEvent(TriggerType.APP_ON_FOREGROUND, "#AppOnForeground");
                }
            }
        });
        application.registerActivityLifecycleCallbacks(activityMonitor);
        activityMonitor.setActivityListener(DefaultMessageDisplay.getInstance());
    }
}
