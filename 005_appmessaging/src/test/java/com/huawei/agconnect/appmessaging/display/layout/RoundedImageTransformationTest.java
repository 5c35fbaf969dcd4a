/*
 * Runs RoundedImageTransformation.transform on a separate thread, as Glide does when decoding,
 * with a 120 by 80 bitmap. The ImageView records which looper each setLayoutParams call runs on.
 * After the thread ends and the main looper is idled, exactly one call is expected, on the main
 * thread. It leaves the view's width at 3/2 of its height, the same 120:80 ratio as the bitmap.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wide card image, transformed on a decode thread as Glide does, resizes its view on the main
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundedImageTransformationTest {
    @Test
    public void wideImageResizesTheViewOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        ImageView view = new ImageView(activity) {
            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                super.setLayoutParams(params);
            }
        };
        // Adding the view to a parent sets its layout params once, so the record is cleared
        // afterwards.
        new RelativeLayout(activity).addView(view);
        onMainThread.clear();

        Thread decode = new Thread(() -> new RoundedImageTransformation(view).transform(new BitmapPoolAdapter(),
                Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), 500, 500));
        decode.start();
        decode.join();
        // Idling the main looper runs the work queued from the decode thread, which is where the
        // resize is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), onMainThread);
        assertEquals(view.getLayoutParams().height * 3 / 2, view.getLayoutParams().width);
    }
}
