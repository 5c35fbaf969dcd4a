/*
 * Shared base for the card, banner and picture message views. create picks a MessageHolder and the
 * concrete template for the message type. The constructor stores the message, holder and inflater
 * and then calls the subclass's inflateView, so inflation can rely only on those three fields.
 * Subclasses expose the root view, image view, picture URL, title and click actions. They use the
 * helpers here to turn "#RRGGBB" plus an opacity into an ARGB color, paint a rounded background
 * and wrap an action URL in an ActionBinding list.
 */
package com.huawei.agconnect.appmessaging.display.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.display.ActionBinding;
import com.huawei.agconnect.appmessaging.display.HolderFactory;
import com.huawei.agconnect.appmessaging.display.MessageHolder;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtils;
import com.huawei.agconnect.appmessaging.model.Action;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * base template
 */
public abstract class BaseTemplate {
    /**
     * message
     */
    protected AppMessage message;

    /**
     * holder
     */
    protected MessageHolder holder;

    /**
     * inflater
     */
    protected LayoutInflater inflater;

    /**
     * base template
     *
     * @param message message
     * @param holder holder
     * @param inflater inflater
     */
    public BaseTemplate(AppMessage message, MessageHolder holder, LayoutInflater inflater) {
        this.message = message;
        this.holder = holder;
        this.inflater = inflater;
        // Runs before any subclass constructor body or field initializer; subclass fields assigned
        // in inflateView survive only because they are declared without initializers.
        inflateView();
    }

    /**
     * inflate view
     */
    public abstract void inflateView();

    /**
     * get rootview
     *
     * @return rootview
     */
    public abstract ViewGroup getRootView();

    /**
     * get image view
     *
     * @return image view
     */
    public abstract ImageView getImageView();

    /**
     * get picture url
     *
     * @return picture url
     */
    public abstract String getPictureUrl();

    /**
     * get title
     *
     * @return title
     */
    public abstract String getTitle();

    /**
     * get actions
     *
     * @return list of action binding
     */
    public abstract List<ActionBinding> getActions();

    /**
     * get holder
     *
     * @return holder
     */
    public MessageHolder getHolder() {
        return holder;
    }

    /**
     * apply background
     *
     * @param view view
     * @param backgroundColor backgroundColor
     */
    void applyBackground(View view, String backgroundColor) {
        // Rounded rectangle with a 10dp corner radius, filled with the parsed color;
        // Color.parseColor throws IllegalArgumentException on a bad string, and callers catch it.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(ScreenUtils.dpToPx(10.0F));
        shape.setColor(Color.parseColor(backgroundColor));
        view.setBackground(shape);
    }

    /**
     * build actions
     *
     * @param view view
     * @param actionUrl actionUrl
     * @param actionType actionType
     * @return list of action binding
     */
    List<ActionBinding> buildActions(View view, String actionUrl, int actionType) {
        // Always returns a new mutable ArrayList holding exactly one binding, so callers may
        // addAll to it. An empty or null URL gives a binding with a null Action; otherwise the
        // Action carries the current getTitle(), the URL and the type.
        List<ActionBinding> actions = new ArrayList<>();
        if (TextUtils.isEmpty(actionUrl)) {
            actions.add(new ActionBinding(view, null));
        } else {
            actions.add(new ActionBinding(view, new Action(getTitle(), actionUrl, actionType)));
        }
        return actions;
    }

    /**
     * apply opacity
     *
     * @param opacity opacity
     * @param color color
     * @return new color
     */
    String applyOpacity(int opacity, String color) {
        // Only a 7-character "#RRGGBB" string is accepted; "#AARRGGBB", short forms and null all
        // throw IllegalArgumentException.
        if (color == null || !color.startsWith("#") || color.length() != 7) {
            throw new IllegalArgumentException("invalid color: " + color);
        }
        // An out-of-range opacity falls back to fully opaque.
        if (opacity < 0 || opacity > 100) {
            opacity = 100;
        }
        float ratio = opacity / 100f;
        // Scales 0–100 onto 0–256 and clamps. For example, 50 gives 128 = "80", so "#123456"
        // becomes "#80123456"; 100 gives 256, clamped to 255 = "ff"; 0 gives "0", padded to "00".
        int alpha = (int) (ratio * 256);
        alpha = (alpha > 255) ? 255 : alpha;
        String alphaStr = Integer.toHexString(alpha);
        if (alphaStr.length() == 1) {
            alphaStr = "0" + alphaStr;
        }
        return "#" + alphaStr + color.substring(1);
    }

    /**
     * create template
     *
     * @param activity activity
     * @param message message
     * @return base template
     */
    public static BaseTemplate create(Activity activity, AppMessage message) {
        // Computed up front because the holder depends on both screen size and orientation.
        boolean isLargeScreen = ScreenUtils.isLargeScreen(activity);
        boolean isLandscape = ScreenUtils.isLandscape(activity.getApplication());

        BaseTemplate template = null;
        MessageType messageType = message.getMessageType();
        // Unsupported types return null before any view is inflated. Callers must handle a null
        // template, which is also returned when the inflater service is missing or the type has no
        // case below.
        if (messageType == MessageType.UN_SUPPORT) {
            Logger.e("InflaterWrapper", "un_support message type");
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Logger.e("InflaterWrapper", "get LAYOUT_INFLATER_SERVICE error");
            return null;
        }
        // The holder is built before the template because inflateView reads it; for example,
        // CardTemplate picks the landscape or portrait picture from holder.isLandscape().
        MessageHolder holder = HolderFactory.create(activity, messageType, isLandscape, isLargeScreen);
        switch (message.getMessageType()) {
            case CARD:
                template = new CardTemplate(message, holder, inflater);
                break;
            case BANNER:
                template = new BannerTemplate(message, holder, inflater);
                break;
            case PICTURE:
                template = new PictureTemplate(message, holder, inflater);
                break;
            default:
                break;
        }
        return template;
    }
}
