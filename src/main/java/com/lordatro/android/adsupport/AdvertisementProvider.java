package com.lordatro.android.adsupport;

import android.app.Activity;

/**
 * An advertisement provider, responsible of generating
 * an advertisement from an activity
 * 
 * @param <V> the type of the governed advertisement
 * 
 */
public interface AdvertisementProvider<V> {

	/**
	 * The result is delivered through pCallback instead of being returned.
	 */
	void create(final Activity pActivity, final AdvertisementListener<V> pCallback);

	public interface AdvertisementListener<V> {

		void onSuccess(final V pResult);


		/**
		 * pThrowable can be null, as BackoffProvider passes when it skips a request.
		 */
		void onFailure(final String pReason, final Throwable pThrowable);

	}

}
