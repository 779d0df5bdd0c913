/*
 * Builds the stream and banner ad-support objects from the "ads" configuration JSON in
 * ResourceCache. Each get*Support method creates a Configuration subclass for one section
 * ("stream" or "banner"). Construction fixes the refresh and retry times, plus the ad slot indexes
 * for streams. The builder then gets a refresh iterator that asks the configuration for its
 * providers each time it runs. providers() re-reads the section at most every five minutes and
 * turns each entry under providers.google into a provider through the subclass's resolve. As a
 * side effect it fills a static premium-device set, and a device in that set gets an empty
 * provider list, so it shows no ads.
 */
package com.lordatro.android.team.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordatro.android.adsupport.AdSupport;
import com.lordatro.android.adsupport.banner.BannerFactory;
import com.lordatro.android.adsupport.banner.BannerProvider;
import com.lordatro.android.adsupport.banner.BannerSupport;
import com.lordatro.android.adsupport.stream.StreamFactory;
import com.lordatro.android.adsupport.stream.StreamProvider;
import com.lordatro.android.adsupport.stream.StreamSupport;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.core.DeviceUtils;
import com.lordatro.android.news.App;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementProviderConfiguration {

    /**
     * Shared by every configuration instance and only ever added to, in providers(). Until a first
     * providers() refresh has run, it is empty and no device counts as premium.
     */
    private static Set<String> mPremiumDevices = new HashSet<String>();

    public static boolean isPremium(final Context pContext) {
        return mPremiumDevices.contains(DeviceUtils.getDeviceId(pContext));
    }

    /**
     * The configuration is read once per call. Refresh time, retry delay and ad placements are
     * fixed at build time, while the provider list is re-evaluated on each elements() call.
     */
    public static StreamSupport getStreamSupport(final Activity pActivity) {
        final StreamConfiguration configuration = new StreamConfiguration(pActivity, "stream");

        return StreamSupport.StreamSupportBuilder.createBuilder(pActivity,
                new AdSupport.RefreshIterator<StreamProvider>() {
                    @Override
                    protected List<StreamProvider> elements() {
                        // providers() must run before the isPremium check, because its refresh is
                        // what loads the premium device ids that the check reads.
                        final List<StreamProvider> providers = configuration.providers();
                        return configuration.isPremium() ? Collections.<StreamProvider>emptyList() : providers;
                    }
                })
                .refreshTime(configuration.refreshTime())
                .retryDelay(configuration.retryTime())
                .adPlacements(configuration.indexesOfStreamAds())
                .enable(true)
                .build();
    }

    /**
     * Same flow as the stream support, without placements; the banner is shown in the view with id
     * activity_advertisement_banner.
     */
    public static BannerSupport getBannerSupport(final Activity pActivity) {
        final BannerConfiguration configuration = new BannerConfiguration(pActivity, "banner");

        return BannerSupport.BannerSupportBuilder.createBuilder(pActivity,
                R.id.activity_advertisement_banner,
                new AdSupport.RefreshIterator<BannerProvider>() {
                    @Override
                    protected List<BannerProvider> elements() {
                        final List<BannerProvider> providers = configuration.providers();
                        return configuration.isPremium() ? Collections.<BannerProvider>emptyList() : providers;
                    }
                })
                .refreshTime(configuration.refreshTime())
                .retryDelay(configuration.retryTime())
                .enable(true)
                .build();
    }

    /**
     * Holds the shared loading logic for one section of the "ads" configuration; subclasses only
     * decide how a provider entry becomes a provider object.
     */
    public static abstract class Configuration<P> {
        private final Context mContext;
        private final String mConfigurationKey;
        private int mRefreshTime;
        private int mRetryTime;
        private List<P> mCachedProviders;
        /**
         * Starts at 0, so the first providers() call always refreshes even apart from the null
         * cache.
         */
        private long mLastTimeWeRefreshedConfiguration;

        private Configuration(final Context pContext, final String pConfigurationKey) {
            mConfigurationKey = pConfigurationKey;
            mContext = pContext;
            // initialize is overridable and runs before any subclass field initializers. A
            // subclass field that had an initializer would overwrite whatever its initialize
            // override stored.
            initialize(pContext, getConfiguration());
        }

        /**
         * Callers treat a null result as a missing section and fall back to defaults.
         */
        private JSONObject getConfiguration() {
            return JSONUtil.optJsonObject(ResourceCache.
                    getConfiguration("ads", mContext), mConfigurationKey);
        }

        public boolean isPremium() {
            return AdvertisementProviderConfiguration.isPremium(mContext);
        }

        protected void initialize(final Context pContext, final JSONObject pConfiguration) {
            // Defaults are 45 for refresh and 5 for retry when the section or key is missing;
            // optInt also falls back when the value is not numeric.
            mRefreshTime = pConfiguration != null ? pConfiguration.optInt("refresh-time", 45) : 45;
            mRetryTime = pConfiguration != null ? pConfiguration.optInt("retry-time", 5) : 5;
        }

        public int refreshTime() {
            return mRefreshTime;
        }

        /**
         * Refreshes when there is no cache, the cache is empty, or the last refresh is over
         * 300,000 ms (1000*60*5) old. For example, after a refresh at t=1,000,000 a call at
         * 1,200,000 uses the cache, while one at 1,300,001 reloads.
         */
        public List<P> providers() {
            if (mCachedProviders == null ||
                    mCachedProviders.size() == 0 ||
                    mLastTimeWeRefreshedConfiguration < (System.currentTimeMillis() - 1000 * 60 * 5)) {
                final JSONObject configuration = getConfiguration();
                JSONArray array = null;

                if (configuration != null) {
                    try {
                        // getJSONObject throws if "providers" is absent. The catch leaves
                        // array null, which leads to an empty list.
                        JSONObject providerObject = configuration.getJSONObject("providers");
                        array = providerObject.optJSONArray("google");
                    } catch (Throwable pE) {
                        Log.e("configuration", "Could not parse ad configuration");
                    }
                    try {
                        // Premium ids come from the top level of the "ads" configuration, not from
                        // this section. The set deduplicates them, and ids dropped from the
                        // configuration stay in the set.
                        JSONArray premiumArray = ResourceCache.getConfiguration("ads", mContext).optJSONArray("premium");

                        if (premiumArray != null) {
                            for (int i = 0; i < premiumArray.length(); i++) {
                                mPremiumDevices.add(premiumArray.getString(i));
                            }
                        }

                        Log.d("configuration", "Premium devices :" + mPremiumDevices);
                        Log.d("configuration", "This device is " + (
                                isPremium() ? "" : "not") + " a premium device ");
                    } catch (Throwable pE) {
                        Log.e("configuration", "Could not parse premium configuration");
                    }
                }

                // Returns without storing a cache, so the next call tries again; when the section
                // itself is missing, the premium list is not loaded either.
                if (array == null) {
                    return Collections.emptyList();
                }

                final List<P> providers = new ArrayList<P>(array.length());

                Log.i(this.getClass().getName(), "Refreshing providers ");

                // Entries for which resolve returns null are dropped. If every entry is dropped,
                // the cached list is empty and each later call refreshes again.
                for (int i = 0; i < array.length(); i++) {
                    final P provider = resolve(array.optJSONObject(i), mContext);
                    if (provider != null) {
                        providers.add(provider);
                    }
                }

                // Wrapped as unmodifiable because the same list instance is handed to every caller
                // until the next refresh.
                mCachedProviders = Collections.unmodifiableList(providers);
                mLastTimeWeRefreshedConfiguration = System.currentTimeMillis();
            }

            return mCachedProviders;
        }

        public int retryTime() {
            return mRetryTime;
        }

        protected abstract P resolve(final JSONObject pProviderConfiguration, final Context pContext);
    }

    public static class StreamConfiguration extends Configuration<StreamProvider> {
        /**
         * Set from initialize during construction; resolve reads its size to know how many stream
         * ads to request.
         */
        private List<Integer> mIndexesOfStreamAds;

        private StreamConfiguration(final Context pContext, final String pConfigurationKey) {
            super(pContext, pConfigurationKey);
        }

        @Override
        protected void initialize(final Context pContext, final JSONObject pConfiguration) {
            // Must come before the super call's later use: resolve depends on these indexes, and
            // they have to exist before providers() can run.
            mIndexesOfStreamAds = resolveStreamIndexes(pConfiguration, pContext);
            super.initialize(pContext, pConfiguration);
        }

        /**
         * Reads indexes.tablet or indexes.phone depending on the device. For example,
         * {"indexes":{"phone":[3,8]}} on a phone gives [3, 8], and non-integer entries become 0
         * through optInt. Any missing level or parse error gives the default [4, 9, 16].
         */
        private static List<Integer> resolveStreamIndexes(
                final JSONObject pStreamConfiguration, final Context pContext) {
            try {
                if (pStreamConfiguration != null) {
                    final JSONObject indexObject = pStreamConfiguration.optJSONObject("indexes");
                    if (indexObject != null) {
                        final JSONArray indexArray = indexObject.optJSONArray(
                                DeviceUtil.isTablet(pContext) ? "tablet" : "phone");

                        if (indexArray != null) {
                            final List<Integer> indexes = new ArrayList<Integer>();
                            for (int i = 0; i < indexArray.length(); i++) {
                                indexes.add(indexArray.optInt(i));
                            }
                            return indexes;
                        }
                    }
                }
            } catch (final Exception pE) {
                Log.e("configuration", "Could not parse indexes");
            }

            return Arrays.asList(4, 9, 16);
        }

        public List<Integer> indexesOfStreamAds() {
            return mIndexesOfStreamAds;
        }

        @Override
        protected StreamProvider resolve(final JSONObject pProviderConfiguration, final Context pContext) {
            final String providerName = pProviderConfiguration.optString("provider");
            // One ad is requested per placement, so the default placements give 3.
            final int number = mIndexesOfStreamAds.size();

            // A debug app build turns every entry into a debug provider whatever its name; an
            // unknown name returns null and the entry is dropped.
            if (providerName.equals("debug") || App.getApp(pContext.getPackageName()).equals(App.debug)) {
                return StreamFactory.debug(number);
            } else if (providerName.equals("facebook")) {
                return StreamFactory.facebook(pProviderConfiguration.optString("appId"), number);
            }
            return null;
        }
    }

    public static class BannerConfiguration extends Configuration<BannerProvider> {
        private BannerConfiguration(final Context pContext, final String pConfigurationKey) {
            super(pContext, pConfigurationKey);
        }

        @Override
        protected BannerProvider resolve(final JSONObject pProviderConfiguration, final Context pContext) {
            // The provider name picks the factory; the size-keyed strings "320x50", "468x60" and
            // "728x90" supply one creative per banner size.
            final String providerName = pProviderConfiguration.optString("provider");

            if (providerName.equals("debug") || App.getApp(pContext.getPackageName()).equals(App.debug)) {
                return BannerFactory.debug();
            } else if (providerName.equals("admob")) {
                return BannerFactory.admob(pContext);
            } else if (providerName.equals("facebook")) {
                return BannerFactory.facebook(pProviderConfiguration.optString("appId"));
            } else if (providerName.equals("leadbolt")) {
                return BannerFactory.leadBolt(pProviderConfiguration.optString("320x50"),
                        pProviderConfiguration.optString("468x60"),
                        pProviderConfiguration.optString("728x90"));
            } else if (providerName.equals("bet22")) {
                return BannerFactory.imageAffiliate(pProviderConfiguration.optString("320x50"),
                        pProviderConfiguration.optString("468x60"),
                        pProviderConfiguration.optString("728x90"),
                        pProviderConfiguration.optString("link"));
            } else if (providerName.equals("affiliate")) {
                // Only the "image" type is handled; any other or missing type falls through to
                // null, so the entry is dropped.
                String type = pProviderConfiguration.optString("type", "");
                switch (type) {
                    case "image":
                        return BannerFactory.imageAffiliate(pProviderConfiguration.optString("320x50"),
                                pProviderConfiguration.optString("468x60"),
                                pProviderConfiguration.optString("728x90"),
                                pProviderConfiguration.optString("link"));
                }
            }

            return null;
        }
    }
}
