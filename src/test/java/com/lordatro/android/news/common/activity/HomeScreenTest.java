/*
 * Robolectric tests of the home screen against the stub data server. They cover tabs per team,
 * each tab's content, clicks on cards and rows, pull to refresh, rebinding rows, the no-content
 * text, an offline start with stored content, scroll position on return and hiding a news source.
 * The helpers rows, tabs, pull and picture read state straight from adapters and views.
 * fixturesWithACopyOnTop and messagesWithTheServerDown prepare setups that several tests share.
 */
package com.lordatro.android.news.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lordatro.android.common.widget.recyclerview.adapter.ListAdapter;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.stubs.DataServer;
import com.lordatro.testing.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends AppTest {

    @SuppressWarnings("unchecked")
    private static List<String> rows(final View pPage, final String pField) {
        final List<String> result = new ArrayList<>();
        for (final JSONObject row : ((ListAdapter<JSONObject, ?>) ((RecyclerView) pPage.findViewById(R.id.recycler)).getAdapter()).getContent()) {
            result.add(row.optString(pField));
        }
        return result;
    }

    /**
     * Tab titles in strip order, as the pager adapter's page titles produced them.
     */
    private static List<String> tabs(final HomeActivity pHome) {
        final TabLayout tabs = pHome.findViewById(R.id.activity_tabs);
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            result.add(tabs.getTabAt(i).getText().toString());
        }
        return result;
    }

    @Test
    public void aTabForEachResourceTheTeamSupportsUnderItsIcon() {
        final HomeActivity home = home("Kelvin Athletic");
        // Eight tabs in Resource order for a team that supports every root resource.
        assertEquals(Arrays.asList("Home", "News", "Instagram", "Live", "Fixtures", "Results", "Table", "Squad"), tabs(home));
        // the team's icon in the header
        waitUntil(() -> "OK".equals(home.findViewById(R.id.activity_toolbar_headerImage).getTag()));
        // A team that supports fewer resources gets only its four tabs, still in the same order.
        assertEquals(Arrays.asList("News", "Fixtures", "Results", "Table"), tabs(home("Granite City")));
    }

    @Test
    public void eachTabShowsTheServersData() {
        final HomeActivity home = home("Kelvin Athletic");

        waitUntilShown(tab(home, Resource.HOME), "Next match", "Granite City", "Last match", "3 - 1", "Top scorers", "Alan Smith",
                "Player of the month", "Seven clean sheets in eight games", "The club", "Kelvin Park", "Season so far", "Updated after every match");
        final View news = tab(home, Resource.NEWS);
        // A news row joins source and relative age in one line, with the summary below.
        waitUntilShown(news, "Smith double sinks Leith", "Evening Post, 2 hours ago", "Alan Smith scored twice as Kelvin beat Leith Harbour 3-1.");
        // the sponsored and the affiliate row stand at their index
        assertEquals(Arrays.asList("n1", "n2", "s1", "n3", "a1", "n4", "n5", "n6", "n7", "n8"), rows(news, "id"));
        waitUntilShown(tab(home, Resource.INSTAGRAM), "Training in the snow", "Matchday");
        waitUntilShown(tab(home, Resource.LIVE2), "Today", "League Cup", "1 - 0", "67'", "HT", "Tomorrow", "Morven Rangers");
        waitUntilShown(tab(home, Resource.FIXTURE), "Granite City", "Home", "Leith Harbour", "Away", "Scottish cup");
        waitUntilShown(tab(home, Resource.RESULT), "3 - 1", "0 - 2");
        waitUntilShown(tab(home, Resource.TABLE), "Last round", "Next round", "Premiership", "Kelvin Athletic", "44", "Port Glen", "-25", "League matches only");
        waitUntilShown(tab(home, Resource.SQUAD), "Alan Smith", "Striker", "9.", "Ewan Ross", "Trialist");
    }

    @Test
    public void theClubCardsLinkAndAddressOpen() {
        final HomeActivity home = home("Kelvin Athletic");
        final View page = tab(home, Resource.HOME);
        // a link is shown without its scheme
        waitUntilShown(page, "\nkelvin-athletic.example/\n");

        final ArrayList<View> found = new ArrayList<>();
        // Finds views by their shown text; the first match is the link view.
        page.findViewsWithText(found, "kelvin-athletic.example/", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        final Intent site = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Although the link is shown without its scheme, the click opens the full https address.
        assertEquals("https://kelvin-athletic.example/", site.getDataString());

        found.clear();
        page.findViewsWithText(found, "info@kelvin-athletic.example", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        final Intent mail = waitForStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail text opens a SENDTO intent with the mailto scheme.
        assertEquals("mailto:info@kelvin-athletic.example", mail.getDataString());
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        final HomeActivity home = home("Kelvin Athletic");
        final View news = tab(home, Resource.NEWS);
        waitUntilShown(news, "Smith double sinks Leith");
        // The first stored news entry's date, as written by the server for this fetch.
        final long fetched = ResourceCache.get(Resource.NEWS, home).get(0).optLong("date");
        // Waits a few milliseconds so the next answer's dates, in milliseconds, are strictly
        // larger.
        Thread.sleep(5);

        final SwipeRefreshLayout swipe = news.findViewById(R.id.swipeRefreshLayout);
        // pull only calls the listener, so a spinner that is on right after it proves the refresh
        // turned the spinner on itself.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // The spinner going off marks the end of the new fetch.
        waitUntil(() -> !swipe.isRefreshing());

        // the server writes its dates anew for every answer
        assertTrue(ResourceCache.get(Resource.NEWS, home).get(0).optLong("date") > fetched);
        waitUntilShown(news, "Smith double sinks Leith");
    }

    /**
     * The fixtures page of the team, once shown, with a copy of its first row inserted on top under
     * the id, as the list takes a new entry: the rows below are not bound again.
     */
    @SuppressWarnings("unchecked")
    private static View fixturesWithACopyOnTop(final String pId) throws Exception {
        final View fixtures = tab(home("Kelvin Athletic"), Resource.FIXTURE);
        waitUntilShown(fixtures, "Leith Harbour");
        final ListAdapter<JSONObject, ?> list = (ListAdapter<JSONObject, ?>) ((RecyclerView) fixtures.findViewById(R.id.recycler)).getAdapter();
        // The copy goes through toString, so the new row is a separate object that differs from
        // the row below only in its id.
        list.insert(0, new JSONObject(list.getContent().get(0).toString()).put("id", pId));
        return fixtures;
    }

    @Test
    public void aRefreshWithoutTheFirstRowShowsEachRowOnce() throws Exception {
        // a fixture shown before that the server's answer no longer holds, as once it is played
        final View fixtures = fixturesWithACopyOnTop("played");
        // Expected rows are all those shown minus the inserted copy; remove takes out only its
        // first occurrence.
        final List<String> shown = rows(fixtures, "id");
        shown.remove("played");

        final SwipeRefreshLayout swipe = fixtures.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());

        // After the refresh the list must hold the server's rows once each, in the same order, and
        // the copy that no server answer holds must be gone.
        assertEquals(shown, rows(fixtures, "id"));
    }

    @Test
    public void aRowTappedAfterANewRowCameOpensItsOwnEntry() throws Exception {
        final View fixtures = fixturesWithACopyOnTop("new");

        // Row 1 is the former first row, pushed down by the insert but not bound again.
        tapRow(fixtures, 1);

        // The started activity must carry that row's id, not "new", so a tap must follow the row's
        // current position rather than the position it was bound at.
        assertEquals(rows(fixtures, "id").get(1), waitForStartedActivity().getStringExtra("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundToAnotherEntryKeepsNothingOfTheFormer() throws Exception {
        final HomeActivity home = home("Kelvin Athletic");
        final RecyclerView results = tab(home, Resource.RESULT).findViewById(R.id.recycler);
        // Waits for the adapter and a view holder at position 0 before touching the row.
        waitUntil(() -> results.getAdapter() instanceof ListAdapter && results.findViewHolderForAdapterPosition(0) != null);
        final TextView score = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.match_score);
        // The row starts with a score, so an empty text afterwards can only come from the rebind.
        assertFalse(score.getText().toString().isEmpty());
        ((ListAdapter<JSONObject, ?>) results.getAdapter()).getContent().get(0).put("score", "");
        // With a payload, RecyclerView keeps the same holder, so the score view read earlier is
        // the one checked.
        results.getAdapter().notifyItemChanged(0, "bound again");
        waitUntil(() -> true);
        // An empty score must be written, not skipped, or the former score would stay.
        assertEquals("", score.getText().toString());

        final RecyclerView posts = tab(home, Resource.INSTAGRAM).findViewById(R.id.recycler);
        // Waits until the first post shows a bitmap, so removing the image has something to clear.
        waitUntil(() -> posts.getAdapter() instanceof ListAdapter && posts.findViewHolderForAdapterPosition(0) != null
                && picture(posts.findViewHolderForAdapterPosition(0).itemView) != null);
        final View post = posts.findViewHolderForAdapterPosition(0).itemView;
        ((ListAdapter<JSONObject, ?>) posts.getAdapter()).getContent().get(0).remove("image");
        posts.getAdapter().notifyItemChanged(0, "bound again");
        waitUntil(() -> true);
        // The image view must be cleared when the entry has no image; a picture left from the
        // former binding fails this.
        assertNull(picture(post));
    }

    private static Bitmap picture(final View pRow) {
        final Drawable drawable = ((ImageView) pRow.findViewById(R.id.news_list_image)).getDrawable();
        // Null when the image view holds no drawable or one that is not a bitmap.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * What the layout does at the end of a pull far enough: it tells its listener.
     */
    private static void pull(final SwipeRefreshLayout pSwipe) throws Exception {
        // The layout keeps its refresh listener in a private field; reading it lets the test fire
        // onRefresh without a touch gesture.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pSwipe)).onRefresh();
    }

    @Test
    public void anEmptyResourceShowsItsNoContentText() {
        final HomeActivity home = home("Granite City");

        // Results reuse the fixtures list and keep its no-content text, so an empty results list
        // shows fixture_no_content.
        waitUntilShown(tab(home, Resource.RESULT), home.getString(R.string.fixture_no_content));
    }

    /**
     * A day after a start stored the team's content, the home screen starts again with the server
     * out of reach: the messages it shows once it settled.
     */
    private static List<String> messagesWithTheServerDown() throws Exception {
        chooseTeam("Kelvin Athletic");
        // The first start stores the content; setup runs the activity up to resumed.
        final ActivityController<HomeActivity> earlier = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity first = earlier.get();
        waitUntilShown(tab(first, Resource.NEWS), "Smith double sinks Leith");
        // Waits until the home resource is stored as well, not only the news shown.
        waitUntil(() -> ResourceCache.contains(Resource.HOME, first));
        // The first screen is torn down before a new one starts.
        earlier.pause().stop().destroy();
        // a day later, with the stored content out of date and the server out of reach
        for (final File file : new File(Team.getTeam(first).getCacheDirectory(first), "resources").listFiles()) {
            // Each stored file's time is set back 86,400,000 ms, and the assertion fails the test
            // if the time could not be set.
            assertTrue(file.setLastModified(System.currentTimeMillis() - 86_400_000L));
        }
        newProcess();
        // With the server down, the next fetch fails, and the screen must fall back to the aged
        // files.
        serverDown();

        final HomeActivity home = start(HomeActivity.class, new Intent());
        // the messages shown while it started, and those that follow
        final ViewGroup layout = (ViewGroup) home.findViewById(R.id.pager).getParent();
        final List<String> messages = new ArrayList<>();
        // Messages already shown while the screen started are gathered first, because the listener
        // below sees only those added later.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).findViewById(R.id.snackbar_text) != null) {
                messages.add(((TextView) layout.getChildAt(i).findViewById(R.id.snackbar_text)).getText().toString());
            }
        }
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(final View pParent, final View pChild) {
                if (pChild.findViewById(R.id.snackbar_text) != null) {
                    messages.add(((TextView) pChild.findViewById(R.id.snackbar_text)).getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(final View pParent, final View pChild) {
            }
        });
        // Both tabs still show stored content, which proves the fallback.
        waitUntilShown(tab(home, Resource.NEWS), "Smith double sinks Leith");
        waitUntilShown(tab(home, Resource.HOME), "Top scorers");
        // both failed fetches tell of the problem, but only one message is shown
        waitUntil(() -> messages.size() > 0);
        // After the first message one more second passes, so a late second message would also be
        // recorded.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        return messages;
    }

    @Test
    public void aFailedFetchShowsTheStoredContentAndTellsOfTheProblemOnce() throws Exception {
        // the connection probe is out of reach too
        final List<String> messages = messagesWithTheServerDown();
        // Exactly one message, despite two failed fetches.
        assertEquals(1, messages.size());
        // With the probe unreachable as well, the message blames the connection.
        assertTrue(messages.get(0).contains("problem with your Internet connection"));
    }

    @Test
    public void withTheProbeAnsweringTheMessageTellsOfTheServer() throws Exception {
        final DataServer probe = DataServer.start();
        // Points the connection probe at a stub server's teams list, so the probe succeeds while
        // the data server stays down.
        System.setProperty("connection.probe", probe.address() + "/teams.json");
        try {
            // With the probe answering, the message blames the server instead.
            assertTrue(messagesWithTheServerDown().get(0).contains("Unable to connect to the server"));
        } finally {
            // The stub probe is stopped even when the assertion fails.
            probe.stop();
        }
    }

    @Test
    public void comingBackTheNewsStayWhereTheyWereScrolledTo() {
        chooseTeam("Kelvin Athletic");
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        final RecyclerView list = tab(home.get(), Resource.NEWS).findViewById(R.id.recycler);
        final LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Waits for more than four rows, so there is room to scroll.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waits for the scroll to take effect before recording the position.
        waitUntil(() -> rows.findFirstVisibleItemPosition() > 0);
        final int first = rows.findFirstVisibleItemPosition();

        // the lists are bound again when the home screen comes back
        home.pause().stop().restart().start().resume();
        // Waits for the rows to be laid out again after the rebind.
        waitUntil(() -> list.getChildCount() > 0);

        // The first visible row is the same as before the restart, which ran
        // HomeActivity.onRestart's rebinding.
        assertEquals(first, rows.findFirstVisibleItemPosition());
        // Tearing down ends the lifecycle so no screen work runs on after the test.
        home.pause().stop().destroy();
    }

    @Test
    public void hidingASourceDropsItsRowsAtOnce() {
        final HomeActivity home = home("Kelvin Athletic");
        final View news = tab(home, Resource.NEWS);
        waitUntilShown(news, "Pictures: the new stand takes shape");

        final RecyclerView list = news.findViewById(R.id.recycler);
        // Opens the options of the second row, whose source is the team itself.
        list.getChildAt(1).findViewById(R.id.news_list_options).performClick();
        final PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(visibleText(popup.getContentView()).contains("Show no more news from Kelvin Athletic"));
        // Picks hide in the popup that named the source.
        popup.getContentView().findViewById(R.id.popup_hide_parent).performClick();

        // The popup closes on the pick.
        assertFalse(popup.isShowing());
        assertFalse(rows(news, "source").contains("Kelvin Athletic"));
        // That source's rows, n2 and n3, are gone at once, while sponsored s1 and affiliate a1
        // keep indexes 2 and 4 and the other news rows close up around them.
        assertEquals(Arrays.asList("n1", "n4", "s1", "n5", "a1", "n6", "n7", "n8"), rows(news, "id"));
        // The source is also stored as a filter, so it stays hidden.
        assertTrue(ResourceCache.getFilters(home).contains("Kelvin Athletic"));
    }
}
