// Stand-in for the task library's executors.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The executors listeners run on.
 */
public final class TaskExecutors {
    private static final Executor IMMEDIATE = Runnable::run;

    private TaskExecutors() {
    }

    /**
     * Runs the listener on the thread that completes the task (or adds the listener, if the task
     * has already completed).
     */
    public static Executor immediate() {
        return IMMEDIATE;
    }

    /**
     * Posts the listener to the main looper.
     */
    public static Executor uiThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
