/*
 * Renders one or more league tables from a list of JSON objects into the fragment's inner
 * LinearLayout. populateView passes each object to presentSingleTable. That method inflates a
 * TableLayout, adds a row per entry in the object's "table" array with separators around the rows,
 * and appends the finished table to the layout. Every cell goes through
 * setTextAndHighlightIfNeeded, which switches rows for the current team to a medium typeface and
 * can tint a row's background. A table's name caption is shown only when there is more than one
 * table.
 */
package com.lordatro.android.news.fragment.root;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.App;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.support.volley.SimpleImageListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays league tables.
 */
public class TableFragment extends LinearLayoutRootFragment {
    /**
     * Created once when the class loads and shared by all instances; applied only to the cells of
     * rows that match the current team.
     */
    private static Typeface sHighlight = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public TableFragment() {
        super();
        // Selects the resource whose loaded content later arrives in populateView as pContent.
        setResource(Resource.TABLE);
    }

    @Override
    protected void populateView(final View pRoot, final LayoutInflater pLayoutInflater, final List<JSONObject> pContent) {
        final LinearLayout linearLayout = (LinearLayout) pRoot.findViewById(R.id.inner);
        // Any exception, such as a JSONException from a missing "table" array or a bad colour
        // string, stops all remaining tables and is only logged; tables already added stay on
        // screen.
        try {
            for (int i = 0 ; i < pContent.size() ; i ++) {
                // Passing pContent.size() > 1 hides the caption when only one table is shown.
                presentSingleTable(linearLayout, pContent.get(i), pContent.size() > 1, pLayoutInflater);
            }
        } catch (Exception pE) {
            Log.e("error", "Creating league table for " + getTeam().getName() + " failed", pE);
        }
    }

    private void presentSingleTable(final LinearLayout pLayout,
                                    final JSONObject pWrapper,
                                    final boolean pDisplayName,
                                    final LayoutInflater pInflater) throws JSONException {
        // Set once any row shows goals for and against, so that the matching header columns are
        // revealed after the loop.
        boolean presentAdditionalData = false;
        // Inflated with attachToRoot false and added to pLayout only at the end, once all rows are
        // in place.
        TableLayout tableLayout = (TableLayout) pInflater.inflate(R.layout.fragment_table_single_table, pLayout, false);
        TextView textView = (TextView) tableLayout.findViewById(R.id.table_name);
        textView.setText(JSONUtil.getString(pWrapper, "name"));
        if (!pDisplayName) {
            textView.setVisibility(View.GONE);
        }
        // getJSONArray throws when "table" is missing, which aborts through the catch in
        // populateView.
        JSONArray table = pWrapper.getJSONArray("table");
        for (int i = 0 ; i < table.length() ; i ++) {
            // Separator above the first row; with the one added after each row, n rows get n+1
            // separators. An empty array gets none.
            if (i == 0) {
                addSeparator(pLayout, tableLayout);
            }
            JSONObject jsonObject = table.getJSONObject(i);

            TableRow tableRow = (TableRow) pInflater.inflate(R.layout.fragment_table_single_row, tableLayout, false);
            String team = JSONUtil.getString(jsonObject, "team");
            // A substring test, so any team string that contains the current team's name is
            // highlighted, not only exact matches.
            boolean highlight = team.contains(getTeam().getName());
            // The position comes from the array order, not from the JSON: index 0 shows "1". The
            // optional "highlight" value is parsed as a colour for the whole row's background.
            setTextAndHighlightIfNeeded(tableRow, R.id.league_position, String.valueOf(i + 1), highlight, jsonObject.optString("highlight"));
            setTextAndHighlightIfNeeded(tableRow, R.id.league_team, team, highlight);
            int won = jsonObject.optInt("won");
            int draw = jsonObject.optInt("draw");
            int lost = jsonObject.optInt("lost");
            // Games played is the sum of the three counts. For example, 10 won, 3 drawn and 2 lost
            // shows 15. Missing keys count as 0 through optInt.
            setTextAndHighlightIfNeeded(tableRow, R.id.league_games_total, String.valueOf(won + draw + lost), highlight);
            setTextAndHighlightIfNeeded(tableRow, R.id.league_games_won, String.valueOf(won), highlight);
            setTextAndHighlightIfNeeded(tableRow, R.id.league_games_draw, String.valueOf(draw), highlight);
            setTextAndHighlightIfNeeded(tableRow, R.id.league_games_lost, String.valueOf(lost), highlight);
            // The goals for and against columns appear only on tablets and only when "pro" is
            // present and non-negative; the default of -1 marks it as absent.
            if (jsonObject.optInt("pro", -1) >= 0 && DeviceUtil.isTablet(getActivity())) {
                presentAdditionalData = true;
                setTextAndHighlightIfNeeded(tableRow, R.id.league_goals_pro, String.valueOf(jsonObject.optInt("pro")), highlight);
                setTextAndHighlightIfNeeded(tableRow, R.id.league_goals_against, String.valueOf(jsonObject.optInt("against")), highlight);
                tableRow.findViewById(R.id.league_goals_pro).setVisibility(View.VISIBLE);
                tableRow.findViewById(R.id.league_goals_against).setVisibility(View.VISIBLE);
            }
            // Uses "goalDifference" when it is present, otherwise pro minus against. For example,
            // pro 30 and against 12 gives 18, and both missing gives 0.
            int goalDifference = jsonObject.optInt("goalDifference", jsonObject.optInt("pro") - jsonObject.optInt("against"));
            setTextAndHighlightIfNeeded(tableRow, R.id.league_goals_difference, String.valueOf(goalDifference), highlight);
            tableRow.findViewById(R.id.league_goals_difference).setVisibility(View.VISIBLE);
            setTextAndHighlightIfNeeded(tableRow, R.id.league_points, String.valueOf(jsonObject.optInt("points")), highlight);
            // The row is added before its icon loads; the image loader fills the ImageView later,
            // and the placeholder is passed in for the listener to use.
            tableLayout.addView(tableRow);

            ImageView imageView = (ImageView) tableRow.findViewById(R.id.league_icon);
            // With features hidden, no network icon is requested; the placeholder is set only in
            // screenshot mode, otherwise the layout's own image stays.
            if (App.hideFeatures(getActivity())) {
                if (Team.enableForScreenshots()) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.official_logo_soon));
                }
            } else {
                VolleyClient.instance(getActivity()).inMemoryCacheImageLoader()
                        .get(jsonObject.optString("icon"), new SimpleImageListener(imageView, R.drawable.official_logo_soon));
            }

            // Separator after every row, including the last.
            addSeparator(pLayout, tableLayout);
        }
        if (presentAdditionalData) {
            tableLayout.findViewById(R.id.table_conceded).setVisibility(View.VISIBLE);
            tableLayout.findViewById(R.id.table_scored).setVisibility(View.VISIBLE);
        }
        pLayout.addView(tableLayout);
        tableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a 1px-high view in the separator colour and adds it to the table; pLayout only
     * supplies the Context.
     */
    private void addSeparator(final LinearLayout pLayout, final TableLayout tableLayout) {
        View separator = new View(pLayout.getContext());
        separator.setPadding(0, 1, 0, 1);
        separator.setBackgroundColor(getResources().getColor(R.color.contentcard_separator));
        tableLayout.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Overload with no row background colour.
     */
    private void setTextAndHighlightIfNeeded(final TableRow pTableRow, final int pViewId, final String pText, boolean pHighlight) {
        setTextAndHighlightIfNeeded(pTableRow, pViewId, pText, pHighlight, null);
    }

    /**
     * Rows are freshly inflated for each table, so the typeface is only ever switched on and never
     * needs resetting.
     */
    private void setTextAndHighlightIfNeeded(final TableRow pTableRow, final int pViewId, final String pText, boolean pHighlight, String pBackgroundColor) {
        TextView textView = (TextView) pTableRow.findViewById(pViewId);
        textView.setText(pText);
        if (pHighlight) {
            textView.setTypeface(sHighlight);
        }
        // Color.parseColor throws IllegalArgumentException on an unparseable value, and that
        // exception travels up to the catch in populateView.
        if (StringUtils.isNotBlank(pBackgroundColor)) {
            pTableRow.setBackgroundColor(Color.parseColor(pBackgroundColor));
        }
    }
}
