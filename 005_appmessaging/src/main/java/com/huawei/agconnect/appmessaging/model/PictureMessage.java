/*
 * Picture-only variant of AppMessage: one image URL plus the action to take on tap. The
 * constructor fills the shared base fields and stores the Picture, whose fields are tied to their
 * JSON names by the Field annotations.
 */
package com.huawei.agconnect.appmessaging.model;

import com.huawei.agconnect.https.annotation.Field;

import java.util.List;

public class PictureMessage extends AppMessage {
    /**
     * allowCustomLayout dereferences this without a null check, so it must be set to a non-null
     * Picture.
     */
    private final Picture picture;

    public PictureMessage(long id, long startTime, long endTime, int frequencyType, int frequencyValue,
                          List<String> triggerEvents, int testFlag, Picture picture) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frequencyType = frequencyType;
        this.frequencyValue = frequencyValue;
        this.triggerEvents = triggerEvents;
        this.testFlag = testFlag;
        this.picture = picture;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PICTURE;
    }

    @Override
    public boolean allowCustomLayout() {
        // Only a flag of exactly 1 allows a custom layout; the flag defaults to 1 when never set.
        return picture.allowCustomLayout == 1;
    }

    public Picture getPicture() {
        return picture;
    }

    public static class Picture {
        @Field("pictureUrl")
        private String pictureUrl;
        @Field("actionUrl")
        private String actionUrl;
        /**
         * Action's int constructor treats 1 as SHARE and any other value as REDIRECT.
         */
        @Field("actionType")
        private int actionType;
        @Field("allowCustomLayout")
        public int allowCustomLayout = 1;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public int getActionType() {
            return actionType;
        }
    }
}
