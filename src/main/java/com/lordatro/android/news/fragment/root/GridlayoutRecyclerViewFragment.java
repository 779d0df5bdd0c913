/*
 * Shows a recycler-view list as a grid whose column count is read from an integer resource each
 * time it is needed, so a resource with different values for different configurations takes effect
 * after a rotation. While loading or when there is no content the grid drops to one column. When
 * content arrives the configured count is restored. On a configuration change the span is reset
 * and the spacing decoration is replaced, because that decoration is built with the column count
 * current at the time it is created.
 */
package com.lordatro.android.news.fragment.root;

import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.common.widget.recyclerview.decoration.GridSpacingItemDecoration;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

abstract public class GridlayoutRecyclerViewFragment
        extends RecyclerViewFragment {
    /**
     * Resource id of the integer that gives the column count; it is only ever read through
     * getSpanCount.
     */
    private final int mNumberOfColumnsConfigurationResource;
    /**
     * The decoration most recently added by this class; it stays null until addItemDecoration has
     * run, and afterConfigurationChanged uses it to tell whether there is one to replace.
     */
    private RecyclerView.ItemDecoration mItemDecoration;

    public GridlayoutRecyclerViewFragment(final Resource pResource,
                                          final Resource pSubResource,
                                          final int pNumberOfColumnsConfigurationResource) {
        super(pResource, pSubResource);
        mNumberOfColumnsConfigurationResource = pNumberOfColumnsConfigurationResource;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so it fits the base return type; setSpanCount
     * and contentRefreshed cast getLayoutManager() back to GridLayoutManager and depend on this
     * override.
     */
    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),
                                     getSpanCount());
    }

    /**
     * The resource is read again on each call rather than cached, so after a configuration change
     * the value for the new configuration is returned.
     */
    private int getSpanCount() {
        return getActivity().getResources().getInteger(mNumberOfColumnsConfigurationResource);
    }

    @Override
    protected void handleNoContent() {
        // With one span, the single no-content row fills the whole width instead of one grid cell.
        setSpanCount(1);
        super.handleNoContent();
    }

    @Override
    protected void onLoading() {
        setSpanCount(1);
        super.onLoading();
    }

    @Override
    protected void contentRefreshed(final List<JSONObject> pResource,
                                    final boolean pForcedRefresh) {
        // The configured count is restored only when it differs, for example from 1 after
        // onLoading back to 3, so an unchanged span is not set again.
        if (((GridLayoutManager) getLayoutManager()).getSpanCount() != getSpanCount()) {
            setSpanCount(getSpanCount());
        }
        super.contentRefreshed(pResource,
                               pForcedRefresh);
    }

    @Override
    protected void afterConfigurationChanged(final RecyclerView pRecyclerView,
                                             final Configuration pNewConfig) {
        super.afterConfigurationChanged(pRecyclerView,
                                        pNewConfig);
        // The span is updated first, then the old decoration is removed before a new one is built
        // with the new count; RecyclerView keeps every added decoration, so adding without
        // removing would stack the offsets.
        setSpanCount(getSpanCount());
        if (mItemDecoration != null) {
            pRecyclerView.removeItemDecoration(mItemDecoration);
            addItemDecoration(pRecyclerView);
        }
    }

    private void setSpanCount(final int pSpanCount) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(pSpanCount);
    }

    @Override
    protected void addItemDecoration(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(createItemDecoration());
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // The assignment keeps a reference to the new decoration so that a later configuration
        // change can remove exactly this instance.
        return mItemDecoration = new GridSpacingItemDecoration(getSpanCount(),
                                                               (int) getActivity().getResources().getDimension(R.dimen.default_padding),
                                                               true);
    }
}
