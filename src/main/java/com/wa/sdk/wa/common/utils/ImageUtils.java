/*
 * Loads bitmaps by URL, either only to warm the shared in-memory map (preloadImage) or to show
 * them in an ImageView. load looks in the map first. On a miss it downloads on a WAExecutor task
 * and stores the bitmap. Both paths post deliver to the main looper. deliver drops a result whose
 * view has since been tagged with another URL, sets the bitmap, then tells the optional callback
 * whether the load worked.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.wa.sdk.common.WAExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads images (platform logos) over HTTP on a background thread and keeps them in memory by
 * URL; callbacks and view updates run on the main thread.
 */
public class ImageUtils {

    /**
     * Called once per load on the main thread; fail gets the exception from the download or
     * decode.
     */
    public interface ImageLoadCallback {
        void success();

        void fail(Exception e);
    }

    /**
     * Shared by every caller and keyed by URL; nothing here removes entries. It is a concurrent
     * map because executor threads write it while callers read it.
     */
    private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<>();

    public static void preloadImage(Context context, String url, ImageLoadCallback callback) {
        load(url, null, callback);
    }

    public static void loadImage(Context context, String url, int placeholder, ImageView imageView,
                                 ImageLoadCallback callback) {
        imageView.setImageResource(placeholder);
        loadImage(context, url, imageView, callback);
    }

    public static void loadImage(Context context, String url, ImageView imageView, ImageLoadCallback callback) {
        // The tag marks the URL the view waits for, so a recycled view ignores an older download.
        imageView.setTag(url);
        load(url, imageView, callback);
    }

    private static void load(String url, ImageView imageView, ImageLoadCallback callback) {
        // A null URL skips the lookup, since ConcurrentHashMap rejects null keys; the download
        // then throws on it and the callback gets that error.
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            // Even a hit is posted instead of delivered inline, so the callback never runs inside
            // the loadImage call itself.
            new Handler(Looper.getMainLooper()).post(() -> deliver(url, cached, null, imageView, callback));
            return;
        }
        // Two loads of one URL that both miss download twice; the later put replaces the earlier
        // bitmap.
        WAExecutor.getInstance().addExecTask(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = download(url);
                CACHE.put(url, bitmap);
            } catch (Exception e) {
                error = e;
            }
            // Copies into effectively final locals so the posted lambda can capture them.
            Bitmap result = bitmap;
            Exception failure = error;
            new Handler(Looper.getMainLooper()).post(() -> deliver(url, result, failure, imageView, callback));
        });
    }

    /**
     * Any status other than 200, or a body BitmapFactory cannot decode, becomes an IOException.
     * Connecting and each read time out after 10 s.
     */
    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http error " + connection.getResponseCode() + ": " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                return bitmap;
            }
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static void deliver(String url, Bitmap bitmap, Exception error, ImageView imageView,
                                ImageLoadCallback callback) {
        // Example: a view asks for A, then B. When A arrives the tag is B, so A is dropped and its
        // callback is not called either.
        if (imageView != null && !Objects.equals(url, imageView.getTag())) {
            return;
        }
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (callback == null) {
            return;
        }
        if (bitmap != null) {
            callback.success();
        } else {
            callback.fail(error);
        }
    }
}
