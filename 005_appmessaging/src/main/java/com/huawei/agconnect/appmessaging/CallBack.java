package com.huawei.agconnect.appmessaging;

/**
 * Image load outcome. Success lets the message window be added, and error fails the message.
 */
public interface CallBack {
    /**
     * Download image success
     */
    void onSuccess();

    /**
     * Download image error
     */
    void onError(Exception exception);
}
