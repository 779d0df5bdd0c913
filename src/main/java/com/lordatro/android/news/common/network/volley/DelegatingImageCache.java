/*
 * Stores Volley responses on disk in two size-bounded caches, one for icons and flags and one for
 * all other images, choosing between them by URL through getCacheForUrl. Every stored entry is
 * rewritten so that it never expires. A read that runs out of memory empties VolleyClient's
 * in-memory image cache and then retries once.
 */
package com.lordatro.android.news.common.network.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.LazyDiskBasedCache;
import com.lordatro.android.core.StorageUtils;
import com.lordatro.android.support.volley.CompositeCache;

import java.io.File;
import java.util.Arrays;
import java.util.List;

class DelegatingImageCache extends CompositeCache {
	
	private static final String sDefaultImageHost	= "http://cache.images.core.optasports.com";
	
	/**
	 * Used only to reach the VolleyClient singleton when a read runs out of memory.
	 */
	private final Context mContext;
	
	private final Cache mImages;
	
	private final Cache mIcons;
	
	private final String mTeamIconHost;
	
	DelegatingImageCache(final Context context) {
		mContext		= context;
		mTeamIconHost	= sDefaultImageHost;
			
		// 40 MiB for general images (5 * 8 * 1024 * 1024 = 41,943,040 bytes); icons get 10 MiB
		// below.
		mImages		= new LazyDiskBasedCache(new File(StorageUtils.getCacheDirectory(context), "images"), 5 * 8 * 1024 * 1024); 
		mIcons		= new LazyDiskBasedCache(new File(StorageUtils.getCacheDirectory(context), "icons"), 10 * 1024 * 1024); 
	}
	
	@Override
	protected Cache getCacheForUrl(String url) {
		if (url != null) {
			// Java groups this as (host check) || "/flags" || "flags.net", so the null check on
			// mTeamIconHost guards only the first test.
			if (mTeamIconHost != null && url.contains(mTeamIconHost) || url.contains("/flags") || url.contains("flags.net")) {
				return mIcons;
			}
		}
		
		return mImages;
	}

	@Override
	public Entry get(String key) {
		try {
			return super.get(key);
		} catch (OutOfMemoryError e) {
			// Frees bitmap memory before the one retry; a second OutOfMemoryError reaches the
			// caller.
			VolleyClient.instance(mContext).trimMemory();
			return super.get(key);
		}
	}

	@Override
	public void put(String key, Entry entry) {
		super.put(key, ensureCacheHeadersAreProperlySet(entry));
	}

	@Override
	protected List<Cache> initializeCaches() {
		// initialize all the caches
		mImages.initialize();
		mIcons.initialize();
		
		return Arrays.asList(mImages, mIcons);
	}
	
	private static Cache.Entry ensureCacheHeadersAreProperlySet(final Cache.Entry original) {
		// Thirty days is 30 * 24 * 60 * 60 = 2,592,000 seconds. Expires is removed so it cannot
		// contradict that, and both TTLs at Long.MAX_VALUE keep the entry from ever being stale or
		// needing a refresh.
		original.responseHeaders.put("Cache-Control", "max-age=" + (30 * 24 * 60 * 60));
		original.responseHeaders.remove("Expires");
		original.softTtl 	= Long.MAX_VALUE;
		original.ttl 		= Long.MAX_VALUE;
		
		return original;
	}
}
