/*
 * Holds the ids of recorded messages in memory for the life of the process. getDisplayedIds
 * returns the live list, not a copy.
 */
package com.huawei.agconnect.appmessaging.display;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of displayed messages
 *
 */
public class DisplayedMessages {
    private static final DisplayedMessages INSTANCE = new DisplayedMessages();

    private final List<Long> displayedIds = new ArrayList<>();

    public static DisplayedMessages getInstance() {
        return INSTANCE;
    }

    public List<Long> getDisplayedIds() {
        return displayedIds;
    }

    public void add(Long id) {
        displayedIds.add(id);
    }
}
