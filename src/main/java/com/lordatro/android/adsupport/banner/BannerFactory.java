package com.lordatro.android.adsupport.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.BackoffProvider;
import com.lordatro.android.adsupport.LoggingProvider;

/**
 * Helper to create chained implementations of the BannerProvider interface
 *
 */
public class BannerFactory {

    /**
     * Creates a Leadbolt platform promoter
     * @param p320x50 The 320x50 unit
     * @param p468x60 The 468x60 unit
     * @param p728x90 The 728x90 unit
     * @return A BannerProvider chain
     */
    public static BannerProvider leadBolt(final String p320x50, final String p468x60, final String p728x90) {
        return wrap(new LeadboltBannerProvider(p320x50, p468x60, p728x90));
    }

    /**
     * Creates an image affiliate promoter
     * @param p320x50 The 320x50 image url
     * @param p468x60 The 468x60 image url
     * @param p728x90 The 728x90 image url
     * @param pLink The link to open when the banner is clicked
     * @return A BannerProvider chain
     */
    public static BannerProvider imageAffiliate(final String p320x50, final String p468x60, final String p728x90, final String pLink) {
        return wrap(new AffiliateBannerProvider(p320x50, p468x60, p728x90, pLink));
    }

    /**
     * Creates an AdMob platform promoter.
     * To make this work, add a <meta-data android:name="com.lordatro.android.ads.admob.adunit" android:value="yourid" /> in
     * your applications AndroidManifest.xml
     * @param pContext The context to retrieve the meta-data from
     * @return A BannerProvider chain
     */
    public static BannerProvider admob(final Context pContext) {
        return wrap(new AdMobBannerProvider(pContext));
    }

    /**
     * Creates a facebook advertisement provider.
     * It is not implemented and always reports a failure
     * @param pPlacementId The facebook id for the ad container
     * @return A BannerProvider chain
     */
    public static BannerProvider facebook(final String pPlacementId) {
        return wrap(new FacebookBannerProvider(pPlacementId));
    }


    /**
     * Creates an advertisement provider that just displays some text (useful in test scenarios)
     * @return A BannerProvider chain
     */
    public static BannerProvider debug() {
        // White text on black.
        return debug(Color.WHITE, Color.BLACK);
    }

    /**
     * Creates an advertisement provider that just displays some text (useful in test scenarios)
     * @param pForeground The foreground color to use when creating the "test ad"
     * @param pBackground The background color to use when creating the "test ad"
     * @return A BannerProvider chain
     */
    public static BannerProvider debug(final int pForeground, final int pBackground) {
        return wrap(new DebugBannerProvider(pForeground, pBackground));
    }

    /**
     * Every factory method returns the same chain: the backoff layer outermost, then logging, then
     * the concrete provider. BannerSupport only sees the outer layer.
     */
    private static BannerProvider wrap(final BannerProvider pProvider) {
        return new BannerBackoffProvider(new BannerLoggingProvider(pProvider));
    }

    /**
     * Logs each lifecycle call on advertisements from the wrapped provider. mWrapped and
     * mCurrentActivity come from LoggingProvider.
     */
    static class BannerLoggingProvider extends LoggingProvider<Advertisement> implements BannerProvider {

        BannerLoggingProvider(final BannerProvider pWrapped) {
            super(pWrapped);
        }

        @Override
        protected Advertisement createLoggingWrapper(final Advertisement pResult) {
            return new Advertisement() {
                @Override
                public View view() {
                    debug("View requested for advertisement created by " + mWrapped);

                    // A throwing view() is logged and replaced by an empty View on the current
                    // activity, so a broken provider yields a blank banner instead of an exception
                    // on the UI thread.
                    try {
                        return pResult.view();
                    } catch (Exception pException) {
                        Log.e("advertisement", String.format("Creating view for provider %s failed with %s. Defaulting to empty view", mWrapped, pException), pException);
                        return new View(mCurrentActivity);
                    }
                }

                @Override
                public void resume() {
                    debug("Resume requested for advertisement created by " + mWrapped);
                    pResult.resume();
                }

                @Override
                public void pause() {
                    debug("Pause requested for advertisement created by " + mWrapped);
                    pResult.pause();
                }

                @Override
                public void release() {
                    debug("Release requested for advertisement created by " + mWrapped);
                    pResult.release();
                }
            };
        }
    }

    /**
     * Adds no behaviour. It exists so the backoff wrapper also has the BannerProvider type that
     * BannerSupport requires.
     */
    static class BannerBackoffProvider extends BackoffProvider<Advertisement> implements BannerProvider {
        public BannerBackoffProvider(final BannerProvider pWrapped) {
            super(pWrapped);
        }
    }

}
