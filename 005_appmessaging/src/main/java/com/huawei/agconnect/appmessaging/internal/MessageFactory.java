/*
 * Builds an AppMessage subclass from a server message based on its type. The shared fields are
 * copied into a picture, banner or card message, and the experiment data is attached to the
 * result.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.appmessaging.model.PictureMessage;

import java.util.List;

/**
 * message 工厂
 */
public class MessageFactory {

    /**
     * A null message returns null. A type other than PICTURE, BANNER or CARD throws
     * AGCAppMessagingException with MSG_TYPE_UNDEFINE, and AppMessageFetcher.selectMessage catches
     * it.
     */
    public static AppMessage createMessage(AppMessagingResponse.Message message) {
        AppMessage appMessage = null;
        if (message != null) {
            MessageType messageType = message.getMessageType();
            long id = message.getId();
            long startTime = message.getStartTime();
            long endTime = message.getEndTime();
            int frequencyType = message.getFrequencyType();
            int frequencyValue = message.getFrequencyValue();
            List<String> triggerEvents = message.getTriggerEvents();
            int testMessageType = message.getTestFlag();

            switch (messageType) {
                case PICTURE:
                    PictureMessage.Picture picture = message.getPicture();
                    appMessage = new PictureMessage(id,
                            startTime,
                            endTime,
                            frequencyType,
                            frequencyValue,
                            triggerEvents,
                            testMessageType,
                            picture);
                    break;
                case BANNER:
                    BannerMessage.Banner banner = message.getBanner();
                    appMessage = new BannerMessage(id,
                            startTime,
                            endTime,
                            frequencyType,
                            frequencyValue,
                            triggerEvents,
                            testMessageType,
                            banner);
                    break;
                case CARD:
                    CardMessage.Card card = message.getCard();
                    appMessage = new CardMessage(id,
                            startTime,
                            endTime,
                            frequencyType,
                            frequencyValue,
                            triggerEvents,
                            testMessageType,
                            card);
                    break;
                default:
                    throw new AGCAppMessagingException("message type undefine",
                            AGCAppMessagingException.MSG_TYPE_UNDEFINE);
            }
            // Runs after every case that builds a message, because the default case throws before
            // this line.
            appMessage.setExperiment(message.getExperiment());
        }

        return appMessage;
    }
}
