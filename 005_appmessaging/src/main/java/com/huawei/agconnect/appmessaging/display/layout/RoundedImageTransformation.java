/*
 * A Glide transformation that rounds every image's corners with a fixed 8 px radius and, for
 * non-square images in a RelativeLayout, also resizes the target ImageView to a 3:2 box sized from
 * the screen width. Drawing goes onto a new bitmap of the source's size and config through a
 * bitmap shader, and the view resize is posted to the main looper rather than applied in place.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtils;

import java.security.MessageDigest;

/**
 * rounded corner
 *
 */
public class RoundedImageTransformation extends BitmapTransformation {
    /**
     * Held so transform can read the view's layout params and context and replace its size; each
     * instance is tied to this one view.
     */
    private ImageView imageView;

    public RoundedImageTransformation(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int widthPx = toTransform.getWidth();
        int heightPx = toTransform.getHeight();

        Bitmap output = Bitmap.createBitmap(widthPx, heightPx, toTransform.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);

        int radius = 8;
        Rect rect = new Rect(0, 0, widthPx, heightPx);
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);

        // Square images leave the view's size alone, as do views without RelativeLayout params;
        // the getContext() cast assumes the view was created with an Activity context and throws
        // ClassCastException otherwise.
        if (widthPx != heightPx && imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            Activity activity = (Activity) imageView.getContext();
            DisplayMetrics displayMetrics = ScreenUtils.getRealMetrics(activity);
            float screenWidth = displayMetrics.widthPixels;
            float scale = 0.17f;
            if (ScreenUtils.isSystemLargeScreen()) {
                scale = 0.13f;
            }
            // Height is 17% of the screen width (13% on large screens) and width is 1.5 times
            // that. For example, a 1080 px screen gives 183 px by 274 px. Glide transforms on its
            // decode threads, so the view takes them on the main thread, before the load's result.
            int imageViewMaxHeight = (int) (screenWidth * scale);
            // Fresh params carry no RelativeLayout rules and zero margins, so any alignment or
            // margin set on the old params is dropped when these replace them.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams((int) (imageViewMaxHeight * 1.5f), imageViewMaxHeight);
            new Handler(Looper.getMainLooper()).post(() -> imageView.setLayoutParams(layoutParams));
        }
        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
