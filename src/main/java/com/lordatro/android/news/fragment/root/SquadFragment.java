/*
 * Shows the squad list, opening squad items on click, and merges refreshes by id, rebinding
 * existing rows only on a forced refresh.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;

import java.util.List;

import org.json.JSONObject;

public class SquadFragment extends RecyclerViewFragment {
    public SquadFragment() {
        super(Resource.SQUAD, Resource.SQUAD_ITEM);
    }

    @Override
    protected void merge(final JSONObjectAdapter pAdapter, final List<JSONObject> pObjects,
            final boolean pForcedRefresh) {
        mergeReplaceNonExisting(pAdapter, pObjects, false, getActivity(), pForcedRefresh);
    }
}
