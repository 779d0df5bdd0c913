/*
 * Shows squad entries in a grid whose column count comes from a resource integer, merging fetched
 * objects into the adapter with mergeReplaceNonExisting and without a filtering step.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

public class TabletSquadFragment extends GridlayoutRecyclerViewFragment {
    @Override
    protected void merge(final RecyclerViewFragment.JSONObjectAdapter pAdapter, final List<JSONObject> pObjects, final boolean pForcedRefresh) {
        mergeReplaceNonExisting(pAdapter, pObjects, false, getActivity(), pForcedRefresh);
    }

    public TabletSquadFragment() {
        super(Resource.SQUAD, Resource.SQUAD_ITEM, R.integer.squad_numberOfColumns);
    }
}
