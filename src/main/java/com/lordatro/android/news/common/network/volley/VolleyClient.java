/*
 * Keeps one process-wide set of Volley queues. Images use a queue with four network threads backed
 * by a DelegatingImageCache. Other requests use a single-threaded queue with its own disk cache
 * under "other". The two image loaders share the image queue and differ only in their bitmap
 * memory cache: one is a no-op and the other an LRU cache. trimMemory empties the LRU cache and is
 * called by DelegatingImageCache when a disk read runs out of memory.
 */
package com.lordatro.android.news.common.network.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LazyDiskBasedCache;
import com.lordatro.android.core.StorageUtils;
import com.lordatro.android.support.volley.LRUImageCache;
import com.lordatro.android.support.volley.NoopImageCache;
import com.lordatro.android.support.volley.SafeImageLoader;

import java.io.File;

public class VolleyClient {

	private static VolleyClient mInstance;

	private final LRUImageCache mInMemoryImageCache;
	
	private final SafeImageLoader mNoMemoryCacheImageLoader;
	
	private final SafeImageLoader mInMemoryCacheImageLoader;

	private final RequestQueue mNonImageRequestQueue;

	/**
	 * Starts the queue's dispatchers before returning, because Volley dispatches added requests
	 * only from a started queue.
	 */
	private RequestQueue newRequestQueue(final Cache cache, final int numberOfThreads) {
		RequestQueue result = new RequestQueue(cache, new BasicNetwork(new HurlStack()), numberOfThreads);
		result.start();
		return result;
	}

	private VolleyClient(final Context context) {
		RequestQueue requestQueue = newRequestQueue(new DelegatingImageCache(context), 4);
		// With a no-op memory cache, each image from this loader is served through the queue and
		// its disk cache rather than being kept in memory.
		mNoMemoryCacheImageLoader = new SafeImageLoader(requestQueue, new NoopImageCache());
		mInMemoryImageCache = new LRUImageCache(context);
		mInMemoryCacheImageLoader = new SafeImageLoader(requestQueue, mInMemoryImageCache);

		mNonImageRequestQueue = newRequestQueue(new LazyDiskBasedCache(new File(StorageUtils.getCacheDirectory(context), "other")), 1);
	}
	
	/**
	 * Synchronized so concurrent first calls build a single instance. Only the application context
	 * of the first caller is kept, so no activity is held; later contexts are ignored.
	 */
	public static synchronized VolleyClient instance(final Context context) {
		if (mInstance == null) {
			mInstance = new VolleyClient(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	public ImageLoader noMemoryCacheImageLoader(){
		return mNoMemoryCacheImageLoader;
	}

	public ImageLoader inMemoryCacheImageLoader(){
		return mInMemoryCacheImageLoader;
	}

	/**
	 * This queue has a single network thread, so network fetches for these requests run one after
	 * another.
	 */
	public void cachingRequest(Request request) {
		mNonImageRequestQueue.add(request);
	}

	public void trimMemory() {
		// Drops only the in-memory bitmaps; the disk caches behind both queues are left untouched.
		mInMemoryImageCache.evictAll();
	}

}
