package com.huawei.agconnect.appmessaging.model;

/**
 * Type of a message action. The ordinal is reported to analytics, so the order is fixed.
 */
public enum ActionType {
    /**
     * Opens the action URL
     */
    REDIRECT,

    /**
     * Shares the message title and action URL as text
     */
    SHARE,

    /**
     * No action
     */
    NONE
}
