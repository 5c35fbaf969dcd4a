/*
 * Holds the screen location for messages, process-wide in one instance, starting at CENTER until
 * setLocation replaces it.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.Location;

/**
 * message 位置管理者
 */
public class MessageLocation {

    private static final MessageLocation INSTANCE = new MessageLocation();

    public static MessageLocation getInstance() {
        return INSTANCE;
    }

    private MessageLocation() {
    }

    private Location location = Location.CENTER;

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

}
