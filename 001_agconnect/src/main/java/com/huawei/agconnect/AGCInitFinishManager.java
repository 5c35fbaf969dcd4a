/*
 * Holds a process-wide gate for callbacks through the single INSTANCE. onStart clears the finished
 * flag and onFinish sets it. A callback added while the flag is false is queued; one added after
 * it is set runs on the caller's thread.
 */
package com.huawei.agconnect;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs callbacks once AGConnectInstance.initialize has registered every service. A callback added
 * after that runs at once.
 */
public final class AGCInitFinishManager {
    private static final AGCInitFinishManager INSTANCE = new AGCInitFinishManager();

    /**
     * Guarded by this; each onFinish empties it.
     */
    private final List<AGCInitFinishCallback> callbacks = new ArrayList<>();

    private boolean finished;

    private AGCInitFinishManager() {
    }

    public static AGCInitFinishManager getInstance() {
        return INSTANCE;
    }

    public void addAGCInitFinishCallback(AGCInitFinishCallback callback) {
        synchronized (this) {
            if (!finished) {
                callbacks.add(callback);
                return;
            }
        }
        // Runs outside the lock, so the callback's own code never holds this monitor.
        callback.onFinish();
    }

    /**
     * Does not drop callbacks already queued; they wait for the next onFinish.
     */
    synchronized void onStart() {
        finished = false;
    }

    void onFinish() {
        List<AGCInitFinishCallback> toRun;
        synchronized (this) {
            finished = true;
            // Copied and cleared under the lock, then run outside it, so callbacks added meanwhile
            // see finished and run at once.
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (AGCInitFinishCallback callback : toRun) {
            callback.onFinish();
        }
    }

    /**
     * Told when initialization has finished.
     */
    public interface AGCInitFinishCallback {
        void onFinish();
    }
}
