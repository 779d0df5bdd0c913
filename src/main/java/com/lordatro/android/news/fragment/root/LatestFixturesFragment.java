/*
 * Shows fixtures in a recycler-view list, and through the protected constructor serves other lists
 * built the same way with a different resource and item resource. Incoming objects are merged into
 * the adapter with mergeReplaceNonExisting, passing true as the third argument where the news and
 * Instagram lists pass false.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

public class LatestFixturesFragment
        extends RecyclerViewFragment {
    /**
     * The public constructor binds the list to FIXTURE, with entries opened as FIXTURE_ITEM.
     */
    public LatestFixturesFragment() {
        this(Resource.FIXTURE,
              Resource.FIXTURE_ITEM);
    }

    /**
     * For the lists built like the fixture list: results and live matches.
     */
    protected LatestFixturesFragment(final Resource pResource,
                                     final Resource pSubResource) {
        super(pResource,
              pSubResource);
    }

    @Override
    protected int getResourceIdentifierForNoContent() {
        return R.string.fixture_no_content;
    }

    @Override
    protected void merge(final RecyclerViewFragment.JSONObjectAdapter pAdapter,
                         final List<JSONObject> pObjects,
                         final boolean pForcedRefresh) {
        // Delegates to the base merge helper with the flag set to true, along with the current
        // activity and whether the refresh was forced.
        mergeReplaceNonExisting(pAdapter,
                                pObjects,
                                true,
                                getActivity(),
                                pForcedRefresh);
    }
}
