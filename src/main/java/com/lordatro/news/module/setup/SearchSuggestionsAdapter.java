/*
 * Supplies team suggestions to a SearchView. The constructor keeps only the available teams whose
 * country the running app supports, sorted by TeamComparator. Each query builds a
 * SuggestionsCursor that matches names by case-insensitive substring and drops teams in the filter
 * list, which is the caller's live favourites list. SimpleCursorAdapter binds the name,
 * competition and icon columns to the row views, and setViewImage loads icons through Volley's
 * in-memory image loader.
 */
package com.lordatro.news.module.setup;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.App;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.support.volley.SimpleImageListener;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the team suggestions for the search view.
 */
class SearchSuggestionsAdapter extends SimpleCursorAdapter {

    /**
     * Column names; their order in getColumnNames fixes the indexes that getString switches on and
     * that ManageTeamsActivity reads (package is 4).
     */
    private static final String FIELD_ICON = "icon";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_COMPETITION = "competition";
    private static final String FIELD_PACKAGE = "package";

    private final List<Team> mSuggestions;
    /**
     * Kept by reference and read on each query, so later changes to the caller's list take effect.
     */
    private final List<Team> mFilter;
    private final boolean mSupportsMultipleCountries;


    SearchSuggestionsAdapter(Context context, List<Team> filter, final boolean pSupportsMultipleCountries, List<Team> pAvailableTeams) {
        // Starts with no cursor, so the list is empty until the first query runs.
        super(context, R.layout.setup_layout_team, null,
                new String[]{FIELD_NAME, FIELD_COMPETITION, FIELD_ICON},
                new int[]{R.id.team_name, R.id.team_competition, R.id.team_icon}, 0);
        this.mSupportsMultipleCountries = pSupportsMultipleCountries;
        this.mFilter = filter;
        this.mSuggestions = new ArrayList<>(pAvailableTeams.size());

        final App currentApp = App.getApp(context.getPackageName());
        for (Team team : pAvailableTeams) {
            if (currentApp.supports(team.getCountry())) {
                this.mSuggestions.add(team);
            }
        }
        Collections.sort(this.mSuggestions, TeamComparator.instance());
    }


    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        // Without multiple countries the competition column is not needed - hide it
        if (! mSupportsMultipleCountries) {
            view.findViewById(R.id.team_competition).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        // Builds a new cursor for each query from the suggestions and the current contents of
        // mFilter.
        return new SuggestionsCursor(constraint, mSuggestions, mFilter, mSupportsMultipleCountries);
    }


    @Override
    public void setViewImage(final ImageView v, final String value) {

        // When features are hidden the icon is removed from the row; otherwise it is shown and
        // loaded.
        if (FeatureUtils.hideFeatures(v.getContext())) {
            v.setVisibility(View.GONE);

        } else if (!FeatureUtils.hideFeatures(v.getContext())) {
            v.setVisibility(View.VISIBLE);
            // The tag records the URL this view should currently display.
            v.setTag(value);
            v.setImageDrawable(null); // clear so no old image is shown while the new is being loaded

            VolleyClient.instance(v.getContext()).inMemoryCacheImageLoader().get(value, new SimpleImageListener(v, R.drawable.official_logo_soon) {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                    // Rows are recycled, so a late response for an earlier URL is dropped once the
                    // tag has changed.
                    if (v.getTag().equals(value)) { // display only the latest image
                        super.onResponse(response, isImmediate);
                    }
                }
            });
        }
    }

    /**
     * Read-only cursor over the matches found when it is built; mPos is kept by AbstractCursor as
     * the cursor moves.
     */
    private static class SuggestionsCursor extends AbstractCursor {
        private final boolean mSupportsMultipleCountries;
        private List<Team> mResults;


        SuggestionsCursor(final CharSequence constraint, final List<Team> pSuggestions, final List<Team> pFilter, final boolean pSupportsMultipleCountries) {
            mSupportsMultipleCountries = pSupportsMultipleCountries;
            // Both the query and each name are lowercased, so "bay" matches "Bayern".
            String criteria = constraint.toString().toLowerCase();

            mResults = new ArrayList<>(pSuggestions.size());
            for (Team team : pSuggestions) {
				if (!(pFilter.contains(team))) {
					if (team.getName().toLowerCase().contains(criteria)) {
						mResults.add(team);
					}
				}
            }
        }

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public String[] getColumnNames() {
            return new String[]{"_id", FIELD_NAME, FIELD_COMPETITION, FIELD_ICON, FIELD_PACKAGE};
        }

        /**
         * The column is ignored; returning the position gives each row a distinct _id.
         */
        @Override
        public long getLong(final int pColumn) {
            return mPos;
        }

        @Override
        public String getString(final int pColumn) {
            switch (pColumn) {
                case 1:
                    return mResults.get(mPos).getName();

                case 2:
                    // The competition column actually carries the country, and an empty string
                    // when multiple countries are not supported.
                    return mSupportsMultipleCountries ? mResults.get(mPos).getCountry() : "";

                case 3:
                    return mResults.get(mPos).getIcon();

                case 4:
                    return mResults.get(mPos).getPackageName();
            }

            // Column 0 and any unknown column read as an empty string.
            return "";
        }

        @Override
        public short getShort(final int pColumn) {
            // The numeric getters all return zero; only the string columns and the _id from
            // getLong carry data.
            return 0;
        }

        @Override
        public int getInt(final int pColumn) {
            return 0;
        }

        @Override
        public float getFloat(final int pColumn) {
            return 0;
        }

        @Override
        public double getDouble(final int pColumn) {
            return 0;
        }

        @Override
        public boolean isNull(final int pColumn) {
            return false;
        }
    }
}
