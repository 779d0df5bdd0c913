// Stand-in for Google Mobile Ads' AdView, which is not served here: it fills no ad from a network.
// loadAd reports onAdLoaded at once when an ad unit is set (else onAdFailedToLoad with an invalid
// request), and the view shows a plain grey box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(final Context pContext) {
        super(pContext);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void setAdUnitId(final String pAdUnitId) {
        mAdUnitId = pAdUnitId;
    }

    public void setAdSize(final AdSize pAdSize) {
        mAdSize = pAdSize;
    }

    public void setAdListener(final AdListener pAdListener) {
        mAdListener = pAdListener;
    }

    /**
     * The library's AdView loads even with no listener set; this stub then does nothing, and it
     * never reads the request or the ad size.
     */
    public void loadAd(final AdRequest pRequest) {
        if (mAdListener == null) {
            return;
        }
        if (mAdUnitId == null || mAdUnitId.isEmpty()) {
            mAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
        } else {
            mAdListener.onAdLoaded();
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
