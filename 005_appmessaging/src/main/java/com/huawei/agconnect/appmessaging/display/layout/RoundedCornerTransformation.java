/*
 * A Glide bitmap transformation that redraws the source into a new bitmap of the same size and
 * config, filling a rounded rectangle through a bitmap shader with anti-aliasing; the constructor
 * flag decides whether the corner radius grows with the image.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * a bitmap with rounded corners
 */
public class RoundedCornerTransformation extends BitmapTransformation {
    /**
     * When true, images whose short side exceeds 100 px get a radius proportional to that side;
     * when false every image gets 8 px.
     */
    private boolean scaleWithSize;

    public RoundedCornerTransformation(boolean scaleWithSize) {
        this.scaleWithSize = scaleWithSize;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int widthPx = toTransform.getWidth();
        int heightPx = toTransform.getHeight();

        int shortSideLength = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap output = Bitmap.createBitmap(widthPx, heightPx, toTransform.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);

        // Starts at 8 px for each image. If the short side is greater than 100,
        // the radius is adjusted according to the image size
        int radius = 8;
        if (shortSideLength > 100 && scaleWithSize) {
            // Integer math multiplies before dividing, e.g. a 240 px short side gives 8 * 240 /
            // 120 = 16 and a 300 px short side gives 20.
            radius = radius * shortSideLength / 120;
        }

        Rect rect = new Rect(0, 0, widthPx, heightPx);
        // The shader's bitmap and the rounded rectangle are both exactly widthPx by heightPx, so
        // no area outside the source is ever drawn.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);

        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
