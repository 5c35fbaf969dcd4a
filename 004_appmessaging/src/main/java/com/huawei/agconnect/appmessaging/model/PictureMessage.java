/*
 * Describes a picture in-app message: the AppMessage scheduling fields plus a Picture holding an
 * image link and an action link, which parcels its two strings in a fixed order.
 */
package com.huawei.agconnect.appmessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/***
 *
 * PictureMessage
 */
public class PictureMessage extends AppMessage {

    /**
     * Stored as given and may be null.
     */
    private PictureMessage.Picture picture;

    /**
     * Each argument is assigned without checks; triggerEvents is kept by reference, and a testFlag
     * of 1 makes isTestMessage true.
     */
    public PictureMessage(long id, long startTime,
            long endTime, int frequencyType, int frequencyValue,
            List<String> triggerEvents, int testFlag, PictureMessage.Picture picture) {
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

    public PictureMessage.Picture getPicture() {
        return picture;
    }

    /**
     * Picture
     */
    public static class Picture implements Parcelable {

        private String pictureUrl;

        private String actionUrl;

        /**
         * Leaves both links null.
         */
        public Picture() {

        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        /**
         * Reads the picture link before the action link, matching writeToParcel.
         */
        protected Picture(Parcel in) {
            this.pictureUrl = in.readString();
            this.actionUrl = in.readString();
        }

        /**
         * Android finds this field by name when unparceling a Picture.
         */
        public static final Creator<PictureMessage.Picture> CREATOR =
                new Creator<PictureMessage.Picture>() {
            @Override
            public PictureMessage.Picture createFromParcel(Parcel in) {
                return new PictureMessage.Picture(in);
            }

            @Override
            public PictureMessage.Picture[] newArray(int size) {
                return new PictureMessage.Picture[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Swapping these two writes would swap the links on the reading side.
            dest.writeString(this.pictureUrl);
            dest.writeString(this.actionUrl);
        }

    }
}
