package com.huawei.agconnect.appmessaging.model;

import java.util.List;

/**
 * AppMessage
 */
public abstract class AppMessage {

    /**
     * Unique application message ID.
     */
    protected long id;

    /**
     * Start time to display an application message.
     */
    protected long startTime;

    /**
     * End time to display an application message.
     */
    protected long endTime;

    /**
     * Frequency type for displaying the message.
     */
    protected int frequencyType;

    /**
     * Frequency type value for displaying the message.
     */
    protected int frequencyValue;

    /**
     * Testing flag of the message.
     */
    protected int testFlag;

    /**
     * Events that trigger message display.
     */
    protected List<String> triggerEvents;

    /**
     * Each subclass returns the fixed type that matches its payload.
     */
    public abstract MessageType getMessageType();

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFrequencyType() {
        return frequencyType;
    }

    public int getFrequencyValue() {
        return frequencyValue;
    }

    public int getTestFlag() {
        return testFlag;
    }

    /**
     * Only testFlag 1 marks a test message; any other value, including 0, does not.
     */
    public boolean isTestMessage() {
        return testFlag == 1;
    }

    public List<String> getTriggerEvents() {
        return triggerEvents;
    }

    /**
     * Values for frequencyType. frequencyValue supplies X; for example, type 3 with value 2 means
     * twice a day.
     */
    public interface FrequencyType {
        /**
         * Only Once
         */
        int DISPLAY_ONCE = 1;

        /**
         * Only once every X days
         */
        int DISPLAY_ONCE_X_DAY = 2;

        /**
         * X times/day
         */
        int DISPLAY_X_PER_DAY = 3;
    }
}
