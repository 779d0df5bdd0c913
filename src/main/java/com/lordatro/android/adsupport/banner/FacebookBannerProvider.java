/*
 * Fails every create call immediately, reporting "Not implemented" together with a new Exception,
 * and never produces an Advertisement.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

class FacebookBannerProvider extends AbstractBannerProvider {

    private final String mPlacementId;

    FacebookBannerProvider(final String pPlacementId) {
        this.mPlacementId = pPlacementId;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<Advertisement> pCallback, final Dimension pDimension) {
        pCallback.onFailure("Not implemented", new Exception());
    }
}
