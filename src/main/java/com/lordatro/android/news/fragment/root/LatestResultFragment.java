package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Result list, built like the fixture list.
 */
public class LatestResultFragment
        extends RecyclerViewFragment {
    public LatestResultFragment() {
        super(Resource.RESULT,
              Resource.RESULT_ITEM);
    }

    @Override
    protected int getResourceIdentifierForNoContent() {
        return R.string.fixture_no_content;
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
