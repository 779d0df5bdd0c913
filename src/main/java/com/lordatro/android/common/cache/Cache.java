/*
 * Key-value store whose lookups return an entry that carries the value with its modification time
 * and expiry state, so callers judge freshness themselves.
 */
package com.lordatro.android.common.cache;

public interface Cache<K, V> {

    void clear();

    /**
     * Null when nothing is stored under the key.
     */
    CacheEntry<V> get(final K pKey);

    boolean contains(final K pKey);

    void put(final K pKey, final V pValue);

    interface CacheEntry<V> {

        V value();

        /**
         * Milliseconds since the epoch.
         */
        long lastModified();

        boolean isExpired();
    }
}
