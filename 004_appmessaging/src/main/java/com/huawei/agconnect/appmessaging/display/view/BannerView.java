/*
 * Builds the banner in-app message view. It inflates the banner layout, fills title, body, colors
 * and image URL from the BannerMessage, and exposes the whole banner as a single tap action. Views
 * come from the SDK's generated R ids when those classes load, otherwise by resource name through
 * AppMessagingResources. inflateViews runs from the MessageView constructor, so these fields are
 * set before any getter is called.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.R;
import com.huawei.agconnect.appmessaging.display.ActionButton;
import com.huawei.agconnect.appmessaging.display.AppMessagingResources;
import com.huawei.agconnect.appmessaging.display.DisplayCallback;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.BannerMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * BannerView
 */
public class BannerView extends MessageView {
    /**
     * Assigned in inflateViews while the super constructor runs; these fields must stay without
     * initializers, which would run afterwards and reset them.
     */
    private HAMFrameLayout rootView;

    private ImageView imageView;

    private String imageUrl;

    public BannerView(AppMessage message, DisplayCallback displayCallback, LayoutInflater inflater) {
        super(message, displayCallback, inflater);
    }

    @Override
    public void inflateViews() {
        TextView titleView;
        TextView bodyView;
        if (hasResourceIds()) {
            // Inflated without a parent; whoever shows the view attaches the root.
            rootView = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_banner, null);
            imageView = rootView.findViewById(R.id.agc_iam_banner_image);
            titleView = rootView.findViewById(R.id.agc_iam_banner_title);
            bodyView = rootView.findViewById(R.id.agc_iam_banner_body);
        } else {
            int layoutId = AppMessagingResources.getLayoutId("agc_iam_banner");
            rootView = (HAMFrameLayout) inflater.inflate(layoutId, null);

            imageView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_banner_image"));
            titleView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_banner_title"));
            bodyView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_banner_body"));
        }

        // A non-banner or empty message leaves the layout's default texts and a null image URL.
        if (!(message instanceof BannerMessage) || ((BannerMessage) message).getBanner() == null) {
            return;
        }
        try {
            BannerMessage.Banner banner = ((BannerMessage) message).getBanner();

            imageUrl = banner.getPictureUrl();
            // Hiding the image view pairs with ImageLoader, which reports success for a banner
            // that has no image URL.
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            }

            // Colors become #AARRGGBB. An invalid color throws and skips every later step in this
            // block; for example, a bad title color leaves the body text unset.
            String backgroundColor = colorWithAlpha(
                    banner.getBackgroundColorOpenness(), banner.getBackgroundColor());
            applyBackground(rootView, backgroundColor);

            titleView.setText(banner.getTitle());
            String titleColor = colorWithAlpha(banner.getTitleColorOpenness(), banner.getTitleColor());
            titleView.setTextColor(Color.parseColor(titleColor));

            bodyView.setText(banner.getBody());
            String bodyColor = colorWithAlpha(banner.getBodyColorOpenness(), banner.getBodyColor());
            bodyView.setTextColor(Color.parseColor(bodyColor));
        } catch (IllegalArgumentException e) {
            Logger.e("InflaterWrapper", "parse color error:" + e);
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
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<ActionButton> getActions() {
        List<ActionButton> actions = new ArrayList<>();
        // Same guard as inflateViews, so there are no actions without banner content.
        if (!(message instanceof BannerMessage) || ((BannerMessage) message).getBanner() == null) {
            return actions;
        }

        String actionUrl = ((BannerMessage) message).getBanner().getActionUrl();
        // The root view is the tap target; an empty action URL gives an IGNORE action instead of a
        // click.
        addAction(rootView, actionUrl, actions);

        return actions;
    }
}
