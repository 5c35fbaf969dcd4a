/*
 * Wraps one Android CountDownTimer that calls a TimerCallback once, when the full duration ends;
 * ticks are ignored. Starting again or cancelling drops any pending timer, so each helper has at
 * most one countdown live.
 */
package com.huawei.agconnect.appmessaging.display;

import android.os.CountDownTimer;

/**
 * The countdown timer helper
 */
public class CountdownTimerHelper {
    private CountDownTimer timer;

    /**
     * start to count
     */
    public void start(final TimerCallback callback, long millisInFuture, long countDownInterval) {
        // Cancelling first makes a restart replace a pending countdown instead of running a second
        // one beside it.
        cancel();
        timer =
                new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onTimeout();
                        }
                    }
                };
        timer.start();
    }

    /**
     * cancel the count
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * the timer callback
     */
    public interface TimerCallback {
        /**
         * on timer time out
         */
        void onTimeout();
    }
}
