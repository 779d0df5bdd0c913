package com.lordatro.android.adsupport;

import android.app.Activity;
import android.util.Log;

/**
 * A provider indicating through the debug mode the provider's result(s)
 * 
 * @param <V> the type of the governed advertisement
 * 
 */
public abstract class LoggingProvider<V> implements AdvertisementProvider<V> {

	//Attributes
	protected final AdvertisementProvider mWrapped;
	/**
	 * Holds the activity of the latest create call and is overwritten on each request.
	 */
	protected Activity mCurrentActivity;


	public LoggingProvider(final AdvertisementProvider pWrapped) {
		mWrapped = pWrapped;
	}


	@Override
	public void create(final Activity pActivity, final AdvertisementListener<V> pCallback) {
		debug("Requesting new advertisement using provider " + mWrapped);
		// It is stored before delegating, so it is already set if the wrapped provider calls back
		// synchronously.
		mCurrentActivity = pActivity;
		mWrapped.create(pActivity,
				new AdvertisementListener<V>() {
					@Override
					public void onSuccess(final V pResult) {
						debug("New advertisement created by " + mWrapped);
						// Only successes are wrapped. Failures reach the caller unchanged.
						pCallback.onSuccess(createLoggingWrapper(pResult));
					}

					@Override
					public void onFailure(final String pReason, final Throwable pThrowable) {
						debug("No advertisement created by " + mWrapped + ". Reason:" + pReason);
						pCallback.onFailure(pReason, pThrowable);
					}
				}
		);
	}


	@Override
	public String toString() {
		return super.toString() + "(wrapped=" + mWrapped.toString() + ")";
	}


	/**
	 * Print a debug message
	 * 
	 * @param pMessage the message to print
	 */
	protected void debug(String pMessage) {
		debug(pMessage, null);
	}


	/**
	 * Print a debug message and caught-throwable, if any
	 * 
	 * @param pMessage the message to print
	 */
	protected void debug(final String pMessage, final Throwable pThrowable) {
		// Without a throwable, the two-argument Log.d is used.
		if(pThrowable == null) {
			Log.d("advertisement", pMessage);
		} else {
			Log.d("advertisement", pMessage, pThrowable);
		}
	}


	/**
	 * Wrap a given advertisement into a special one, to be returned
	 * to the caller
	 */
	protected abstract V createLoggingWrapper(final V pResult);

}
