/*
 * Checks, under Robolectric, the home screen's navigation drawer, the up arrow of child screens,
 * the team management screen and the settings screen. Each test builds its starting state with the
 * base class helpers, drives the screen through its views, and waits on waitUntil for the
 * asynchronous results. The private helpers serve the team tests: remove taps a row's remove
 * button, done confirms the choice and expects a fresh welcome task, and favorites and rows read
 * back what was stored and what is shown. Activities opened with start are ended by the base class
 * after each test.
 */
package com.lordatro.news.module.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.news.module.welcome.WelcomeActivity;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamProvider;
import com.lordatro.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {

    @Test
    public void theDrawerOpensTheTeamsTheSettingsAndThePrivacyPolicy() {
        final HomeActivity home = home("Kelvin Athletic");
        final DrawerLayout drawer = home.findViewById(R.id.activity_drawerLayout);
        final View navigation = home.findViewById(R.id.activity_navigationView);

        // Each entry pairs the label of a drawer row with what a tap on it must open: a screen's
        // class name for the first two, and the data string of a view intent for the last.
        final String[][] entries = {{"Teams", ManageTeamsActivity.class.getName()}, {"Settings", PreferencesActivity.class.getName()},
                {"Privacy policy", "https://policy-host.example/policy/news-scotland.html"}};
        for (final String[] entry : entries) {
            // The drawer is opened without animation at the start of every round, because the
            // previous round waits until it is closed again.
            drawer.openDrawer(Gravity.START, false);
            tappable(navigation, entry[0]).performClick();
            final Intent intent = waitForStartedActivity();
            // An intent for one of the app's screens names its component, so its class name is
            // compared; an intent without a component, as for the policy page, is matched by its
            // data string instead.
            assertEquals(entry[1], intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName());
            // the frames of the closing drawer, as the device would draw them
            waitUntil(() -> {
                // Each call to computeScroll moves the drawer's settling one step; waitUntil
                // repeats it with the looper idled in between until the start drawer reports
                // closed, so the next round opens it from rest.
                drawer.computeScroll();
                return !drawer.isDrawerOpen(Gravity.START);
            });
        }
    }

    @Test
    public void screensWithAParentShowUpTheOthersTheDrawerToggle() {
        final HomeActivity home = home("Kelvin Athletic");
        // The top-level screen shows the drawer toggle, whose icon is a DrawerArrowDrawable.
        assertTrue(((Toolbar) home.findViewById(R.id.activity_toolbar)).getNavigationIcon() instanceof DrawerArrowDrawable);

        final ManageTeamsActivity teams = start(ManageTeamsActivity.class, new Intent());
        // The display options are a bit mask, so a nonzero AND with DISPLAY_HOME_AS_UP means the
        // up arrow is on.
        assertTrue((teams.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(((Toolbar) teams.findViewById(R.id.activity_toolbar)).getNavigationIcon() instanceof DrawerArrowDrawable);
        // Up leads back to the home screen, since the parent intent names HomeActivity.
        assertEquals(HomeActivity.class.getName(), teams.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /**
     * Names of the stored favorites in the order TeamProvider returns them, so tests compare the
     * order as well as the members.
     */
    private static List<String> favorites() {
        final List<String> result = new ArrayList<>();
        for (final Team team : TeamProvider.favorites(context())) {
            result.add(team.getName());
        }
        return result;
    }

    /**
     * Visible text of the team list, one line per shown text view; a removed row drops out of it
     * once the list has laid out again.
     */
    private static String rows(final ManageTeamsActivity pTeams) {
        return visibleText(pTeams.findViewById(R.id.recycler));
    }

    /**
     * Stores the choice and checks that the app starts anew, at the welcome screen.
     */
    private static void done(final ManageTeamsActivity pTeams) {
        pTeams.findViewById(R.id.settings_done).performClick();
        Intent restart = waitForStartedActivity();
        // Other activities may be started before the restart, so intents are taken in turn until
        // one names the welcome screen; each wait fails after ten seconds, so a missing restart
        // ends the test.
        while (!restart.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            restart = waitForStartedActivity();
        }
        // FLAG_ACTIVITY_CLEAR_TASK on the restart shows the old task is dropped.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Only laid-out children are searched and the first whose text contains the name is tapped, so
     * the row must be on screen; if none matches, nothing is tapped and the wait below fails after
     * ten seconds.
     */
    private static void remove(final ManageTeamsActivity pTeams, final String pTeam) {
        final RecyclerView list = pTeams.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(pTeam)) {
                list.getChildAt(i).findViewById(R.id.team_button_remove).performClick();
                break;
            }
        }
        // The row leaves the list asynchronously, so the test waits until the name is gone from
        // the visible text.
        waitUntil(() -> !rows(pTeams).contains(pTeam));
    }

    @Test
    public void addingATeamMakesItCurrent() {
        // chooseTeam stores this team as the only favorite and the current team.
        chooseTeam("Kelvin Athletic");
        final ManageTeamsActivity teams = start(ManageTeamsActivity.class, new Intent());
        waitUntilShown(teams.findViewById(R.id.recycler), "Kelvin Athletic");
        // one country only: no competition column
        assertFalse(rows(teams).contains("Premiership"));

        final SearchView search = teams.findViewById(R.id.team_search);
        // The suggestions adapter is set only after the teams have loaded, so the query waits for
        // it.
        waitUntil(() -> search.getSuggestionsAdapter() != null);
        // both teams hold a "t"; the one followed already is not offered
        search.setQuery("t", false);
        // The cursor is filled asynchronously; a count of exactly one proves the followed team was
        // filtered out.
        waitUntil(() -> search.getSuggestionsAdapter().getCursor() != null && search.getSuggestionsAdapter().getCursor().getCount() == 1);
        final Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        suggestions.moveToPosition(0);
        // Column 1 of the suggestion cursor holds the team name; the search field's item click
        // listener is then called directly at position 0, as a tap on that suggestion would.
        assertEquals("Granite City", suggestions.getString(1));
        ((AutoCompleteTextView) search.findViewById(teams.getResources().getIdentifier("android:id/search_src_text", null, null)))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The added team joins the list before the choice is confirmed.
        waitUntilShown(teams.findViewById(R.id.recycler), "Granite City");

        done(teams);
        // The added team becomes current and comes first among the favorites: Granite City, then
        // Kelvin Athletic.
        assertEquals("Granite City", TeamProvider.favorite(context()).getName());
        assertEquals(List.of("Granite City", "Kelvin Athletic"), favorites());
    }

    @Test
    public void removingTeamsKeepsTheCurrentOneElseTakesTheFirst() {
        // chooseTeam makes Kelvin Athletic current and the only favorite; storing both then
        // replaces the favorites while the current team stays.
        final List<Team> both = List.of(chooseTeam("Kelvin Athletic"), team("Granite City"));
        TeamProvider.favorites(both, context());

        // the current team stays while it is a favorite
        ManageTeamsActivity teams = start(ManageTeamsActivity.class, new Intent());
        // The done button shows once the screen has loaded, so removal waits for it.
        waitUntil(() -> teams.findViewById(R.id.settings_done).isShown());
        remove(teams, "Granite City");
        done(teams);
        assertEquals("Kelvin Athletic", TeamProvider.favorite(context()).getName());
        assertEquals(List.of("Kelvin Athletic"), favorites());

        // without it, the first one becomes current
        TeamProvider.favorites(both, context());
        final ManageTeamsActivity again = start(ManageTeamsActivity.class, new Intent());
        waitUntil(() -> again.findViewById(R.id.settings_done).isShown());
        remove(again, "Kelvin Athletic");
        done(again);
        assertEquals("Granite City", TeamProvider.favorite(context()).getName());
    }

    @Test
    public void withoutFavoritesTheWelcomeRowShowsAndDoneHides() {
        chooseTeam("Kelvin Athletic");
        final ManageTeamsActivity teams = start(ManageTeamsActivity.class, new Intent());
        final FloatingActionButton done = teams.findViewById(R.id.settings_done);
        // The done button shows while there is a favorite.
        waitUntil(done::isShown);

        // Removing the only favorite empties the list, so the welcome message row takes its place
        // and the done button hides.
        remove(teams, "Kelvin Athletic");
        waitUntilShown(teams.findViewById(R.id.recycler), teams.getString(R.string.setup_welcome_message));
        waitUntil(() -> !done.isShown());
    }

    /**
     * Every call starts a new PreferencesActivity through start, so it ends with the test, and
     * returns the preference fragment placed in its content container.
     */
    private static PreferenceFragmentCompat settings() {
        final PreferencesActivity activity = start(PreferencesActivity.class, new Intent());
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    @Test
    public void feedbackOpensAMail() {
        settings().findPreference("preferences.feedback").performClick();

        final Intent mail = waitForStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent uses SENDTO with a mailto URI built from the feedback address string of
        // the core module's resources.
        assertEquals("mailto:" + context().getString(com.lordatro.android.core.R.string.feedback_address), mail.getDataString());
    }

    /**
     * Taps the night mode row and picks the choice at that place in the dialog it opens.
     */
    private static void chooseNightMode(final int pChoice) {
        settings().findPreference("preferences.nightmode").performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the fourth label makes sure the positions callers pass line up with the modes
        // they expect.
        assertEquals("As the system", dialog.getListView().getAdapter().getItem(3));
        // The position serves as both position and id; the wait below then needs the dialog to
        // close.
        dialog.getListView().performItemClick(null, pChoice, pChoice);
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void theNightModeAppliesAtOnceAndAgainWhenTheAppStarts() {
        // On, Off, With battery saver, As the system
        final int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        // Each position must change AppCompat's default night mode at once, e.g. position 2 gives
        // MODE_NIGHT_AUTO_BATTERY.
        for (int choice = 0; choice < modes.length; choice++) {
            chooseNightMode(choice);
            assertEquals(modes[choice], AppCompatDelegate.getDefaultNightMode());
        }

        // Position 0 stores MODE_NIGHT_YES; the in-memory default is then set back to
        // FOLLOW_SYSTEM, so only the stored choice can bring YES back when WelcomeActivity starts.
        chooseNightMode(0);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        start(WelcomeActivity.class, new Intent());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static and newProcess leaves it alone, so it is reset here for
        // the tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static int imageWidth(final HomeActivity pHome) {
        final RecyclerView list = tab(pHome, Resource.NEWS).findViewById(R.id.recycler);
        // The news list fills asynchronously, and the first row must also carry an image wrapper
        // before its width can be read.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.news_list_imagewrapper) != null);
        return list.getChildAt(0).findViewById(R.id.news_list_imagewrapper).getLayoutParams().width;
    }

    @Test
    public void theLargeImagesSettingShowsWhenComingBackToTheNews() {
        chooseTeam("Kelvin Athletic");
        // This home screen is built directly instead of through start, so it is not in the base
        // class's list and this test destroys it itself at the end.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // With large images on, the image wrapper spans the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth(home.get()));

        // Pausing and stopping the home screen matches leaving it for the settings.
        home.pause().stop();
        final CheckBoxPreference largeImages = settings().findPreference("preferences.feed.largeImages");
        largeImages.performClick();
        // One click turns the option off, so it was on before.
        assertFalse(largeImages.isChecked());
        home.restart().start().resume();

        // After the return the new width is applied asynchronously, so the test waits for it to
        // leave MATCH_PARENT.
        waitUntil(() -> imageWidth(home.get()) != ViewGroup.LayoutParams.MATCH_PARENT);
        home.pause().stop().destroy();
    }
}
