/*
 * Shows Instagram entries in a grid whose column count comes from the instagram_numberOfColumns
 * resource, merging new objects with mergeReplaceNonExisting and its third argument set to false.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

public class LatestInstagramFragment
        extends GridlayoutRecyclerViewFragment {
    public LatestInstagramFragment() {
        super(Resource.INSTAGRAM,
              Resource.INSTAGRAM_ITEM,
              R.integer.instagram_numberOfColumns);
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
