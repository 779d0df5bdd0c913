/*
 * Shows news items in a grid whose column count comes from a resource integer. Fetched results are
 * first filtered by source through ResourceCache, then merged into the adapter with
 * mergeReplaceNonExisting.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;

import java.util.List;

import org.json.JSONObject;

public class TabletLatestNewsFragment extends GridlayoutRecyclerViewFragment {

    @Override
    protected List<JSONObject> filter(final List<JSONObject> pResult) {
        return ResourceCache.filterBySource(pResult);
    }

    @Override
    protected void merge(final RecyclerViewFragment.JSONObjectAdapter pAdapter, final List<JSONObject> pObjects, final boolean pForcedRefresh) {
        mergeReplaceNonExisting(pAdapter, pObjects, false, getActivity(), pForcedRefresh);
    }

    public TabletLatestNewsFragment() {
        super(Resource.NEWS, Resource.NEWS_ITEM, R.integer.news_numberOfColumns);
    }
}
