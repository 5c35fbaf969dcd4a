/*
 * Picasso transformation that copies a bitmap with rounded corners, optionally scaling the corner
 * radius with the shorter side of the image.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 圆角
 */
public class RoundedCornerTransformation implements Transformation {
    /**
     * Starts at 8 px, and a scaled transform overwrites it, so later calls on the same instance
     * and key() see the last scaled value.
     */
    private int radius = 8;
    private boolean scaleRadius;

    /**
     * create a RoundedCornerTransformation
     */
    public RoundedCornerTransformation(boolean scale) {
        this.scaleRadius = scale;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int minSize = Math.min(source.getWidth(), source.getHeight());

        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        if(minSize > 100 && scaleRadius){
            // Integer math: a 240 px short side gives 8 × 240 / 120 = 16, sides of 101 to 134
            // still give 8, and sides of 100 or less leave the radius unchanged.
            radius = 8 * minSize / 120;
        }
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(new Rect(0, 0, width, height)), radius, radius, paint);

        source.recycle();

        return output;
    }

    @Override
    public String key() {
        return "round : radius = " + radius;
    }
}
