/*
 * Connects app events to message display: each trigger fetches a message for the event name, and a
 * non-null result is handed on the UI thread to the AppMessagingApi service for showing. init
 * registers the lifecycle tracker so that the first return to the foreground fires an app-launch
 * trigger and later returns fire foreground triggers. registerDisplayCallbacks attaches the
 * display to each resumed activity and detaches it on pause. The instance is a single process-wide
 * object.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.display.AppMessagingDisplayImpl;
import com.huawei.agconnect.appmessaging.display.image.ImageCache;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

/**
 * Represents the EventTrigger manager class
 *
 */
public class AppMessagingEventManager implements EventTrigger {
    /**
     * Constant value TAG
     */
    private static final String TAG = AppMessagingEventManager.class.getSimpleName();
    private static AppMessagingEventManager INSTANCE = new AppMessagingEventManager();
    private AppMessagingApi apiImpl;
    /**
     * Separates the first foreground event, which becomes the launch trigger, from later ones;
     * nothing in this class sets it back to false.
     */
    private boolean initialized = false;

    /**
     * Get current instance of this class
     *
     * @return the current instance
     */
    public static AppMessagingEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Trigger event by trigger type
     *
     * @param type the Trigger type
     * @param id the event name
     */
    public void triggerEvent(TriggerType type, String id) {
        Logger.i(TAG, "triggerEvent: " + id);
        // When fetching is disabled nothing is fetched or shown, whatever the trigger type.
        if (!AGConnectAppMessaging.getInstance().isFetchMessageEnable()){
            Logger.i(TAG, "fetchMessageEnable is false");
            return;
        }
        // Completion runs on the UI thread, and a failed fetch or a null message, for example from
        // an empty cache, ends here without showing anything.
        MessageProvider.getInstance().fetchMessage(id).addOnCompleteListener(TaskExecutors.uiThread(), new OnCompleteListener<AppMessage>() {
            @Override
            public void onComplete(Task<AppMessage> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    dispatchMessage(task.getResult());
                }
            }
        });
    }

    /**
     * show a message
     *
     * @param message the message for display
     */
    private void dispatchMessage(AppMessage message) {
        if (apiImpl == null){
            // Looked up on first use and then kept, so the service is resolved only once.
            apiImpl = AGConnectInstance.getInstance().getService(AppMessagingApi.class);
        }
        apiImpl.showMessage(message);
    }
    /**
     * Init component
     *
     * @param context Application Context
     */
    public void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
        tracker.setForegroundListener(new ActivityLifecycleTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                if (!initialized){
                    // The flag is set after the trigger, which only starts the asynchronous fetch.
                    triggerEvent(TriggerType.APP_LAUNCH, "#AppLaunch");
                    initialized = true;
                }else {
                    triggerEvent(TriggerType.APP_ON_FOREGROUND, "#AppOnForeground");
                }
            }
        });
        application.registerActivityLifecycleCallbacks(tracker);
        // Stores the context that was passed in, not the application context obtained above.
        ImageCache.getInstance().setAppContext(context);
    }

    /**
     * register displays callbacks for active activity
     */
    public void registerDisplayCallbacks() {
        ActivityLifecycleTracker.getInstance().setStateListener(new ActivityLifecycleTracker.ActivityStateListener() {
            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing is handled as leaving the activity, so a message is detached from each
                // activity as it pauses and attached again to whichever activity resumes next.
                AppMessagingDisplayImpl.getInstance().onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppMessagingDisplayImpl.getInstance().attachToActivity(activity);
            }
        });

    }
}
