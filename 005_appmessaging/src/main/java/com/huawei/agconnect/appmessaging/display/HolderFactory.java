package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.Location;
import com.huawei.agconnect.appmessaging.internal.MessageLocation;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtils;
import com.huawei.agconnect.appmessaging.model.MessageType;

/**
 * Sizes and places the message window from screen width. Types other than BANNER, PICTURE and CARD
 * get null.
 */
public class HolderFactory {
    public static MessageHolder create(Activity activity, MessageType messageType, boolean isLandscape, boolean isPad) {
        MessageHolder holder = null;

        DisplayMetrics dm = ScreenUtils.getRealMetrics(activity);

        switch (messageType) {
            case BANNER:
                holder = createBanner(isLandscape, isPad, dm);
                break;
            case PICTURE:
                holder = createPicture(isLandscape, isPad, dm);
                break;
            case CARD:
                holder = createCard(isLandscape, isPad, dm);
                break;
            default:
                break;
        }
        return holder;
    }

    private static MessageHolder createBanner(boolean isLandscape, boolean isPad, DisplayMetrics dm) {
        // Width ratio in landscape on tablets
        final float bannerPadWidth = 0.6f;
        // Width ratio in landscape on phones
        final float bannerLandScapeWidth = 0.66f;
        // Width ratio in portrait on phones
        final float bannerPortraitWidth = 0.91f;
        // Width ratio in portrait on tablets
        final float bannerPortraitPadWidth = 0.68f;

        // Example on a 1080 px portrait phone: (int)(1080 × 0.91) = 982 px wide. Height wraps
        // content, and the banner sits at the top.
        return new MessageHolder(isLandscape ? (isPad ? (int) (dm.widthPixels * bannerPadWidth)
                    : (int) (dm.widthPixels * bannerLandScapeWidth)) :
                    (isPad ? (int) (dm.widthPixels * bannerPortraitPadWidth)
                        : (int) (dm.widthPixels * bannerPortraitWidth)),
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP, isLandscape, isPad);
    }

    private static MessageHolder createPicture(boolean isLandscape, boolean isPad, DisplayMetrics dm) {
        // Extra height added below the picture, in dp
        final float messageNewDepth = 40.0f;
        // Width ratio in landscape on tablets
        final float picturePadWidth = 0.42f;
        // Width ratio in landscape on phones
        final float pictureLandscapeWidth = 0.66f;
        // Width ratio in portrait on phones
        final float picturePortraitWidth = 0.91f;
        // Width ratio in portrait on tablets
        final float picturePortraitPadWidth = 0.27f;

        // Height is the untruncated width plus 40 dp. Example at 1080 px portrait phone, density
        // 3: width 982, height (int)(982.8 + 120) = 1102. CENTER is used only for Location.CENTER;
        // anything else falls back to BOTTOM.
        return new MessageHolder(isLandscape ? (isPad ? (int) (dm.widthPixels * picturePadWidth)
                    : (int) (dm.widthPixels * pictureLandscapeWidth)) :
            (isPad ? (int) (dm.widthPixels * picturePortraitPadWidth)
                : (int) (dm.widthPixels * picturePortraitWidth)), isLandscape ?
            (isPad ? (int) (dm.widthPixels * picturePadWidth
                + messageNewDepth * dm.density) : (int) (dm.widthPixels
                * pictureLandscapeWidth + messageNewDepth * dm.density)) :
            (isPad ? (int) (dm.widthPixels * picturePortraitPadWidth
                + messageNewDepth * dm.density) : (int) (dm.widthPixels
                 * picturePortraitWidth + messageNewDepth * dm.density)),
                (MessageLocation.getInstance().getLocation() == Location.CENTER) ? Gravity.CENTER : Gravity.BOTTOM,
                isLandscape, isPad);
    }

    private static MessageHolder createCard(boolean isLandscape, boolean isPad, DisplayMetrics dm) {
        // Width ratio in landscape on tablets
        final float cardPadWidth = 0.6f;
        // Width ratio in landscape on phones
        final float cardLandscapeWidth = 0.66f;
        // Height ratio of the width in landscape on tablets
        final float cardLandscapeHeight = 0.28f;
        // Width ratio in portrait on phones
        final float cardPortraitWidth = 0.91f;
        // Width ratio in portrait on tablets
        final float cardPortraitPadWidth = 0.68f;
        // Height ratio of the width in portrait on tablets
        final float cardPortraitPadHeight = 0.33f;

        // Tablet heights are a ratio of this truncated width. Example at 2560 px landscape tablet:
        // width 1536, height (int)(1536 × 0.28) = 430. Phone heights wrap content.
        int width = isLandscape ? (isPad ? (int) (dm.widthPixels * cardPadWidth)
                                          : (int) (dm.widthPixels * cardLandscapeWidth)) :
                (isPad ? (int) (dm.widthPixels * cardPortraitPadWidth)
                    : (int) (dm.widthPixels * cardPortraitWidth));

        return new MessageHolder(width,
            isLandscape ? (isPad ? (int) (width * cardLandscapeHeight)
                                          : WindowManager.LayoutParams.WRAP_CONTENT) :
                (isPad ? (int) (width * cardPortraitPadHeight)
                    : WindowManager.LayoutParams.WRAP_CONTENT),
                (MessageLocation.getInstance().getLocation() == Location.CENTER) ? Gravity.CENTER : Gravity.BOTTOM, isLandscape, isPad);
    }
}
