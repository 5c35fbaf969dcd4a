package com.huawei.agconnect.appmessaging.display;

import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;

/**
 * The geometry of a message window (MessageHolder's) for the screen's current orientation, with
 * the screen width the card body is limited by
 */
public class DisplayCallback extends MessageHolder {
    /**
     * @param width the window width in px, or a LayoutParams constant
     * @param height the window height in px, or a LayoutParams constant
     * @param gravity the window gravity
     * @param isTablet whether the screen is a tablet's
     */
    public DisplayCallback(int width, int height, int gravity, boolean isTablet) {
        super(width, height, gravity, DisplayUtils.isSystemLandscape(), isTablet);
    }

    /**
     * @return the screen width in px
     */
    public int getScreenWidth() {
        return DisplayUtils.getDisplayMetrics().widthPixels;
    }
}
