/*
 * Loads a banner with the Google Mobile Ads SDK, using an ad unit id read from the application's
 * manifest meta-data. The constructor reads the id and initializes the SDK. create builds an
 * AdView and loads it, and its AdListener reports the result through the callback: a loaded ad
 * becomes an Advertisement wrapping the AdView, and a failed load becomes a text reason. This
 * class extends AbstractAdvertisementProvider directly, and its wrapResult adds no container.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.lordatro.android.adsupport.AbstractAdvertisementProvider;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

class AdMobBannerProvider extends AbstractAdvertisementProvider<Advertisement> implements BannerProvider {

    /**
     * Set once in the constructor; it also stays null when the package lookup throws, because the
     * catch assigns nothing.
     */
    private String mAdUnit;

    AdMobBannerProvider(final Context pContext) {
        try {

            ApplicationInfo ai = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data entry leaves mAdUnit null; create() reports that as a failure
            Object adUnit = ai.metaData == null ? null : ai.metaData.get("com.lordatro.android.ads.admob.adunit");
            mAdUnit = adUnit == null ? null : adUnit.toString();

            // Initialization comes after the lookup inside the try, so a NameNotFoundException
            // skips it as well.
            MobileAds.initialize(pContext);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<Advertisement> pCallback,
                          final Dimension pDimension) {
        final AdView view = new AdView(pActivity);

        if (mAdUnit == null) {
            pCallback.onFailure("No adUnitId specified", null);
            return;
        }

        view.setAdUnitId(mAdUnit);
        // SMART_BANNER lets the SDK size the banner to the screen width, so the Dimension argument
        // is not used here.
        view.setAdSize(AdSize.SMART_BANNER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // The listener is attached before loadAd so that the outcome of this load reaches
        // pCallback.
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Success is reported only once the ad has loaded. resume and pause map to
                // AdView.resume and AdView.pause, and release maps to destroy.
                pCallback.onSuccess(new Advertisement() {
                    @Override
                    public View view() {
                        return view;
                    }

                    @Override
                    public void resume() {
                        view.resume();
                    }

                    @Override
                    public void pause() {
                        view.pause();
                    }

                    @Override
                    public void release() {
                        view.destroy();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String reason;

                // Known codes become short reasons; any other code puts the whole LoadAdError text
                // into the reason. No Throwable is passed either way.
                switch (loadAdError.getCode()) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        reason = "Internal Server Error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        reason = "Invalid Request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        reason = "Network Error";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        reason = "No Fill";
                        break;
                    default:
                        reason = "Unknown. Error was " + loadAdError;
                        break;
                }

                pCallback.onFailure(reason, null);
            }
        });
        // Loading is asynchronous: create returns at once, and the result arrives later through
        // the listener above.
        view.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected Advertisement wrapResult(final Activity pActivity, final Advertisement pResult) {
        // The AdView is handed back as-is and keeps the MATCH_PARENT params set in create.
        return pResult;
    }
}
