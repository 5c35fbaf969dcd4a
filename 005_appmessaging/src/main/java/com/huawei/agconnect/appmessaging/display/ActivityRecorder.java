/*
 * Tracks the activity in the foreground for subclasses. Resume stores a weak reference and pause
 * clears it, so getActivity returns null between a pause and the next resume.
 */
package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;

import com.huawei.agconnect.appmessaging.internal.ActivityMonitor;
import com.huawei.agconnect.common.api.Logger;

import java.lang.ref.WeakReference;

public abstract class ActivityRecorder implements ActivityMonitor.ActivityListener {
    /**
     * Held weakly so that this reference alone does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityRef;

    protected Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onPaused(Activity activity) {
        Logger.d("RecordActivityLifeCycle", "onActivityPaused\uff1a" + activity.getLocalClassName());
        // Clears the referent instead of nulling the field; either way getActivity then returns
        // null.
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public void onResumed(Activity activity) {
        Logger.d("RecordActivityLifeCycle", "onActivityResumed\uff1a" + activity.getLocalClassName());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
        Logger.d("RecordActivityLifeCycle", "onActivityDestroyed\uff1a" + activity.getLocalClassName());
    }
}
