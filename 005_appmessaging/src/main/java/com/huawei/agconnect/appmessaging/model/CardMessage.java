/*
 * Card variant of AppMessage, with a Card that carries colors, title, body, portrait and landscape
 * picture URLs and two Buttons. The constructor fills the base fields and stores the card. The
 * Field annotations tie each field to its JSON name, and the nested Buttons under majorButton and
 * minorButton are mapped the same way.
 */
package com.huawei.agconnect.appmessaging.model;

import com.huawei.agconnect.https.annotation.Field;

import java.util.List;

public class CardMessage extends AppMessage {
    /**
     * allowCustomLayout dereferences this without a null check, so it must be set to a non-null
     * Card.
     */
    private final Card card;

    /**
     * Leaves experiment at the base class default.
     */
    public CardMessage(long id, long startTime, long endTime, int frequencyType, int frequencyValue,
                       List<String> triggerEvents, int testFlag, Card card) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frequencyType = frequencyType;
        this.frequencyValue = frequencyValue;
        this.triggerEvents = triggerEvents;
        this.testFlag = testFlag;
        this.card = card;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CARD;
    }

    @Override
    public boolean allowCustomLayout() {
        // Only a flag of exactly 1 allows a custom layout, and Card sets the flag to 1 by default.
        return card.allowCustomLayout == 1;
    }

    public Card getCard() {
        return card;
    }

    public static final class Card {
        @Field("backgroundColor")
        private String backgroundColor;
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
        /**
         * Keeps separate URLs for portrait and landscape pictures; either one stays null unless
         * set.
         */
        @Field("portraitPictureUrl")
        private String portraitPictureUrl;
        @Field("landscapePictureUrl")
        private String landscapePictureUrl;
        /**
         * Each button field stays null unless set, so callers should check both buttons before
         * use.
         */
        @Field("majorButton")
        private Button majorButton;
        @Field("minorButton")
        private Button minorButton;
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

        public String getPortraitPictureUrl() {
            return portraitPictureUrl;
        }

        public String getLandscapePictureUrl() {
            return landscapePictureUrl;
        }

        public Button getMajorButton() {
            return majorButton;
        }

        public Button getMinorButton() {
            return minorButton;
        }
    }

    /**
     * Each button has its own text style and action, so the two buttons of one card can lead to
     * different targets.
     */
    public static final class Button {
        @Field("text")
        private String text;
        @Field("textColor")
        private String textColor;
        @Field("textColorOpenness")
        private int textColorOpenness;
        @Field("actionUrl")
        private String actionUrl;
        /**
         * Same int code as Banner's; Action's int constructor treats 1 as SHARE and any other
         * value as REDIRECT.
         */
        @Field("actionType")
        private int actionType;

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getTextColorOpenness() {
            return textColorOpenness;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public int getActionType() {
            return actionType;
        }
    }
}
