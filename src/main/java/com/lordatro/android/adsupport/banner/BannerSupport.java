/*
 * Keeps one banner on screen inside a parent ViewGroup, taking providers from an iterator and
 * scheduling reloads through AdSupport. refreshAdvertisement asks next() for a provider. On
 * success, the old ad is paused, released and replaced, and the next refresh is scheduled after
 * mDefaultRefreshTime. A failure, a throwing create or the lack of a provider schedules one after
 * mRetryAfter instead. Lifecycle events arrive through stateChanged, and resume and configuration
 * changes also reserve the banner height in the parent. View changes are posted with
 * runOnUiThread, and instances are made only through BannerSupportBuilder.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lordatro.android.adsupport.AdSupport;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;
import com.lordatro.android.core.state.State;
import com.lordatro.android.core.state.StateListener;

import java.util.Iterator;

/**
 * Handles the advertisement boilerplate
 */
public class BannerSupport extends AdSupport<BannerProvider, Advertisement> implements StateListener {

    /**
     * An id of 0 means there is no container, which disables the support in the constructor.
     */
    private final int mParentViewGroupId;
    /**
     * This is the ad currently shown, or null when there is none; hasAdvertisements is derived
     * from it.
     */
    private Advertisement mAdvertisement;

    /**
     * Constructor.
     * Don't use this directly, use BannerSupportBuilder instead
     * @param pActivity The activity to attach the advertisement to
     * @param pParentViewGroupId The ViewGroup id that the banner should be attached to (FrameLayout/LinearLayout)
     * @param pBannerProviders The banner providers to use
     */
    private BannerSupport(final Activity pActivity, final int pParentViewGroupId, final Iterator<BannerProvider> pBannerProviders) {
        super(pActivity, pBannerProviders);
        this.mParentViewGroupId = pParentViewGroupId;
        // The builder's enable() later assigns mEnabled outright, which replaces the value
        // computed here.
        this.mEnabled = this.mEnabled && pParentViewGroupId != 0;
    }

    @Override
    public void stateChanged(State pNewState) {
        // Any State value other than these four is ignored.
        switch(pNewState) {
            case resume:
                this.onResume();
                break;
            case pause:
                this.onPause();
                break;
            case configurationChanged:
                this.onConfigurationChanged();
                break;
            case destroy:
                this.onDestroy();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.isEnabled()) {
            // Setting the minimum height reserves the banner space even before an ad arrives.
            this.ensureAdvertisementHasEnoughSpace();
        }
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // The Dimension is resolved afresh because a configuration change may change the screen
        // size.
        if (this.isEnabled()) {
            this.ensureAdvertisementHasEnoughSpace();
        }
    }

    @Override
    protected boolean hasAdvertisements() {
        return mAdvertisement != null;
    }

    @Override
    protected void release() {
        if (mAdvertisement != null) {
            // The view is detached first, then the ad is released, then the field is cleared so
            // that hasAdvertisements turns false.
            this.replaceAdView(null);
            mAdvertisement.release();
            mAdvertisement = null;
        }
    }

    @Override
    protected void pause() {
        if (mAdvertisement != null) {
            mAdvertisement.pause();
        }
    }

    @Override
    protected void resume() {
        if (mAdvertisement != null) {
            mAdvertisement.resume();
        }
    }

    @Override
    protected void refreshAdvertisement() {

        final BannerProvider p = this.next();
        // A null provider clears any current ad; replaceAdView(null) then hides the parent.
        if (p == null) {

            if (mAdvertisement != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                        release();
                    }
                });
            }

            Log.d("advertisement", "No provider present. Scheduling a refresh after " + mRetryAfter + " seconds");
            this.refresh(mRetryAfter);

        } else {

            // create runs on the UI thread because providers construct Android views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        p.create(mActivity, new AdvertisementProvider.AdvertisementListener<Advertisement>() {
                            @Override
                            public void onSuccess(final Advertisement pResult) {

                                // The callback may arrive on another thread, so the swap is posted
                                // back to the UI thread. The old ad is paused and released before
                                // the new one is stored.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pause();
                                        release();
                                        mAdvertisement = pResult;
                                        replaceAdView(pResult.view());
                                        refresh(mDefaultRefreshTime);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String pReason, final Throwable pThrowable) {
                                Log.e("advertisement", "No ads retrieved from " + p + ". Reason was " + pReason + ". Will retry in " + mRetryAfter + " seconds");
                                // A failure leaves the current ad in place until a later success,
                                // or until no provider is left.
                                refresh(mRetryAfter);
                            }
                        });
                    } catch (Throwable pThrowable) {
                        // A throwing create() counts as a failure: the next attempt waits mRetryAfter.
                        Log.e("error", "Create ad", pThrowable);
                        refresh(mRetryAfter);
                    }
                }
            });

        }
    }

    private void replaceAdView(final View pNewAdView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The parent is looked up on every call, and if it is not found, nothing
                    // changes.
                    ViewGroup vg = (ViewGroup)mActivity.findViewById(mParentViewGroupId);
                    if (vg != null) {
                        // This removes everything in the parent, not only a previous ad.
                        vg.removeAllViews();
                        if (pNewAdView == null) {
                            vg.setVisibility(View.GONE);
                        } else {
                            vg.addView(pNewAdView);

                            // The parent is made visible only when it is GONE, so an INVISIBLE
                            // parent stays invisible.
                            if (vg.getVisibility() == View.GONE) {
                                vg.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (Throwable pThrowable) {
                    Log.e("error", "remove from view", pThrowable);
                }
            }
        });
    }

    private void ensureAdvertisementHasEnoughSpace() {
        try {

            Dimension dim = Dimension.resolve(mActivity);
            ViewGroup vg = (ViewGroup)mActivity.findViewById(mParentViewGroupId);
            if (vg != null) {
                // The dp height is converted to pixels, as in AbstractBannerProvider, so the
                // parent never collapses below the banner height.
                vg.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim.getHeight(), mActivity.getResources().getDisplayMetrics()));
            }
        } catch (Exception pException) {
            Log.e("BannerSupport", "Could not set dimensions on parent view", pException);
        }
    }

    /**
     * Used to build a BannerSupport instance
     */
    public static class BannerSupportBuilder {
        /**
         * The BannerSupport is created up front, and each setter writes straight into its fields.
         * build returns that same instance every time.
         */
        private final BannerSupport mBannerSupport;

        /**
         * Creates a BannerSupportBuilder instance
         * @param pActivity The activity
         * @param pParentViewGroupId The ViewGroup id that the banner should be attached to (FrameLayout/LinearLayout)
         * @param pBannerProviders The banner providers to use
         * @return A BannerSupportBuilder instance
         */
        public static BannerSupportBuilder createBuilder(final Activity pActivity, final int pParentViewGroupId, final Iterator<BannerProvider> pBannerProviders) {
            return new BannerSupportBuilder(pActivity, pParentViewGroupId, pBannerProviders);
        }

        private BannerSupportBuilder(final Activity pActivity, final int pParentViewGroupId, final Iterator<BannerProvider> pBannerProviders) {
            this.mBannerSupport = new BannerSupport(pActivity, pParentViewGroupId, pBannerProviders);
        }

        public BannerSupportBuilder refreshTime(final int pRefreshTime) {
            // This delay applies after a successful load; retryDelay applies after a failure. The
            // log messages treat both as seconds.
            this.mBannerSupport.mDefaultRefreshTime = pRefreshTime;
            return this;
        }

        public BannerSupportBuilder retryDelay(final int pRetryTime) {
            this.mBannerSupport.mRetryAfter = pRetryTime;
            return this;
        }

        public BannerSupportBuilder enable(final boolean pEnable) {
            this.mBannerSupport.mEnabled = pEnable;
            return this;
        }

        public BannerSupport build() {
            return this.mBannerSupport;
        }
    }
}
