/*
 * Checks the first team choice: from the welcome screen to the first-time settings screen, picking
 * a team among the search suggestions, and the restart that ends on that team's home screen. It
 * also covers the loading failure while the server is down, and the welcome screen skipping setup
 * once a favorite is stored.
 */
package com.lordatro.news.module.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.news.module.welcome.WelcomeActivity;
import com.lordatro.news.shared.domain.TeamProvider;
import com.lordatro.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FirstTeamsChoiceTest extends AppTest {

    @Test
    public void pickingATeamStoresItAndEndsOnItsHomeScreen() {
        final WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        welcome.findViewById(R.id.welcome_button_setup).performClick();
        // The setup screen is started from the intent the welcome screen asked for.
        final FirstTimeSettingsActivity settings = start(FirstTimeSettingsActivity.class, waitForStartedActivity());

        final SearchView search = settings.findViewById(R.id.team_search);
        waitUntil(() -> search.getSuggestionsAdapter() != null);
        // The first shown dialog is the loading one; it is hidden once the teams have loaded,
        // which the suggestions adapter being set shows.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        search.setQuery("t", false);
        waitUntil(() -> search.getSuggestionsAdapter().getCursor() != null);

        // both teams of Scotland hold a "t"; the one of England is not this app's
        final Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        // Two rows, with Kelvin Athletic at position 1, so the click below uses that position.
        assertEquals(2, suggestions.getCount());
        suggestions.moveToPosition(1);
        assertEquals("Kelvin Athletic", suggestions.getString(1));

        final AutoCompleteTextView text = search.findViewById(settings.getResources().getIdentifier("android:id/search_src_text", null, null));
        // Calling the field's item click listener at position 1 acts as a tap on the second
        // suggestion.
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);

        assertEquals("Kelvin Athletic", TeamProvider.favorite(settings).getName());
        assertEquals(1, TeamProvider.favorites(settings).size());
        // the welcome row gives way to the team, shown once
        assertEquals(1, ((RecyclerView) settings.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // Other activities may start first, so intents are taken in turn until the welcome
        // screen's restart appears.
        Intent restart = waitForStartedActivity();
        while (!restart.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            restart = waitForStartedActivity();
        }
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The welcome screen, started from the restart intent, starts the home screen in turn,
        // whose intent builds the next activity.
        start(WelcomeActivity.class, restart);
        final HomeActivity home = start(HomeActivity.class, waitForStartedActivity());
        assertEquals("Kelvin Athletic", Team.getTeam(home).getName());
    }

    @Test
    public void withTheServerDownTheLoadingFailureIsShown() throws Exception {
        // Stopping the server before the screen starts makes its loading of the teams fail.
        serverDown();
        final FirstTimeSettingsActivity settings = start(FirstTimeSettingsActivity.class, new Intent());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final Dialog loading = ShadowDialog.getShownDialogs().get(0);

        // The loading dialog, the first one shown, is hidden once the failure alert appears.
        assertFalse(loading.isShowing());
        assertEquals(settings.getString(R.string.activity_settings_loading_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withAFavoriteTheWelcomeScreenGoesStraightHome() throws Exception {
        chooseTeam("Granite City");

        start(WelcomeActivity.class, new Intent());
        // With a stored favorite, the first activity the welcome screen starts is the home screen.
        final Intent next = waitForStartedActivity();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
