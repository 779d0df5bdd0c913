/*
 * Drives stream advertising for one activity: refreshAdvertisement asks the next provider for a
 * list of ads, swaps it in on the UI thread, pushes it into the latest adapter made by
 * addStreamAds and schedules the next refresh. Success schedules a refresh after the default time;
 * a failure or a missing provider schedules one after the retry delay. Pause, resume and release
 * are forwarded to every current ad. Instances are made only through StreamSupportBuilder, which
 * writes settings straight into the object it returns.
 */
package com.lordatro.android.adsupport.stream;

import android.app.Activity;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.adsupport.AdSupport;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;

import java.util.Iterator;
import java.util.List;

public class StreamSupport extends AdSupport<StreamProvider, List<Advertisement>> {

    private List<Advertisement> mAdvertisements;
    private List<Integer> mPossibleAdPlacements;
    /**
     * Holds only the most recent wrapped adapter, and ad updates go to it alone.
     */
    private RecyclerViewStreamSupportAdapter mCurrentAdapter;
    private int mLeftPadding;
    private int mRightPadding;

    private StreamSupport(final Activity pActivity, final Iterator<StreamProvider> pStreamProviders) {
        super(pActivity, pStreamProviders);
    }

    @Override
    protected boolean hasAdvertisements() {
        return mAdvertisements != null && mAdvertisements.size() > 0;
    }

    @Override
    protected void release() {
        doCommandOnAdvertisements(new Command() {
            @Override
            public void execute(final Advertisement pAdvertisement) {
                pAdvertisement.release();
            }
        });
    }

    @Override
    protected void resume() {
        doCommandOnAdvertisements(new Command() {
            @Override
            public void execute(final Advertisement pAdvertisement) {
                pAdvertisement.resume();
            }
        });
    }

    @Override
    protected void pause() {
        doCommandOnAdvertisements(new Command() {
            @Override
            public void execute(final Advertisement pAdvertisement) {
                pAdvertisement.pause();
            }
        });
    }

    /**
     * Shared null-safe loop; with no ads loaded, pause, resume and release do nothing.
     */
    private void doCommandOnAdvertisements(final Command pCommand) {
        if (mAdvertisements != null) {
            for (Advertisement advertisement : mAdvertisements) {
                pCommand.execute(advertisement);
            }
        }
    }

    @Override
    protected void refreshAdvertisement() {
        final StreamProvider provider = next();
        // No provider is available: if ads are loaded they are released and every slot of the
        // adapter is emptied, and a retry is scheduled in either case.
        if (provider == null) {
            if (mAdvertisements != null) {
                // List and adapter changes are made on the UI thread, where the adapter and its
                // views live.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                        mAdvertisements = null;
                        if (mCurrentAdapter != null) {
                            mCurrentAdapter.newAds(null);
                        }
                    }
                });
            }
            Log.d("advertisement", "No provider present. Scheduling a refresh after " + mRetryAfter + " seconds");
            refresh(mRetryAfter);
        } else {
            // create is started on the UI thread; the debug provider, for one, builds TextViews
            // inside it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    provider.create(mActivity, new AdvertisementProvider.AdvertisementListener<List<Advertisement>>() {
                        @Override
                        public void onSuccess(final List<Advertisement> pResult) {
                            // This is posted again, so the swap happens on the UI thread even when
                            // a provider answers from another thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Old ads are released before the reference is replaced,
                                    // because release works on mAdvertisements.
                                    release();
                                    mAdvertisements = pResult;
                                    if (mCurrentAdapter != null) {
                                        mCurrentAdapter.newAds(pResult);
                                    }
                                    refresh(mDefaultRefreshTime);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final String pReason, final Throwable pThrowable) {
                            // On failure the previous ads stay in place, and only a retry is
                            // scheduled.
                            Log.e("advertisement", "No ads retrieved from " + provider + ". Reason was " + pReason + ". Will retry in " + mRetryAfter + " seconds");
                            refresh(mRetryAfter);
                        }
                    });
                }
            });
        }
    }

    public RecyclerView.Adapter addStreamAds(final RecyclerView.Adapter pAdapter) {
        // A zero layout id means ads are added without a wrapper layout.
        return addStreamAds(pAdapter, 0, 0);
    }


    // pAdLayoutResourceId: optional layout each ad is wrapped in (0 for none); pViewGroupId: view group in it that receives the ad
    public RecyclerView.Adapter addStreamAds(final RecyclerView.Adapter pAdapter, final int pAdLayoutResourceId, final int pViewGroupId) {
        // Needs mPossibleAdPlacements to be set and non-empty, and compares against its last
        // element as the largest. With placements [3, 10] and an adapter of 8 items, the adapter
        // comes back unwrapped.
        if (pAdapter.getItemCount() < mPossibleAdPlacements.get(mPossibleAdPlacements.size()-1)) {
            return pAdapter;
        }
        RecyclerViewStreamSupportAdapter streamSupportAdapter = new RecyclerViewStreamSupportAdapter(pAdapter, mPossibleAdPlacements, mLeftPadding, mRightPadding, pAdLayoutResourceId, pViewGroupId);
        // Ads that are already loaded are filled in at once instead of waiting for the next
        // refresh.
        if (mAdvertisements != null) {
            streamSupportAdapter.newAds(mAdvertisements);
        }
        // Replaces any earlier wrapped adapter, which then stops receiving ad updates.
        mCurrentAdapter = streamSupportAdapter;
        return streamSupportAdapter;
    }

    public static class StreamSupportBuilder {

        /**
         * Built up in place; build returns this same instance on every call, so setters called
         * after build still change it.
         */
        private final StreamSupport mStreamSupport;


        public static StreamSupportBuilder createBuilder(final Activity pActivity, final Iterator<StreamProvider> pStreamProviders) {
            return new StreamSupportBuilder(pActivity, pStreamProviders);
        }


        private StreamSupportBuilder(final Activity pActivity, final Iterator<StreamProvider> pStreamProviders) {
            mStreamSupport = new StreamSupport(pActivity, pStreamProviders);
        }

        public StreamSupportBuilder adPlacements(final List<Integer> pPossibleAdPlacements) {
            mStreamSupport.mPossibleAdPlacements = pPossibleAdPlacements;
            return this;
        }

        /**
         * mDefaultRefreshTime, mRetryAfter and mEnabled are fields inherited from AdSupport.
         */
        public StreamSupportBuilder refreshTime(final int pRefreshTime) {
            mStreamSupport.mDefaultRefreshTime = pRefreshTime;
            return this;
        }

        public StreamSupportBuilder retryDelay(final int pRetryTime) {
            mStreamSupport.mRetryAfter = pRetryTime;
            return this;
        }

        public StreamSupportBuilder enable(final boolean pEnable) {
            mStreamSupport.mEnabled = pEnable;
            return this;
        }

        public StreamSupportBuilder leftPadding(final int pLeftPadding) {
            mStreamSupport.mLeftPadding = pLeftPadding;
            return this;
        }
        public StreamSupportBuilder rightPadding(final int pRightPadding) {
            mStreamSupport.mRightPadding = pRightPadding;
            return this;
        }

        public StreamSupport build() {
            return mStreamSupport;
        }

    }

    /**
     * The action that doCommandOnAdvertisements applies to each ad.
     */
    private interface Command {
        void execute(Advertisement pAdvertisement);
    }

}
