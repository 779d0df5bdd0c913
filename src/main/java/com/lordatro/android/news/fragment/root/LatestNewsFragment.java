/*
 * Shows news items in a recycler-view list. Results are narrowed by ResourceCache.filterBySource
 * through the filter hook, and new objects are merged with mergeReplaceNonExisting with its third
 * argument set to false, as in the Instagram list.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.team.ResourceCache;

import java.util.List;

import org.json.JSONObject;

public class LatestNewsFragment
        extends RecyclerViewFragment {
    public LatestNewsFragment() {
        super(Resource.NEWS,
              Resource.NEWS_ITEM);
    }

    @Override
    protected List<JSONObject> filter(final List<JSONObject> pResult) {
        return ResourceCache.filterBySource(pResult);
    }

    @Override
    protected void merge(final RecyclerViewFragment.JSONObjectAdapter pAdapter,
                         final List<JSONObject> pObjects,
                         final boolean pForcedRefresh) {
        mergeReplaceNonExisting(pAdapter,
                                pObjects,
                                false,
                                getActivity(),
                                pForcedRefresh);
    }
}
