package com.lordatro.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lordatro.stubs.DataServer;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app against the data server stand-in. The app keeps its state in
 * static fields, which outlive a Robolectric test, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static DataServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = DataServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        System.setProperty("data.host", sServer.address());
        // Robolectric's clock starts at the epoch; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        clear(TeamProvider.class, "sFavorite", "sFavorites", "sAvailableTeams");
        clear(com.lordatro.android.news.Team.class, "mCurrentTeam");
        clear(com.lordatro.android.news.common.network.volley.VolleyClient.class, "mInstance");
        clear(com.lordatro.android.team.util.ViewUtils.class, "mCachedLocale");
        com.lordatro.android.team.ResourceCache.flush();
        ((java.util.List<?>) field(com.lordatro.android.team.ResourceCache.class, "sFavorites").get(null)).clear();
        ((java.util.Set<?>) field(com.lordatro.android.team.ad.AdvertisementProviderConfiguration.class, "mPremiumDevices").get(null)).clear();
        ((java.util.concurrent.atomic.AtomicLong) field(com.lordatro.android.news.fragment.root.RootResourceFragment.class, "mLastMessage").get(null)).set(0);
        com.lordatro.android.news.fragment.root.binding.RootResourceRecyclerViewHolderBindingFactory.reset();
    }

    private static Field field(final Class<?> pClass, final String pName) throws Exception {
        final Field field = pClass.getDeclaredField(pName);
        field.setAccessible(true);
        return field;
    }

    private static void clear(final Class<?> pClass, final String... pNames) throws Exception {
        for (final String name : pNames) {
            field(pClass, name).set(null, null);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, with the app's threads and the server answering meanwhile, until the
     * condition holds; fails after ten seconds.
     */
    protected static void waitUntil(final BooleanSupplier pCondition) {
        final long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!pCondition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (final InterruptedException pException) {
                throw new IllegalStateException(pException);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    protected static Intent waitForStartedActivity() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <A extends Activity> A start(final Class<A> pActivity, final Intent pIntent) {
        return Robolectric.buildActivity(pActivity, pIntent).setup().get();
    }

    /**
     * A team of the stand-in's list, by its name, stored as the favorite as the first choice does.
     */
    protected static Team chooseTeam(final String pName) throws Exception {
        final Team[] result = new Team[1];
        TeamProvider.teams(context(), new com.lordatro.news.shared.util.AsyncResponse<java.util.List<Team>, String>() {
            @Override
            public void onError(final String pError) {
            }

            @Override
            public void onResponse(final java.util.List<Team> pTeams) {
                for (final Team team : pTeams) {
                    if (team.getName().equals(pName)) {
                        result[0] = team;
                    }
                }
            }
        });
        waitUntil(() -> result[0] != null);
        com.lordatro.android.news.Team.changeTeam(context(), result[0], false);
        TeamProvider.favorites(java.util.Collections.singletonList(result[0]), context());
        return result[0];
    }
}
