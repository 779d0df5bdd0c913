/*
 * Loads an ad into the given view when its activity reaches the postCreate state, after
 * initializing the Mobile Ads SDK with the stored context; every other state is ignored.
 * Registered with a StateActivity, it initializes and loads once per onPostCreate.
 */
package com.lordatro.android.firebase.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lordatro.android.core.state.State;
import com.lordatro.android.core.state.StateListener;

public class AdViewStateListener implements StateListener {

    private final AdView mAdView;
    private final String mAdmobAppId;
    private final Context mContext;
    private final boolean mDebugMode;

    /**
     * Delegates with debug mode off.
     */
    public AdViewStateListener(final AdView pAdView, final String pAdmobAppId, final Context pContext) {
        this(pAdView, pAdmobAppId, pContext, false);
    }

    public AdViewStateListener(final AdView pAdView, final String pAdmobAppId, final Context pContext, final boolean pDebugMode) {
        mAdView = pAdView;
        mContext = pContext;
        mAdmobAppId = pAdmobAppId;
        mDebugMode = pDebugMode;
    }

    @Override
    public void stateChanged(State pNewState) {
        if (State.postCreate.equals(pNewState)) {
            MobileAds.initialize(mContext);
            // The request is built with default settings.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
