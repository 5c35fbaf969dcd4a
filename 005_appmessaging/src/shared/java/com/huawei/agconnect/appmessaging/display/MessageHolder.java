package com.huawei.agconnect.appmessaging.display;

import android.view.Gravity;
import android.view.WindowManager;

/**
 * Size, place and window settings of a message window, for one orientation and screen class.
 */
public class MessageHolder {
    private final int width;

    private final int height;

    private final int gravity;

    private final boolean isLandscape;

    private final boolean isPad;

    /**
     * message holder
     *
     * @param width window width in px, or a LayoutParams constant
     * @param height window height in px, or a LayoutParams constant
     * @param gravity window gravity
     * @param isLandscape whether the screen is in landscape
     * @param isPad whether the screen is large
     */
    public MessageHolder(int width, int height, int gravity, boolean isLandscape, boolean isPad) {
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.isLandscape = isLandscape;
        this.isPad = isPad;
    }

    /**
     * get width
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * get height
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * get gravity
     *
     * @return gravity
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * The window is an application window on the activity's token.
     *
     * @return window type
     */
    public int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    /**
     * Touches outside go to the activity and are reported as outside touches; the window keeps
     * key focus for the back button. Centered and bottom messages dim what is behind.
     *
     * @return window flags
     */
    public int getFlags() {
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return gravity == Gravity.TOP ? flags : flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    /**
     * Layout type: differs between orientations and screen classes.
     *
     * @return layout type
     */
    public int getLayoutType() {
        return (isLandscape ? 2 : 0) + (isPad ? 1 : 0);
    }

    /**
     * is landscape
     *
     * @return whether the screen is in landscape
     */
    public boolean isLandscape() {
        return isLandscape;
    }
}
