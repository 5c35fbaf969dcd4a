/*
 * Describes a banner in-app message: the scheduling fields inherited from AppMessage plus a Banner
 * with colors, opacities, text, a picture link and an action link. Banner is Parcelable and writes
 * and reads its ten fields in one fixed order.
 */
package com.huawei.agconnect.appmessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/***
 *
 *BannerMessage
 */
public class BannerMessage extends AppMessage {

    /**
     * Stored as given and may be null; nothing here checks it.
     */
    private Banner banner;

    /**
     * Each argument is assigned without checks. The triggerEvents list is kept by reference rather
     * than copied, and a testFlag of 1 makes isTestMessage true.
     */
    public BannerMessage(long id, long startTime, long endTime,
            int frequencyType, int frequencyValue, List<String> triggerEvents, int testFlag, Banner banner) {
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
        // Fixed to BANNER for every instance.
        return MessageType.BANNER;
    }

    public Banner getBanner() {
        return banner;
    }

    /**
     * Banner
     */
    public static class Banner implements Parcelable {
        private String backgroundColor;

        /**
         * Integer opacity paired with backgroundColor; its range is not checked here.
         */
        private int backgroundColorOpenness;

        private String title;

        private String titleColor;

        private int titleColorOpenness;

        private String body;

        private String bodyColor;

        private int bodyColorOpenness;

        private String pictureUrl;

        private String actionUrl;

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

        /**
         * Leaves every string null and every opacity 0.
         */
        public Banner() {

        }

        /**
         * Reads the fields in the exact order writeToParcel writes them; if the strings and ints
         * do not line up, every later field shifts.
         */
        protected Banner(Parcel in) {
            this.backgroundColor = in.readString();
            this.backgroundColorOpenness = in.readInt();
            this.title = in.readString();
            this.titleColor = in.readString();
            this.titleColorOpenness = in.readInt();
            this.body = in.readString();
            this.bodyColor = in.readString();
            this.bodyColorOpenness = in.readInt();
            this.pictureUrl = in.readString();
            this.actionUrl = in.readString();
        }

        /**
         * Android finds this field by name to rebuild a Banner from a Parcel.
         */
        public static final Creator<Banner> CREATOR = new Creator<Banner>() {
            @Override
            public Banner createFromParcel(Parcel in) {
                return new Banner(in);
            }

            @Override
            public Banner[] newArray(int size) {
                // Used when a Parcel holds an array of banners.
                return new Banner[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with the Parcel constructor; a new field has to be added
            // at the same position in both.
            dest.writeString(this.backgroundColor);
            dest.writeInt(this.backgroundColorOpenness);
            dest.writeString(this.title);
            dest.writeString(this.titleColor);
            dest.writeInt(this.titleColorOpenness);
            dest.writeString(this.body);
            dest.writeString(this.bodyColor);
            dest.writeInt(this.bodyColorOpenness);
            dest.writeString(this.pictureUrl);
            dest.writeString(this.actionUrl);
        }
    }

}
