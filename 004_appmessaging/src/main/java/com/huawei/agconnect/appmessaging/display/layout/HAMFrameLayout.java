package com.huawei.agconnect.appmessaging.display.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Represents layout for message
 */
public class HAMFrameLayout extends FrameLayout {
    /**
     * Null means back key events go through normal dispatch.
     */
    private BackButtonListener backButtonListener;
    /**
     * create a HAMFrameLayout by context
     *
     * @param context context
     */
    public HAMFrameLayout(Context context) {
        super(context);
    }

    /**
     * create a HAMFrameLayout by context and attritubes
     *
     * @param context context
     * @param attrs  attritubes
     */
    public HAMFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * create a HAMFrameLayout by context and attritubes and style
     *
     * @param context context
     * @param attrs  attritubes
     * @param defStyle style
     */
    public HAMFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * set listener for back button
     *
     * @param listener back button listener
     */
    public void setOnBackButtonClickListener(BackButtonListener listener){
        this.backButtonListener = listener;
    }


    /**
     * Consumes only the release of the back key, and only while a listener is set, so the listener
     * fires once per press. The key press itself and all other keys still go through default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(backButtonListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            backButtonListener.onBackButtonClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
