/*
 * Builds the picture-only in-app message view. It inflates the picture layout, takes the image URL
 * from the PictureMessage and offers two click bindings: the image carries the message's action
 * and the close button carries none. The title is always empty, so any Action built here has an
 * empty title.
 */
package com.huawei.agconnect.appmessaging.display.template;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.display.ActionBinding;
import com.huawei.agconnect.appmessaging.display.MessageHolder;
import com.huawei.agconnect.appmessaging.display.ResourceUtils;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.PictureMessage;

import java.util.Collections;
import java.util.List;

/**
 * picture template
 */
public class PictureTemplate extends BaseTemplate {
    private HAMFrameLayout rootView;
    private ImageView imageView;
    private String pictureUrl;

    /**
     * Assigned in inflateView during the base constructor; declared without an initializer so that
     * value is kept.
     */
    private ImageView closeButton;

    /**
     * picture template
     *
     * @param message message
     * @param holder holder
     * @param inflater inflater
     */
    public PictureTemplate(AppMessage message, MessageHolder holder, LayoutInflater inflater) {
        super(message, holder, inflater);
    }

    @Override
    public void inflateView() {
        int pictureLayout = ResourceUtils.getLayoutId("agc_iam_picture");
        rootView = (HAMFrameLayout) inflater.inflate(pictureLayout, null);
        imageView = (ImageView) rootView.findViewById(ResourceUtils.getId("agc_iam_picture_image"));
        closeButton = (ImageView) rootView.findViewById(ResourceUtils.getId("agc_iam_picture_close"));

        // The views exist even without picture data; only pictureUrl stays null, which ImageLoader
        // reports as an error for this message type.
        if (!(message instanceof PictureMessage) || ((PictureMessage) message).getPicture() == null) {
            return;
        }
        pictureUrl = ((PictureMessage) message).getPicture().getPictureUrl();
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
        if (!(message instanceof PictureMessage) || ((PictureMessage) message).getPicture() == null) {
            return Collections.emptyList();
        }

        PictureMessage.Picture picture = ((PictureMessage) message).getPicture();
        List<ActionBinding> actions = buildActions(imageView, picture.getActionUrl(), picture.getActionType());
        // The close button always gets a null action, appended after the image binding; the append
        // relies on buildActions returning a mutable list.
        actions.addAll(buildActions(closeButton, null, 0));
        return actions;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
