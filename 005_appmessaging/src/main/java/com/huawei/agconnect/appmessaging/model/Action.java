/*
 * Describes what a message action does: share content or redirect to a URL. The int constructors
 * map type 1 to SHARE and any other value to REDIRECT.
 */
package com.huawei.agconnect.appmessaging.model;

public class Action {
    private String messageTitle;
    private String actionUrl;
    private ActionType actionType;

    /**
     * For example, type 1 gives SHARE, while 0, 2 or -1 all give REDIRECT.
     */
    public Action(String title, String url, int type) {
        this.messageTitle = title;
        this.actionUrl = url;
        this.actionType = type == 1 ? ActionType.SHARE : ActionType.REDIRECT;
    }

    /**
     * Leaves the title and URL null.
     */
    public Action(int type) {
        this.actionType = type == 1 ? ActionType.SHARE : ActionType.REDIRECT;
    }

    public Action(String title, String url, ActionType type) {
        this.messageTitle = title;
        this.actionUrl = url;
        this.actionType = type;
    }

    public Action(ActionType type) {
        this.actionType = type;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * For SHARE the title and URL are joined with no separator, so "Sale" and "/p" give "Sale/p",
     * and a null title adds the text "null"; otherwise only the URL is returned.
     */
    public String getContent() {
        String result = actionUrl;
        if (actionType == ActionType.SHARE) {
            result = messageTitle + actionUrl;
        }
        return result;
    }
}
