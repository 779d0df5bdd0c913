/*
 * Shows exactly one item inflated from a layout resource, with a minimum size equal to the
 * RecyclerView's measured size so it fills the list area. Binding does nothing, so the view keeps
 * its inflated state.
 */
package com.lordatro.android.common.widget.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SingletonAdapter extends RecyclerView.Adapter {
    private int mSingleEntryLayoutResource;
    private RecyclerView mRecyclerView;

    public SingletonAdapter(final RecyclerView pRecyclerView, final int pSingleEntryLayoutResource) {
        mRecyclerView = pRecyclerView;
        mSingleEntryLayoutResource = pSingleEntryLayoutResource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pViewGroup, final int pI) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View v = LayoutInflater.from(pViewGroup.getContext()).inflate(mSingleEntryLayoutResource, null);
        // Measured sizes are 0 before the RecyclerView has been measured, which leaves no minimum
        // in that case.
        v.setMinimumHeight(mRecyclerView.getMeasuredHeight());
        v.setMinimumWidth(mRecyclerView.getMeasuredWidth());
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int pI) {
        // Nothing to do here
    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
