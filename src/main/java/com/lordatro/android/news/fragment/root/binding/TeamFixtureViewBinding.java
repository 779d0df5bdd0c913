/*
 * Fills one fixture row from a match JSON object, writing the opponent, a home or away label, the
 * competition, a kickoff or live time, the score and the opponent's crest into views looked up
 * once in the constructor. onBind first decides whether the app's own team is the home side, and
 * reuses that flag for the opponent name, score colour and crest. For today's matches on the HOME
 * resource it swaps in this team's entry from the cached LIVE2 list, so the later score and crest
 * steps read live data and isPromotedTo exposes that match. resolveScoreColor and safeToInteger
 * turn a "left-right" score into a win, loss or draw colour.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.util.ViewUtils;

import org.json.JSONObject;

import java.text.DateFormat;

public class TeamFixtureViewBinding implements ViewBinder<JSONObject> {

    private View mRootView;
    private Context mContext;

    private TextView team;
    private TextView homeOrAway;
    private TextView competition;
    private TextView date;
    private TextView score;
    private ImageView icon;
    private ImageView channel;

    /**
     * The app's own team, used to tell home from away and to filter live matches.
     */
    private Team mTeam;

    /**
     * Only Resource.HOME lets a today match be promoted to its live entry.
     */
    private Resource mResource;

    /**
     * Set only when a today match is bound for Resource.HOME, and then to null if no live match is
     * found; binds for other days or resources leave the previous value.
     */
    private JSONObject mPromotedTo;

    public JSONObject isPromotedTo() {
        return mPromotedTo;
    }

    public TeamFixtureViewBinding(final Context pContext, final Resource pResource) {
        // Inflates a fresh match layout with no parent, then delegates to the view-taking
        // constructor.
        this(pContext, pResource, LayoutInflater.from(pContext).inflate(R.layout.match, null));
    }

    /**
     * Accepts an existing match layout so a recycled row can be rebound; child views are looked up
     * once here so onBind only sets their content.
     */
    public TeamFixtureViewBinding(final Context pContext, final Resource pResource, final View pView) {

        this.mRootView = pView;
        this.mContext = pContext;
        this.mTeam = Team.getTeam(pContext);
        this.mResource = pResource;

        this.team = (TextView) mRootView.findViewById(R.id.match_team);
        this.homeOrAway = (TextView) mRootView.findViewById(R.id.match_homeOrAway);
        this.competition = (TextView) mRootView.findViewById(R.id.match_competition);
        this.date = (TextView) mRootView.findViewById(R.id.match_date);
        this.score = (TextView) mRootView.findViewById(R.id.match_score);
        this.icon = (ImageView) mRootView.findViewById(R.id.match_icon);
        this.channel = (ImageView) mRootView.findViewById(R.id.match_channel_icon);
    }

    public View getView() {
        return mRootView;
    }

    /**
     * The team name must equal "homeTeam" exactly; a missing or differently spelled value counts
     * as away, and the home side is then shown as the opponent.
     */
    @Override
    public void onBind(JSONObject pJSONObject, final Callback pCallback) {

        // Home or Away

        final boolean isThisTeamHomeMatch = this.mTeam.getName().equals(
                JSONUtil.getString(pJSONObject, "homeTeam"));

        // Team

        this.team
                .setText(isThisTeamHomeMatch ? JSONUtil
                        .getString(pJSONObject, "awayTeam") : JSONUtil
                        .getString(pJSONObject, "homeTeam"));

        this.homeOrAway
                .setText(mContext
                        .getResources()
                        .getString(
                                isThisTeamHomeMatch ? R.string.match_home : R.string.match_away));

        // Competition

        this.competition.setText(StringUtils.capitalize(JSONUtil.getString(pJSONObject,
                "competition")));

        // Date

        final long theDate = pJSONObject.optLong("date");

        // Only today's matches get a countdown or live promotion; other days show a day word or a
        // full date.
        if (DateUtils.isToday(theDate)) {

            // Negative while kickoff is still ahead.
            final long interval = System.currentTimeMillis() - theDate;

            this.date.setText(this.mContext.getResources().getString(R.string.today)
                    + ", "
                    + DateUtils.formatSameDayTime(theDate, System.currentTimeMillis(),
                            DateFormat.SHORT, DateFormat.SHORT));

            // Once kickoff has passed, the "Today, time" text set above stays.
            if (interval < 0) {

                final long intervalsecs = Math.abs(interval / 1000);

                final StringBuilder time = new StringBuilder();

                // Example: kickoff 2 h 30 min away gives intervalsecs 9000, hours 2 and, below,
                // minutes 30.
                final int timeToKickOffInHours = (int) intervalsecs / 3600;

                // From 12 hours out, the row keeps the clock time instead of a countdown.
                if (timeToKickOffInHours < 12) {

                    final int timeToKickOffInMins = (int) (intervalsecs % 3600) / 60;

                    // With under an hour left only the minutes part is written, e.g. 45 minutes.
                    if (timeToKickOffInHours > 0) {
                        time.append(this.mContext.getResources().getQuantityString(
                                R.plurals.hours, timeToKickOffInHours, timeToKickOffInHours));
                        time.append(" ");
                    }

                    time.append(this.mContext.getResources().getQuantityString(R.plurals.minutes,
                            timeToKickOffInMins, timeToKickOffInMins));

                    this.date.setText(time.toString());
                }
            }

            if (Resource.HOME.equals(this.mResource)) {

                // promote to live item

                final JSONObject liveMatch = tryToFindLiveMatch();

                mPromotedTo = liveMatch;

                if (liveMatch != null) {

                    if (DateUtils.isToday(liveMatch.optLong("date"))) {

                        // A live match shows its running "time", a finished one a finished label;
                        // otherwise the kickoff text stays.
                        if (liveMatch.optBoolean("isMatchLive")) {

                            this.date.setText(JSONUtil.getString(liveMatch, "time"));

                        } else if (liveMatch.optBoolean("isMatchFinished")) {

                            this.date.setText(this.mContext.getString(R.string.live_finished));
                        }
                    }

                    // The score and crest steps below read the live match, but isThisTeamHomeMatch
                    // still comes from the fixture.
                    pJSONObject = liveMatch;
                }
            }

        } else {

            // With no day word the full date is shown; otherwise the day word plus a shorter date.
            final String day = LiveUtils.getDayString(theDate, mContext);

            this.date
                    .setText(day == null ? ViewUtils.formatDate(true, true, true,
                            this.mContext, theDate)
                            : day + ", "
                                    + ViewUtils.formatDate(false, true, this.mContext, theDate));
        }

        // Score

        if (StringUtils.isBlank(JSONUtil.getString(pJSONObject, "score"))) {

            // With no score yet, the channel icon is shown, drawn in grey, only when the match has
            // a "channel" key.
            this.channel.setVisibility(pJSONObject.has("channel") ? View.VISIBLE : View.GONE);
            LiveViewBinding.makeGreyScale(this.channel);
            // A recycled row drops the score of the match bound before.
            this.score.setText("");

        } else {

            // A played or live score hides the channel icon.
            this.channel.setVisibility(View.GONE);

            this.score.setText(JSONUtil.getString(pJSONObject, "score"));
            // Coloured from this team's side: green for a win, red for a loss, primary text for a
            // draw or a score without a dash.
            this.score.setTextColor(this.mContext.getResources().getColor(
                    resolveScoreColor(JSONUtil.getString(pJSONObject, "score"),
                            isThisTeamHomeMatch)));
        }

        // Logo

        if (FeatureUtils.hideFeatures(this.mContext)) {

            // With features hidden, the crest is either the "soon" logo for screenshots or
            // removed.
            if (Team.enableForScreenshots()) {

                this.icon.setVisibility(View.VISIBLE);
                this.icon.setImageDrawable(this.mContext.getResources().getDrawable(
                        R.drawable.official_logo_soon));

            } else {

                this.icon.setVisibility(View.GONE);
            }

        } else {

            this.icon.setVisibility(View.VISIBLE);
            // The placeholder stays when the request fails or delivers no bitmap.
            this.icon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.no_image));

            // Fetches the opponent's crest: awayTeamIcon when this team is at home, else
            // homeTeamIcon; a missing key gives an empty URL.
            VolleyClient
                    .instance(this.mContext)
                    .inMemoryCacheImageLoader()
                    .get(pJSONObject.optString(isThisTeamHomeMatch ? "awayTeamIcon" : "homeTeamIcon"),
                            new ImageLoader.ImageListener() {

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    // An immediate call without a bitmap keeps the placeholder.
                                    if (response.getBitmap() != null) {
                                        TeamFixtureViewBinding.this.icon.setImageBitmap(response
                                                .getBitmap());
                                    }
                                }

                                // Errors are ignored, so the placeholder remains.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
        }
    }

    // ============================================================================================

    private int resolveScoreColor(final String pScore, final boolean pIsHomeMatch) {

        // A blank score or one without a dash gets the neutral text colour.
        if (StringUtils.isBlank(pScore) || !pScore.contains("-")) {

            return R.color.text_primary;
        }

        // Splits at the first dash, so "2 - 1" gives "2" and "1".
        String scoreLeft = pScore.substring(0, pScore.indexOf("-")).trim();

        String scoreRight = pScore.substring(pScore.indexOf("-") + 1).trim();

        // Swapping makes scoreLeft this team's goals: away at "1-3" becomes left 3, right 1, which
        // is green.
        if (!pIsHomeMatch) {

            final String t = scoreLeft;
            scoreLeft = scoreRight;
            scoreRight = t;
        }

        // A longer digit string is the larger number, so "10" beats "9" without parsing.
        if (scoreLeft.length() > scoreRight.length()) {

            // left score win

            return android.R.color.holo_green_dark;

        } else if (scoreLeft.length() < scoreRight.length()) {

            // otherwise, must be right score win

            return android.R.color.holo_red_light;

        } else {

            // same number of digits, now compare the values

            final int leftScore = safeToInteger(scoreLeft);
            final int rightScore = safeToInteger(scoreRight);

            if (leftScore > rightScore) {

                // left score win

                return android.R.color.holo_green_dark;

            } else if (leftScore < rightScore) {

                // otherwise, must be right score win

                return android.R.color.holo_red_light;

            } else {

                // otherwise, must be a draw

                return R.color.text_primary;
            }
        }
    }

    /**
     * Falls back to the digits alone when parsing fails: "3*" keeps "3" and returns 3, and a part
     * with no digits returns 0.
     */
    public static int safeToInteger(final String pValue) {

        try {

            return Integer.parseInt(pValue);

        } catch (final NumberFormatException e) {

            // parse failed, keep only the digits

            final char[] chars = pValue.toCharArray();

            String found = "";

            for (final char c : chars) {

                if (Character.isDigit(c)) {

                    found += c;
                }
            }

            if (found.length() == 0) {

                return 0;

            } else {

                return Integer.parseInt(found);
            }
        }
    }

    // ============================================================================================

    private JSONObject tryToFindLiveMatch() {

        // Scans the cached LIVE2 list in order and returns the first entry dated today in which
        // this team plays home or away, or null.
        for (final JSONObject liveMatch : ResourceCache.get(Resource.LIVE2, mContext, true)) {

            if (!mTeam.getName().equals(liveMatch.optString("homeTeam"))
                    && !mTeam.getName().equals(liveMatch.optString("awayTeam"))) {
                continue;
            }

            if (DateUtils.isToday(liveMatch.optLong("date"))) {
                return liveMatch;
            }
        }

        return null;
    }
}
