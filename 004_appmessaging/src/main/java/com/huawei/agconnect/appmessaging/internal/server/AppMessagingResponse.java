/*
 * The server's reply to a message download, filled from JSON by the @Result names and also
 * Parcelable so it can be passed between components. Message extends AppMessage with three
 * optional content objects and infers its type from whichever one is set. isExpire checks
 * expireTime against the wall clock, and isTestDevice checks testFlag. Each parcel constructor
 * must read fields in exactly the order its writeToParcel writes them.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.appmessaging.model.PictureMessage;
import com.huawei.agconnect.https.annotation.Result;

import java.util.List;

/**
 * BOs for downloading messages from the server
 *
 */
public class AppMessagingResponse extends BaseResponse implements Parcelable {
    @Result("tag")
    private String tag;

    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis in isExpire. If the
     * field is left at 0, the response counts as expired at once.
     */
    @Result("expireTime")
    private long expireTime;

    @Result("messages")
    private List<Message> messages;

    @Result("deletedIds")
    private List<Long> deletedIds;

    /**
     * Any non-zero value marks a test device.
     */
    @Result("testFlag")
    private int testFlag;

    /**
     * Message
     *
     */
    public static class Message extends AppMessage implements Parcelable {
        /**
         * There are no setters for these objects; they are filled only by deserialization or by
         * the parcel constructor.
         */
        private CardMessage.Card card;
        private PictureMessage.Picture picture;
        private BannerMessage.Banner banner;
        /**
         * Get message type from server.
         * @return MessageType {@link MessageType}
         */
        @Override
        public MessageType getMessageType() {
            // The checks run in a fixed order: card first, then picture, then banner. A message
            // carrying both a card and a banner is therefore treated as CARD. A message with none
            // of the three gives UN_SUPPORT, which MessageUtils.toAppMessage rejects.
            if (card != null) {
                return MessageType.CARD;
            }
            if (picture != null) {
                return MessageType.PICTURE;
            }
            if (banner != null) {
                return MessageType.BANNER;
            }
            return MessageType.UN_SUPPORT;
        }

        /**
         * Get card message
         * @return Card
         * @see CardMessage.Card
         */
        public CardMessage.Card getCard() {
            return card;
        }

        /**
         * Get picture message
         * @return Picture
         * @see PictureMessage.Picture
         */
        public PictureMessage.Picture getPicture() {
            return picture;
        }

        /**
         * Get banner message
         * @return Banner
         * @see BannerMessage.Banner
         */
        public BannerMessage.Banner getBanner() {
            return banner;
        }

        public Message() {
        }

        /**
         * Reads the fields inherited from AppMessage and then the three content objects, in the
         * same order writeToParcel writes them. Moving one read would shift every later field.
         */
        protected Message(Parcel in) {
            id = in.readLong();
            startTime = in.readLong();
            endTime = in.readLong();
            frequencyType = in.readInt();
            frequencyValue = in.readInt();
            testFlag = in.readInt();
            triggerEvents = in.createStringArrayList();
            card = in.readParcelable(CardMessage.Card.class.getClassLoader());
            picture = in.readParcelable(PictureMessage.Picture.class.getClassLoader());
            banner = in.readParcelable(BannerMessage.Banner.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(frequencyType);
            dest.writeInt(frequencyValue);
            dest.writeInt(testFlag);
            dest.writeStringList(triggerEvents);
            // A null object is written as a null marker, so readParcelable returns null again.
            // That keeps the type that getMessageType infers after a round trip.
            dest.writeParcelable(card, flags);
            dest.writeParcelable(picture, flags);
            dest.writeParcelable(banner, flags);
        }

        /**
         * Android rebuilds Message objects through this static CREATOR when unparcelling them.
         */
        public static final Creator<Message> CREATOR = new Creator<Message>() {
            @Override
            public Message createFromParcel(Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(int size) {
                return new Message[size];
            }
        };
    }

    public AppMessagingResponse() {
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Determine whether it is a test device.
     * @return boolean
     */
    public boolean isTestDevice() {
        // Any non-zero flag counts as a test device, so 2 returns true as well as 1.
        return testFlag != 0;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Determine if the response expire.
     * @return boolean
     */
    public boolean isExpire() {
        // Strictly greater than expireTime: with expireTime 1000, a clock of 1500 gives true, and
        // a clock of exactly 1000 gives false.
        return System.currentTimeMillis() > expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getTestFlag() {
        return testFlag;
    }

    public List<Long> getDeletedIds() {
        return deletedIds;
    }

    /**
     * Reads in the order written below: expireTime, tag, testFlag, then the message list through
     * Message.CREATOR.
     */
    protected AppMessagingResponse(Parcel in) {
        expireTime = in.readLong();
        tag = in.readString();
        testFlag = in.readInt();
        messages = in.createTypedArrayList(Message.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the parcel constructor above.
        dest.writeLong(expireTime);
        dest.writeString(tag);
        dest.writeInt(testFlag);
        dest.writeTypedList(messages);
    }

    public static final Creator<AppMessagingResponse> CREATOR = new Creator<AppMessagingResponse>() {
        @Override
        public AppMessagingResponse createFromParcel(Parcel in) {
            return new AppMessagingResponse(in);
        }

        @Override
        public AppMessagingResponse[] newArray(int size) {
            return new AppMessagingResponse[size];
        }
    };
}
