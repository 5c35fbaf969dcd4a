/*
 * Base type for displayable messages, holding the schedule, frequency, trigger events and test
 * flag that the subclasses share. Subclasses fill the protected fields in their constructors and
 * report their MessageType and whether a custom layout is allowed.
 */
package com.huawei.agconnect.appmessaging.model;

import java.util.HashMap;
import java.util.List;

public abstract class AppMessage {
    /**
     * Int codes that frequencyType is compared against.
     */
    public interface FrequencyType {
        int DISPLAY_ONCE = 1;
        int DISPLAY_ONCE_X_DAY = 2;
        int DISPLAY_X_PER_DAY = 3;
    }

    protected long id;
    protected long startTime;
    protected long endTime;
    protected int frequencyType;
    protected int frequencyValue;
    protected List<String> triggerEvents;
    protected int testFlag;
    /**
     * Starts as an empty map, but setExperiment can replace it with any map, including null.
     */
    protected HashMap<String, String> experiment = new HashMap<String, String>();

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

    public int getTestFlag() { return testFlag; }

    /**
     * Only the value 1 counts as a test message.
     */
    public boolean isTestMessage() {
        return testFlag == 1;
    }

    public List<String> getTriggerEvents() {
        return triggerEvents;
    }

    public HashMap<String, String> getExperiment() {
        return experiment;
    }

    public void setExperiment(HashMap<String, String> experiment) {
        this.experiment = experiment;
    }

    public abstract MessageType getMessageType();
    public abstract boolean allowCustomLayout();
}
