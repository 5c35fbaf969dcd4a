package com.huawei.agconnect.appmessaging.display;

import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;

/**
 * The geometry of a message window: size, gravity and the window type and flags. Touches outside
 * the window reach it as ACTION_OUTSIDE, and it takes key focus for the back key.
 */
public class DisplayCallback {
    private final int width;

    private final int height;

    private final int gravity;

    private final boolean isLandscape;

    /**
     * @param width the window width in px, or a LayoutParams constant
     * @param height the window height in px, or a LayoutParams constant
     * @param gravity the window gravity
     * @param isTablet whether the screen is a tablet's (the size is already chosen by it)
     */
    public DisplayCallback(int width, int height, int gravity, boolean isTablet) {
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.isLandscape = DisplayUtils.useSmallTopOffset();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGravity() {
        return gravity;
    }

    public int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    public int getFlags() {
        return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * @return the screen width in px
     */
    public int getScreenWidth() {
        return DisplayUtils.getDisplayMetrics().widthPixels;
    }
}
