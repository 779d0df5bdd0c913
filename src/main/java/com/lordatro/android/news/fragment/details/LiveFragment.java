/*
 * Builds the fixture details screen for a live match, keeping the fixture layout but filling the
 * header date with a time string that LiveUtils derives from the match JSON.
 */
package com.lordatro.android.news.fragment.details;

import android.view.View;
import android.widget.TextView;

import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import org.json.JSONObject;

/**
 * {@link DetailsFragment} for live matches.
 */
public class LiveFragment extends FixtureFragment {

    /**
     * Factory that tags the new fragment with Resource.LIVE_ITEM and stores the match JSON as its
     * details.
     */
    public static LiveFragment newInstance(final JSONObject pLiveMatch) {
        LiveFragment lNewsFragment = new LiveFragment();
        lNewsFragment.initialize(Resource.LIVE_ITEM, pLiveMatch);

        return lNewsFragment;
    }

    @Override
    protected void populateHeader(final View pRootView) {
        ((TextView) pRootView.findViewById(R.id.match_date)).setText(LiveUtils.resolveTimeString(getDetails(), getActivity()));
    }

}
