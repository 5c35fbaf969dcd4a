package com.huawei.agconnect.appmessaging.display;

import android.view.View;

import com.huawei.agconnect.appmessaging.model.Action;

/**
 * A clickable view of a template and the action it runs; a null action just closes the message.
 */
public class ActionBinding {
    private final View view;

    private final Action action;

    /**
     * Binds an action to a view
     *
     * @param view clickable view
     * @param action action, or null
     */
    public ActionBinding(View view, Action action) {
        this.view = view;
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
     * get action
     *
     * @return action, or null
     */
    public Action getAction() {
        return action;
    }
}
