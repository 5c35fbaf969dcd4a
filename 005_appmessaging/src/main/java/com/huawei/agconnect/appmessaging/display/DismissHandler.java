package com.huawei.agconnect.appmessaging.display;

/**
 * Per-message state. isDismissed records that display was reported, and isSuppressed decides
 * whether a pause leaves the message up.
 */
public interface DismissHandler {
    /**
     * Resets the state for a new message
     */
    void reset();

    void onCancelled();

    /**
     * Whether the message has been marked by {@link #markDismissed()}
     * @return boolean of bool
     */
    boolean isDismissed();

    void markDismissed();

    /**
     * Whether the message should stay when the activity is paused
     * @return boolean of bool
     */
    boolean isSuppressed();

    void setSuppressed(boolean isSuppressed);
}
