/*
 * Fetches one image over HTTP with OkHttp and stores it, downscaled when large, as a PNG in the
 * given directory under the given file name. The request is enqueued, so the caller returns at
 * once and the file appears later. If any step fails, no file appears and the failure is only
 * logged.
 */
package com.huawei.agconnect.appmessaging.display.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.agconnect.common.api.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ImageDownloader
 */
public class ImageDownloader {
    private static final String logTag = ImageDownloader.class.getSimpleName();

    public static void download(String url, final String fileName, final File cacheDir) {
        OkHttpClient client = new OkHttpClient();
        // Empty or unparsable URLs are logged and dropped before any request is built.
        if (TextUtils.isEmpty(url)) {
            Logger.e(logTag, "download image error, url is empty");
            return;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            Logger.e(logTag, "download image error, url is: " + url);
            return;
        }
        Request request = new Request.Builder().get().url(httpUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(logTag, "download image error:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on an OkHttp background thread, so decoding and file writes stay off the UI
                // thread.
                if (response.body() != null) {
                    try {
                        byte[] bytes = response.body().bytes();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass only reads the image size, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        int max = Math.max(options.outWidth, options.outHeight);
                        int scale = 1;
                        // Example: a 2500x1200 image gives max 2500 and scale 2 by integer
                        // division. The decoder rounds other sample sizes down to a power of two,
                        // so 3500 gives 3, which decodes as 2. Images up to 1000 px keep scale 1.
                        if (max > 1000) {
                            // one-step downscale
                            scale = max / 1000;
                        }
                        options.inSampleSize = scale;
                        options.inJustDecodeBounds = false;
                        // Null when the bytes are not a decodable image; in that case nothing is
                        // written.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length, options);

                        if (bitmap != null) {
                            // Writing to a timestamp-prefixed name and then renaming keeps the
                            // final name absent until the PNG is fully written. That final name is
                            // what ImageCache and ImageLoader test with exists().
                            File tempFile = new File(cacheDir, System.currentTimeMillis() + fileName);
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            // Always stored as PNG; the quality value has no effect on this
                            // lossless format.
                            bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
                            fos.flush();
                            fos.close();
                            boolean success = tempFile.renameTo(new File(cacheDir, fileName));
                            if (!success) {
                                Logger.e(logTag, "download image fail");
                            }
                        }
                    } catch (IOException e) {
                        Logger.e(logTag, "download image fail: " + e);
                    }
                }
            }
        });
    }
}
