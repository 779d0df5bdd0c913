/*
 * Adapts the one-argument create into a subclass hook that also receives a banner Dimension chosen
 * from the activity's screen width, and routes each successful result through wrapResult before
 * the caller sees it; failures pass through unchanged.
 */
package com.lordatro.android.adsupport;

import android.app.Activity;

public abstract class AbstractAdvertisementProvider<V> implements AdvertisementProvider<V> {

	/**
	 * Final, so subclasses cannot skip the result wrapping or the dimension lookup.
	 */
	@Override
	public final void create(final Activity pActivity, final AdvertisementListener<V> pCallback) {
		//Create the advertisement view from the providers
		create(pActivity,
				new AdvertisementListener<V>() {
					@Override
					public void onSuccess(final V pResult) {
						pCallback.onSuccess(wrapResult(pActivity, pResult));
					}

					@Override
					public void onFailure(final String pReason, final Throwable pThrowable) {
						pCallback.onFailure(pReason, pThrowable);
					}
				},
				Dimension.resolve(pActivity)
		);
	}


	protected abstract void create(
			final Activity pActivity,
			final AdvertisementListener<V> pListener,
			final Dimension pDimension
	);


	protected abstract V wrapResult(final Activity pActivity, final V pResult);

}
