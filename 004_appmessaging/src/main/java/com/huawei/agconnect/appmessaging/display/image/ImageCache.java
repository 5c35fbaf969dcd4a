/*
 * Keeps downloaded message images on disk under the app files directory, one file per URL, named
 * by the SHA-256 of the URL. A process-wide singleton must get a context through setAppContext
 * before cacheImages or getImageFile is used, since both resolve the cache directory from it.
 * cacheImages passes each new URL to ImageDownloader, which writes the file asynchronously.
 * deleteMessageImages looks up stored messages by id in MessageCache and removes the files for
 * their image URLs. ImageLoader reads files through getImageFile, so reader and writer meet only
 * through this shared naming.
 */
package com.huawei.agconnect.appmessaging.display.image;

import android.content.Context;

import com.huawei.agconnect.appmessaging.internal.MessageUtils;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.common.api.SHAWrapper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * download image if not exist
 */
public class ImageCache {
    private static final String logTag = ImageCache.class.getSimpleName();

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static ImageCache instance = new ImageCache();

    /**
     * URLs already passed to downloadImage by cacheImages; entries are only ever added here, so
     * this instance passes each URL on at most once.
     */
    private Set<String> downloadingUrls = new HashSet<>();

    private Context appContext;

    /**
     * get ImageCache instance
     *
     * @return ImageCache
     */
    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * setContext
     *
     * @param context Context
     */
    public void setAppContext(Context context) {
        this.appContext = context;
    }

    private ImageCache() {
    }

    /**
     * download images from url
     */
    public void cacheImages(Set<String> urls) {
        // Without a context the cache directory cannot be resolved, so nothing is queued.
        if (appContext == null) {
            Logger.e(logTag, "you must call init method at first");
            return;
        }
        for (String url : urls) {
            // Skipping known URLs also drops duplicates within a single call.
            if (!downloadingUrls.contains(url)) {
                downloadingUrls.add(url);
                downloadImage(url);
            }
        }
    }

    /**
     * delete the cached images of the given messages
     */
    public void deleteMessageImages(List<Long> messageIds) {
        // Nothing is deleted when no messages are stored; ids that match no stored message add no
        // URLs.
        if (MessageCache.getInstance().load() != null
                && MessageCache.getInstance().load().getMessages() != null
                && MessageCache.getInstance().load().getMessages().size() > 0) {
            List<AppMessagingResponse.Message> messages = MessageCache.getInstance().load().getMessages();
            Set<String> deleteUrls = new HashSet<>();
            for (long id : messageIds) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getId() == id) {
                        // The set collects URLs, so an image shared by several of the given
                        // messages is deleted once.
                        deleteUrls.addAll(MessageUtils.getImageUrls(messages.get(i)));
                    }
                }
            }
            if (deleteUrls.size() > 0) {
                deleteImageFiles(deleteUrls);
            }
        }
    }

    private void deleteImageFiles(Set<String> deleteUrls) {
        for (String url : deleteUrls) {
            File imageFile = getImageFile(url);
            if (imageFile == null) {
                continue;
            }
            if (imageFile.exists()) {
                boolean deleted = imageFile.delete();
                if (!deleted) {
                    Logger.e(logTag, "delete image error");
                }
            }
        }
    }

    /**
     * getImageFile
     *
     * @param imageUrl String
     * @return File
     */
    public File getImageFile(String imageUrl) {
        File cacheDir = getCacheDir(appContext);
        // The same URL always maps to the same name, so the file ImageDownloader writes for a URL
        // is the one ImageLoader later looks up.
        String fileName = SHAWrapper.sha256Encrypt(imageUrl);
        return new File(cacheDir, fileName);
    }

    /**
     * downloadImage
     */
    private void downloadImage(String url) {
        File imageFile = getImageFile(url);
        if (imageFile == null) {
            return;
        }
        // An existing file means the image is already cached, so no request is made.
        if (imageFile.exists()) {
            return;
        }
        File cacheDir = getCacheDir(appContext);
        String fileName = SHAWrapper.sha256Encrypt(url);
        ImageDownloader.download(url, fileName, cacheDir);
    }

    /**
     * get or create cache dir
     *
     * @return File
     */
    public File getCacheDir(Context context) {
        File file = new File(context.getFilesDir(), "AGConnectAppMessaging");
        if (!file.exists() || !file.isDirectory()) {
            // create dir if not exist
            boolean hasCreated = file.mkdir();
            // A failed mkdir makes this return null rather than the path.
            if (!hasCreated) {
                Logger.e(logTag, "create dir failed");
                return null;
            }
        }
        return file;
    }
}
