/*
 * Runs the card image transformation on a plain worker thread, as the image loader does, and
 * checks that it throws nothing there. It then checks that the attached view is resized once the
 * main looper runs. The view starts at 10 by 10 so that the new size is clearly different. The
 * transform gets a 30 by 20 bitmap, which is not square.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The card image's transformation, run as the image loader runs it: on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewRoundTransformationTest {
    @Test
    public void nonSquareImageResizesAnAttachedViewOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        ImageView view = new ImageView(activity);
        layout.addView(view, new RelativeLayout.LayoutParams(10, 10));
        activity.setContentView(layout);
        // Runs the pending layout so the view is attached before the transform begins.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // A throw on this thread would not fail the test by itself, so it is kept and asserted
        // null after join.
        Thread loader = new Thread(() -> {
            try {
                new ImageViewRoundTransformation(view).transform(image);
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        loader.start();
        loader.join();
        assertNull(failure.get());
        // The resize is only applied once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // A phone: the box is 0.17 of the screen width high, 1.5 times that wide.
        int height = (int) (0.17f * DisplayUtils.getDisplayMetrics(activity).widthPixels);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // On a 1080 px wide screen, for example, the height is 183 and the width is (int) 274.5 =
        // 274.
        assertEquals((int) (height * 1.5f), params.width);
        assertEquals(height, params.height);
    }
}
