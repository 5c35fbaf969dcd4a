/*
 * Builds the banner in-app message view. It inflates the banner layout, fills the title, body and
 * background from the BannerMessage, and exposes the root view, the image view, the picture URL
 * and one click action covering the whole banner. inflateView runs from the BaseTemplate
 * constructor, so the fields here are filled before this class's constructor body runs. They have
 * no initializers, which keeps those values from being reset after super() returns.
 */
package com.huawei.agconnect.appmessaging.display.template;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.ActionBinding;
import com.huawei.agconnect.appmessaging.display.MessageHolder;
import com.huawei.agconnect.appmessaging.display.ResourceUtils;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.Collections;
import java.util.List;

/**
 * base banner template
 */
public class BannerTemplate extends BaseTemplate {
    /**
     * Set in inflateView even when the message has no usable banner data, so getRootView is
     * non-null whenever the layout inflated.
     */
    private HAMFrameLayout rootView;
    private ImageView imageView;
    /**
     * Stays null when the message is not a banner or has no Banner; ImageLoader treats an empty
     * URL on a banner as success.
     */
    private String pictureUrl;

    /**
     * banner template
     *
     * @param message message
     * @param holder holder
     * @param inflater inflater
     */
    public BannerTemplate(AppMessage message, MessageHolder holder, LayoutInflater inflater) {
        super(message, holder, inflater);
    }

    @Override
    public void inflateView() {
        int bannerLayout = ResourceUtils.getLayoutId("agc_iam_banner");
        rootView = (HAMFrameLayout) inflater.inflate(bannerLayout, null);
        imageView = (ImageView) rootView.findViewById(ResourceUtils.getId("agc_iam_banner_image"));
        TextView titleView = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_banner_title"));
        TextView bodyView = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_banner_body"));

        // Without banner data the inflated layout is returned unfilled, keeping the layout's
        // default texts and background.
        if (!(message instanceof BannerMessage) || ((BannerMessage) message).getBanner() == null) {
            return;
        }
        try {
            BannerMessage.Banner banner = ((BannerMessage) message).getBanner();
            pictureUrl = banner.getPictureUrl();
            // With no picture the image view takes no space, while the title and body are still
            // filled.
            if (TextUtils.isEmpty(pictureUrl)) {
                imageView.setVisibility(View.GONE);
            }

            // Each color is a "#RRGGBB" string plus a 0–100 opacity, merged into "#AARRGGBB". A
            // malformed color throws IllegalArgumentException, which is caught below, and every
            // step after it is skipped; for example, a bad title color leaves the body text unset.
            String bgColor = applyOpacity(banner.getBackgroundColorOpenness(), banner.getBackgroundColor());
            applyBackground(rootView, bgColor);

            titleView.setText(banner.getTitle());
            String titleColor = applyOpacity(banner.getTitleColorOpenness(), banner.getTitleColor());
            titleView.setTextColor(Color.parseColor(titleColor));

            bodyView.setText(banner.getBody());
            String bodyColor = applyOpacity(banner.getBodyColorOpenness(), banner.getBodyColor());
            bodyView.setTextColor(Color.parseColor(bodyColor));
        } catch (IllegalArgumentException exception) {
            Logger.e("InflaterWrapper", "parse color error:" + exception);
        }
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public List<ActionBinding> getActions() {
        // The whole root view is the click target. An empty action URL still yields one binding,
        // with a null action.
        if (!(message instanceof BannerMessage) || ((BannerMessage) message).getBanner() == null) {
            return Collections.emptyList();
        }
        String actionUrl = ((BannerMessage) message).getBanner().getActionUrl();
        int actionType = ((BannerMessage) message).getBanner().getActionType();
        return buildActions(rootView, actionUrl, actionType);
    }

    @Override
    public String getTitle() {
        if (message instanceof BannerMessage && ((BannerMessage) message).getBanner() != null) {
            return ((BannerMessage) message).getBanner().getTitle();
        }
        // Empty title when there is no banner data; buildActions puts this title into the Action
        // it creates.
        return "";
    }
}
