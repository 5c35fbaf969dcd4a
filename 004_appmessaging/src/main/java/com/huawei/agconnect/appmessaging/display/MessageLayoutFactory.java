/*
 * Computes window width, height and gravity for a message from its type, orientation, pad flag and
 * screen width in pixels, and wraps them in a DisplayCallback. create picks one helper per type;
 * each multiplies widthPixels by a fraction chosen by the landscape and pad flags, and the int
 * cast truncates the result. Banners sit at the top, while picture and card windows go to the
 * center or the bottom depending on the location held by DisplayLocationHolder.
 */
package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import com.huawei.agconnect.appmessaging.Location;
import com.huawei.agconnect.appmessaging.internal.DisplayLocationHolder;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.MessageType;

/**
 * the factory for message layout params
 */
public class MessageLayoutFactory {

    /**
     * Returns null for types other than BANNER, PICTURE and CARD. The sizes depend on whether the
     * screen is landscape and whether it is a pad's.
     */
    public static DisplayCallback create(
            Activity context, MessageType messageType, boolean isLandscape, boolean isPad) {
        // Metrics are fetched once and handed to whichever helper the switch selects.
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(context);
        switch (messageType) {
            case BANNER:
                return createBannerParams(isLandscape, isPad, displayMetrics);
            case PICTURE:
                return createPictureParams(isLandscape, isPad, displayMetrics);
            case CARD:
                return createCardParams(isLandscape, isPad, displayMetrics);
            default:
                break;
        }

        return null;
    }

    private static DisplayCallback createBannerParams(
            boolean isLandscape, boolean isPad, DisplayMetrics displayMetrics) {
        int width, height;
        // Only the banner width is fixed; the height follows the content.
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (isLandscape) {
            if (isPad) {
                // Width fractions by (isLandscape, isPad) are 0.6, 0.66, 0.68 and 0.91. For
                // example, 1080 px × 0.6 gives 648. The int cast truncates.
                width = (int) (displayMetrics.widthPixels * 0.6f);
            } else {
                width = (int) (displayMetrics.widthPixels * 0.66f);
            }
        } else {
            if (isPad) {
                width = (int) (displayMetrics.widthPixels * 0.68f);
            } else {
                width = (int) (displayMetrics.widthPixels * 0.91f);
            }
        }
        // Banners always use TOP, whatever location is held, and MessageWindowManager adds a
        // vertical offset for TOP windows.
        int gravity = Gravity.TOP;
        return new DisplayCallback(width, height, gravity,isPad);
    }

    private static DisplayCallback createPictureParams(
            boolean isLandscape, boolean isPad, DisplayMetrics displayMetrics) {
        int width, height;
        // Picture width fractions by (isLandscape, isPad) are 0.42, 0.66, 0.27 and 0.91, and each
        // height is that same width term plus 40 dp converted to pixels, so the window is 40 dp
        // taller than wide before truncation.
        if (isLandscape) {
            if (isPad) {
                width = (int) (displayMetrics.widthPixels * 0.42f);
                height = (int) (displayMetrics.widthPixels * 0.42f + 40 * displayMetrics.density);
            } else {
                width = (int) (displayMetrics.widthPixels * 0.66f);
                height = (int) (displayMetrics.widthPixels * 0.66f + 40 * displayMetrics.density);
            }
        } else {
            if (isPad) {
                width = (int) (displayMetrics.widthPixels * 0.27f);
                height = (int) (displayMetrics.widthPixels * 0.27f + 40 * displayMetrics.density);
            } else {
                // For example, a 1080 px wide phone in portrait with density 3 gives width 982.8,
                // truncated to 982, and height 982.8 + 120 = 1102.8, truncated to 1102.
                width = (int) (displayMetrics.widthPixels * 0.91f);
                height = (int) (displayMetrics.widthPixels * 0.91f + 40 * displayMetrics.density);
            }
        }
        // Any location other than CENTER, including null, yields BOTTOM.
        int gravity = DisplayLocationHolder.getInstance().getLocation() == Location.CENTER ? Gravity.CENTER : Gravity.BOTTOM;
        return new DisplayCallback(width, height, gravity,isPad);
    }

    private static DisplayCallback createCardParams(
            boolean isLandscape, boolean isPad, DisplayMetrics displayMetrics) {
        int width, height;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (isLandscape) {
            if (isPad) {
                width = (int) (displayMetrics.widthPixels * 0.6f);
                // A fixed height is set only when isPad is true; otherwise it stays
                // WRAP_CONTENT. For example, 648 × 0.28 = 181.44, truncated to 181.
                height = (int) (width * 0.28f);
            } else {
                width = (int) (displayMetrics.widthPixels * 0.66f);
            }
        } else {
            if (isPad) {
                width = (int) (displayMetrics.widthPixels * 0.68f);
                // Portrait pad cards take 0.33 of their width as height, against 0.28 in
                // landscape: 1536 px × 0.68 = 1044.48, truncated to 1044, and 1044 × 0.33 =
                // 344.52, truncated to 344.
                height = (int) (width * 0.33f);
            } else {
                width = (int) (displayMetrics.widthPixels * 0.91f);
            }
        }
        int gravity =
                DisplayLocationHolder.getInstance().getLocation() == Location.CENTER
                        ? Gravity.CENTER
                        : Gravity.BOTTOM;
        return new DisplayCallback(width, height, gravity,isPad);
    }
}
