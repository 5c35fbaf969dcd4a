/*
 * Holds a decoded message-fetch reply: an expiry time, the echoed tag, a test flag, the message
 * list, deleted message IDs and a result block, each bound by matching annotations. Callers can
 * ask whether the reply has expired, whether it reports success and whether the device counts as a
 * test device. Each nested Message describes one message with its schedule, frequency, trigger
 * events and experiment data. It also carries whichever of the card, picture or banner payloads
 * the reply filled in, and its type is derived from which payload is present.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.appmessaging.model.PictureMessage;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

import java.util.HashMap;
import java.util.List;

public class AppMessagingResponse {
    private static final String TAG = "AppMessagingResponse";
    @Field("expireTime")
    @Result("expireTime")
    private long expireTime;
    @Field("tag")
    @Result("tag")
    private String tag;
    @Field("testFlag")
    @Result("testFlag")
    private int testFlag;
    @Field("messages")
    @Result("messages")
    private List<AppMessagingResponse.Message> messages;
    @Field("deletedIds")
    @Result("deletedIds")
    private List<Long> deletedIds;
    @Field("ret")
    @Result("ret")
    private ConnectRet ret;

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Any non-zero flag marks a test device, whereas a single message counts as a test message
     * only when its own flag is exactly 1.
     */
    public boolean isTestDevice() {
        return testFlag != 0;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Compares wall-clock milliseconds with expireTime, so the reply expires strictly after that
     * instant; an unset expireTime of 0 makes it expired at once.
     */
    public boolean isExpire() {
        long now = System.currentTimeMillis();
        return now > expireTime;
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

    public ConnectRet getRet() {
        return ret;
    }

    /**
     * A missing result block counts as failure; only a present block with code 0 counts as
     * success.
     */
    public boolean isSuccess() {
        return ret != null && ret.getCode() == 0;
    }

    public static class Message {
        @Field("id")
        private long id;
        @Field("startTime")
        private long startTime;
        @Field("endTime")
        private long endTime;
        @Field("frequencyType")
        private int frequencyType;
        @Field("frequencyValue")
        private int frequencyValue;
        @Field("testFlag")
        private int testFlag;
        @Field("triggerEvents")
        private List<String> triggerEvents;
        /**
         * Starts as an empty map rather than null.
         */
        @Field("experiment")
        private final HashMap<String, String> experiment = new HashMap<>();
        @Field("card")
        private CardMessage.Card card;
        @Field("picture")
        private PictureMessage.Picture picture;
        @Field("banner")
        private BannerMessage.Banner banner;

        public Message() {}

        /**
         * Checks payloads in the order card, picture, banner, so if more than one is present the
         * earlier one wins; with none present the type is UN_SUPPORT.
         */
        public MessageType getMessageType() {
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
         * Dispatches on the derived type, so the payload it reads is the non-null one that type
         * was chosen from. A payload value of 1 allows a custom layout and any other value forbids
         * it, while an unsupported message allows one by default.
         */
        public boolean allowCustomLayout() {
            switch (getMessageType()) {
                case CARD:
                    return card.allowCustomLayout == 1;
                case BANNER:
                    return banner.allowCustomLayout == 1;
                case PICTURE:
                    return picture.allowCustomLayout == 1;
                default:
                    return true;
            }
        }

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

        public List<String> getTriggerEvents() {
            return triggerEvents;
        }

        public HashMap<String, String> getExperiment() {
            return experiment;
        }

        public boolean isTestMessage() { return testFlag == 1; }

        public CardMessage.Card getCard() {
            return card;
        }

        public PictureMessage.Picture getPicture() {
            return picture;
        }

        public BannerMessage.Banner getBanner() { return banner; }
    }
}
