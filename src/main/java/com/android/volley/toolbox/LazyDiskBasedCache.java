/*
 * Wraps Volley's disk cache so the folder scan runs on the first get, put, invalidate or remove
 * instead of in initialize. Every entry point is synchronized on the instance and passes through
 * ensureInitialized, so the first caller does the scan under the lock and any other caller waits
 * for it. A call to clear counts as the scan.
 */
package com.android.volley.toolbox;

import java.io.File;

/**
 * Volley's DiskBasedCache whose scan of its folder waits for the first use, instead of running
 * when the request queue starts.
 */
public class LazyDiskBasedCache extends DiskBasedCache {

    /**
     * Raised before the scan starts, so the scan runs at most once, even when it throws partway.
     */
    private boolean mInitialized;

    public LazyDiskBasedCache(final File pRootDirectory) {
        super(pRootDirectory);
    }

    public LazyDiskBasedCache(final File pRootDirectory, final int pMaxCacheSizeInBytes) {
        super(pRootDirectory, pMaxCacheSizeInBytes);
    }

    @Override
    public synchronized void initialize() {
        // the scan is left to the first use
    }

    private synchronized void ensureInitialized() {
        if (!mInitialized) {
            mInitialized = true;
            super.initialize();
        }
    }

    @Override
    public synchronized Entry get(final String pKey) {
        ensureInitialized();
        return super.get(pKey);
    }

    @Override
    public synchronized void put(final String pKey, final Entry pEntry) {
        ensureInitialized();
        super.put(pKey, pEntry);
    }

    @Override
    public synchronized void invalidate(final String pKey, final boolean pFullExpire) {
        ensureInitialized();
        super.invalidate(pKey, pFullExpire);
    }

    @Override
    public synchronized void remove(final String pKey) {
        ensureInitialized();
        super.remove(pKey);
    }

    @Override
    public synchronized void clear() {
        // Clearing removes every stored entry, so there is nothing left to scan, and later calls
        // skip it.
        mInitialized = true;
        super.clear();
    }
}
