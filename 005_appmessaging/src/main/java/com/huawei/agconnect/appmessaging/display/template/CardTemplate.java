/*
 * Builds the card in-app message view: a title, a scrollable body, an orientation-dependent image
 * and up to two buttons, each colored with an opacity-adjusted color. inflateView fills everything
 * from the CardMessage. In portrait, a long body gets a maximum height derived from the holder
 * width and the screen height, and a one-line body is centered after layout. getActions returns
 * one binding per present button, major first, attached to the button views found during
 * inflation.
 */
package com.huawei.agconnect.appmessaging.display.template;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.ActionBinding;
import com.huawei.agconnect.appmessaging.display.MessageHolder;
import com.huawei.agconnect.appmessaging.display.ResourceUtils;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.CardMessage;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * card template
 */
public class CardTemplate extends BaseTemplate {
    private HAMFrameLayout rootView;
    private ImageView imageView;
    private String pictureUrl;

    /**
     * These view fields are assigned in inflateView, which the base constructor calls; they must
     * stay without initializers or they would be reset after super() returns.
     */
    private TextView bodyView;
    private TextView majorButton;
    private TextView minorButton;

    /**
     * card template
     *
     * @param message message
     * @param holder holder
     * @param inflater inflater
     */
    public CardTemplate(AppMessage message, MessageHolder holder, LayoutInflater inflater) {
        super(message, holder, inflater);
    }

    @Override
    public void inflateView() {
        int cardLayout = ResourceUtils.getLayoutId("agc_iam_card");
        rootView = (HAMFrameLayout) inflater.inflate(cardLayout, null);

        TextView titleView = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_card_title"));
        // Done before the message check, so the title auto-sizes even for a card with no data.
        applyAutoSize(titleView);

        bodyView = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_card_body"));
        imageView = (ImageView) rootView.findViewById(ResourceUtils.getId("agc_iam_card_image"));

        View lineView = rootView.findViewById(ResourceUtils.getId("agc_iam_card_line"));
        majorButton = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_card_btn_major"));
        minorButton = (TextView) rootView.findViewById(ResourceUtils.getId("agc_iam_card_btn_minor"));

        if (!(message instanceof CardMessage) || ((CardMessage) message).getCard() == null) {
            return;
        }
        try {
            CardMessage.Card card = ((CardMessage) message).getCard();
            // Landscape and portrait use different picture URLs, and the holder decides which one
            // applies.
            if (holder.isLandscape()) {
                pictureUrl = card.getLandscapePictureUrl();
            } else {
                pictureUrl = card.getPortraitPictureUrl();
            }

            int openness = card.getBackgroundColorOpenness();
            String bgColor = applyOpacity(openness, card.getBackgroundColor());
            applyBackground(rootView, bgColor);

            titleView.setText(card.getTitle());
            String titleColor = applyOpacity(card.getTitleColorOpenness(), card.getTitleColor());
            titleView.setTextColor(Color.parseColor(titleColor));

            String body = card.getBody();
            // An empty body keeps the layout's text and skips scrolling and height limiting; its
            // color and gravity are still applied.
            if (!TextUtils.isEmpty(body)) {
                bodyView.setText(body);
                bodyView.setMovementMethod(ScrollingMovementMethod.getInstance());
                limitBodyHeight(body);
            }

            String bodyColor = applyOpacity(card.getBodyColorOpenness(), card.getBodyColor());
            bodyView.setTextColor(Color.parseColor(bodyColor));
            adjustBodyGravity();

            bindButton(card.getMajorButton(), majorButton);
            // Without a minor button, both the divider and the minor button are hidden, so the
            // major button stands alone.
            if (card.getMinorButton() == null) {
                lineView.setVisibility(View.GONE);
                minorButton.setVisibility(View.GONE);
            } else {
                bindButton(card.getMinorButton(), minorButton);
            }
        } catch (IllegalArgumentException exception) {
            // A bad color anywhere stops the remaining steps; for example, a bad body color leaves
            // both buttons unbound.
            Logger.e("InflaterWrapper", "parse color error:" + exception);
        }
    }

    private void adjustBodyGravity() {
        // portrait mode only
        if (holder.isLandscape() || bodyView == null) {
            return;
        }
        // Posted so the check runs after layout, when getLineCount reflects the real wrapping;
        // before layout it returns 0, which would center every body.
        bodyView.post(() -> {
            if (bodyView != null && bodyView.getLineCount() <= 1) {
                bodyView.setGravity(Gravity.CENTER);
            }
        });
    }

    private void limitBodyHeight(String body) {
        // Only portrait bodies longer than 100 characters are limited; shorter text keeps the
        // height the layout gives it.
        if (holder.isLandscape() || body.length() <= 100 || bodyView == null) {
            return;
        }
        DisplayMetrics metrics = ScreenUtils.getSystemMetrics();
        // Card width is the holder width minus 48dp, and two-thirds of that width is subtracted
        // from the height budget below.
        int cardMinWidth = holder.getWidth() - (int) (48 * metrics.density);
        int bbMax = cardMinWidth * 2 / 3;

        // keep the card within 0.8 of the screen height below the status bar
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int screenHeightRestrict = (int) (0.8 * (ScreenUtils.getScreenHeight() - statusBarHeight));

        // Max body height = 0.8 × (screen height − status bar) − 150dp − two-thirds of card width.
        // Example: holder width 1080, density 3, screen 2340, status bar 90 gives card width 936
        // and a two-thirds share of 624; 0.8 × 2250 = 1800; 1800 − 450 − 624 = 726 px.
        bbMax = screenHeightRestrict - (int) (150 * metrics.density) - bbMax;
        bodyView.setMaxHeight(bbMax);
    }

    private void bindButton(CardMessage.Button button, TextView view) {
        // A null button leaves the view's layout text and color unchanged; the minor view is
        // hidden separately when its button is absent.
        if (button != null) {
            view.setText(button.getText());
            String color = applyOpacity(button.getTextColorOpenness(), button.getTextColor());
            view.setTextColor(Color.parseColor(color));
        }
    }

    private void applyAutoSize(TextView titleView) {
        if (titleView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The title shrinks uniformly from 18sp down to 15sp in 1sp steps; below API 27 the
            // layout's own text size is used.
            titleView.setAutoSizeTextTypeUniformWithConfiguration(15, 18, 1, TypedValue.COMPLEX_UNIT_SP);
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
        if (!(message instanceof CardMessage) || ((CardMessage) message).getCard() == null) {
            return Collections.emptyList();
        }
        CardMessage.Card card = ((CardMessage) message).getCard();
        // The major binding comes first and the minor is appended. With no major button, this
        // empty list is the base, so addAll still works. Each present button yields exactly one
        // binding, so the list holds zero, one or two entries.
        List<ActionBinding> actions = new ArrayList<>();
        if (card.getMajorButton() != null) {
            actions = buildActions(majorButton, card.getMajorButton().getActionUrl(), card.getMajorButton().getActionType());
        }
        if (card.getMinorButton() != null) {
            actions.addAll(buildActions(minorButton, card.getMinorButton().getActionUrl(),
                card.getMinorButton().getActionType()));
        }
        return actions;
    }

    @Override
    public String getTitle() {
        if (message instanceof CardMessage && ((CardMessage) message).getCard() != null) {
            return ((CardMessage) message).getCard().getTitle();
        }
        return "";
    }
}
