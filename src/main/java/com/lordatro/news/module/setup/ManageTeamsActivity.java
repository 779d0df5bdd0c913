/*
 * Lets the user edit the list of favourite teams. Favourites sit in a self-sorting list shown by a
 * RecyclerView; rows remove themselves on click and search suggestions add teams. afterOnCreate
 * builds the list and adapter first, then shows a progress dialog while TeamProvider.teams loads
 * every available team. The search view and done button are wired only in that success callback,
 * so until then the list can only shrink. mFavorites, mLastAdded and mAdapter are shared by the
 * adapter, the row listener and the suggestion handler, which keep them in step through the notify
 * calls.
 */
package com.lordatro.news.module.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordatro.android.common.activity.BaseActivity;
import com.lordatro.android.news.App;
import com.lordatro.android.news.common.R;
import com.lordatro.news.module.setup.viewholder.TeamViewHolder;
import com.lordatro.news.module.setup.viewholder.WelcomeScreenViewHolder;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamComparator;
import com.lordatro.news.shared.domain.TeamProvider;
import com.lordatro.news.shared.util.AsyncResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ManageTeamsActivity extends BaseActivity {

    /**
     * Sorted by TeamComparator after every add or addAll; when empty, the adapter shows a single
     * welcome row instead.
     */
    private List<Team> mFavorites;
    private RecyclerView.Adapter mAdapter;
    /**
     * True only when the running app is App.News; it is passed to the row and suggestion views.
     */
    private boolean mSupportsMultipleCountries;
    private List<Team> mAvailableTeams;
    /**
     * Team most recently added in this session, cleared when that team is removed; when set, it
     * wins over the stored current team on save.
     */
    private Team mLastAdded;
    /**
     * Stays null until the teams have loaded, which is why enableOrDisableTheDoneButton checks it.
     */
    private FloatingActionButton mPersistChanges;
    private ProgressDialog mProgressDialog;


    @Override
    protected int getContentViewLayoutResourceId() {
        return R.layout.activity_toolbar_no_tabs;
    }

    @Override
    protected View createContentView(final LayoutInflater pInflater, final ViewGroup pParent) {
        return pInflater.inflate(R.layout.content_manage_teams, pParent, false);
    }

    @Override
    protected void afterOnCreate(final Bundle pSavedInstance) {
        super.afterOnCreate(pSavedInstance);

        mSupportsMultipleCountries = App.News.equals(App.getApp(getPackageName()));

        // add and addAll re-sort the whole list after inserting, so a new team's position is only
        // known after insertion. Only add records mLastAdded.
        final List<Team> favorites = new ArrayList<Team>() {
            private void sort() {
                Collections.sort(this, TeamComparator.instance());
            }

            @Override
            public boolean addAll(final Collection<? extends Team> pCollection) {
                final boolean result = super.addAll(pCollection);
                sort();

                return result;
            }

            @Override
            public boolean add(final Team pTeam) {
                final boolean added = super.add(pTeam);
                mLastAdded = pTeam;
                sort();

                return added;
            }
        };
        // The stored favourites go through addAll, which sorts but leaves mLastAdded null. A save
        // without additions therefore keeps the previously selected team.
        favorites.addAll(TeamProvider.favorites(this));

        this.mFavorites = favorites;

        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public int getItemViewType(final int position) {
                // Type 0 is a team row, type 1 the welcome screen; all rows share one type, chosen
                // by whether any favourite exists.
                return mFavorites.size() > 0 ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pType) {
                return pType == 1 ? new WelcomeScreenViewHolder(pParent) : new TeamViewHolder(pParent, mSupportsMultipleCountries);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {
                // The welcome holder gets no binding, so only team rows are bound here.
                if (mFavorites.size() > 0) {
                    final Team prototype = mFavorites.get(pPosition);
                    ((TeamViewHolder)pHolder).bind(prototype, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The index is taken before removal so notifyItemRemoved receives the
                            // row's old position.
                            final int indexToRemove = mFavorites.indexOf(prototype);
                            mFavorites.remove(prototype);

                            if (mLastAdded != null && mLastAdded.equals(prototype)) {
                                mLastAdded = null;
                            }

                            mAdapter.notifyItemRemoved(indexToRemove);

                            // A count of 1 means either one team is left or the welcome row has
                            // taken over. For example, removing A from [A] leaves size 0 and count
                            // 1. Position 0 is refreshed so it is rebound with its current type.
                            if (mAdapter.getItemCount() == 1) {
                                mAdapter.notifyItemChanged(0);
                            }

                            enableOrDisableTheDoneButton();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return mFavorites.size() == 0 ? 1 : mFavorites.size();
            }
        };

        final RecyclerView view = findViewById(R.id.recycler);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(mAdapter);

        // Does nothing on this first call, since no dialog has been shown yet.
        dismissProgressDialog();

        // Indeterminate dialog kept up until TeamProvider reports a response or an error.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.activity_settings_loading_title),
                getString(R.string.activity_settings_loading_message), true);

        TeamProvider.teams(this, new AsyncResponse<List<Team>, String>() {

            @Override
            public void onResponse(final List<Team> pResponse) {
                // configureSearchView reads this field, so it must be set before that call.
                mAvailableTeams = pResponse;

                dismissProgressDialog();

                configureSearchView((SearchView) findViewById(R.id.team_search));
                mPersistChanges = ManageTeamsActivity.this.findViewById(R.id.settings_done);
                mPersistChanges.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View pView) {
                        // The save collects a fresh list of the favourites. It also looks for the
                        // favourite whose name matches the team returned by Team.getTeam.
                        List<Team> favorites = new ArrayList<>();
                        Team currentTeam = null;
                        for (Team favorite : mFavorites) {
                            favorites.add(favorite);
                            com.lordatro.android.news.Team team = com.lordatro.android.news.Team.getTeam(ManageTeamsActivity.this);
                            if (team != null && favorite.getName().equals(team.getName())) {
                                currentTeam = favorite;
                            }
                        }
                        // currentTeam is null when nothing was added and the stored team is no
                        // longer among the favourites.
                        com.lordatro.android.news.Team.store(ManageTeamsActivity.this,
                                mLastAdded != null ? mLastAdded :  // if a new team has been added, the newly added team is the current team.
                                        currentTeam,               // otherwise keep the previously selected team, if still a favorite
                                favorites);
                    }
                });
                enableOrDisableTheDoneButton();
            }

            @Override
            public void onError(final String pError) {
                // After a failure, only the dialog is closed and an alert shown; the search view
                // and done button stay unwired.
                dismissProgressDialog();
                new AlertDialog.Builder(ManageTeamsActivity.this)
                        .setMessage(getString(R.string.activity_settings_loading_failure))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Hides the done button whenever no favourites remain and shows it otherwise. Before the teams
     * load, mPersistChanges is null and nothing happens.
     */
    private void enableOrDisableTheDoneButton() {
        if (mPersistChanges != null) {
            if (mFavorites.isEmpty()) {
                mPersistChanges.hide();
            } else {
                mPersistChanges.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing() is true here, so the dialog is dismissed directly, not through
        // dismissProgressDialog().
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        // Skips the call once the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private void configureSearchView(final SearchView pSearchView) {

        pSearchView.setQueryHint(pSearchView.getContext().getResources().getString(R.string.activity_settings_queryhint));
        // Iconified by default, but expanded at once so the query field is open when the screen
        // appears.
        pSearchView.setIconifiedByDefault(true);
        pSearchView.setIconified(false);

        // Looks up the platform's inner text field by resource name. If it is found, a threshold
        // of zero or below is treated as 1, so suggestions start with the first typed character.
        final AutoCompleteTextView searchAutoCompleteTextView = pSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        if (searchAutoCompleteTextView != null) {
            searchAutoCompleteTextView.setThreshold(-1);
        }

        // The adapter gets mFavorites itself, not a copy, so each query excludes teams added
        // earlier in this session.
        pSearchView.setSuggestionsAdapter(new SearchSuggestionsAdapter(this, mFavorites, mSupportsMultipleCountries, mAvailableTeams));
        pSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(final int pPosition) {
                // Returning false leaves selection to the default handling; only clicks are acted
                // on.
                return false;
            }

            @Override
            public boolean onSuggestionClick(final int pPosition) {
                final Cursor cursor = pSearchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(pPosition);

                // Column 4 of SuggestionsCursor holds the package name, which is matched against
                // mAvailableTeams to find the clicked team.
                final String clickedTeamsPackage = cursor.getString(4);

                for (Team team : mAvailableTeams) {
                    if (team.getPackageName().equals(clickedTeamsPackage)) {
                        // First team: the welcome row at position 0 is removed before adding. Then
                        // the done button is clicked from code, so this first choice is stored at
                        // once as the current team.
                        if (mFavorites.size() == 0) {
                            mAdapter.notifyItemRemoved(0);
                            mFavorites.add(team);

                            // it is default, when we add the first one by search, the last added is this one...
                            mLastAdded = team;
                            mPersistChanges.callOnClick();
                        } else {
                            // Going from one team to two, the existing row at position 0 is
                            // refreshed as well.
                            if (mFavorites.size() == 1) {
                                mAdapter.notifyItemChanged(0);
                            }

                            mFavorites.add(team);
                        }
                        enableOrDisableTheDoneButton();
                        // The position is read after the sorted insertion, wherever the comparator
                        // placed the team.
                        mAdapter.notifyItemInserted(mFavorites.indexOf(team));

                        break;
                    }
                }

                // The query is cleared and focus dropped so the suggestion list closes and the
                // next search starts empty.
                pSearchView.setQuery("", false);
                pSearchView.clearFocus();

                return true;
            }
        });
    }

    @Override
    protected Uri getPrivacyPolicyUrl() {
        return null;  // no privacy policy
    }
}
