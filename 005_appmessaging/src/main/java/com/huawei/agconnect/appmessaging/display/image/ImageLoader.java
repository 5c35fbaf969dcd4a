/*
 * Loads a message's image into an ImageView through Glide and reports the outcome through a
 * CallBack. An empty URL never reaches Glide: banners treat it as success, while other types get
 * an error. The requested size comes from two static fields shared by every call. Whenever the
 * view already holds a drawable, they are replaced by that drawable's intrinsic size, so a later
 * call whose view has no drawable reuses the last size seen.
 */
package com.huawei.agconnect.appmessaging.display.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.CallBack;
import com.huawei.agconnect.appmessaging.display.layout.RoundedCornerTransformation;
import com.huawei.agconnect.appmessaging.display.layout.RoundedImageTransformation;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;

/**
 * picture loader
 */
public class ImageLoader {
    /**
     * Default requested width in pixels; loadImage overwrites it, and the new value carries over
     * to later calls.
     */
    private static int imageWidth = 500;

    private static int imageHeight = 500;

    /**
     * loadImage
     *
     * @param messageType messageType
     * @param imageUrl imageUrl
     * @param view view
     */
    public static void loadImage(MessageType messageType, String imageUrl, ImageView view, Object tag, CallBack callBack) {
        boolean isBanner = messageType == MessageType.BANNER;
        // A banner can be shown without a picture, so a missing URL still lets display continue;
        // cards and pictures need the image, so they fail.
        if (TextUtils.isEmpty(imageUrl)) {
            if (isBanner) {
                callBack.onSuccess();
            } else {
                callBack.onError(new Exception("image url is empty"));
            }
            return;
        }

        // Cards get a view-based rounding transform; banners and pictures get the corner
        // transform, told whether the message is a banner.
        BitmapTransformation transformation = messageType == MessageType.CARD ? new RoundedImageTransformation(view) :
            new RoundedCornerTransformation(isBanner);

        Logger.i("ImageLoader", "load image use glide");
        RequestOptions options = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transform(transformation);
        // Example: a current drawable of 300x200 makes this request 300x200 and leaves both static
        // fields at those values for later calls.
        if (view.getDrawable() != null) {
            imageWidth = view.getDrawable().getIntrinsicWidth();
            imageHeight = view.getDrawable().getIntrinsicHeight();
        }
        // The application context from AGConnectInstance is used, so the request is bound to the
        // application's lifecycle rather than to the view's activity.
        Glide.with(AGConnectInstance.getInstance().getContext())
            .load(imageUrl)
            .apply(options).override(imageWidth, imageHeight)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(
                    @Nullable GlideException e,
                    Object model,
                    Target<Drawable> target,
                    boolean isFirstResource) {
                    callBack.onError(e);
                    // Returning false lets Glide go on with its own failure handling for the
                    // target after the callback has fired.
                    return false;
                }

                @Override
                public boolean onResourceReady(
                    Drawable resource,
                    Object model,
                    Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                    callBack.onSuccess();
                    // Returning false lets Glide set the drawable on the view after the callback
                    // has fired.
                    return false;
                }
            })
            .into(view);
    }
}
