/*
 * Volley Cache that routes each keyed operation to the one sub-cache getCacheForUrl picks for that
 * key, while clear empties every sub-cache in the list. initialize stores the list from
 * initializeCaches, so it must run before clear; the routed calls use getCacheForUrl alone and
 * never read that list.
 */
package com.lordatro.android.support.volley;

import com.android.volley.Cache;

import java.util.List;

public abstract class CompositeCache implements Cache {

    private List<Cache> mCaches;

    protected abstract Cache getCacheForUrl(String pUrl);

    protected abstract List<Cache> initializeCaches();

    @Override
    public Entry get(final String pUrl) {

        return getCacheForUrl(pUrl).get(pUrl);
    }

    @Override
    public void put(final String pKey, final Entry pEntry) {

        getCacheForUrl(pKey).put(pKey, pEntry);
    }

    @Override
    public final void initialize() {

        mCaches = initializeCaches();
    }

    @Override
    public final void invalidate(String pKey, boolean pFullExpire) {

        getCacheForUrl(pKey).invalidate(pKey, pFullExpire);
    }

    @Override
    public final void remove(String pKey) {

        getCacheForUrl(pKey).remove(pKey);
    }

    @Override
    public final void clear() {

        for (final Cache c : mCaches) {

            c.clear();
        }
    }
}
