/*
 * Rounds the corners of each bitmap Picasso passes through and, when the bitmap is not square,
 * resizes the target ImageView to a 3:2 box sized from the screen width. The transform draws the
 * source through a clamped BitmapShader onto a new bitmap of the same size, recycles the source
 * and returns the copy, while the layout change for the view is posted to the main thread.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.squareup.picasso.Transformation;

/**
 * Rounds the image corners and resizes the image view for non-square images
 */
public class ImageViewRoundTransformation implements Transformation {
    /**
     * The view whose layout params are replaced when a non-square image passes through; it is held
     * for the lifetime of this transformation.
     */
    private ImageView imageView;

    public ImageViewRoundTransformation(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Corner radius in pixels of the output bitmap, the same for every bitmap size.
        int radius = 8;

        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(new Rect(0, 0, width, height)), radius, radius, paint);

        // The source is recycled once it has been drawn into the output, so it must not be used
        // after this point; only the new bitmap is returned.
        source.recycle();

        if (width != height) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics((Activity) imageView.getContext());
                int viewHeight;
                // On a 1080 px wide screen a phone gets (int)(0.17 × 1080) = 183 px of height and
                // a 274 px wide box, while a tablet gets 140 by 210.
                if (DisplayUtils.isTablet()) {
                    viewHeight = (int) (0.13f * displayMetrics.widthPixels);
                } else {
                    viewHeight = (int) (0.17f * displayMetrics.widthPixels);
                }
                float viewWidth = viewHeight * 1.5f;
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)viewWidth, viewHeight);
                // The loader transforms on its worker thread, so the view is changed on the main
                // thread, before the loaded image is delivered there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setLayoutParams(layoutParams);
                    }
                });

            }
        }
        return output;
    }

    @Override
    public String key() {
        // The key holds the current time in milliseconds, so calls made in different milliseconds
        // return different keys.
        return "key=" + System.currentTimeMillis();
    }
}
