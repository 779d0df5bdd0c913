package com.lordatro.android.common.cache;

import android.util.Log;

import com.lordatro.android.core.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public abstract class PersistentCache<V> extends InMemoryCache<String, V> {

    private File mCacheDirectory;

    protected PersistentCache() {
    }

    public PersistentCache(final File pCacheDirectory) {
        setCacheDirectory(pCacheDirectory);
    }

    /**
     * Installs given {@code pCacheDirectory} as location for cache related files
     *
     * @param pCacheDirectory the directory to use for storing cache files
     */
    protected void setCacheDirectory(final File pCacheDirectory) {
        // Also runs from the constructor. Clearing first keeps entries from a previously installed
        // directory from mixing with the new one.
        clear(); // clear in-memory cache
        mCacheDirectory = pCacheDirectory;
        if (mCacheDirectory == null) {
            Log.i(PersistentCache.class.getSimpleName(), "No cache directory specified. The cache will not be persisted");
        } else {
            Log.i(PersistentCache.class.getSimpleName(), "Cache instructed to store it's files in " + mCacheDirectory.getAbsolutePath());
            try {
                mCacheDirectory.mkdirs(); // ensure cache directory exists
                for (final File file : mCacheDirectory.listFiles()) {
                    Log.i(PersistentCache.class.getSimpleName(), "Found file with name " + file.getName() + " in cache directory");
                    // The file name is used as the cache key.
                    if (supports(file.getName())) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new FileReader(file));
                            // The file's own timestamp is kept, so the TTL counts from when the
                            // file was written, not from load time. Calling putImpl instead of put
                            // avoids writing the file back.
                            super.putImpl(file.getName(), transform(IOUtils.toString(reader)), file.lastModified());
                            Log.i(PersistentCache.class.getSimpleName(), "Content of file " + file.getName() + " has been added to cache");
                        } catch (final Throwable t) {
                            Log.e(PersistentCache.class.getSimpleName(), "Adding content of file " + file.getName() + " failed", t);
                        } finally {
                            IOUtils.closeQuietly(reader);
                        }
                    } else {
                        Log.i(PersistentCache.class.getSimpleName(), "File " + file.getName() + " is not supported by cache");
                    }
                }
                Log.d(PersistentCache.class.getSimpleName(), "Cache intialized with entries " + mCache.keySet());
            } catch (Throwable t) {
                Log.e(PersistentCache.class.getSimpleName(), "Could not be intialized ", t);
            }
        }
    }

    /**
     * Must invert transform(V), because persisted strings are read back through this method when
     * the directory is installed.
     */
    protected abstract V transform(final String pContent);

    /**
     * Converts given {@code pValue} to string representation
     *
     * @param pValue cache content to be stored in it's persistent string representation
     * @return string representation of {@code pValue} as used by concrete cache implementation
     */
    protected abstract String transform(final V pValue);

    @Override
    public void put(final String pKey, final V pValue) {
        // The value goes to memory first. A disk failure below is only logged, and the in-memory
        // entry remains.
        super.put(pKey, pValue);
        // With no directory, or one deleted since setup, values stay in memory only. Nothing
        // recreates the directory here.
        if (mCacheDirectory != null && mCacheDirectory.exists()) {
            BufferedWriter writer = null;
            try {
                // The key becomes the file name directly, so it must be a valid file name. An
                // existing file with that name is overwritten.
                writer = new BufferedWriter(new FileWriter(new File(mCacheDirectory, pKey)));
                writer.write(transform(pValue));
                Log.i(PersistentCache.class.getSimpleName(), pKey + " successfully persisted");
            } catch (final Throwable t) {
                Log.e(PersistentCache.class.getSimpleName(), "Storing " + pKey + " to disk failed", t);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * This can be used to make this filename aware.
     * If there is no cache directory configured, this is ignored.
     */
    protected boolean supports(final String pName) {
        // The default accepts every file found in the cache directory.
        return true;
    }
}
