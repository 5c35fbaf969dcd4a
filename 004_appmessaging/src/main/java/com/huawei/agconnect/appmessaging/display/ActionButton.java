package com.huawei.agconnect.appmessaging.display;

import android.view.View;

/**
 * ActionButton
 */
public class ActionButton {
    private View view;

    private String url;

    private ActionType action;

    /**
     * The construction method
     *
     * @param view actionView
     * @param url actionUrl
     * @param action actionType
     */
    public ActionButton(View view, String url, ActionType action) {
        super();
        this.view = view;
        this.url = url;
        this.action = action;
    }

    /**
     * get view
     *
     * @return view
     */
    public View getView() {
        return view;
    }

    /**
     * get url
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * get action type
     *
     * @return action
     */
    public ActionType getAction() {
        return action;
    }

    /**
     * action type
     */
    public static enum ActionType {
        /**
         * click
         */
        CLICK,

        /**
         * ignore
         */
        IGNORE
    }
}
