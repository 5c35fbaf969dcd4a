package com.huawei.agconnect.appmessaging.display;

/**
 * Per-message state. isDisplayed records that display was reported, and isSuppressed decides
 * whether a pause leaves the message up.
 */
public interface DismissHandler {
    /**
     * Resets the state for a new message
     */
    void reset();

    void onCancelled();

    /**
     * Whether the message has been marked by {@link #markDisplayed()}
     * @return boolean of bool
     */
    boolean isDisplayed();

    void markDisplayed();

    /**
     * Whether the message should stay when the activity is paused
     * @return boolean of bool
     */
    boolean isSuppressed();

    void setSuppressed(boolean isSuppressed);
}
