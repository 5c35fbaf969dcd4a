/*
 * Lets a host take over the back key: with a listener set, a released back key is handed to that
 * listener and consumed, and every other key event is dispatched as usual.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class HAMFrameLayout extends FrameLayout {
    private OnBackButtonClickListener backButtonListener;

    public HAMFrameLayout( Context context) {
        super(context);
    }

    public HAMFrameLayout( Context context,
                          AttributeSet attrs) {
        super(context, attrs);
    }

    public HAMFrameLayout( Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackButtonClickListener( OnBackButtonClickListener listener) {
        this.backButtonListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP matches, so the back key's ACTION_DOWN still reaches super; returning
        // true keeps the release from child views and from the default back handling.
        if (backButtonListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            backButtonListener.onBackButtonClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
