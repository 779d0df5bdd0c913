/*
 * Base activity that adds banner ads gated by consent, and a team icon in the toolbar header. On
 * create it starts a consent check. Banner support is registered once, either on resume when ads
 * are allowed or from the consent callbacks when they finish. On each resume it tries to load the
 * team icon into the header view captured in setupHeaderImage. Once the image arrives it tags that
 * view "OK", and later resumes skip it. It also asks for portrait mode on start and sets a fixed
 * navigation header drawable.
 */
package com.lordatro.android.news.common.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.lordatro.android.common.activity.BaseActivity;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.cache.CacheListener;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.ad.AdvertisementProviderConfiguration;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class ContentActivity extends BaseActivity {
    private ConsentInformation mConsentInformation;
    private ImageView mToolbarIcon;
    /**
     * Starts true and is cleared after registration, so later calls from onResume or the consent
     * callbacks do not register banner support again.
     */
    private AtomicBoolean mNeedToRegisterBannerSupport = new AtomicBoolean(true);

    @Override
    protected void afterOnCreate(Bundle pSavedInstance) {
        // This is null when consent is turned off through meta-data, and isAdvertisementsEnabled
        // treats null as ads allowed.
        mConsentInformation = getConsentInformation();
        super.afterOnCreate(pSavedInstance);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so banner support is registered before the base resume work.
        registerBannerSupportIfNeeded();

        super.onResume();

        // setTeamIcon returns null when there is no header or the icon is already in place. The
        // field is then cleared, and later resumes do nothing until setupHeaderImage sets it
        // again.
        mToolbarIcon = setTeamIcon(mToolbarIcon);
    }

    private void registerBannerSupportIfNeeded() {
        if (mNeedToRegisterBannerSupport.get() && isAdvertisementsEnabled()) {
            register(AdvertisementProviderConfiguration.getBannerSupport(this));
            mNeedToRegisterBannerSupport.set(false);
        }
    }

    protected boolean isAdvertisementsEnabled() {
        // With no consent object, ads are allowed. Otherwise the UMP state decides, and it may
        // still say no while the consent update is running.
        return mConsentInformation == null || mConsentInformation.canRequestAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.requestPortraitMode(this);
    }

    @Override
    protected void setupHeaderImage(final ImageView pHeaderView) {
        super.setupHeaderImage(pHeaderView);
        mToolbarIcon = pHeaderView;
    }

    @Override
    protected void setupNavigationView(final NavigationView pNavigationView) {
        super.setupNavigationView(pNavigationView);
        ((ImageView) pNavigationView.getHeaderView(0).findViewById(R.id.navigation_header_image)).setImageDrawable(getResources().getDrawable(R.drawable.nav_header_soccer_field_color));
    }

    /**
     * Runs pRunnable at once if the cached "team" configuration is not empty. Otherwise it loads
     * NEWS and runs pRunnable after the refresh. If either connection failure is reported, the
     * runnable is never run.
     */
    private void executeRunnableWhenConfigurationIsPresent(final Context pContext, final Runnable pRunnable) {
        final JSONObject lConfiguration = ResourceCache.getConfiguration("team", pContext);
        if (lConfiguration.length() == 0) {
            ResourceCache.load(this, Resource.NEWS, new CacheListener() {
                @Override
                public void refreshed(Resource pResource, List<JSONObject> pContent) {
                    pRunnable.run();
                }

                @Override
                public void noConnectionToServer() {
                    // ignore
                }

                @Override
                public void noInternetConnection() {
                    // ignore
                }
            });
        } else {
            pRunnable.run();
        }
    }

    private ImageView setTeamIcon(final ImageView pHeaderView) {
        // A null header, or one already tagged "OK" by a loaded image, returns null so the caller
        // stops retrying.
        if (pHeaderView == null || "OK".equals(pHeaderView.getTag())) {
            return null;
        }

        // When features are hidden or no team is found, nothing loads, but the view is still
        // returned so the next resume tries again.
        if (!FeatureUtils.hideFeatures(this)) {
            final Team lTeam = getTeam();
            if (lTeam != null) {
                loadAndSetTeamIconOnHeader(pHeaderView, lTeam.getIcon());
            }
        }

        return pHeaderView;
    }

    private void loadAndSetTeamIconOnHeader(final ImageView pHeaderView, final String pUrl) {
        VolleyClient.instance(this).inMemoryCacheImageLoader().get(pUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer pImageContainer, boolean pIsImmediate) {
                // Volley's ImageLoader can call this right away with a null bitmap and later again
                // with the loaded image. Both calls set the bitmap and the tag.
                pHeaderView.setImageBitmap(pImageContainer.getBitmap());
                pHeaderView.setTag("OK");
            }

            @Override
            public void onErrorResponse(VolleyError pVolleyError) {
                // ignore
            }
        });
    }

    protected Team getTeam() {
        return Team.getTeam(this);
    }

    /**
     * Returns null when the meta-data flag com.lordatro.android.consent.enabled is false. Otherwise
     * it starts a consent update and returns the ConsentInformation at once, before that update
     * finishes.
     */
    private ConsentInformation getConsentInformation() {
        try {
            // A missing flag counts as true, so consent runs unless the flag is false. A
            // NameNotFoundException is only logged, and the code also goes on to consent.
            if (!getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("com.lordatro.android.consent.enabled", true)) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The request is marked as not being under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // After the info update, UMP shows the form only if it is required. Either way
                    // the banner check then runs again, since canRequestAds may have changed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this, loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("consent", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                }

                                registerBannerSupportIfNeeded();
                            }); },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("consent", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));

                    // The banner check runs again even when the update fails, using whatever
                    // canRequestAds then reports.
                    registerBannerSupportIfNeeded();
                });

        return consentInformation;
    }
}
