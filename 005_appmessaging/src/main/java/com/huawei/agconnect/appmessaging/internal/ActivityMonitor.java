/*
 * Tracks whether the app is in the foreground using activity lifecycle callbacks, and forwards
 * resume, pause and destroy events to one optional listener. A resume marks the app as foreground
 * and fires the foreground callback only if the app was in the background before. A pause
 * schedules a check one second later on the main looper, which marks the app as background only if
 * no resume has arrived since. The flags and the pending runnable are shared across these
 * callbacks, which all run on the main thread.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * activity 监控
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Single shared monitor, so every registration sees the same foreground state and callbacks.
     */
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    private ForegroundCallback foregroundCallback;

    /**
     * The pause check that is currently pending, kept so that a later pause or resume can cancel
     * it.
     */
    private Runnable delayedRunnable;

    private ActivityListener activityListener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts false, so the first resume after startup counts as a move from background to
     * foreground.
     */
    private boolean isForeground = false;

    private boolean isPaused = true;

    public interface ForegroundCallback {
        /**
         * on foreground callback
         */
        void onForeground();
    }

    public interface ActivityListener {
        /**
         * on resumed callback
         */
        void onResumed(Activity activity);

        /**
         * on paused callback
         */
        void onPaused(Activity activity);

        /**
         * on destroyed callback
         */
        void onDestroyed(Activity activity);
    }

    public void setForegroundCallback(ForegroundCallback foregroundCallback) {
        this.foregroundCallback = foregroundCallback;
    }

    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activityListener != null) {
            activityListener.onResumed(activity);
        }
        isPaused = false;
        // Captured before isForeground is set, so that only a background-to-foreground change
        // triggers onForeground.
        boolean wasBackground = !isForeground;
        isForeground = true;
        // Cancelling the pending pause check stops it from marking the app as background after it
        // has resumed.
        if (delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        if (wasBackground && foregroundCallback != null) {
            foregroundCallback.onForeground();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (activityListener != null) {
            activityListener.onPaused(activity);
        }
        // Read by the delayed check; a resume inside the one-second window clears it and removes
        // the check anyway.
        isPaused = true;
        if (delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        handler.postDelayed(delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: a pause at 0 ms followed by a resume at 400 ms removes this runnable,
                // so nothing fires. With no resume, at 1000 ms isForeground becomes false and the
                // next resume calls onForeground.
                isForeground = (isForeground && isPaused) ? false : isForeground;
            }
        }, 1000L);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activityListener != null) {
            activityListener.onDestroyed(activity);
        }
    }

}
