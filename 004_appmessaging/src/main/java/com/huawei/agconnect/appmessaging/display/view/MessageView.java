/*
 * Base for the in-app message views. It stores the message, display callback and inflater, then
 * calls the subclass's inflateViews from its constructor, so each subclass builds its views at
 * construction. Subclasses expose their root view, image view, image URL and action list to the
 * display code. They share helpers for rounded backgrounds, action creation, ARGB color strings
 * and detection of the generated R classes.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.display.ActionButton;
import com.huawei.agconnect.appmessaging.display.DisplayCallback;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.List;

/**
 * MessageView
 */
public abstract class MessageView {
    /**
     * Corner radius in dp for every background set by applyBackground.
     */
    private static final float DEFAULT_CORNER_RADIUS_DP = 10.0F;

    protected AppMessage message;

    protected DisplayCallback displayCallback;

    protected LayoutInflater inflater;

    /**
     * MessageView
     *
     * @param message AppMessage
     */
    public MessageView(AppMessage message, DisplayCallback displayCallback, LayoutInflater inflater) {
        this.message = message;
        this.displayCallback = displayCallback;
        this.inflater = inflater;
        // Runs before the subclass finishes constructing: subclass field initializers run
        // afterwards and would overwrite whatever inflateViews assigned, and the subclass
        // constructor body has not run yet.
        inflateViews();
    }

    /**
     * inflateViews
     */
    public abstract void inflateViews();

    /**
     * getRootView
     *
     * @return ViewGroup
     */
    public abstract ViewGroup getRootView();

    /**
     * getImageView
     *
     * @return ImageView
     */
    public abstract ImageView getImageView();

    /**
     * URL for ImageLoader; it may be null or empty when the message carries none.
     */
    public abstract String getImageUrl();

    /**
     * getActions
     *
     * @return List<ActionButton>
     */
    public abstract List<ActionButton> getActions();

    /**
     * getMessage
     *
     * @return AppMessage
     */
    public AppMessage getMessage() {
        return message;
    }

    public DisplayCallback getDisplayCallback() {
        return displayCallback;
    }

    /**
     * applyBackground
     *
     * @param view View
     * @param color String
     */
    void applyBackground(View view, String color) {
        GradientDrawable bgDrawable = new GradientDrawable();
        // parseColor throws IllegalArgumentException for malformed hex digits, which the
        // subclasses catch.
        bgDrawable.setCornerRadius(DisplayUtils.dpToPx(DEFAULT_CORNER_RADIUS_DP));
        bgDrawable.setColor(Color.parseColor(color));
        view.setBackground(bgDrawable);
    }

    /**
     * addAction
     *
     * @param view View
     * @param actionUrl String
     * @param actions List<ActionButton>
     */
    void addAction(View view, String actionUrl, List<ActionButton> actions) {
        // An empty URL, null included, gives IGNORE, so the view is still listed as a target, as
        // with a close button.
        if (TextUtils.isEmpty(actionUrl)) { // allow IGNORE action
            actions.add(new ActionButton(view, null, ActionButton.ActionType.IGNORE));
        } else {
            actions.add(new ActionButton(view, actionUrl, ActionButton.ActionType.CLICK));
        }
    }

    /**
     * color hex with alpha openness
     */
    String colorWithAlpha(int openness, String color) {
        // Only #RRGGBB is accepted; any other shape, including #AARRGGBB, throws
        // IllegalArgumentException.
        if (color == null || !color.startsWith("#") || color.length() != 7) {
            throw new IllegalArgumentException("invalid color: " + color);
        }
        int alpha;
        // Openness is a percentage; values outside 0..100 mean fully opaque.
        if (openness < 0 || openness > 100) {
            openness = 100;
        }
        // Maps 0..100 onto 0..256 and clamps. For example, 50 gives 128 ("80"), 100 gives 256,
        // clamped to 255 ("ff"), and 5 gives 12, padded below to "0c".
        int num = (int) ((float) openness / 100 * 256);
        if (num > 255) {
            alpha = 255;
        } else {
            alpha = num;
        }
        String alphaString = Integer.toHexString(alpha);
        if (alphaString.length() == 1) {
            alphaString = "0" + alphaString;
        }
        // Alpha goes in front, so openness 50 with #336699 gives #80336699.
        return "#" + alphaString + color.substring(1);
    }

    /**
     * check whether the generated R classes of this sdk are available
     */
    boolean hasResourceIds() {
        try {
            // If either generated class is missing, the subclasses resolve layouts and ids by name
            // instead.
            Class.forName("com.huawei.agconnect.appmessaging.R$id");
            Class.forName("com.huawei.agconnect.appmessaging.R$layout");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.w("InflaterWrapper", "can not find com.huawei.agconnect.appmessaging.R.class");
            return false;
        }
    }

}
