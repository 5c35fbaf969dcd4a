package com.huawei.agconnect.appmessaging.display.layout;

/**
 * Called by HAMFrameLayout when the back key is released over a message window
 */
public interface BackButtonListener {
    /**
     * the back key was released
     */
    void onBackButtonClick();
}
