package com.huawei.agconnect.appmessaging;

/**
 * Where a picture or card message is placed on the screen; banners are always at the top
 */
public enum Location {
    /**
     * the center of the screen
     */
    CENTER,

    /**
     * the bottom of the screen
     */
    BOTTOM
}
