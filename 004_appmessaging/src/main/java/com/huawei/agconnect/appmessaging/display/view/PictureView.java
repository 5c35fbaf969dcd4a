/*
 * Builds the full-picture in-app message view. It inflates a layout holding the picture and a
 * close button and records the picture URL for ImageLoader. Tapping the picture carries the
 * message's action URL, while the close button is always an IGNORE action.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.R;
import com.huawei.agconnect.appmessaging.display.ActionButton;
import com.huawei.agconnect.appmessaging.display.AppMessagingResources;
import com.huawei.agconnect.appmessaging.display.DisplayCallback;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.PictureMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * PictureView
 */
public class PictureView extends MessageView {
    /**
     * Assigned in inflateViews during the super constructor, so these fields carry no initializers
     * that would reset them afterwards.
     */
    private HAMFrameLayout rootView;

    private ImageView imageView;

    private ImageView closeButton;

    private String imageUrl;

    public PictureView(AppMessage message, DisplayCallback displayCallback, LayoutInflater inflater) {
        super(message, displayCallback, inflater);
    }

    @Override
    public void inflateViews() {
        if (hasResourceIds()) {
            rootView = (HAMFrameLayout) inflater.inflate(R.layout.agc_iam_picture, null);
            imageView = rootView.findViewById(R.id.agc_iam_picture_image);
            closeButton = rootView.findViewById(R.id.agc_iam_picture_close);
        } else {
            int layoutId = AppMessagingResources.getLayoutId("agc_iam_picture");

            rootView = (HAMFrameLayout) inflater.inflate(layoutId, null);
            imageView = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_picture_image"));
            closeButton = rootView.findViewById(AppMessagingResources.getViewId("agc_iam_picture_close"));
        }

        // Without picture content imageUrl stays null, and for any non-banner type ImageLoader
        // then reports an error.
        if (!(message instanceof PictureMessage) || ((PictureMessage) message).getPicture() == null) {
            return;
        }

        imageUrl = ((PictureMessage) message).getPicture().getPictureUrl();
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
        if (!(message instanceof PictureMessage) || ((PictureMessage) message).getPicture() == null) {
            return actions;
        }
        PictureMessage.Picture picture = ((PictureMessage) message).getPicture();

        // The picture comes first and the close button second; an empty action URL makes the
        // picture an IGNORE action too.
        addAction(imageView, picture.getActionUrl(), actions);
        // The null URL makes the close button an IGNORE action in every case.
        addAction(closeButton, null, actions);

        return actions;
    }
}
