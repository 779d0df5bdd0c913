/*
 * Cache over a ConcurrentHashMap that stores each value with the time it was put. Expiry is judged
 * only when isExpired is asked, using the per-key TTL from getTTL, and get also returns expired
 * entries.
 */
package com.lordatro.android.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryCache<K, V> implements Cache<K, V> {

    final Map<K, CacheEntry<V>> mCache = new ConcurrentHashMap<>();

    @Override
    public void clear() {
        mCache.clear();
    }

    @Override
    public CacheEntry<V> get(final K pKey) {
        return mCache.get(pKey);
    }

    @Override
    public boolean contains(K pKey) {
        return mCache.containsKey(pKey);
    }

    @Override
    public void put(final K pKey, final V pValue) {
        putImpl(pKey, pValue, System.currentTimeMillis());
    }

    /**
     * Lets the caller set the timestamp instead of taking the current time.
     */
    protected void putImpl(final K pKey, final V pValue, final long pLastModified) {
        mCache.put(pKey, new CacheEntry<V>() {

            @Override
            public V value() {
                return pValue;
            }

            @Override
            public long lastModified() {
                return pLastModified;
            }

            @Override
            public boolean isExpired() {
                // The TTL is read on every check, not at put time, so an overridden getTTL affects
                // entries already stored.
                final long ttl = getTTL(pKey);
                if (ttl == 0) {
                    return false;
                }
                // Example: put at 10000 ms with a TTL of 5 s gives 10000 + 5000 - now; at now =
                // 15000 the result is 0, so not expired, and at 15001 it is expired.
                return pLastModified + ttl * 1000 - System.currentTimeMillis() < 0;
            }

        });
    }

    /**
     * Convenience method to allow subclasses to overwrite maximum time to life.
     * Default is no restriction.
     *
     * @param pKey cache key
     * @return time to live in seconds
     */
    protected long getTTL(final K pKey) {
        return 0;
    }
}
