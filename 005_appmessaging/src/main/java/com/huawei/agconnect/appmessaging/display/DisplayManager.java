/*
 * Manages the single message window. show adds a template's root view to the activity's
 * WindowManager with parameters built from the template's MessageHolder, and hide removes it.
 * currentTemplate is the shared state, and a message counts as showing only while its root view is
 * actually shown. DefaultMessageDisplay calls show and hide, and uses getContext to match the
 * hosting activity when an activity is destroyed.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.template.BaseTemplate;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtils;
import com.huawei.agconnect.common.api.Logger;

public class DisplayManager {
    private static final String AGCTAG = "DisplayManager";

    private static final DisplayManager INSTANCE = new DisplayManager();

    private BaseTemplate currentTemplate;

    public static DisplayManager getInstance() {
        return INSTANCE;
    }

    private DisplayManager() {}

    @SuppressLint("ClickableViewAccessibility")
    boolean show(BaseTemplate template, Activity activity) {
        if (isShowing()) {
            Logger.i(AGCTAG, "some messaging has been showing");
            return false;
        }
        // currentTemplate is assigned before the finishing check, so a refused show leaves it set.
        // isShowing still reports false because the view was never added.
        currentTemplate = template;
        WindowManager manager = getWindowManager(activity);
        HAMFrameLayout layout = (HAMFrameLayout)  currentTemplate.getRootView();
        WindowManager.LayoutParams params = createLayoutParams(currentTemplate);
        if (activity.isFinishing()) {
            Logger.i(AGCTAG, "the current activity is finishing, ignore show msg");
            return false;
        }
        // Catches failures when adding the window, such as a BadTokenException once the activity
        // window is gone; show then returns false and no timers start.
        try {
            if (manager != null) {
                manager.addView(layout, params);
                Logger.i(AGCTAG, "added message view");
            }
            return true;
        } catch (Exception exception) {
            Logger.e(AGCTAG, "BadTokenException when add view" + exception.getMessage());
        }
        return false;
    }

    boolean hide(Activity activity) {
        // When any of these checks fails, currentTemplate is reset and false is returned, which
        // tells dismiss to skip its callbacks.
        if (activity == null || !isShowing() || getWindowManager(activity) == null || currentTemplate == null) {
            currentTemplate = null;
            return false;
        }
        try {
            // The view is removed synchronously, so it is detached before the dismiss callbacks
            // run. A removal error is logged, and the call still counts as hidden.
            getWindowManager(activity).removeViewImmediate(currentTemplate.getRootView());
            Logger.i(AGCTAG, "removed message view");
        } catch (Exception exception) {
            Logger.i(AGCTAG, "removed message view error");
        }
        currentTemplate = null;
        return true;
    }

    private boolean isShowing() {
        return currentTemplate != null && currentTemplate.getRootView().isShown();
    }

    /**
     * Returns null when nothing is visible. Otherwise it returns the root view's context, which
     * onDestroyed compares with the destroyed activity.
     */
    public Context getContext() {
        if (isShowing()) {
            return currentTemplate.getRootView().getContext();
        }
        return null;
    }

    private WindowManager getWindowManager(Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createLayoutParams(BaseTemplate template) {
        MessageHolder holder = template.getHolder();
        // Width, height, window type and flags all come from the holder. TRANSLUCENT lets
        // transparent parts of the message show the activity behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(holder.getWidth(), holder.getHeight(),
                holder.getWindowType(),
                holder.getFlags(), PixelFormat.TRANSLUCENT);

        // params.y is an offset in pixels from the edge the gravity anchors to. A top window sits
        // 64 px down in landscape or 128 px in portrait, a bottom window sits 64 px up, and a
        // centred window gets no offset.
        if (holder.getGravity() == Gravity.TOP) {
            if (ScreenUtils.isSystemLandscape()) {
                params.y = 64;
            } else {
                params.y = 128;
            }
        }

        if (holder.getGravity() == Gravity.BOTTOM) {
            params.y = 64;
        }
        // dimAmount takes effect only if the holder's flags include FLAG_DIM_BEHIND.
        params.dimAmount = 0.3F;
        params.gravity = holder.getGravity();
        params.windowAnimations = 0;
        return params;
    }
}
