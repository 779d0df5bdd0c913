/*
 * Binds a fixture, result or other match entry to a list row. bind caches the row's text and icon
 * views once, and onBind fills them for each JSON object. It chooses the date display by resource
 * type, splits the score into home and away parts, and requests both team icons through the
 * in-memory-cache image loader when the layout contains icon views.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.support.volley.SimpleImageListener;
import com.lordatro.android.team.util.ViewUtils;

import org.json.JSONObject;

class FixtureViewBinding extends RootResourceRecyclerViewHolderBinding {
    private ImageView mHomeTeamIcon;
    private ImageView mAwayTeamIcon;
    private TextView date, competition, home, away, awayScore, homeScore, venue;

    /*package*/ FixtureViewBinding(final Context pContext, final Resource pResource) {
        super(pContext, R.layout.fixture_list_entry, R.layout.entry_fixture_hidefeatures, pResource, true);
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);
        date = (TextView) pRootView.findViewById(R.id.match_date);
        competition = (TextView) pRootView.findViewById(R.id.match_competition);
        home = (TextView) pRootView.findViewById(R.id.match_homeTeam);
        away = (TextView) pRootView.findViewById(R.id.match_awayTeam);
        awayScore = (TextView) pRootView.findViewById(R.id.match_awayscore);
        homeScore = (TextView) pRootView.findViewById(R.id.match_homescore);
        venue = (TextView) pRootView.findViewById(R.id.match_venue);
        mHomeTeamIcon = (ImageView) pRootView.findViewById(R.id.match_homeTeamIcon);
        mAwayTeamIcon = (ImageView) pRootView.findViewById(R.id.match_awayTeamIcon);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        // Only FIXTURE and RESULT get the formatted date and the venue; any other resource shows
        // the live time string and leaves the venue text as it was. The isEmpty(score) argument
        // tells the date formatter whether the match has no score yet.
        if (mResource.equals(Resource.FIXTURE) || mResource.equals(Resource.RESULT)) {
            ViewUtils.formatAndPopulateDateView(mContext, pObject, date, true, StringUtils.isEmpty(JSONUtil.getString(pObject, "score")), true);
            venue.setText(JSONUtil.getString(pObject, "venue"));
        } else {
            date.setText(LiveUtils.resolveTimeString(pObject, mContext));
        }
        competition.setText(StringUtils.capitalize(JSONUtil.getString(pObject, "competition")));
        home.setText(JSONUtil.getString(pObject, "homeTeam"));
        away.setText(JSONUtil.getString(pObject, "awayTeam"));
        String score = JSONUtil.getString(pObject, "score");
        // Splits on the first hyphen and trims, so "2 - 1" becomes "2" and "1". A blank or
        // hyphenless score clears both fields, so a reused row drops the previous scores.
        if (StringUtils.isNotBlank(score) && score.contains("-")) {
            homeScore.setText(score.substring(0, score.indexOf("-")).trim());
            awayScore.setText(score.substring(score.indexOf("-") + 1).trim());
        } else {
            // no result yet:
            homeScore.setText("");
            awayScore.setText("");
        }
        // The icon views may be absent from the chosen layout; only the home icon is null-checked,
        // and it gates both loads.
        if (mHomeTeamIcon != null) {
            VolleyClient.instance(mContext).inMemoryCacheImageLoader()
                    .get(pObject.optString("homeTeamIcon"), new SimpleImageListener(mHomeTeamIcon, R.drawable.official_logo_soon));
            VolleyClient.instance(mContext).inMemoryCacheImageLoader()
                    .get(pObject.optString("awayTeamIcon"), new SimpleImageListener(mAwayTeamIcon, R.drawable.official_logo_soon));
        }
    }
}
