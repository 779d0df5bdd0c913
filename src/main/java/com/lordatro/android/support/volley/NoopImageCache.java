/*
 * Image cache that stores nothing: every lookup misses and every store is dropped.
 */
package com.lordatro.android.support.volley;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps no bitmap, so every image is loaded through the request queue and its disk cache.
 */
public class NoopImageCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(final String pUrl) {
        return null;
    }

    @Override
    public void putBitmap(final String pUrl, final Bitmap pBitmap) {
    }
}
