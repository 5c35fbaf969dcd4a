/*
 * Implements the public in-app messaging API and renders fetched messages. showMessage hands a
 * message to the custom display when one is set and the message allows a custom layout, otherwise
 * to the default display, and both receive the same callback. That callback records the display
 * time in MessageStateStore, forwards display, click, dismiss and error events to the single
 * registered listener of each kind, reports analytics events except for test messages, passes a
 * displayed message's experiment to A/B testing, and flushes the report cache shortly after a
 * dismiss. Trigger and force-fetch calls are passed on to EventTriggerManager and FetchOverride.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.agconnect.abtest.ABTestException;
import com.huawei.agconnect.abtest.AGConnectABTesting;
import com.huawei.agconnect.annotation.AutoCreated;
import com.huawei.agconnect.annotation.SharedInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnClickListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.Location;
import com.huawei.agconnect.appmessaging.display.DefaultMessageDisplay;
import com.huawei.agconnect.appmessaging.internal.util.TimeUtil;
import com.huawei.agconnect.appmessaging.internal.storage.FetchOverride;
import com.huawei.agconnect.appmessaging.internal.storage.MessageStateStore;
import com.huawei.agconnect.appmessaging.model.Action;
import com.huawei.agconnect.appmessaging.model.ActionType;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

@AutoCreated
@SharedInstance
@Singleton
public class AppMessagingImpl extends AGConnectAppMessaging implements MessageRenderer {

    private final Context context;

    /**
     * Bound to the main looper, so the delayed report flush runs on the main thread whichever
     * thread the dismiss came from.
     */
    private final Handler mainHandler;

    /**
     * Created on the first display that carries an experiment and reused after that.
     */
    private AGConnectABTesting abTesting;

    /**
     * EventTriggerManager checks isFetchMessageEnable() on AGConnectAppMessaging.getInstance()
     * before each fetch and drops the trigger when it reports false.
     */
    private boolean fetchMessageEnabled = true;

    private boolean displayEnabled = true;

    /**
     * Null means messages always go to the default display.
     */
    private AGConnectAppMessagingDisplay customView = null;

    /**
     * One slot per kind: each add method overwrites its slot, so a later listener replaces an
     * earlier one instead of joining it.
     */
    private AGConnectAppMessagingOnClickListener clickListener;
    private AGConnectAppMessagingOnDisplayListener displayListener;
    private AGConnectAppMessagingOnDismissListener dismissListener;
    private AGConnectAppMessagingOnErrorListener errorListener;

    private final AGConnectAppMessagingCallback callback = new AGConnectAppMessagingCallback() {
        @Override
        public void onMessageDisplay(@NonNull AppMessage appMessage) {
            // The read time is stored before the listener and the report run, so the store is
            // updated even if the listener throws.
            MessageStateStore.getInstance().markReaded(appMessage.getId(), TimeUtil.currentTimeMillis());
            if (displayListener != null) {
                displayListener.onMessageDisplay(appMessage);
            }
            reportEvent("$DisplayAppMessaging", appMessage, null);

            // The experiment goes in as the single element of a new list passed to
            // replaceAllExperiments; an ABTestException is only logged, so display handling still
            // completes.
            if (appMessage.getExperiment() != null && appMessage.getExperiment().size() > 0) {
                List experiments = new ArrayList<>();
                experiments.add(appMessage.getExperiment());
                try {
                    Logger.d("AGC_AppMessagingImpl", "replaceAllExperiments");
                    if (abTesting == null) {
                        abTesting = AGConnectABTesting.get(context, "IN_APP_MESSAGE");
                    }
                    abTesting.replaceAllExperiments(experiments);
                } catch (ABTestException e) {
                    Logger.e("AGC_AppMessagingImpl", "abTesting replaceAllExperiments error:" + e.getMessage());
                }
            }
        }

        @Override
        public void onMessageClick(@NonNull AppMessage appMessage) {
            // Clicks with no type count as REDIRECT, and typed clicks are wrapped in an Action, so
            // every click ends in the Action overload below.
            onMessageClick(appMessage, ActionType.REDIRECT);
        }

        @Override
        public void onMessageClick(@NonNull AppMessage appMessage, @NonNull ActionType actionType) {
            onMessageClick(appMessage, new Action(actionType));
        }

        @Override
        public void onMessageClick(@NonNull AppMessage appMessage, @NonNull Action action) {
            if (clickListener != null) {
                clickListener.onMessageClick(appMessage, action);
            }
            // The report carries the action type's ordinal, so reordering ActionType's constants
            // changes the values sent.
            reportEvent("$ClickAppMessaging", appMessage, action);
        }

        @Override
        public void onMessageDismiss(@NonNull AppMessage appMessage, @NonNull DismissType dismissType) {
            if (dismissListener != null) {
                dismissListener.onMessageDismiss(appMessage, dismissType);
            }
            // Reporting comes before clearAfterDismiss, so the delayed flush is scheduled after
            // the dismiss event has been reported.
            reportEvent("$DismissAppMessaging", appMessage, null);
            clearAfterDismiss(appMessage);
        }

        @Override
        public void onMessageError(@NonNull AppMessage appMessage) {
            // Errors go to the listener only; no analytics event is reported for them.
            if (errorListener != null) {
                errorListener.onMessageError(appMessage);
            }
        }
    };


    public AppMessagingImpl(Context context) {
        Logger.d("AGC_AppMessagingImpl", "init");
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void addOnClickListener(@NonNull AGConnectAppMessagingOnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void addOnDisplayListener(@NonNull AGConnectAppMessagingOnDisplayListener listener) {
        displayListener = listener;
    }

    @Override
    public void addOnDismissListener(@NonNull AGConnectAppMessagingOnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void addOnErrorListener(@NonNull AGConnectAppMessagingOnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void trigger(@NonNull String eventName) {
        EventTriggerManager.getInstance().triggerEvent(Triggers.TriggerType.PROGRAM, eventName);
    }

    @Override
    public void setFetchMessageEnable(boolean enable) {
        fetchMessageEnabled = enable;
    }

    @Override
    public boolean isFetchMessageEnable() {
        return fetchMessageEnabled;
    }

    @Override
    public void setDisplayEnable(boolean enable) {
        displayEnabled = enable;
    }

    @Override
    public boolean isDisplayEnable() {
        return displayEnabled;
    }

    @Override
    public void addCustomView(@NonNull AGConnectAppMessagingDisplay customView) {
        this.customView = customView;
    }

    @Override
    public void removeCustomView() {
        customView = null;
    }

    @Override
    public void setForceFetch() {
        // Only refreshes the test-device override; nothing is fetched until a trigger arrives,
        // which the String overload supplies right away.
        FetchOverride.getInstance().refreshTestDevice();
    }

    @Override
    public void setForceFetch(@NonNull String eventName) {
        setForceFetch();
        trigger(eventName);
    }

    @Override
    public AGConnectAppMessagingDisplay getDefaultView() {
        return DefaultMessageDisplay.getInstance();
    }

    @Override
    public void setDisplayLocation(@NonNull Location location) {
        MessageLocation.getInstance().setLocation(location);
    }

    @Override
    public void showMessage(AppMessage appMessage) {
        // Both conditions must hold; a message that disallows custom layouts uses the default
        // display even when a custom view is set.
        if (appMessage.allowCustomLayout() && customView != null) {
            Logger.i("AGC_AppMessagingImpl", "show to the custom view");
            customView.displayMessage(appMessage, callback);
        } else {
            getDefaultView().displayMessage(appMessage, callback);
        }
    }

    //report action
    private void reportEvent(String reportEvent, AppMessage appMessage, Action action) {
        // Test messages are never reported, whether for display, click or dismiss.
        if (appMessage.isTestMessage()) {
            return;
        }
        if (action == null) {
            HaReporter.reportEvent(reportEvent, String.valueOf(appMessage.getId()));
        } else {
            HaReporter.reportEventWithType(reportEvent,
                    String.valueOf(appMessage.getId()), action.getActionType().ordinal());
        }
    }

    //clear after dismiss
    private void clearAfterDismiss(AppMessage appMessage) {
        // Test messages skip the flush as well, since nothing was reported for them.
        if (appMessage.isTestMessage()) {
            return;
        }
        //Delay flushing the report cache
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HaReporter.flushReport();
            }
        }, 100);
    }
}
