package com.huawei.agconnect.appmessaging.model;

/**
 * The kind of an in-app message, given by the content object the server sends
 */
public enum MessageType {
    /**
     * a card with title, body, image and buttons
     */
    CARD,

    /**
     * a picture with a close button
     */
    PICTURE,

    /**
     * a banner at the top of the screen
     */
    BANNER,

    /**
     * a message with no content this version can show
     */
    UN_SUPPORT
}
