/*
 * Describes a card in-app message: the AppMessage scheduling fields plus a Card with colors,
 * opacities, title, body, portrait and landscape pictures and two Buttons. Card and Button are
 * both Parcelable. A Card writes its ten simple fields in a fixed order and then nests each Button
 * through writeParcelable, so the Button format sits inside the Card format.
 */
package com.huawei.agconnect.appmessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/***
 *
 * CardMessage
 */
public class CardMessage extends AppMessage {

    /**
     * Stored as given and may be null.
     */
    private CardMessage.Card card;

    /**
     * Arguments are kept as given. The triggerEvents list is held by reference, frequencyType is
     * not checked against the values in AppMessage.FrequencyType, and a testFlag of 1 marks a test
     * message.
     */
    public CardMessage(long id, long startTime, long endTime,
            int frequencyType, int frequencyValue, List<String> triggerEvents, int testFlag, CardMessage.Card card) {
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
        // Fixed to CARD for every instance.
        return MessageType.CARD;
    }

    public CardMessage.Card getCard() {
        return card;
    }

    /**
     * Card
     */
    public static final class Card implements Parcelable {
        /**
         * Background color of a card.
         */
        private String backgroundColor;

        /**
         * Opacity of the background color.
         */
        private int backgroundColorOpenness;

        /**
         * Card title.
         */
        private String title;

        /**
         * Color of card title.
         */
        private String titleColor;

        /**
         * Opacity of the title color.
         */
        private int titleColorOpenness;

        /**
         * Card body.
         */
        private String body;

        /**
         * Color of card body.
         */
        private String bodyColor;

        /**
         * Opacity of the body color.
         */
        private int bodyColorOpenness;

        /**
         * URL of the card image in portrait mode.
         */
        private String portraitPictureUrl;

        /**
         * URL of the card image in landscape mode.
         */
        private String landscapePictureUrl;

        /**
         * Major Button of the card.
         */
        private Button majorButton;

        /**
         * Minor Button of the card.
         */
        private Button minorButton;

        /**
         * Leaves the strings null, the opacities 0 and both buttons null.
         */
        public Card() {

        }

        /**
         * Must read in the same order that writeToParcel writes. The two button reads come last
         * because the buttons are written last.
         */
        protected Card(Parcel in) {
            this.backgroundColor = in.readString();
            this.backgroundColorOpenness = in.readInt();
            this.title = in.readString();
            this.titleColor = in.readString();
            this.titleColorOpenness = in.readInt();
            this.body = in.readString();
            this.bodyColor = in.readString();
            this.bodyColorOpenness = in.readInt();
            this.portraitPictureUrl = in.readString();
            this.landscapePictureUrl = in.readString();
            // Button's class loader lets the Parcel instantiate the nested Button; a null button
            // written by writeParcelable comes back as null here.
            this.majorButton = in.readParcelable(Button.class.getClassLoader());
            this.minorButton = in.readParcelable(Button.class.getClassLoader());
        }

        /**
         * Android looks up this field by name to recreate a Card from a Parcel.
         */
        public static final Creator<CardMessage.Card> CREATOR = new Creator<CardMessage.Card>() {
            @Override
            public CardMessage.Card createFromParcel(Parcel in) {
                return new CardMessage.Card(in);
            }

            @Override
            public CardMessage.Card[] newArray(int size) {
                // Used when a Parcel holds an array of cards.
                return new CardMessage.Card[size];
            }
        };

        @Override
        public int describeContents() {
            // None of the fields carry file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The first ten writes are plain strings and ints, in the order the Parcel constructor
            // reads them.
            dest.writeString(this.backgroundColor);
            dest.writeInt(this.backgroundColorOpenness);
            dest.writeString(this.title);
            dest.writeString(this.titleColor);
            dest.writeInt(this.titleColorOpenness);
            dest.writeString(this.body);
            dest.writeString(this.bodyColor);
            dest.writeInt(this.bodyColorOpenness);
            dest.writeString(this.portraitPictureUrl);
            dest.writeString(this.landscapePictureUrl);
            // Each button is written with its class name and then its own fields, so a card with
            // no minor button still parcels and unparcels.
            dest.writeParcelable(this.majorButton, flags);
            dest.writeParcelable(this.minorButton, flags);
        }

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

        /**
         * Null after the no-argument constructor, so callers check it before use.
         */
        public Button getMajorButton() {
            return majorButton;
        }

        /**
         * Null after the no-argument constructor, like the major button.
         */
        public Button getMinorButton() {
            return minorButton;
        }
    }

    /**
     * Button
     */
    public static final class Button implements Parcelable {
        /**
         * Text of a button.
         */
        private String text;

        /**
         * Text color of a button.
         */
        private String textColor;

        /**
         * Opacity of the text color.
         */
        private int textColorOpenness;

        /**
         * Button URL.
         */
        private String actionUrl;

        /**
         * Leaves every string null and the opacity 0.
         */
        public Button() {

        }

        /**
         * Reads the four fields in write order: text, text color, opacity, then the action link.
         */
        protected Button(Parcel in) {
            this.text = in.readString();
            this.textColor = in.readString();
            this.textColorOpenness = in.readInt();
            this.actionUrl = in.readString();
        }

        /**
         * Card's readParcelable call and Android's unparceling both go through this creator to
         * rebuild a Button.
         */
        public static final Creator<Button> CREATOR = new Creator<Button>() {
            @Override
            public Button createFromParcel(Parcel in) {
                return new Button(in);
            }

            @Override
            public Button[] newArray(int size) {
                return new Button[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor, since Card embeds these four values
            // inside its own parcel.
            dest.writeString(this.text);
            dest.writeString(this.textColor);
            dest.writeInt(this.textColorOpenness);
            dest.writeString(this.actionUrl);
        }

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
    }
}
