/*
 * Process-wide holder of the location where messages are placed, defaulting to CENTER; setLocation
 * replaces it for all later readers and does not check for null.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.Location;

/**
 * DisplayLocationHolder
 */
public class DisplayLocationHolder {
    private static DisplayLocationHolder INSTANCE = new DisplayLocationHolder();
    private Location location = Location.CENTER;

    public static DisplayLocationHolder getInstance() {
        return INSTANCE;
    }

    private DisplayLocationHolder() {}

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
