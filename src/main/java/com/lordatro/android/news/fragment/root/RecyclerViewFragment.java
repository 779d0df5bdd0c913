/*
 * Shows a resource's cached JSON entries in a RecyclerView, switching between a loading
 * placeholder, a no-content placeholder and a list adapter as content arrives. createView picks
 * the first adapter from ResourceCache. Later results reach contentRefreshed, which either builds
 * a new adapter or hands the live one to the subclass's merge. For news it strips sponsored and
 * affiliate rows before that merge and re-inserts them after. mergeReplaceNonExisting is a merge
 * helper that adds entries by id, drops ones no longer received and scrolls to the top at most
 * once per fifteen-minute window unless forced.
 */
package com.lordatro.android.news.fragment.root;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.common.widget.recyclerview.RecyclerViewUtil;
import com.lordatro.android.common.widget.recyclerview.adapter.ListAdapter;
import com.lordatro.android.common.widget.recyclerview.adapter.SingletonAdapter;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.news.fragment.root.binding.RootResourceRecyclerViewHolderBinding;
import com.lordatro.android.news.fragment.root.binding.RootResourceRecyclerViewHolderBindingFactory;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.ad.AdvertisementProviderConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class RecyclerViewFragment extends RootResourceFragment implements ResourceCache.FilterListener {
    /**
     * JSON key whose string value identifies an entry; merges compare entries only by it, and a
     * missing key reads as the empty string.
     */
    private static final String PROPERTY_ID = "id";

    private RecyclerView mRecyclerView;

    /**
     * Kept on the fragment rather than the view, so createView reattaches it when the view is
     * rebuilt; it holds a placeholder or the list adapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Display width in pixels, applied as each row's minimum width; recomputed when the view is
     * created and after every configuration change.
     */
    private int mRecyclerItemMinimumWidth;

    private Resource mSubResource;

    /**
     * Time in epoch milliseconds after which new entries may pull the list to the top; it starts
     * at 0, so the first merge that adds entries scrolls.
     */
    private long mNextForceScroll;

    public RecyclerViewFragment(final Resource pResource, final Resource pSubResource) {
        setResource(pResource);
        setSubResource(pSubResource);
    }

    protected void calculateNextForcedScroll() {
        // Moves the deadline 15 minutes (900000 ms) past now, so automatic scrolling to the top
        // pauses for that long.
        mNextForceScroll = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
    }

    protected void setSubResource(final Resource pSubResource) {
        mSubResource = pSubResource;
    }

    protected int getResourceIdentifierForNoContent() {
        return R.string.no_content_default;
    }

    @Override
    protected View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {
        final View view = pInflater.inflate(R.layout.recycler, pContainer, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = createLayoutManager();

        mRecyclerView.setLayoutManager(mLayoutManager);

        addItemDecoration(mRecyclerView);

        // A retained adapter from an earlier view is reused as is; only on first creation is the
        // cache read, and an absent or empty cache shows the loading placeholder and calls the
        // onLoading hook.
        if (mAdapter == null) {
            final List<JSONObject> data = ResourceCache.get(getResource(), pContainer.getContext(), false);

            if (data == null || data.size() == 0) {
                mAdapter = new LoadingAdapter(mRecyclerView);

                onLoading();
            } else {
                mAdapter = createAdapter(data);
            }
        }

        // Must run before rows are bound, since onBindViewHolder reads this width.
        calculateMinimumWidth();

        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    private void calculateMinimumWidth() {
        final Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        mRecyclerItemMinimumWidth = size.x;
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    protected void addItemDecoration(final RecyclerView pRecyclerView) {

    }

    @Override
    public final void onConfigurationChanged(final Configuration pNewConfig) {
        beforeConfigurationChanged(mRecyclerView, pNewConfig);

        super.onConfigurationChanged(pNewConfig);

        afterConfigurationChanged(mRecyclerView, pNewConfig);
    }

    public void invalidateViews() {
        if (mRecyclerView != null) {
            // Setting the same adapter again makes the RecyclerView drop and rebind every row; the
            // helper keeps the scroll position across that.
            RecyclerViewUtil.retainScrollPositionAfterCommand(mRecyclerView, new RecyclerViewUtil.Command() {
                @Override
                public void doCommand() {
                    mRecyclerView.setAdapter(mAdapter);
                }
            });
        }
    }

    protected void afterConfigurationChanged(final RecyclerView pRecyclerView, final Configuration pNewConfig) {
        // Every row is rebound so the new display width reaches each item's minimum width.
        calculateMinimumWidth();

        RecyclerViewUtil.retainScrollPositionAfterCommand(mRecyclerView, new RecyclerViewUtil.Command() {
            @Override
            public void doCommand() {
                mAdapter.notifyItemRangeChanged(0, mRecyclerView.getAdapter().getItemCount());
            }
        });
    }

    protected void beforeConfigurationChanged(final RecyclerView pRecyclerView, final Configuration pNewConfig) {
    }

    /**
     * Restarts the fifteen-minute quiet period, so new entries merged soon after do not pull the
     * list to the top unless the refresh is forced.
     */
    public void onRestart() {
        calculateNextForcedScroll();
    }

    /**
     * Filters are followed while the list is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ResourceCache.add(this);
    }

    @Override
    public void onPause() {
        ResourceCache.remove(this);
        super.onPause();
    }

    /**
     * The list is built again from the cached content, so rows that the filters now hide drop out
     * at once.
     */
    @Override
    public void filtersChanged() {
        // Clearing the adapter makes contentRefreshed take its rebuild branch instead of merging.
        mAdapter = null;
        contentRefreshed(ResourceCache.get(getResource(), getActivity()), false);
    }

    @Override
    protected void contentRefreshed(final List<JSONObject> pResource, final boolean pForcedRefresh) {
        final Activity activity = getActivity();

        // A placeholder, loading or no content, is never merged into; new content replaces it
        // whole.
        if (mAdapter == null || mAdapter instanceof SingletonAdapter) {
            mAdapter = createAdapter(pResource);

            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Sponsored and affiliate rows are taken out first so the merge compares and removes
            // only real entries; they are inserted afresh below.
            if (activity != null && getResource().getRootResource().equals(Resource.NEWS)) {
                removeSponsoredContent((JSONObjectAdapter) mAdapter, activity);
            }

            merge((JSONObjectAdapter) mAdapter, filter(pResource), pForcedRefresh);
        }

        // Runs after both branches, so a freshly built news list also gets its sponsored rows.
        if (activity != null && getResource().getRootResource().equals(Resource.NEWS)
            && (mAdapter instanceof JSONObjectAdapter)) {

            addSponsoredContent((JSONObjectAdapter) mAdapter, activity);
        }
    }

    private RecyclerView.Adapter createAdapter(final List<JSONObject> pResult) {
        // Filtering happens before the emptiness check, so content that the filters hide entirely
        // shows the no-content view.
        final List<JSONObject> filtered = filter(pResult);

        if (filtered.size() > 0) {
            return createAdapterImpl(filtered);
        }

        return new NoContentAdapter(mRecyclerView);
    }

    /**
     * Hook for subclasses; once the adapter is not a placeholder, contentRefreshed casts it to
     * JSONObjectAdapter.
     */
    protected RecyclerView.Adapter createAdapterImpl(final List<JSONObject> pResult) {
        return new JSONObjectAdapter(pResult);
    }

    /**
     * The default keeps every entry; subclasses return the subset to show, and an empty result
     * leads to the no-content view.
     */
    protected List<JSONObject> filter(final List<JSONObject> pResult) {
        return pResult;
    }

    @Override
    protected void handleNoContent() {
        mAdapter = new NoContentAdapter(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Receives already filtered objects, and for news lists with sponsored rows removed; the flag
     * is true when the refresh was forced.
     */
    protected abstract void merge(final JSONObjectAdapter pAdapter, final List<JSONObject> pObjects,
            final boolean pForcedRefresh);

    protected void onLoading() {
    }

    /**
     * Inner class, so it reads the fragment's resource, row width and sub-resource directly.
     */
    class JSONObjectAdapter extends ListAdapter<JSONObject, RootResourceRecyclerViewHolderBinding> {
        JSONObjectAdapter(final List<JSONObject> pContent) {
            super(pContent);
        }

        @Override
        public RootResourceRecyclerViewHolderBinding onCreateViewHolder(final ViewGroup pViewGroup, final int viewType) {
            Resource resource = getResource();

            // View types come from getItemViewType: 2 and 3 get the sponsored and affiliate
            // binders, while 0, 1 and any other type use this fragment's own resource.
            if (viewType == 2) {
                resource = Resource.SPONSORED2;
            } else if (viewType == 3) {
                resource = Resource.AFFILIATE_LINKS;
            }

            return RootResourceRecyclerViewHolderBindingFactory.createViewBinderFor(pViewGroup.getContext(),
                resource);
        }

        @Override
        public int getItemViewType(final int position) {
            // Only news lists tell rows apart: sponsored wins over affiliate, then entries with an
            // image key get 1 and the rest 0. For example, an entry with sponsored true and an
            // image yields 2.
            if (getResource().getRootResource().equals(Resource.NEWS)) {
                if (getItem(position).optBoolean("sponsored")) {
                    return 2;
                } else if (getItem(position).optBoolean("affiliate")) {
                    return 3;
                }

                return getItem(position).has("image") ? 1 : 0;
            }

            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RootResourceRecyclerViewHolderBinding pViewBinder, final int position) {
            // Set on every bind because views are recycled and the width can change after a
            // configuration change.
            pViewBinder.itemView.setMinimumWidth(mRecyclerItemMinimumWidth);

            final JSONObject object = getItem(position);

            pViewBinder.onBind(object, new ViewBinder.Callback<JSONObject>() {
                @Override
                public void action(final JSONObject pObject, final Actions pAction) {
                    switch (pAction) {
                        case remove:
                            // Read when the action fires rather than using the bound position,
                            // which goes stale once rows are inserted or removed; a negative value
                            // means the row is no longer in the adapter, so nothing is removed.
                            final int adapterPosition = pViewBinder.getAdapterPosition();

                            if (adapterPosition >= 0) {
                                remove(adapterPosition);
                            }

                            break;

                        default:
                            break;
                    }
                }
            });

            // The click target is the card inside the row when the layout has one, otherwise the
            // whole row.
            View view = pViewBinder.itemView.findViewById(R.id.entry_cardView);

            if (view == null) {
                view = pViewBinder.itemView;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // When several entries share a real URL, the first one in the list is opened.
                    // Without a real URL, the clicked entry is opened where it stands now.
                    final String realUrl = object.optString("realUrl");

                    if (realUrl == null || realUrl.length() <= 0) {
                        itemSelected(getContent().indexOf(object));

                        return;
                    }

                    // Select the first entry that shares the same real URL
                    for (int index = 0; index < getItemCount(); index++) {
                        if (realUrl.equals(getItem(index).optString("realUrl", ""))) {
                            itemSelected(index);

                            break;
                        }
                    }
                }
            });
        }

        private void itemSelected(final int pPosition) {
            // Requires the hosting activity to be a HomeActivity; navigation carries the
            // sub-resource given to the constructor.
            final HomeActivity activity = (HomeActivity) getActivity();
            final JSONObject item = getItem(pPosition);

            if (activity != null && item != null) {
                activity.navigateTo(item, mSubResource);
            }
        }
    }

    class NoContentAdapter extends SingletonAdapter {
        NoContentAdapter(final RecyclerView pRecyclerView) {
            super(pRecyclerView, R.layout.no_content);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int position) {
            // The text comes from getResourceIdentifierForNoContent, so subclasses can change the
            // message without another layout.
            final TextView textView = (TextView) pViewHolder.itemView.findViewById(R.id.no_content_title);

            textView.setText(getResourceIdentifierForNoContent());
        }
    }

    class LoadingAdapter extends SingletonAdapter {
        /**
         * Shows the loading layout with no binding of its own; contentRefreshed replaces it when
         * content arrives.
         */
        LoadingAdapter(final RecyclerView pRecyclerView) {
            super(pRecyclerView, R.layout.loading);
        }
    }

    /**
     * Collects the leading incoming objects until one has the same id as the adapter's current
     * first item. For example, with first item "c" and incoming [a, b, c, d], the result is [a,
     * b]. If no id matches, every object counts as new but those the adapter already shows. The
     * adapter must not be empty.
     */
    private static List<JSONObject> detectNewObjects(final JSONObjectAdapter pAdapter, final List<JSONObject> pObjects) {
        final List<JSONObject> result = new ArrayList<>();
        final Set<String> shownObjects = new HashSet<>();

        for (JSONObject object : pAdapter.getContent()) {
            shownObjects.add(object.optString(PROPERTY_ID));
        }

        for (JSONObject object : pObjects) {
            if (object.optString(PROPERTY_ID).equals(pAdapter.getContent().get(0).optString(PROPERTY_ID))) {
                break;
            }

            if (!shownObjects.contains(object.optString(PROPERTY_ID))) {
                result.add(object);
            }
        }

        return result;
    }

    private boolean supportsSponsoredContent(final Context pContext) {
        // Sponsored rows appear only in news lists, and not when features are hidden or
        // AdvertisementProviderConfiguration reports premium.
        if (getResource().getRootResource().equals(Resource.NEWS)) {
            if (FeatureUtils.hideFeatures(pContext)) {
                return false;
            }

            return !AdvertisementProviderConfiguration.isPremium(pContext);
        }

        return false;
    }

    protected void mergeReplaceNonExisting(final JSONObjectAdapter pAdapter, final List<JSONObject> pObjects,
            final boolean pRefreshExisting, final Context pContext, final boolean pForcedRefresh) {
        // Ids of everything received; a shown entry whose id is not in this set is removed below.
        final Set<String> receivedObjects = new HashSet<>();

        for (JSONObject object : pObjects) {
            receivedObjects.add(object.optString(PROPERTY_ID));
        }

        final List<JSONObject> newObjects = detectNewObjects(pAdapter, pObjects);

        // New entries go in before the removal pass, and their ids come from the received set, so
        // that pass keeps them.
        pAdapter.insert(newObjects);

        if (pRefreshExisting || pForcedRefresh) {
            // The range skips the first newObjects.size() positions and covers the rest; with 3
            // new of 20 items it rebinds positions 3 through 19.
            pAdapter.notifyItemRangeChanged(newObjects.size(), pAdapter.getItemCount() - newObjects.size());
        }

        // index advances only past kept rows, because removing at index shifts the next row into
        // it; looping over a copy keeps the iteration unaffected by those removals.
        int index = 0;

        for (JSONObject object : new ArrayList<>(pAdapter.getContent())) {
            if (receivedObjects.contains(object.optString(PROPERTY_ID))) {
                index++;
            } else {
                pAdapter.remove(index);
            }
        }

        // Scrolls only when entries were added and either the refresh was forced or the quiet
        // period has passed; more than five new rows jump to the top, up to five animate there.
        if (pContext != null && newObjects.size() > 0 && (pForcedRefresh || System.currentTimeMillis() > mNextForceScroll)) {
            if (newObjects.size() > 5) {
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }

            calculateNextForcedScroll();
        }
    }

    private void addSponsoredContent(final JSONObjectAdapter pAdapter, final Context pContext) {
        if (supportsSponsoredContent(pContext)) {
            final List<JSONObject> sponsoredList = new ArrayList<>();

            // Sponsored entries come first, then affiliate links, which fixes their insertion
            // order.
            sponsoredList.addAll(ResourceCache.get(Resource.SPONSORED2, pContext, true));
            sponsoredList.addAll(ResourceCache.get(Resource.AFFILIATE_LINKS, pContext, true));

            for (JSONObject sponsored : sponsoredList) {
                // Each entry carries its target position, and inserts run in list order, so each
                // shifts the later positions. With 10 rows, index 3 goes in at position 3; an
                // index that is 0, missing or at least the row count ends the loop and skips all
                // later entries.
                final int index = sponsored.optInt("index");

                if (index > 0 && pAdapter.getItemCount() > index) {
                    pAdapter.insert(index, sponsored);
                } else {
                    return;
                }
            }
        }
    }

    private void removeSponsoredContent(final JSONObjectAdapter pAdapter, final Context pContext) {
        if (supportsSponsoredContent(pContext)) {
            // Same counting as in mergeReplaceNonExisting: index stays put on a removal because
            // the next row shifts into it.
            int index = 0;

            for (JSONObject object : new ArrayList<>(pAdapter.getContent())) {
                if (object.optBoolean("sponsored", false) || object.optBoolean("affiliate", false)) {
                    pAdapter.remove(index);
                } else {
                    index++;
                }
            }
        }
    }
}
