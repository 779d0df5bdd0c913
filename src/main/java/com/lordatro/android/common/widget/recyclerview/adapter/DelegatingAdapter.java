/*
 * Wraps another adapter and forwards each adapter callback shown here to it, so subclasses can
 * override single callbacks and add behaviour around the wrapped one. Wrappers can be stacked, and
 * getInnerAdapter walks the chain down to the innermost adapter that is not a wrapper. Observer
 * registration and the stable-id flag are applied to both the wrapper and the wrapped adapter. As
 * a result, notify calls made by the wrapped adapter reach the RecyclerView that observes the
 * wrapper, and both agree on stable ids.
 */
package com.lordatro.android.common.widget.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DelegatingAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected final RecyclerView.Adapter<V> mAdapter;

    public DelegatingAdapter(final RecyclerView.Adapter<V> pAdapter) {
        mAdapter = pAdapter;
    }

    /**
     * Follows mAdapter links until it reaches an adapter that is not a DelegatingAdapter, e.g. a
     * SelectionAdapter around a DelegatingAdapter around a list adapter yields the list adapter;
     * raw types let it step across wrappers with different type arguments.
     */
    protected RecyclerView.Adapter<V> getInnerAdapter() {
        RecyclerView.Adapter result = mAdapter;
        while (result instanceof DelegatingAdapter) {
            result = ((DelegatingAdapter) result).mAdapter;
        }
        return result;
    }

    @Override
    public V onCreateViewHolder(final ViewGroup pViewGroup, final int pViewType) {
        return mAdapter.onCreateViewHolder(pViewGroup, pViewType);
    }

    @Override
    public void onBindViewHolder(final V pViewHolder, final int pI) {
        mAdapter.onBindViewHolder(pViewHolder, pI);
    }

    @Override
    public int getItemViewType(final int pPosition) {
        return mAdapter.getItemViewType(pPosition);
    }

    @Override
    public void setHasStableIds(final boolean pHasStableIds) {
        // The RecyclerView reads hasStableIds from this wrapper while ids come from the wrapped
        // adapter's getItemId, so the flag is set on both.
        super.setHasStableIds(pHasStableIds);
        mAdapter.setHasStableIds(pHasStableIds);
    }

    @Override
    public long getItemId(final int pPosition) {
        return mAdapter.getItemId(pPosition);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public void onViewRecycled(final V pHolder) {
        mAdapter.onViewRecycled(pHolder);
    }

    @Override
    public boolean onFailedToRecycleView(final V pHolder) {
        return mAdapter.onFailedToRecycleView(pHolder);
    }

    @Override
    public void onViewAttachedToWindow(final V pHolder) {
        mAdapter.onViewAttachedToWindow(pHolder);
    }

    @Override
    public void onViewDetachedFromWindow(final V pHolder) {
        mAdapter.onViewDetachedFromWindow(pHolder);
    }

    @Override
    public void registerAdapterDataObserver(final RecyclerView.AdapterDataObserver pObserver) {
        // Registering on the wrapped adapter lets its own notify calls reach the observer
        // directly; the super call keeps the wrapper's registration state in step, and unregister
        // mirrors both steps.
        super.registerAdapterDataObserver(pObserver);
        mAdapter.registerAdapterDataObserver(pObserver);
    }

    @Override
    public void unregisterAdapterDataObserver(final RecyclerView.AdapterDataObserver pObserver) {
        super.unregisterAdapterDataObserver(pObserver);
        mAdapter.unregisterAdapterDataObserver(pObserver);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView pRecyclerView) {
        mAdapter.onAttachedToRecyclerView(pRecyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView pRecyclerView) {
        mAdapter.onDetachedFromRecyclerView(pRecyclerView);
    }
}
