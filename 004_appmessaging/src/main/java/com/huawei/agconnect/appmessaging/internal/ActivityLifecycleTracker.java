/*
 * Turns activity pause and resume callbacks into an application foreground state, reporting each
 * return from background to one ForegroundListener and forwarding every pause and resume to one
 * ActivityStateListener. A pause schedules a check one second later that clears the foreground
 * flag if no activity has resumed by then. A resume cancels that check, so moving from one
 * activity to another does not count as leaving the foreground. The setters replace a listener
 * rather than add one.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * 跟踪Activity生命周期与前后台状态
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();
    /**
     * Created with the class's single instance, so it posts to the looper of the thread that first
     * loads this class, and that thread must have a looper.
     */
    private final Handler handler = new Handler();
    /**
     * Starts false, so the first resume after the tracker is registered is reported as coming to
     * the foreground.
     */
    private boolean isForeground = false;
    private boolean isPaused = true;
    private ForegroundListener foregroundListener;
    private ActivityStateListener stateListener;
    private Runnable pendingRunnable;

    private ActivityLifecycleTracker() {
    }

    /**
     * 拿到当前类实例
     *
     * @return 当前类实例
     */
    public static ActivityLifecycleTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 设置前台监听
     *
     * @param listener 前台监听
     */
    public void setForegroundListener(ForegroundListener listener) {
        this.foregroundListener = listener;
    }

    /**
     * 设置状态监听
     *
     * @param listener 状态监听
     */
    public void setStateListener(ActivityStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 处于前台
     *
     * @param activity 当前Activity
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        if (stateListener != null) {
            stateListener.onActivityResumed(activity);
        }
        isPaused = false;
        // Example: a pause at 0 ms and a resume at 400 ms cancel the pending check, so
        // isForeground stays true and onForeground is not called, while a resume at 2000 ms finds
        // the flag already cleared at 1000 ms and calls onForeground.
        boolean wasBackGround = !isForeground;
        isForeground = true;
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (wasBackGround && foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    /**
     * 处于后台
     *
     * @param activity  当前Activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (stateListener != null) {
            stateListener.onActivityPaused(activity);
        }
        isPaused = true;
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        Runnable pending = new Runnable() {
            @Override
            public void run() {
                // Clears the flag only if no resume has happened since the pause that set
                // isPaused.
                isForeground = isForeground && !isPaused ;
            }
        };
        pendingRunnable = pending;
        handler.postDelayed(pending, 1000L);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 前台监听接口
     */
    public interface ForegroundListener {
        /**
         * 通知前台
         */
        void onForeground();
    }

    /**
     * 活动状态监听接口
     */
    public interface ActivityStateListener {
        /**
         * 活跃监听
         *
         * @param activity  活跃的Activity
         */
        void onActivityResumed(Activity activity);

        /**
         * 不活跃监听
         *
         * @param activity 不活跃的Activity
         */
        void onActivityPaused(Activity activity);
    }
}
