/*
 * Gives the app tests a shared harness: a data server started on demand and named to the app
 * through system properties, a reset of static state before every test, and helpers that start
 * activities, pump the main looper until a condition holds, and read or tap what is on screen.
 * Started activities are collected in sStarted and destroyed after each test. Nearly every helper
 * waits through waitUntil, so a result that never arrives fails the test after ten seconds instead
 * of hanging it.
 */
package com.lordatro.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.lordatro.android.common.widget.recyclerview.adapter.ListAdapter;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.news.fragment.ResourceFragment;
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

    /**
     * Shared by the tests of a class; null until the first test starts it and again after
     * serverDown, so the next test then starts a new one.
     */
    protected static DataServer sServer;

    /**
     * Controllers of the activities started through start, emptied after every test.
     */
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests of the class; a server a test already stopped is left alone.
        serverDown();
    }

    @Before
    public void freshProcess() throws Exception {
        if (sServer == null) {
            sServer = DataServer.start();
        }
        // Both properties point at this server: the data host, and the probe address at its
        // teams.json path.
        System.setProperty("data.host", sServer.address());
        System.setProperty("connection.probe", sServer.address() + "/teams.json");
        // Robolectric's clock starts at the epoch; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        newProcess();
    }

    /**
     * What a new start of the app's process would find: no state in memory, the stored one kept.
     */
    protected static void newProcess() throws Exception {
        // The static team caches are nulled, so nothing of the previous test's teams stays in
        // memory.
        clear(TeamProvider.class, "sFavorite", "sFavorites", "sAvailableTeams");
        clear(com.lordatro.android.news.Team.class, "mCurrentTeam");
        // answers still on their way belong to the process that ended
        final VolleyClient volley = (VolleyClient) field(VolleyClient.class, "mInstance").get(null);
        if (volley != null) {
            final RequestQueue queue = (RequestQueue) field(VolleyClient.class, "mNonImageRequestQueue").get(volley);
            // Every pending request is cancelled, as the filter accepts all, and the queue stopped
            // before the singleton is dropped, so no late answer of the previous test reaches the
            // next one.
            queue.cancelAll(pRequest -> true);
            queue.stop();
        }
        clear(VolleyClient.class, "mInstance");
        clear(ViewUtils.class, "mCachedLocale");
        // The remaining caches and registers are emptied in place, the last-message time goes back
        // to 0 and the binding factory is reset.
        ResourceCache.flush();
        ((Collection<?>) field(ResourceCache.class, "sFavorites").get(null)).clear();
        ((Collection<?>) field(ResourceCache.class, "mFilterListeners").get(null)).clear();
        ((Collection<?>) field(AdvertisementProviderConfiguration.class, "mPremiumDevices").get(null)).clear();
        ((AtomicLong) field(RootResourceFragment.class, "mLastMessage").get(null)).set(0);
        RootResourceRecyclerViewHolderBindingFactory.reset();
    }

    /**
     * getDeclaredField finds only fields declared by that class, not inherited ones; setAccessible
     * lets private fields be read and written.
     */
    private static Field field(final Class<?> pClass, final String pName) throws Exception {
        final Field field = pClass.getDeclaredField(pName);
        field.setAccessible(true);
        return field;
    }

    /**
     * Setting with a null target works only for static fields, so every name must be a static
     * reference field of the class.
     */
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
        // The deadline uses real time from nanoTime, not Robolectric's clock, which idleFor
        // advances.
        final long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!pCondition.getAsBoolean()) {
            // Checked before each round, so a condition that already holds never fails.
            assertTrue("timed out", System.nanoTime() < end);
            // Each round advances the main looper's clock by 50 ms, running the tasks due by then,
            // and sleeps 10 ms of real time so the app's other threads and the server can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (final InterruptedException pException) {
                throw new IllegalStateException(pException);
            }
        }
        // Once the condition holds, tasks already due run too, so the test goes on with a settled
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntilShown(final Activity pActivity, final String... pTexts) {
        waitUntilShown(pActivity.getWindow().getDecorView(), pTexts);
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    protected static Intent waitForStartedActivity() {
        // Peeking leaves the intent queued and getNextStartedActivity then removes it, so each
        // call hands out the next started activity once, in order.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <A extends Activity> A start(final Class<A> pActivity, final Intent pIntent) {
        // setup takes the activity through create, start and resume until it is visible.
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
            // Activities a test has already destroyed are skipped.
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
        // A hidden view hides its whole subtree, so its children are not visited.
        if (pView.isShown()) {
            if (pView instanceof TextView) {
                // TextView also covers its subclasses, such as buttons and edit fields, so their
                // text is collected too.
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
     * The home screen of the team, chosen as on the first start.
     */
    protected static HomeActivity home(final String pTeam) {
        chooseTeam(pTeam);
        return start(HomeActivity.class, new Intent());
    }

    /**
     * Shows the tab of the resource and returns the view of its page.
     */
    protected static View tab(final HomeActivity pHome, final Resource pResource) {
        final TabLayout tabs = pHome.findViewById(R.id.activity_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs match by label, the string of the resource's identifier; every matching tab
            // selects its page, so with several the last one wins.
            if (tabs.getTabAt(i).getText().toString().equals(pHome.getString(pResource.getResourceIdentifier()))) {
                ((ViewPager) pHome.findViewById(R.id.pager)).setCurrentItem(i);
            }
        }
        final View[] page = new View[1];
        waitUntil(() -> {
            // The page fragment may be attached after the tab is selected, so each round looks
            // through the attached fragments again.
            for (final Fragment fragment : pHome.getFragmentManager().getFragments()) {
                if (fragment instanceof ResourceFragment && ((ResourceFragment) fragment).getResource() == pResource) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    protected static void waitUntilShown(final View pView, final String... pTexts) {
        for (final String text : pTexts) {
            waitUntil(() -> visibleText(pView).contains(text));
        }
    }

    /**
     * The view that takes a tap on the text (or content description) shown in the view.
     */
    protected static View tappable(final View pView, final String pText) {
        final ArrayList<View> found = new ArrayList<>();
        // Matches come by text or content description and the first is taken, so at least one must
        // exist.
        pView.findViewsWithText(found, pText, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = found.get(0);
        // Climbs to the nearest ancestor with a click listener, e.g. from a label to its row; a
        // view with its own listener is returned as it is.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps the row at that position of the list in the page, once it is there.
     */
    protected static void tapRow(final View pPage, final int pPosition) {
        final RecyclerView list = pPage.findViewById(R.id.recycler);
        // The adapter is set asynchronously, so the wait needs a ListAdapter with more items than
        // the position, i.e. at least position + 1.
        waitUntil(() -> list.getAdapter() instanceof ListAdapter && list.getAdapter().getItemCount() > pPosition);
        list.scrollToPosition(pPosition);
        // Scrolling only requests a layout; the holder exists once the looper has run it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(pPosition) != null);
        // Rows with a card view take the tap on the card, the others on the row itself.
        final View row = list.findViewHolderForAdapterPosition(pPosition).itemView;
        (row.findViewById(R.id.entry_cardView) == null ? row : row.findViewById(R.id.entry_cardView)).performClick();
    }

    /**
     * The team of the stand-in's list with that name.
     */
    protected static Team team(final String pName) {
        // The team arrives through a callback, so it goes through a one-element array and the wait
        // below.
        final Team[] result = new Team[1];
        TeamProvider.teams(context(), new AsyncResponse<List<Team>, String>() {
            @Override
            public void onError(final String pError) {
            }

            @Override
            public void onResponse(final List<Team> pTeams) {
                for (final Team team : pTeams) {
                    // With several teams of that name, the last one wins.
                    if (team.getName().equals(pName)) {
                        result[0] = team;
                    }
                }
            }
        });
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * The team, stored as the only favorite and current team as the first choice does.
     */
    protected static Team chooseTeam(final String pName) {
        final Team team = team(pName);
        // The favorites are replaced by a list holding only this team.
        TeamProvider.favorites(Collections.singletonList(team), context());
        com.lordatro.android.news.Team.changeTeam(context(), team, false);
        return team;
    }
}
