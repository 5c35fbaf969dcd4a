/*
 * Converts messages from a server response into the public card, picture or banner models, and
 * collects the picture URLs those messages reference. getAllImageUrls runs getImageUrls on every
 * message of a response and merges the results into one set. toAppMessage chooses the model
 * subtype from getMessageType, which AppMessagingResponse.Message derives from whichever content
 * object it carries.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.text.TextUtils;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.appmessaging.model.PictureMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for converting response messages and collecting their picture URLs.
 */
public class MessageUtils {
    /**
     * Returns a new set of the non-empty picture URLs for the message's type: up to two for a card
     * (portrait and landscape), at most one for a picture or banner, and none for any other type.
     * Because the result is a set, a card whose portrait and landscape URLs are the same string
     * gives one entry. The message must not be null, since getMessageType is called on it first.
     */
    public static Set<String> getImageUrls(AppMessagingResponse.Message message) {
        Set<String> urls = new HashSet<>();
        switch (message.getMessageType()) {
            case CARD:
                CardMessage.Card card = message.getCard();
                if (card != null) {
                    if (!TextUtils.isEmpty(card.getPortraitPictureUrl())) {
                        urls.add(card.getPortraitPictureUrl());
                    }
                    if (!TextUtils.isEmpty(card.getLandscapePictureUrl())) {
                        urls.add(card.getLandscapePictureUrl());
                    }
                }
                break;
            case PICTURE:
                if (message.getPicture() != null && !TextUtils.isEmpty(message.getPicture().getPictureUrl())) {
                    urls.add(message.getPicture().getPictureUrl());
                }
                break;
            case BANNER:
                if (message.getBanner() != null && !TextUtils.isEmpty(message.getBanner().getPictureUrl())) {
                    urls.add(message.getBanner().getPictureUrl());
                }
                break;
            default:
                break;
        }
        return urls;
    }

    /**
     * Copies the shared scheduling fields into a new model of the matching subtype, together with
     * that subtype's content object. Null input returns null. A message with no content object
     * reports UN_SUPPORT and reaches the default branch, which throws AGCAppMessagingException
     * with MSG_TYPE_UNDEFINE.
     */
    public static AppMessage toAppMessage(AppMessagingResponse.Message message) {
        if (message == null) {
            return null;
        }
        MessageType messageType = message.getMessageType();
        long id = message.getId();
        long startTime = message.getStartTime();
        long endTime = message.getEndTime();
        int frequencyType = message.getFrequencyType();
        int frequencyValue = message.getFrequencyValue();
        List<String> triggerEvents = message.getTriggerEvents();
        int testFlag = message.getTestFlag();

        switch (messageType) {
            case CARD:
                CardMessage.Card card = message.getCard();
                return new CardMessage(id, startTime, endTime, frequencyType,
                        frequencyValue, triggerEvents, testFlag, card);
            case PICTURE:
                PictureMessage.Picture picture = message.getPicture();
                return new PictureMessage(id, startTime, endTime, frequencyType,
                        frequencyValue, triggerEvents, testFlag, picture);
            case BANNER:
                BannerMessage.Banner banner = message.getBanner();
                return new BannerMessage(id, startTime, endTime, frequencyType,
                        frequencyValue, triggerEvents, testFlag, banner);
            default:
                throw new AGCAppMessagingException("message type undefine", AGCAppMessagingException.MSG_TYPE_UNDEFINE);
        }
    }

    /**
     * A URL that appears in several messages is kept once. A null message list gives an empty set.
     * Each entry of the list must be non-null, because getImageUrls dereferences it.
     */
    public static Set<String> getAllImageUrls(AppMessagingResponse response) {
        Set<String> urls = new HashSet<>();
        if (response.getMessages() != null) {
            for (AppMessagingResponse.Message message : response.getMessages()) {
                urls.addAll(getImageUrls(message));
            }
        }
        return urls;
    }
}
