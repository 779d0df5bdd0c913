/*
 * In-memory image cache for Volley's ImageLoader, bounded in bytes by the device's memory class.
 */
package com.lordatro.android.support.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmaps in memory, least recently used first out. It takes an eighth of the memory class, e.g.
 * 16 MiB of a 128 MiB class.
 */
public class LRUImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public LRUImageCache(final Context pContext) {
        final int memoryClass = ((ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The memory class is in megabytes, so the limit is in bytes; a 192 MiB class gives 192 *
        // 1024 * 1024 / 8 = 25165824.
        mCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(final String pKey, final Bitmap pBitmap) {
                // Each entry counts its bitmap bytes, matching the byte limit. A bitmap larger
                // than the whole limit is evicted as soon as it is put.
                return pBitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(final String pUrl) {
        return mCache.get(pUrl);
    }

    @Override
    public void putBitmap(final String pUrl, final Bitmap pBitmap) {
        mCache.put(pUrl, pBitmap);
    }

    public void evictAll() {
        mCache.evictAll();
    }
}
