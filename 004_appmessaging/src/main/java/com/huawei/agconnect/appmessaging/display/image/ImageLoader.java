/*
 * Shows a message image in an ImageView through the shared Picasso instance. It prefers the file
 * ImageCache stored for the URL and otherwise loads the URL itself. Every load is tagged with the
 * caller's request object so cancel can stop it, and the result goes to the caller's Picasso
 * callback. getPicasso builds and registers a Picasso singleton from the AGConnect context when
 * Picasso.get fails.
 */
package com.huawei.agconnect.appmessaging.display.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.display.layout.ImageViewRoundTransformation;
import com.huawei.agconnect.appmessaging.display.layout.RoundedCornerTransformation;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * ImageLoader
 */
public class ImageLoader {
    /**
     * loadImage
     *
     * @param type MessageType
     * @param imageUrl String
     * @param imageView ImageView
     * @param request Object
     * @param callback Callback
     */
    public static void loadImage(MessageType type, String imageUrl, ImageView imageView, Object request,
                             final Callback callback) {
        // The callback must not be null; it is called directly on the empty-URL path.
        boolean banner = type == MessageType.BANNER;
        // An empty URL counts as success only for banners, whose view hides the image; other types
        // report an error.
        if (TextUtils.isEmpty(imageUrl)) {
            if (banner) {
                // when banner does not need image
                callback.onSuccess();
            } else {
                callback.onError(new Exception("image url is empty"));
            }
            return;
        }

        Transformation imageTransformation;
        // Cards round the image against the target view; other types get rounded corners whose
        // style depends on whether the type is banner.
        if (type == MessageType.CARD) {
            imageTransformation = new ImageViewRoundTransformation(imageView);
        } else {
            imageTransformation = new RoundedCornerTransformation(banner);
        }

        File imageFile = ImageCache.getInstance().getImageFile(imageUrl);
        // The cached file avoids a network fetch; getImageFile relies on ImageCache already having
        // a context.
        if (imageFile != null && imageFile.exists()) {
            getPicasso().load(imageFile)
                    .tag(request)
                    .transform(imageTransformation)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            // If the cached file fails to load, the same request is retried from
                            // the network with the same tag and transformation, so cancel still
                            // applies and the caller's callback gets the final result.
                            getPicasso().load(imageUrl)
                                    .tag(request)
                                    .transform(imageTransformation)
                                    .into(imageView, callback);
                        }
                    });
        } else {
            Logger.i("ImageLoader", "image file not exist,download from network");
            getPicasso().load(imageUrl)
                    .tag(request)
                    .transform(imageTransformation)
                    .into(imageView, callback);
        }
    }

    /**
     * cancel
     *
     * @param request Object
     */
    public static void cancel(Object request) {
        // A null tag is ignored; otherwise every pending load with this tag is cancelled, the
        // network fallback included.
        if (request != null) {
            getPicasso().cancelTag(request);
        }
    }

    /**
     * getPicasso
     * If not initialized, do it with context
     *
     * @return Picasso
     */
    private static Picasso getPicasso() {
        Picasso picasso;
        try {
            // Picasso.get throws when the library has no context of its own; a singleton is then
            // built from the AGConnect context and registered so later calls reuse it.
            picasso = Picasso.get();
        } catch (Exception e) {
            Logger.d("ImageLoader", "init picasso with context");
            picasso = new Picasso.Builder(AGConnectInstance.getInstance().getContext()).build();
            Picasso.setSingletonInstance(picasso);
            picasso = Picasso.get();
        }
        return picasso;
    }
}
