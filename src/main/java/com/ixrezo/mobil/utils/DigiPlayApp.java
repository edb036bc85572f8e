/*
 * Holds the app-wide singletons. onCreate stores the instance for static access and installs a
 * process-wide cookie manager backed by preferences. The request queue, image loader and analytics
 * tracker are each built on first request and reused after. The image loader is built on the
 * shared request queue, so image fetches go through the same queue as other requests.
 */
package com.ixrezo.mobil.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrezo.mobil.helpers.PersistentCookieStoreNew;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The application: one Volley queue and image loader, one analytics tracker, and the cookie
 * handler that keeps the server's session cookie on every request.
 */
public class DigiPlayApp extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private static DigiPlayApp mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for any code run later; before onCreate it returns null.
        mInstance = this;
        // Volley's HttpURLConnection reads and writes cookies through the default handler; the
        // store keeps them in preferences across restarts.
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStoreNew(this), CookiePolicy.ACCEPT_ALL));
    }

    public static synchronized DigiPlayApp getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built from the application context so the queue outlives any activity.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With sizeOf not overridden, the cache counts entries, not bytes. It keeps the 20
                // most recently used bitmaps and drops the least recently used when a 21st
                // arrives.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Synchronized so two threads cannot each create a tracker.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        return mTracker;
    }
}
