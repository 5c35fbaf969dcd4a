/*
 * Banner variant of AppMessage. The constructor copies the shared schedule and trigger fields into
 * the base class and keeps a Banner with the display data. Banner's fields are tied to their JSON
 * names by the Field annotations, and allowCustomLayout reads its flag.
 */
package com.huawei.agconnect.appmessaging.model;

import com.huawei.agconnect.https.annotation.Field;

import java.util.List;

public class BannerMessage extends AppMessage {
    /**
     * allowCustomLayout dereferences this without a null check, so it must be set to a non-null
     * Banner.
     */
    private final Banner banner;

    /**
     * experiment keeps the base class's empty map, because the constructor does not set it.
     */
    public BannerMessage(long id, long startTime, long endTime, int frequencyType, int frequencyValue,
                         List<String> triggerEvents, int testFlag, Banner banner) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frequencyType = frequencyType;
        this.frequencyValue = frequencyValue;
        this.triggerEvents = triggerEvents;
        this.testFlag = testFlag;
        this.banner = banner;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.BANNER;
    }

    @Override
    public boolean allowCustomLayout() {
        // Only a flag of exactly 1 allows a custom layout; the field defaults to 1, so a banner
        // that never sets it allows one.
        return banner.allowCustomLayout == 1;
    }

    public Banner getBanner() {
        return banner;
    }

    public static class Banner {
        @Field("backgroundColor")
        private String backgroundColor;
        /**
         * Each ...Openness int goes with the color string before it and is 0 when never set.
         */
        @Field("backgroundColorOpenness")
        private int backgroundColorOpenness;
        @Field("title")
        private String title;
        @Field("titleColor")
        private String titleColor;
        @Field("titleColorOpenness")
        private int titleColorOpenness;
        @Field("body")
        private String body;
        @Field("bodyColor")
        private String bodyColor;
        @Field("bodyColorOpenness")
        private int bodyColorOpenness;
        @Field("pictureUrl")
        private String pictureUrl;
        @Field("actionUrl")
        private String actionUrl;
        /**
         * Raw int code; Action's int constructor treats 1 as SHARE and any other value as
         * REDIRECT.
         */
        @Field("actionType")
        private int actionType;
        @Field("allowCustomLayout")
        public int allowCustomLayout = 1;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public int getBackgroundColorOpenness() {
            return backgroundColorOpenness;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public int getTitleColorOpenness() {
            return titleColorOpenness;
        }

        public String getBody() {
            return body;
        }

        public String getBodyColor() {
            return bodyColor;
        }

        public int getBodyColorOpenness() {
            return bodyColorOpenness;
        }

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
