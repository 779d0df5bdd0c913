package com.lordatro.android.adsupport;

import android.app.Activity;

/**
 * A provider wrapping another provider.<br>
 * While the wrapped provider is failing to give an output,
 * this instance will counts the number of requests needed
 * until accepting to request the wrapped provider again.
 * 
 */
public class BackoffProvider<V> implements AdvertisementProvider<V> {

	//Attributes
	private final AdvertisementProvider<V> mWrapped;
	private final BackoffSupport mBackoffSupport = new BackoffSupport();


	public BackoffProvider(final AdvertisementProvider<V> pWrapped) {
		mWrapped = pWrapped;
	}


	@Override
	public void create(final Activity pActivity, final AdvertisementListener<V> pCallback) {
		//If the provider is ready
		if(mBackoffSupport.ready()) {
			//Request the creation
			mWrapped.create(pActivity,
					new AdvertisementProvider.AdvertisementListener<V>() {
						@Override
						public void onSuccess(final V pResult) {
							//success, so pass the result to the pCallback
							pCallback.onSuccess(pResult);
						}

						@Override
						public void onFailure(final String pReason, final Throwable pThrowable) {
							//Failure, so start the backoff
							mBackoffSupport.backoff();
							//then return the failure call
							pCallback.onFailure(pReason, pThrowable);
						}
					}
			);
		} else {
			//the provider is in backoff, so return the failure
			pCallback.onFailure(mWrapped + " has previously failed to provide a result. Will backoff for the next " + mBackoffSupport.getThreshold() + " attempts", null);
		}
	}


	@Override
	public String toString() {
		return super.toString() + "[wrapped=" + mWrapped + ", threshold=" + mBackoffSupport.getThreshold() + "]";
	}

	// ------------------------------------------------------------------------
	/**
	 * Support for gate depending by a number of attempts
	 * 
	 */
	private class BackoffSupport {

		/**
		 * 0 means the gate is open. Positive values count the refusals still to come.
		 */
		private int mBackoffThreshold = 0;


		/**
		 * @return true if this instance is ready,
		 *         otherwise the backoff threshold is decremented
		 *         by one
		 */
		public boolean ready() {
			// After backoff(), ready() returns false five times (5 down to 0) and true on the
			// sixth call. A success does not reset the count.
			if(mBackoffThreshold == 0) {
				return true;
			}
			mBackoffThreshold -= 1;
			return false;
		}


		/**
		 * Close the gate for the next 5 queries of {@link #ready()}
		 */
		public void backoff() {
			mBackoffThreshold = 5;
		}


		public int getThreshold() {
			return mBackoffThreshold;
		}

	}

}
