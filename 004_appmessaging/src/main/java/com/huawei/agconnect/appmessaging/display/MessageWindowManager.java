/*
 * Tracks the single message view currently added through an activity's window manager, and adds or
 * removes it as a separate window. show refuses while the tracked view is still on screen or the
 * activity is finishing; dismiss removes the tracked view and forgets it. The class is a
 * process-wide singleton, so one message window is tracked across all activities.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.display.view.MessageView;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.common.api.Logger;

/**
 * The message window manager
 */
public class MessageWindowManager {
    private static final String TAG = MessageWindowManager.class.getSimpleName();

    private static MessageWindowManager INSTANCE = new MessageWindowManager();

    private MessageView currentMessage;

    private MessageWindowManager() {
    }
    /**
     * Get current instance
     *
     * @return MessageWindowManager
     */
    public static MessageWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * show message window
     * @param messageView messageView
     * @param activity activity
     * @return If the add view success, will return true
     */
    @SuppressLint("ClickableViewAccessibility")
    boolean show(MessageView messageView, Activity activity) {
        // A tracked view that is no longer on screen does not block here; it is replaced below.
        if (isShowing()) {
            Logger.i(TAG, "some messaging has been showing");
            return false;
        }
        // currentMessage is set before the finishing check and addView, so after either failure it
        // still holds the new view; isShowing reports false for it because it is not shown.
        currentMessage = messageView;
        WindowManager windowManager = getWindowManager(activity);
        HAMFrameLayout rootView = (HAMFrameLayout) currentMessage.getRootView();
        WindowManager.LayoutParams layoutParams = createLayoutParams(currentMessage);
        if (activity.isFinishing()) {
            Logger.i(TAG, "the current activity is finishing, ignore show msg");
            return false;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(rootView, layoutParams);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "BadTokenException when add view" + e.getMessage());
        }
        return false;
    }

    /**
     * dismiss current window view
     * @param activity activity
     * @return If success dismiss window view, will return true
     */
    boolean dismiss(Activity activity) {
        // When nothing is shown, the reference is still dropped, and false tells the caller to
        // skip the dismiss callbacks.
        if (!isShowing() || getWindowManager(activity) == null) {
            currentMessage = null;
            return false;
        }
        getWindowManager(activity).removeViewImmediate(currentMessage.getRootView());
        currentMessage = null;
        return true;
    }

    private boolean isShowing() {
        return currentMessage != null && currentMessage.getRootView().isShown();
    }

    private WindowManager getWindowManager(Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createLayoutParams(MessageView messageView) {
        DisplayCallback callback = messageView.getDisplayCallback();
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        callback.getWidth(),
                        callback.getHeight(),
                        callback.getWindowType(),
                        callback.getFlags(),
                        PixelFormat.TRANSLUCENT);
        // With TOP gravity, y counts down from the top edge (64 or 128 px); with BOTTOM it counts
        // up from the bottom edge (64 px); CENTER leaves y at 0.
        if (callback.getGravity() == Gravity.TOP) {
            if (DisplayUtils.useSmallTopOffset()) {
                params.y = 64;
            } else {
                params.y = 128;
            }
        }
        if (callback.getGravity() == Gravity.BOTTOM) {
            params.y = 64;
        }
        params.dimAmount = 0.3f;
        params.gravity = callback.getGravity();
        params.windowAnimations = 0;
        return params;
    }
}
