/*
 * Binds one live-match JSON object to a row inflated once in the constructor. onBind sets the team
 * names and the score, or a kickoff time or " - " when there is no score, and bolds the winner of
 * a finished match. It then loads the team icons and, for today's live matches, shows a coloured
 * minute or half-time badge. The channel icon appears greyed out only when no badge is showing and
 * the match is not finished. Each bind first resets the state it changes, such as typefaces and
 * badge visibility, so views can be reused across objects.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.support.volley.SimpleImageListener;

import org.json.JSONObject;

public class LiveViewBinding implements ViewBinder<JSONObject>{
    private ImageView mHomeTeamIcon;
    private ImageView mAwayTeamIcon;
    private Context mContext;
    private TextView home, away, score, time;
    private View mRootView;
    private ImageView mChannel;
    /**
     * Chooses what an unscored match shows: its formatted kickoff time when true, or " - " when
     * false.
     */
    private boolean mDisplayTimeForNotStartedMatches;


    public LiveViewBinding(final Context pContext) {
        this(pContext, true);
    }

    public LiveViewBinding(final Context pContext, final boolean pDisplayTimeForNotStartedMatches) {
        mContext = pContext;
        // Inflated without a parent; callers attach it through getRootView.
        mRootView = LayoutInflater.from(pContext).inflate(R.layout.live_list_entry, null);
        mDisplayTimeForNotStartedMatches = pDisplayTimeForNotStartedMatches;
        home = (TextView) mRootView.findViewById(R.id.match_homeTeam);
        away = (TextView) mRootView.findViewById(R.id.match_awayTeam);
        score = (TextView) mRootView.findViewById(R.id.match_score);
        time = (TextView) mRootView.findViewById(R.id.match_time);
        mHomeTeamIcon = (ImageView) mRootView.findViewById(R.id.match_homeTeamIcon);
        mAwayTeamIcon = (ImageView) mRootView.findViewById(R.id.match_awayTeamIcon);
        mChannel = (ImageView) mRootView.findViewById(R.id.match_channel_icon);
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        home.setText(JSONUtil.getString(pObject, "homeTeam"));
        away.setText(JSONUtil.getString(pObject, "awayTeam"));

        //make all text normal style by default
        home.setTypeface(null, Typeface.NORMAL);
        away.setTypeface(null, Typeface.NORMAL);

        // Zero means no colour was chosen; the badge is recoloured below only when both values are
        // non-zero.
        int timeColor = 0;
        int timeBackground = 0;

        String scoreString = JSONUtil.getString(pObject, "score");
        if (StringUtils.isBlank(scoreString)) {
            // check if we should display the time if futureMatch or just show a empty score-text
            if (mDisplayTimeForNotStartedMatches) {
                // "date" is read as epoch milliseconds for formatDateTime; a missing key gives 0.
                long date = pObject.optLong("date");
                scoreString = DateUtils.formatDateTime(mContext, date, DateUtils.FORMAT_SHOW_TIME);
                score.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_default));
                score.setTextColor(mContext.getResources().getColor(R.color.text_secondary));
            } else {
                scoreString = " - ";
            }
        } else {
            // Scored matches use large primary text, while kickoff times use default-size
            // secondary text.
            score.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_large));
            score.setTextColor(mContext.getResources().getColor(R.color.text_primary));

            // The winner is bolded only when the match is finished; a draw such as "1 - 1" leaves
            // both names normal, and "3 - 1" bolds the home team.
            boolean isMatchFinished = pObject.optBoolean("isMatchFinished", false);
            try {
                if (isMatchFinished && scoreString.contains("-")) {
                    int homeGoals = TeamFixtureViewBinding.safeToInteger(scoreString.substring(0, scoreString.indexOf("-")).trim());
                    int awayGoals = TeamFixtureViewBinding.safeToInteger(scoreString.substring(scoreString.indexOf("-") + 1).trim());

                    if (homeGoals > awayGoals) {
                        home.setTypeface(null, Typeface.BOLD);
                    } else if (homeGoals < awayGoals) {
                        away.setTypeface(null, Typeface.BOLD);
                    }
                }
            } catch (Throwable pThrowable) {
                pThrowable.printStackTrace();
            }
        }
        score.setText(ensureMinimumSevenCharacters(scoreString));
        // Icons are skipped when features are hidden; only the home icon view is null-checked, and
        // it gates both requests.
        if (mHomeTeamIcon != null && !FeatureUtils.hideFeatures(mContext)) {
            VolleyClient.instance(mContext).inMemoryCacheImageLoader()
                    .get(pObject.optString("homeTeamIcon"), new SimpleImageListener(mHomeTeamIcon, R.drawable.official_logo_soon));

            VolleyClient.instance(mContext).inMemoryCacheImageLoader()
                    .get(pObject.optString("awayTeamIcon"), new SimpleImageListener(mAwayTeamIcon, R.drawable.official_logo_soon));
        }

        // Hidden by default; only a live match dated today makes the badge visible again below.
        time.setVisibility(View.GONE);

        // The badge logic applies only to today's matches that are live or finished; finished
        // matches keep the badge hidden.
        if (DateUtils.isToday(pObject.optLong("date"))) {
            if (pObject.optBoolean("isMatchLive") || pObject.optBoolean("isMatchFinished")) {
                if (pObject.optBoolean("isMatchLive")) {
                    String matchTime = JSONUtil.getString(pObject, "time");
                    if ("HT".equalsIgnoreCase(matchTime)) {
                        time.setText(mContext.getString(R.string.live_halftime));
                        time.setVisibility(View.VISIBLE);
                        timeBackground = mContext.getResources().getColor(R.color.live_halftime_background);
                        timeColor = mContext.getResources().getColor(R.color.live_halftime_foreground);
                    } else {
                        // A one-character minute gets a leading space, so "5" is shown as " 5".
                        time.setText(matchTime.length() == 1 ? " " + matchTime : matchTime);
                        time.setVisibility(View.VISIBLE);
                        timeBackground = mContext.getResources().getColor(R.color.live_ongoing_background);
                        timeColor = mContext.getResources().getColor(R.color.live_ongoing_foreground);
                    }
                } else {
                    time.setVisibility(View.GONE);
                }
                if (time.getText().length() > 0 && time.getText().length() < 3) {
                    // time needs always minimum(!) 2 char width, to be displayed centered?!
                    float width = time.getPaint().measureText("HT");
                    time.setMinWidth(time.getPaddingLeft() + time.getPaddingRight() + (int) width);
                }
                Drawable backgroundDrawable = time.getBackground();
                if (backgroundDrawable != null && timeBackground != 0 && timeColor != 0) {
                    // mutate() keeps the colour to this badge; the resource's drawables share it.
                    backgroundDrawable.mutate();
                    time.setTextColor(timeColor);
                    // Only ShapeDrawable, GradientDrawable and ColorDrawable backgrounds are
                    // recoloured; any other background keeps its colour even though the text
                    // colour changes.
                    if (backgroundDrawable instanceof ShapeDrawable) {
                        ((ShapeDrawable)backgroundDrawable).getPaint().setColor(timeBackground);
                    } else  if (backgroundDrawable instanceof GradientDrawable) {
                        ((GradientDrawable)backgroundDrawable).setColor(timeBackground);
                    } else if (backgroundDrawable instanceof ColorDrawable) {
                        ((ColorDrawable)backgroundDrawable).setColor(timeBackground);
                    }
                }
            }
        } else {
            time.setVisibility(View.GONE);
        }

        // The channel icon needs no visible badge, a "channel" key and an unfinished match;
        // otherwise it is hidden, so a reused row does not keep it.
        if (time.getVisibility() == View.GONE && pObject.has("channel") && !pObject.optBoolean("isMatchFinished", false)) {
            mChannel.setVisibility(View.VISIBLE);
            makeGreyScale(mChannel);
        } else {
            mChannel.setVisibility(View.GONE);
        }
    }

    /**
     * Saturation 0 removes all colour, and alpha 128 of 255 roughly halves the opacity on API 16
     * and above.
     */
    public static void makeGreyScale(ImageView pImageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        pImageView.setColorFilter(colorFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // setImageAlpha is supported since api 16
            pImageView.setImageAlpha(128);
        }
    }

    /**
     * Pads to seven characters by alternating sides: a space goes in front at even lengths and at
     * the end at odd lengths. For example, "2-1" becomes "2-1 ", then " 2-1 ", then " 2-1  ", then
     * "  2-1  ". Strings of seven or more characters are returned unchanged, and null becomes
     * seven spaces.
     */
    private String ensureMinimumSevenCharacters(String pScore) {
        if (pScore == null) {
            pScore = "";
        }
        while (pScore.length() < 7) {
            int length = pScore.length();
            if (length == 0 || length == 2 || length == 4 || length == 6) {
                pScore = " " + pScore;
            } else {
                pScore += " ";
            }
        }
        return pScore;
    }
}
