package com.huawei.agconnect.appmessaging.display.layout;

/**
 * HAMFrameLayout calls this when the back key is released, in place of the normal key dispatch.
 */
public interface OnBackButtonClickListener {
    /**
     * The on back button click listener
     */
    void onBackButtonClick();
}
