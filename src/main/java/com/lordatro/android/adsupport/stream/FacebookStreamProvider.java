/*
 * Provider that holds a placement and an ad count but loads nothing: every create call reports
 * failure straight away.
 */
package com.lordatro.android.adsupport.stream;

import android.app.Activity;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

import java.util.List;

class FacebookStreamProvider extends AbstractStreamProvider {

    private final String mPlacement;
    private final int mNumberOfAds;

    public FacebookStreamProvider(final String pPlacement, final int pNumberOfAds) {
        mPlacement = pPlacement;
        mNumberOfAds = pNumberOfAds;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<List<Advertisement>> pCallback, final Dimension pDimension) {
        // The failure reaches the callback synchronously, with a new Exception that carries no
        // message of its own.
        pCallback.onFailure("Not implemented", new Exception());
    }
}
