/*
 * Keeps two flags for one message display, whether it was shown and whether it is suppressed; both
 * start false and are cleared together on reset or cancellation.
 */
package com.huawei.agconnect.appmessaging.display.state;

import com.huawei.agconnect.appmessaging.display.DismissHandler;

/**
 * Mark whether the action has been closed or canceled
 */
public class DismissState implements DismissHandler {
    private boolean displayed = false;

    private boolean suppressed = false;

    public DismissState() {
    }

    @Override
    public void reset() {
        resetFlags();
    }

    @Override
    public void onCancelled() {
        resetFlags();
    }

    @Override
    public boolean isDisplayed() {
        return displayed;
    }

    @Override
    public void markDisplayed() {
        // Only resetFlags turns this back off, so a shown display stays marked until reset() or
        // onCancelled().
        displayed = true;
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    private void resetFlags() {
        displayed = false;
        suppressed = false;
    }
}
