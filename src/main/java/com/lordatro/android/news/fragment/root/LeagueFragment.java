/*
 * Builds a league screen from TABLE content. For each table object it adds match cards taken from
 * its "statistics" array, then a card that draws the standings table, then further cards from the
 * same array. presentSingleTable inflates one row per "table" entry, numbers rows by array order,
 * and emphasises the row whose team name contains the fragment's team name. Match rows go through
 * promote, which swaps each listed match for the first cached live, result or fixture item with
 * the same home and away teams; navigateTo makes only promoted rows clickable. Build errors are
 * caught and logged rather than thrown.
 */
package com.lordatro.android.news.fragment.root;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.contentcard.CardViewContentCardProvider;
import com.lordatro.android.core.contentcard.CompositeContentCardProvider;
import com.lordatro.android.core.contentcard.ContentCardProvider;
import com.lordatro.android.core.contentcard.ContentCardUtils;
import com.lordatro.android.core.contentcard.filters.StringPropertyValueFilter;
import com.lordatro.android.core.contentcard.filters.TrueFilter;
import com.lordatro.android.news.App;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.news.fragment.root.binding.LiveViewBinding;
import com.lordatro.android.support.volley.SimpleImageListener;
import com.lordatro.android.team.ResourceCache;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueFragment extends LinearLayoutRootFragment {
    /**
     * A single medium-weight typeface shared by every instance; setTextAndHighlightIfNeeded
     * applies it to the cells in the row for the fragment's own team.
     */
    private static Typeface sHighlight = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public LeagueFragment() {
        super();
        // The base class reads this resource from ResourceCache in createView, so it must be set
        // before the view is created.
        setResource(Resource.TABLE);
    }

    @Override
    protected void populateView(final View pRoot, final LayoutInflater pLayoutInflater, final List<JSONObject> pContent) {

        // Every card and table below is appended to this container in order, so the order of the
        // calls inside the loop is the order on screen.
        final LinearLayout layout = (LinearLayout) pRoot.findViewById(R.id.inner);
        try {

            for (int i = 0; i < pContent.size(); i++) {
                final JSONObject table = pContent.get(i);

                // A missing "statistics" array becomes an empty one, so the card calls below still
                // run and the standings card is still built.
                JSONArray tabs = table.optJSONArray("statistics");
                if (tabs == null) {
                    tabs = new JSONArray();
                }

                //match cards
                ContentCardUtils.createContentCards(
                        tabs,
                        layout,
                        new CompositeContentCardProvider(new MatchContentCardProvider("previous-matches")),
                        pLayoutInflater,
                        getActivity(),
                        true);

                // The same array is scanned again with a second filter, so upcoming matches appear
                // below previous ones whatever their order inside "statistics".
                ContentCardUtils.createContentCards(
                        tabs,
                        layout,
                        new CompositeContentCardProvider(new MatchContentCardProvider("upcoming-matches")),
                        pLayoutInflater,
                        getActivity(),
                        true);

                // The filter accepts any object, and the card's content comes not from that object
                // but from the enclosing loop's table, captured as final.
                final ContentCardProvider leagueTitle = new CardViewContentCardProvider(TrueFilter.instance()) {
                    @Override
                    protected void createContentCard(
                            final JSONObject pObject,
                            final LinearLayout pParent,
                            final CardView cardView,
                            final LayoutInflater pLayoutInflater,
                            final Activity pActivity) {
                            // A failure here is logged and leaves this card without a table, while
                            // the rest of the loop continues.
                            try {
                                //create the table
                                LeagueFragment.this.presentSingleTable(
                                        pParent,
                                        table,
                                        false,
                                        pLayoutInflater);
                            } catch (Exception e) {
                                Log.e("error", "Creating league table for " + getTeam().getName() + " failed", e);
                            }
                    }
                };

                // getString throws JSONException when "name" is absent; the outer catch logs it,
                // and every later table in the list is skipped.
                final JSONObject title = new JSONObject();
                JSONUtil.put(title, "title", table.getString("name"));
                // The title card is built by calling the provider directly rather than through
                // ContentCardUtils, so it is added even when "statistics" is empty.
                layout.addView(leagueTitle.createContentCard(title, pLayoutInflater, getActivity()));

                //description cards
                ContentCardUtils.createContentCards(
                        tabs,
                        layout,
                        new CompositeContentCardProvider(),
                        pLayoutInflater,
                        getActivity());

            }

        } catch (Exception e) {

            Log.e("error", "Creating league table for " + getTeam().getName() + " failed", e);
        }
    }

    /**
     * Rows follow the order of the "table" array. A separator line precedes the first row and
     * follows each row, and the finished table is appended to pLayout only after all rows are
     * built.
     */
    private void presentSingleTable(
            final LinearLayout pLayout,
            final JSONObject pWrapper,
            final boolean pDisplayName,
            final LayoutInflater pInflater) throws JSONException {

        final TableLayout table = (TableLayout) pInflater.inflate(
                R.layout.fragment_table_single_table,
                pLayout,
                false);

        final TextView name = (TextView) table.findViewById(R.id.table_name);
        name.setText(JSONUtil.getString(pWrapper, "name"));

        // populateView passes false here because the card title already shows the name.
        if (!pDisplayName) {
            name.setVisibility(View.GONE);
        }

        // getJSONArray throws JSONException when "table" is missing, so no table is added to the
        // layout.
        final JSONArray content = pWrapper.getJSONArray("table");

        // This flag is set once any row shows goal columns, and it then reveals the matching
        // header cells after the loop.
        boolean showGoals = false;
        for (int j = 0; j < content.length(); j++) {

            if (j == 0) {
                addSeparator(pLayout, table);
            }

            final JSONObject wrapper = content.getJSONObject(j);
            final TableRow row = (TableRow) pInflater.inflate(R.layout.fragment_table_single_row, table, false);

            final String teamName = JSONUtil.getString(wrapper, "team");

            // This is a substring match, so a longer team name that contains the fragment's team
            // name is also highlighted.
            final boolean isRequestedTeamRow = teamName.contains(getTeam().getName());

            // Position is the array index plus one, so the third entry shows 3. A non-blank
            // "highlight" value colours the whole row background.
            setTextAndHighlightIfNeeded(row, R.id.league_position, String.valueOf(j + 1), isRequestedTeamRow, wrapper.optString("highlight"));
            setTextAndHighlightIfNeeded(row, R.id.league_team, teamName, isRequestedTeamRow);

            int won = wrapper.optInt("won");
            int draw = wrapper.optInt("draw");
            int lost = wrapper.optInt("lost");
            // Games played is derived rather than read: 10 won, 3 drawn and 2 lost give 15.
            // Missing counts read as 0.
            int total = won + lost + draw;

            setTextAndHighlightIfNeeded(row, R.id.league_games_total, String.valueOf(total), isRequestedTeamRow);
            setTextAndHighlightIfNeeded(row, R.id.league_games_won, String.valueOf(won), isRequestedTeamRow);
            setTextAndHighlightIfNeeded(row, R.id.league_games_draw, String.valueOf(draw), isRequestedTeamRow);
            setTextAndHighlightIfNeeded(row, R.id.league_games_lost, String.valueOf(lost), isRequestedTeamRow);

            // optInt defaults to -1 here, so a missing "pro" keeps the goal columns hidden. They
            // are also hidden on non-tablet devices.
            if (wrapper.optInt("pro", -1) >= 0 && DeviceUtil.isTablet(getActivity())) {
                showGoals = true;
                setTextAndHighlightIfNeeded(row, R.id.league_goals_pro, String.valueOf(wrapper.optInt("pro")), isRequestedTeamRow);
                setTextAndHighlightIfNeeded(row, R.id.league_goals_against, String.valueOf(wrapper.optInt("against")), isRequestedTeamRow);
                row.findViewById(R.id.league_goals_pro).setVisibility(View.VISIBLE);
                row.findViewById(R.id.league_goals_against).setVisibility(View.VISIBLE);
            }

            // An explicit "goalDifference" takes precedence. Otherwise it is pro minus against, so
            // 30 scored and 12 conceded give 18, with missing values read as 0.
            int goalDifference = wrapper.optInt("goalDifference", (wrapper.optInt("pro") - wrapper.optInt("against")));
            setTextAndHighlightIfNeeded(row, R.id.league_goals_difference, String.valueOf(goalDifference), isRequestedTeamRow);
            row.findViewById(R.id.league_goals_difference).setVisibility(View.VISIBLE);
            setTextAndHighlightIfNeeded(row, R.id.league_points, String.valueOf(wrapper.optInt("points")), isRequestedTeamRow);
            // The row is attached before its icon is set, so an image that arrives later fills a
            // view already in the table.
            table.addView(row);

            final ImageView icon = (ImageView) row.findViewById(R.id.league_icon);
            // With features hidden, no image request is made. The placeholder logo is set only
            // when Team.enableForScreenshots allows it; otherwise the icon keeps its layout
            // default.
            if (App.hideFeatures(getActivity())) {
                if (Team.enableForScreenshots()) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.official_logo_soon));
                }
            } else {
                // The icon is requested through the shared in-memory cache image loader, and the
                // placeholder logo drawable is handed to the listener.
                final VolleyClient volleyClient = VolleyClient.instance(getActivity());
                volleyClient.inMemoryCacheImageLoader().get(
                        wrapper.optString("icon"),
                        new SimpleImageListener(icon, R.drawable.official_logo_soon));
            }
            addSeparator(pLayout, table);
        }

        // Header columns are revealed only if at least one row showed goals, which keeps headers
        // and rows aligned.
        if (showGoals) {
            table.findViewById(R.id.table_conceded).setVisibility(View.VISIBLE);
            table.findViewById(R.id.table_scored).setVisibility(View.VISIBLE);
        }


        pLayout.addView(table);
        table.setVisibility(View.VISIBLE);
    }

    /**
     * Each entry in content.items becomes one LiveViewBinding row appended to pLayout. Rows start
     * unclickable and gain a click handler only when promote found a cached counterpart, whose
     * data is then also what is shown.
     */
    private void presentMatches(
            final LinearLayout pLayout,
            final JSONObject pObject,
            final CardView cardView) throws JSONException {

        final JSONObject content = pObject.optJSONObject("content");
        if (content != null) {
            final JSONArray items = content.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    LiveViewBinding liveViewBinding = new LiveViewBinding(pLayout.getContext(), false);
                    JSONObject item = items.optJSONObject(i);

                    // promote reads the caches with the layout's context; when it returns null,
                    // the item from this card is bound as given.
                    final Pair<Resource, JSONObject> promoted = promote(item, pLayout.getContext());
                    if (promoted != null) {
                        item = promoted.second;
                    }

                    liveViewBinding.onBind(item, ViewBinder.noop);

                    pLayout.addView(liveViewBinding.getRootView());
                    // Clickability is cleared after adding, so an unpromoted row does not react to
                    // taps; navigateTo turns it back on.
                    liveViewBinding.getRootView().setClickable(false);
                    if (promoted != null) {
                        navigateTo(promoted, liveViewBinding, getActivity());
                    }
                }
            }
        }
    }

    /**
     * A card provider for one match list. It is selected by the object's "layout" property value
     * and renders the object's items through presentMatches.
     */
    private class MatchContentCardProvider extends CardViewContentCardProvider {

        MatchContentCardProvider(final String pLayout) {
            super(new StringPropertyValueFilter("layout", pLayout));
        }

        @Override
        protected void createContentCard(
                final JSONObject pObject,
                final LinearLayout pParent,
                final CardView cardView,
                final LayoutInflater pLayoutInflater,
                final Activity pActivity) {

            // A JSON failure in one match card is logged here so the other cards still render.
            try {
                LeagueFragment.this.presentMatches(pParent, pObject, cardView);
            } catch (Exception e) {
                Log.e("error", "Creating matches for " + LeagueFragment.this.getTeam().getName() + " failed", e);
            }
        }
    }

    /**
     * Without an activity the row stays unclickable.
     */
    private void navigateTo(final Pair<Resource, JSONObject> pMatch, final LiveViewBinding pBinding, final Activity pActivity) {
        if (pActivity == null) {
            return;
        }

        pBinding.getRootView().setClickable(true);
        pBinding.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is looked up again at tap time so the newest cached copy is opened. If
                // it has left all caches, the pair found at bind time is used.
                final Pair<Resource, JSONObject> promoted = promote(pMatch.second, pActivity);
                if (promoted == null) {
                    NavigationUtil.openAsIntent(pMatch.second, pMatch.first, getActivity());
                } else {
                    NavigationUtil.openAsIntent(promoted.second, promoted.first, getActivity());
                }
            }
        });
    }


    /**
     * Caches are checked in the order live, result, fixture, and the first item with identical
     * home and away team strings wins, so a live entry hides a result for the same pairing.
     * Swapped home and away teams do not match. Returns the item's resource type with the item, or
     * null.
     */
    private Pair<Resource, JSONObject> promote(final JSONObject pMatch, final Context pContext) {

        final String teamA = pMatch.optString("homeTeam");
        final String teamB = pMatch.optString("awayTeam");

        //replace the match with the first cached item of the same teams, checking
        //     live -> result -> fixture
        for (Pair<Resource, List<JSONObject>> candidate : Arrays.asList(
                Pair.create(Resource.LIVE_ITEM, ResourceCache.get(Resource.LIVE2, pContext, true)),
                Pair.create(Resource.RESULT_ITEM, ResourceCache.get(Resource.RESULT, pContext, true)),
                Pair.create(Resource.FIXTURE_ITEM, ResourceCache.get(Resource.FIXTURE, pContext, true)))) {

            // A cache that returns null is skipped, and the next one is tried.
            if (candidate.second != null) {
                for (JSONObject item : candidate.second) {

                    if (teamA.equals(item.optString("homeTeam")) && teamB.equals(item.optString("awayTeam"))) {
                        return (Pair.create(candidate.first, item));
                    }
                }
            }
        }

        return null;
    }

    /**
     * pLayout only supplies the context; the 1-pixel line is added to the table itself and spans
     * its width.
     */
    private void addSeparator(LinearLayout pLayout, TableLayout table) {
        final View separator = new View(pLayout.getContext());
        separator.setPadding(0, 1, 0, 1);
        separator.setBackgroundColor(getResources().getColor(R.color.contentcard_separator));
        table.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Convenience overload that leaves the row background unchanged.
     */
    private void setTextAndHighlightIfNeeded(final TableRow pTableRow, final int pViewId, final String pText, boolean pHighlight) {
        setTextAndHighlightIfNeeded(pTableRow, pViewId, pText, pHighlight, null);
    }

    /**
     * pHighlight changes only this cell's typeface, but a non-blank colour string is applied to
     * the whole row. Color.parseColor throws IllegalArgumentException for an unparseable value,
     * which aborts the whole table build.
     */
    private void setTextAndHighlightIfNeeded(final TableRow pTableRow, final int pViewId, final String pText, boolean pHighlight, String pBackgroundColor) {
        TextView tv = ((TextView) pTableRow.findViewById(pViewId));
        tv.setText(pText);
        if (pHighlight) {
            tv.setTypeface(sHighlight);
        }

        if (StringUtils.isNotBlank(pBackgroundColor)) {
            pTableRow.setBackgroundColor(Color.parseColor(pBackgroundColor));
        }
    }

}
