/*
 * Fragment for the live tab. It reuses the fixtures list, passes it the live list and item
 * resources, and changes only the text shown when there is nothing to list.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

/**
 * Live matches as a plain list, built like the fixture list; used when
 * LiveUtils.useLinearLayoutForLive() is false.
 */
public class LatestLiveFragment
        extends LatestFixturesFragment {
    public LatestLiveFragment() {
        super(Resource.LIVE2,
              Resource.LIVE_ITEM);
    }

    @Override
    protected int getResourceIdentifierForNoContent() {
        return R.string.live_no_content;
    }
}
