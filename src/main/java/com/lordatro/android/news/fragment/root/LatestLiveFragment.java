package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Live matches as a plain list, built like the fixture list; used when
 * LiveUtils.useLinearLayoutForLive() is false.
 */
public class LatestLiveFragment
        extends RecyclerViewFragment {
    public LatestLiveFragment() {
        super(Resource.LIVE2,
              Resource.LIVE_ITEM);
    }

    @Override
    protected int getResourceIdentifierForNoContent() {
        return R.string.live_no_content;
    }

    @Override
    protected void merge(final RecyclerViewFragment.JSONObjectAdapter pAdapter,
                         final List<JSONObject> pObjects,
                         final boolean pForcedRefresh) {
        mergeReplaceNonExisting(pAdapter,
                                pObjects,
                                true,
                                getActivity(),
                                pForcedRefresh);
    }
}
