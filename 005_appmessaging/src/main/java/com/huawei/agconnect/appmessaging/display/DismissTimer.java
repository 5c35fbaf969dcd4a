/*
 * Wraps a one-shot CountDownTimer that runs a callback after a fixed delay. Starting again
 * replaces any pending countdown, and cancel stops it from firing.
 */
package com.huawei.agconnect.appmessaging.display;

import android.os.CountDownTimer;

public class DismissTimer {
    private final long duration;

    private CountDownTimer countDownTimer;

    public DismissTimer(long duration) {
        this.duration = duration;
    }

    public void start(Callback callback) {
        cancel();
        // The 1000 ms tick interval has no effect because onTick is empty; only onFinish matters.
        // CountDownTimer delivers its events through a Handler, so start must be called on a
        // thread that has a Looper.
        this.countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // no-op
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }.start();
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface Callback {
        void onFinish();
    }
}
