/*
 * Tests of banner and stream advertising: which providers a banner takes in turn, how providers
 * that throw or fail are passed over, how single providers behave, and which devices and screens
 * go without ads. Screen-level tests first load the team's stored news through ResourceCache,
 * since the ads configuration comes with them, and then start HomeActivity or an item screen. The
 * other tests build a bare activity and drive BannerSupport, BannerFactory providers or
 * StreamSupport directly. Stream tests wrap plain adapters and read rows by creating and binding
 * holders themselves, without laying out a list.
 */
package com.lordatro.android.team.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdView;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.banner.BannerFactory;
import com.lordatro.android.adsupport.banner.BannerProvider;
import com.lordatro.android.adsupport.banner.BannerSupport;
import com.lordatro.android.adsupport.stream.StreamSupport;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.cache.CacheListener;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.DetailsActivity;
import com.lordatro.android.news.common.activity.GalleryActivity;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppTest {

    /**
     * The team's news, and with them the "ads" configuration, as a former start left them.
     */
    private static void newsStored(final String pTeam) {
        // The team is chosen first so that the load below fetches that team's news.
        chooseTeam(pTeam);
        stored(Resource.NEWS);
    }

    private static void stored(final Resource pResource) {
        // The listener ignores every callback; completion is seen by polling the cache instead.
        ResourceCache.load(context(), pResource, new CacheListener() {
            @Override
            public void refreshed(final Resource pResource, final List<JSONObject> pContent) {
            }

            @Override
            public void noConnectionToServer() {
            }

            @Override
            public void noInternetConnection() {
            }
        });
        waitUntil(() -> ResourceCache.contains(pResource, context()));
    }

    /**
     * Whether the banner container of the screen holds a view of the type.
     */
    private static boolean shows(final Activity pActivity, final Class<? extends View> pType) {
        // The whole container is searched, since a provider's view can sit inside layouts of its
        // own.
        return holds(pActivity.findViewById(R.id.activity_advertisement_banner), pType);
    }

    /**
     * Depth-first search that also matches pView itself; a null view is neither an instance of the
     * type nor a group, so it gives false.
     */
    private static boolean holds(final View pView, final Class<? extends View> pType) {
        if (pType.isInstance(pView)) {
            return true;
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                if (holds(((ViewGroup) pView).getChildAt(i), pType)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitSeconds(final int pSeconds) {
        // Multiplying by 1000L widens to long first, so large second counts cannot overflow int;
        // for example, 1 gives an end 1000 ms from now, and the wait polls the clock until then.
        final long end = System.currentTimeMillis() + pSeconds * 1000L;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theBannerTakesTheConfiguredProvidersInTurn() {
        // refresh and retry after a second each: the image affiliate, admob, leadbolt, facebook (failing), debug
        newsStored("Granite City");
        final HomeActivity home = start(HomeActivity.class, new Intent());

        // Each wait returns once that provider's view is in the container, so the sequence of
        // waits follows the configured order.
        waitUntil(() -> shows(home, NetworkImageView.class));
        final ViewGroup banner = home.findViewById(R.id.activity_advertisement_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://tickets.example/granite", waitForStartedActivity().getDataString());

        waitUntil(() -> shows(home, AdView.class));
        // The WebView is the third provider in the configured turn.
        waitUntil(() -> shows(home, WebView.class));
        // Any TextView would satisfy shows, so the text identifies the debug banner.
        waitUntil(() -> shows(home, TextView.class) && ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("This is a test ad"));
        // The image affiliate showing again means the turn has wrapped back to its start.
        waitUntil(() -> shows(home, NetworkImageView.class));
    }

    @Test
    public void aProviderThatThrowsGivesWayToTheNextOne() {
        // A bare activity holding only the container, so nothing but the providers given here can
        // fill it.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.activity_advertisement_banner);
        activity.setContentView(container);
        // This provider throws from create instead of reporting onFailure.
        final BannerProvider throwing = (pActivity, pCallback) -> {
            throw new IllegalStateException("no ad today");
        };
        // A short retry delay lets the debug provider follow the throwing one quickly.
        final BannerSupport banner = BannerSupport.BannerSupportBuilder.createBuilder(activity, R.id.activity_advertisement_banner,
                Arrays.asList(throwing, BannerFactory.debug()).iterator()).retryDelay(1).build();

        banner.onResume();

        waitUntil(() -> shows(activity, TextView.class));
        // The banner is destroyed at the end, matching the onResume that started it.
        banner.onDestroy();
    }

    @Test
    public void anImageBannerPausedBeforeItsImageCameLoadsItOnceResumed() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Advertisement> ads = new ArrayList<>();
        // Three image sizes and a click link; the test reads ads.get(0) right after create, so it
        // expects onSuccess to have been called by the time create returns.
        BannerFactory.imageAffiliate(sServer.address() + "/images/banner-320x50.png", sServer.address() + "/images/banner-468x60.png",
                sServer.address() + "/images/banner-728x90.png", "https://tickets.example/granite").create(activity, new AdvertisementProvider.AdvertisementListener<Advertisement>() {
            @Override
            public void onSuccess(final Advertisement pResult) {
                ads.add(pResult);
            }

            @Override
            public void onFailure(final String pReason, final Throwable pThrowable) {
            }
        });

        // Pausing before the view is attached, then resuming, must still load the image once the
        // view is shown.
        ads.get(0).pause();
        ads.get(0).resume();
        activity.setContentView(ads.get(0).view());

        // The image is the first child of the ad's view.
        final NetworkImageView image = (NetworkImageView) ((ViewGroup) ads.get(0).view()).getChildAt(0);
        waitUntil(() -> image.getDrawable() != null);
        ads.get(0).release();
    }

    @Test
    public void aFailingProviderIsLeftOutOfTheNextFiveTurns() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerProvider facebook = BannerFactory.facebook("placement");
        final List<String> reasons = new ArrayList<>();
        // Seven calls in a row: the first reaches the provider and fails with "Not implemented",
        // the next five are refused because it failed before, and the seventh is tried again.
        for (int i = 0; i < 7; i++) {
            facebook.create(activity, new AdvertisementProvider.AdvertisementListener<Advertisement>() {
                @Override
                public void onSuccess(final Advertisement pResult) {
                    reasons.add("success");
                }

                @Override
                public void onFailure(final String pReason, final Throwable pThrowable) {
                    reasons.add(pReason);
                }
            });
        }

        assertEquals("Not implemented", reasons.get(0));
        for (int i = 1; i < 6; i++) {
            assertTrue(reasons.get(i), reasons.get(i).contains("has previously failed to provide a result"));
        }
        assertEquals("Not implemented", reasons.get(6));
    }

    @Test
    public void admobTakesTheUnitOfTheManifestAndFailsWithoutOne() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> results = new ArrayList<>();
        final AdvertisementProvider.AdvertisementListener<Advertisement> listener = new AdvertisementProvider.AdvertisementListener<Advertisement>() {
            @Override
            public void onSuccess(final Advertisement pResult) {
                results.add(pResult.view());
            }

            @Override
            public void onFailure(final String pReason, final Throwable pThrowable) {
                results.add(pReason);
            }
        };
        // With the unit id in the manifest meta-data, the provider succeeds at once with an
        // AdView.
        BannerFactory.admob(activity).create(activity, listener);
        assertTrue(results.get(0) instanceof AdView);

        // Removing the meta-data key from the shadow package info makes the next create report the
        // missing unit instead of giving a view.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.lordatro.android.ads.admob.adunit");
        BannerFactory.admob(activity).create(activity, listener);
        assertEquals("No adUnitId specified", results.get(1));
    }

    @Test
    public void aPremiumDeviceGetsNoBannerAndNoSponsoredRows() throws Exception {
        // ANDROID_ID is set before the news are stored and the home screen starts, so this device
        // is the premium one the configuration checks against.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "premium-device-1");
        newsStored("Kelvin Athletic");
        final HomeActivity home = start(HomeActivity.class, new Intent());
        // the banner support reads the configuration at once
        waitUntil(() -> AdvertisementProviderConfiguration.isPremium(home));

        final View news = tab(home, Resource.NEWS);
        waitUntilShown(news, "Smith double sinks Leith");
        final RecyclerView list = news.findViewById(R.id.recycler);
        // The extra second gives sponsored rows or a banner time to arrive if they would, so the
        // counts below are not read too early.
        waitSeconds(1);
        // Eight rows are the news entries alone, with no sponsored rows among them.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.activity_advertisement_banner)).getChildCount());
    }

    @Test
    public void theGalleryAndInstagramItemsShowNoBanner() {
        newsStored("Kelvin Athletic");
        // The article gets a banner while the gallery and the Instagram item do not; Instagram
        // content must be stored before its item starts.
        final Activity article = start(DetailsActivity.class, new Intent().putExtra("resource", "NEWS_ITEM").putExtra("id", "n1"));
        final Activity gallery = start(GalleryActivity.class, new Intent().putExtra("resource", "NEWS_ITEM").putExtra("id", "n3"));
        stored(Resource.INSTAGRAM);
        final Activity instagram = start(DetailsActivity.class, new Intent().putExtra("resource", "INSTAGRAM_ITEM").putExtra("id", "i1"));

        // The article's banner shows the providers have run, and the extra second gives the other
        // screens time to fill their containers if they were going to.
        waitUntil(() -> shows(article, NetworkImageView.class));
        waitSeconds(1);
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.activity_advertisement_banner)).getChildCount());
        assertEquals(0, ((ViewGroup) instagram.findViewById(R.id.activity_advertisement_banner)).getChildCount());
    }

    /**
     * Rows that say their position.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(final int pCount) {
        // Each row is a TextView reading "row n" for its position, so after ads are inserted the
        // text shows which source row landed where.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pType) {
                return new RecyclerView.ViewHolder(new TextView(pParent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {
                ((TextView) pHolder.itemView).setText("row " + pPosition);
            }

            @Override
            public int getItemCount() {
                return pCount;
            }
        };
    }

    /**
     * The text of the list's row at that position, ads included.
     */
    @SuppressWarnings("unchecked")
    private static String row(final RecyclerView.Adapter pList, final int pPosition) {
        // The holder is created with the view type of that position, so ad positions get ad
        // holders; a row whose view is not visible reads as an empty string.
        final RecyclerView.ViewHolder holder = pList.onCreateViewHolder(new FrameLayout(context()), pList.getItemViewType(pPosition));
        pList.onBindViewHolder(holder, pPosition);
        return holder.itemView.getVisibility() == View.VISIBLE ? text(holder.itemView) : "";
    }

    private static String text(final View pView) {
        if (pView instanceof TextView) {
            return ((TextView) pView).getText().toString();
        }
        // Follows first children down to the first TextView, and gives an empty string when there
        // is none.
        return pView instanceof ViewGroup && ((ViewGroup) pView).getChildCount() > 0 ? text(((ViewGroup) pView).getChildAt(0)) : "";
    }

    @Test
    public void streamAdsTakeThePlacesOfTheDeviceInALongEnoughList() {
        // placements 2 and 5 on phones, 1, 2 and 4 on tablets; facebook fails and debug follows
        newsStored("Granite City");
        final HomeActivity home = start(HomeActivity.class, new Intent());
        final StreamSupport stream = AdvertisementProviderConfiguration.getStreamSupport(home);
        final RecyclerView.Adapter<RecyclerView.ViewHolder> tooShort = rows(4);
        // A four-row list comes back unchanged as too short for the placements.
        assertSame(tooShort, stream.addStreamAds(tooShort));
        // Six rows with ads at 2 and 5 give eight positions: rows 0 and 1, ad, rows 2 and 3, ad,
        // rows 4 and 5.
        final RecyclerView.Adapter list = stream.addStreamAds(rows(6));
        assertNotSame(list, tooShort);
        stream.onResume();

        // The debug ad at position 2 appears after facebook's failure.
        waitUntil(() -> row(list, 2).startsWith("This is a test ad"));
        assertEquals(8, list.getItemCount());
        assertEquals("row 1", row(list, 1));
        assertEquals("row 2", row(list, 3));
        assertTrue(row(list, 5).startsWith("This is a test ad"));
        assertEquals("row 5", row(list, 7));
        // The phone support is destroyed before the tablet one is built.
        stream.onDestroy();

        // The tablet qualifier must be set before getStreamSupport, so the new support takes the
        // tablet placements.
        RuntimeEnvironment.setQualifiers("sw600dp");
        final StreamSupport tablet = AdvertisementProviderConfiguration.getStreamSupport(home);
        // Eight rows with ads at 1, 2 and 4 give: row 0, ad, ad, row 1, ad, row 2, then rows 3 to
        // 7.
        final RecyclerView.Adapter wide = tablet.addStreamAds(rows(8));
        tablet.onResume();
        waitUntil(() -> row(wide, 4).startsWith("This is a test ad"));
        assertTrue(row(wide, 1).startsWith("This is a test ad"));
        assertTrue(row(wide, 2).startsWith("This is a test ad"));
        // each row once, between the ads
        assertEquals("row 0", row(wide, 0));
        assertEquals("row 1", row(wide, 3));
        assertEquals("row 2", row(wide, 5));
        tablet.onDestroy();
    }
}
