/*
 * Builds the card in-app message view from a CardMessage: a title, a scrollable body, an image
 * chosen by screen orientation, and up to two buttons. Layout and view ids come from the generated
 * R classes when available, otherwise by name through AppMessagingResources. inflateViews runs
 * inside the MessageView constructor and fills the fields that the getters and getActions read
 * later. getActions pairs each present button's view with its action URL.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * CardView
 */
public class CardView extends MessageView {
    /**
     * Total side margin of the card in dp, subtracted from the screen width when estimating the
     * image height.
     */
    private static final float DEFAULT_HORIZONTAL_MARGIN_DP = 48.0F;

    /**
     * Assigned in inflateViews during the super constructor; initializers on these fields would
     * run afterwards and clear what it set.
     */
    private TextView bodyView;

    private ImageView imageView;

    private TextView minorButtonView;

    private TextView majorButtonView;

    private HAMFrameLayout rootView;

    private String imageUrl;

    public CardView(AppMessage message, DisplayCallback displayCallback, LayoutInflater inflater) {
        super(message, displayCallback, inflater);
    }

    @Override
    public void inflateViews() {
        TextView titleView;
        View splitLineView;
        if (hasResourceIds()) {
            rootView = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_card, null);
            titleView = rootView.findViewById(R.id.agc_iam_card_title);
            // Auto-sizing applies only to the title, and only on API 27 and above.
            applyAutoSize(titleView);
            bodyView = rootView.findViewById(R.id.agc_iam_card_body);
            imageView = rootView.findViewById(R.id.agc_iam_card_image);
            splitLineView = rootView.findViewById(R.id.agc_iam_card_line);
            majorButtonView = rootView.findViewById(R.id.agc_iam_card_btn_major);
            minorButtonView = rootView.findViewById(R.id.agc_iam_card_btn_minor);
        } else {
            int layoutId = AppMessagingResources.getLayoutId("agc_iam_card");
            rootView = (HAMFrameLayout) inflater.inflate(layoutId, null);

            titleView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_title"));
            applyAutoSize(titleView);
            bodyView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_body"));
            imageView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_image"));
            splitLineView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_line"));
            majorButtonView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_btn_major"));
            minorButtonView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_card_btn_minor"));
        }

        if (!(message instanceof CardMessage) || ((CardMessage) message).getCard() == null) {
            return;
        }

        try {
            CardMessage.Card card = ((CardMessage) message).getCard();
            // select image url with landscape
            if (displayCallback.isLandscape()) {
                imageUrl = card.getLandscapePictureUrl();
            } else {
                imageUrl = card.getPortraitPictureUrl();
            }

            String backgroundColor = colorWithAlpha(
                    card.getBackgroundColorOpenness(), card.getBackgroundColor());
            applyBackground(rootView, backgroundColor);

            titleView.setText(card.getTitle());
            String titleColor = colorWithAlpha(card.getTitleColorOpenness(), card.getTitleColor());
            titleView.setTextColor(Color.parseColor(titleColor));

            String bodyText = card.getBody();
            // An empty body keeps the layout's default text but still gets its color set below.
            if (!TextUtils.isEmpty(bodyText)) {
                bodyView.setText(bodyText);
                // Scrolling lets text cut off by limitBodyHeight still be read.
                bodyView.setMovementMethod(ScrollingMovementMethod.getInstance());
                limitBodyHeight(bodyText);
            }
            String bodyColor = colorWithAlpha(card.getBodyColorOpenness(), card.getBodyColor());
            bodyView.setTextColor(Color.parseColor(bodyColor));

            // A missing major button leaves its view as inflated; only a missing minor button
            // hides views.
            bindButton(card.getMajorButton(), majorButtonView);

            if (card.getMinorButton() == null) {
                // The divider is hidden along with the minor button, so no line is left beside a
                // lone major button.
                splitLineView.setVisibility(View.GONE);
                minorButtonView.setVisibility(View.GONE);
            } else {
                bindButton(card.getMinorButton(), minorButtonView);
            }
        } catch (IllegalArgumentException e) {
            // Any invalid color stops the remaining binding, and the views not yet bound stay as
            // inflated.
            Logger.e("InflaterWrapper", "parse color error:" + e);
        }
    }

    /**
     * the card body may have too much text, limit its height to take effect only when the screen is portrait
     * @param bodyText the card body text
     */
    private void limitBodyHeight(String bodyText) {
        // Bodies shown in landscape are never limited.
        if (displayCallback.isLandscape()) {
            return;
        }

        // Bodies of 100 characters or fewer are left unbounded.
        if (bodyText.length() <= 100) {
            return;
        }

        if (bodyView != null) {
            DisplayMetrics portraitScreenSize = DisplayUtils.getDisplayMetrics();
            // Worked example: screen width 1080 px at density 3 gives a card width of 1080-144=936
            // and an image height of 624 (two thirds). Screen height 2340 with a 72 px status bar
            // gives 0.8x2268=1814. Subtracting the 150 dp top area (450 px) and the image leaves
            // maxHeight 740 px.
            int cardViewWidth = displayCallback.getScreenWidth()
                    - (int) (DEFAULT_HORIZONTAL_MARGIN_DP * portraitScreenSize.density);
            int imageHeight = cardViewWidth * 2 / 3;
            int statusBarHeight = DisplayUtils.getStatusBarHeight();
            int screenHeightRestrict = (int) (0.8 * (DisplayUtils.getScreenHeight() - statusBarHeight));
            int topRestrict = (int) (150 * portraitScreenSize.density);
            int maxHeight = screenHeightRestrict - topRestrict - imageHeight;
            bodyView.setMaxHeight(maxHeight);
        }
    }

    /**
     * Null buttons are skipped; color errors propagate to the catch in inflateViews.
     */
    private void bindButton(CardMessage.Button button, TextView buttonView) {
        if (button == null) {
            return;
        }
        buttonView.setText(button.getText());
        String buttonColor = colorWithAlpha(button.getTextColorOpenness(), button.getTextColor());
        buttonView.setTextColor(Color.parseColor(buttonColor));
    }

    private void applyAutoSize(TextView textView) {
        if (textView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Text scales between 15 and 18 sp in 1 sp steps to fit the view.
            textView.setAutoSizeTextTypeUniformWithConfiguration(15, 18, 1, TypedValue.COMPLEX_UNIT_SP);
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
        // Actions are added major first, then minor, only for buttons that exist, each bound to
        // the view filled in inflateViews.
        if (!(message instanceof CardMessage) || ((CardMessage) message).getCard() == null) {
            return actions;
        }

        CardMessage.Card card = ((CardMessage) message).getCard();
        if (card.getMajorButton() != null) {
            String majorActionUrl = card.getMajorButton().getActionUrl();
            addAction(majorButtonView, majorActionUrl, actions);
        }
        if (card.getMinorButton() != null) {
            String minorActionUrl = card.getMinorButton().getActionUrl();
            addAction(minorButtonView, minorActionUrl, actions);
        }

        return actions;
    }
}
