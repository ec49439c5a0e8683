/*
 * Owns one Volley RequestQueue, which keeps a disk cache under the app's cache directory and sends
 * over a HurlStack network. An ImageLoader on the same queue is made on its first request.
 * getInstance builds the object once and ignores the Context on every later call. getInstance and
 * getImageLoader are both synchronized, so concurrent first calls still create only one of each.
 */
package com.dorrifen.sdk.modules.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one request queue of the app, made on first use with the application context.
 */
public class VolleySingleton {

    /**
     * The LruCache counts entries, not bytes, because sizeOf is not overridden, so at most 20
     * bitmaps stay in memory.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // Built by hand on HurlStack: Volley.newRequestQueue also names the legacy Apache client,
        // which a device without org.apache.http.legacy cannot load.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue's dispatcher threads start here, so requests added later run without any
        // further call.
        requestQueue.start();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Loads network images through the same queue, keeping the last few bitmaps in memory.
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // Keyed by the cache key ImageLoader passes. When a 21st bitmap is put, the least
                // recently used one is dropped.
                private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
