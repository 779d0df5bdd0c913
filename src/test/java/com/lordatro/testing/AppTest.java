package com.lordatro.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatro.android.news.fragment.root.RootResourceFragment;
import com.lordatro.android.news.fragment.root.binding.RootResourceRecyclerViewHolderBindingFactory;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.ad.AdvertisementProviderConfiguration;
import com.lordatro.android.team.util.ViewUtils;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamProvider;
import com.lordatro.news.shared.util.AsyncResponse;
import com.lordatro.stubs.DataServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that run the app against the data server stand-in. The app keeps its state in
 * static fields, which outlive a Robolectric test, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static DataServer sServer;

    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    @AfterClass
    public static void stopServer() {
        serverDown();
    }

    @Before
    public void freshProcess() throws Exception {
        if (sServer == null) {
            sServer = DataServer.start();
        }
        System.setProperty("data.host", sServer.address());
        // Robolectric's clock starts at the epoch; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        newProcess();
    }

    /**
     * What a new start of the app's process would find: no state in memory, the stored one kept.
     */
    protected static void newProcess() throws Exception {
        clear(TeamProvider.class, "sFavorite", "sFavorites", "sAvailableTeams");
        clear(com.lordatro.android.news.Team.class, "mCurrentTeam");
        clear(VolleyClient.class, "mInstance");
        clear(ViewUtils.class, "mCachedLocale");
        ResourceCache.flush();
        ((Collection<?>) field(ResourceCache.class, "sFavorites").get(null)).clear();
        ((Collection<?>) field(ResourceCache.class, "mFilterListeners").get(null)).clear();
        ((Collection<?>) field(AdvertisementProviderConfiguration.class, "mPremiumDevices").get(null)).clear();
        ((AtomicLong) field(RootResourceFragment.class, "mLastMessage").get(null)).set(0);
        RootResourceRecyclerViewHolderBindingFactory.reset();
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

    /**
     * Stops the server; its port answers no more.
     */
    protected static void serverDown() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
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

    protected static void waitUntilShown(final Activity pActivity, final String pText) {
        waitUntil(() -> visibleText(pActivity).contains(pText));
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    protected static Intent waitForStartedActivity() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <A extends Activity> A start(final Class<A> pActivity, final Intent pIntent) {
        final ActivityController<A> controller = Robolectric.buildActivity(pActivity, pIntent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /**
     * The activities of a test end with it, so none of their timers reaches into the next test.
     */
    @After
    public void endActivities() {
        for (final ActivityController<?> controller : sStarted) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        sStarted.clear();
    }

    /**
     * The text of the shown text views of the activity's window, a line each.
     */
    protected static String visibleText(final Activity pActivity) {
        return visibleText(pActivity.getWindow().getDecorView());
    }

    protected static String visibleText(final View pView) {
        final StringBuilder text = new StringBuilder();
        collect(pView, text);
        return text.toString();
    }

    private static void collect(final View pView, final StringBuilder pText) {
        if (pView.isShown()) {
            if (pView instanceof TextView) {
                pText.append(((TextView) pView).getText()).append('\n');
            }
            if (pView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                    collect(((ViewGroup) pView).getChildAt(i), pText);
                }
            }
        }
    }

    /**
     * The team of the stand-in's list with that name, stored as the only favorite and current team
     * as the first choice does.
     */
    protected static Team chooseTeam(final String pName) {
        final Team[] result = new Team[1];
        TeamProvider.teams(context(), new AsyncResponse<List<Team>, String>() {
            @Override
            public void onError(final String pError) {
            }

            @Override
            public void onResponse(final List<Team> pTeams) {
                for (final Team team : pTeams) {
                    if (team.getName().equals(pName)) {
                        result[0] = team;
                    }
                }
            }
        });
        waitUntil(() -> result[0] != null);
        TeamProvider.favorites(Collections.singletonList(result[0]), context());
        com.lordatro.android.news.Team.changeTeam(context(), result[0], false);
        return result[0];
    }
}
