/*
 * Shows live matches as one card per calendar day. Inside each card a run of entries from the same
 * competition gets a text header followed by a one-pixel separator, and each entry gets a row that
 * opens it as LIVE_ITEM. Grouping compares each entry only with the one before it, so entries must
 * arrive ordered by day and competition to be grouped together. The layout is rebuilt when the
 * base class asks or once a minute after the last populate.
 */
package com.lordatro.android.news.fragment.root;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.fragment.root.binding.LiveViewBinding;
import com.lordatro.android.team.util.ViewUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LatestLiveLinearLayoutFragment
        extends LinearLayoutRootFragment {
    /**
     * Time of the last populateView run; it is reset at the end of each populate, not when the
     * refresh check passes.
     */
    private long mLastLayoutRefresh = System.currentTimeMillis();

    public LatestLiveLinearLayoutFragment() {
        setResource(Resource.LIVE2);
    }

    @Override
    protected int getResourceIdentifierForNoContent() {
        return R.string.live_no_content;
    }

    @Override
    protected boolean shouldWeRefreshLayout(final List<JSONObject> pResource) {
        // Example: 61,000 ms after the last populate this returns true even if the base class sees
        // no change, so day titles and rows are rebuilt at least once a minute while checks keep
        // coming.
        return super.shouldWeRefreshLayout(pResource) ||
               System.currentTimeMillis() - mLastLayoutRefresh > 60_000;
    }

    @Override
    protected void populateView(final View pRoot,
                                final LayoutInflater pLayoutInflater,
                                final List<JSONObject> pContent) {
        // Loop state: previous is the date of the current day card, competition the header last
        // written in it, and target the card's inner layout that rows are added to.
        Date previous = null;
        String competition = null;
        LinearLayout target = null;
        for (final JSONObject content : pContent) {
            // A missing "date" reads as 0, which gives the epoch. Day, month and year are compared
            // in local time through Date's getters, so two entries one hour apart across midnight
            // land in different cards.
            final Date date = new Date(content.optLong("date"));
            // A new day card starts when the calendar day differs from the previous entry's.
            if (previous == null || previous.getDate() != date.getDate() || previous.getMonth() != date.getMonth()
                    || previous.getYear() != date.getYear()) {
                target = createParentLayout((LinearLayout) pRoot.findViewById(R.id.inner),
                                            pLayoutInflater,
                                            date);
                previous = date;
                // Clearing competition makes the first entry of every new day card get a header,
                // even when it matches the last competition of the previous day.
                competition = null;
            }
            // Example: competitions X, Y, X on one day produce three headers, because only the
            // previous entry's competition is compared. A missing "competition" reads as the empty
            // string, giving a blank header.
            if (competition == null || !competition.equals(content.optString("competition"))) {
                final TextView textView = new TextView(pRoot.getContext());
                textView.setText(content.optString("competition"));
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                     getResources().getDimension(R.dimen.textsize_default));
                textView.setTextColor(getResources().getColor(R.color.text_secondary));
                final int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
                final int side = getResources().getDimensionPixelSize(R.dimen.list_padding);
                textView.setPadding(side,
                                    padding,
                                    side,
                                    padding);
                target.addView(textView);
                final View view = new View(pRoot.getContext());
                // A full-width view one pixel high acts as the separator, indented by the list
                // padding on both sides with no bottom margin.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                       1);
                params.setMargins(side,
                                  padding,
                                  side,
                                  0);
                view.setLayoutParams(params);
                view.setBackgroundColor(getResources().getColor(R.color.contentcard_separator));
                target.addView(view);
                competition = content.optString("competition");
            }
            // Each entry gets a fresh binding; the no-op binder is passed as the second argument
            // of onBind.
            final LiveViewBinding binding = new LiveViewBinding(pRoot.getContext());
            binding.onBind(content,
                           ViewBinder.noop);
            target.addView(binding.getRootView());
            // The listener captures this entry's object, so each row opens its own match.
            binding.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    NavigationUtil.openAsIntent(content,
                                                Resource.LIVE_ITEM,
                                                getActivity());
                }
            });
        }
        // Stamped after all rows are added, so the minute counts from the end of this rebuild.
        mLastLayoutRefresh = System.currentTimeMillis();
    }

    /**
     * Inflates an entry card and adds it to parent, makes the card itself non-clickable so clicks
     * go to the rows, puts the live_card_inner layout inside it, and titles it with
     * LiveUtils.getDayString or, when that returns null, the date formatted by
     * ViewUtils.formatDate. The inner layout is returned as the target for that day's rows.
     */
    private LinearLayout createParentLayout(final ViewGroup parent,
                                            final LayoutInflater pLayoutInflater,
                                            final Date pDate) {
        final View view = pLayoutInflater.inflate(R.layout.entry_card,
                                                  null);
        CardView cardView = view.findViewById(R.id.entry_cardView);
        cardView.setClickable(false);
        final LinearLayout flipper = (LinearLayout) pLayoutInflater.inflate(R.layout.live_card_inner,
                                                                            null);
        cardView.addView(flipper);
        final TextView titleTextView = flipper.findViewById(R.id.contentcard_title);
        String dateString = LiveUtils.getDayString(pDate.getTime(),
                                                   parent.getContext());
        titleTextView.setText(dateString == null ? ViewUtils.formatDate(true,
                                                                        false,
                                                                        parent.getContext(),
                                                                        pDate.getTime()) : dateString);
        parent.addView(view);
        return flipper;
    }
}
