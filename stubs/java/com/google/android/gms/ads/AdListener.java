// Stand-in for Google Mobile Ads' AdListener, which is not served here: the two callbacks the app
// overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(final LoadAdError pError) {
    }
}
