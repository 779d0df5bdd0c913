/*
 * Wraps an adapter and tracks one selected item. Creating a view holder installs a click listener
 * on its item view, and a click records that view's layout position as selected. Binding marks an
 * item view selected when its position equals the recorded one. If the wrapped adapter implements
 * SelectionListener, it is told that the previous position was unselected and the new one
 * selected. The selected position lives in one SelectionSupport that all holders of this adapter
 * share.
 */
package com.lordatro.android.common.widget.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SelectionAdapter<V extends RecyclerView.ViewHolder> extends DelegatingAdapter<V> {
    private SelectionSupport mSelectionSupport;

    public SelectionAdapter(final RecyclerView pRecyclerView, final RecyclerView.Adapter<V> pAdapter) {
        super(pAdapter);
        // Given the directly wrapped adapter, not the innermost one, so SelectionListener is
        // checked on that adapter.
        mSelectionSupport = new SelectionSupport(pRecyclerView, mAdapter);
    }

    @Override
    public V onCreateViewHolder(final ViewGroup pViewGroup, final int pViewType) {
        V result = super.onCreateViewHolder(pViewGroup, pViewType);
        // Runs after the wrapped adapter built the holder, so a click listener it already set is
        // kept and that holder gets no selection tracking.
        mSelectionSupport.onCreateViewHolder(result);
        return result;
    }

    @Override
    public void onBindViewHolder(final V pViewHolder, final int pI) {
        super.onBindViewHolder(pViewHolder, pI);
        mSelectionSupport.onBindViewHolder(pViewHolder, pI);
    }

    public static class SelectionSupport {
        private final RecyclerView.Adapter mAdapter;
        /**
         * -1 means no item is selected.
         */
        private int mSelectedPosition = -1;
        private RecyclerView mRecyclerView;

        SelectionSupport(final RecyclerView pRecyclerView, final RecyclerView.Adapter pAdapter) {
            mRecyclerView = pRecyclerView;
            mAdapter = pAdapter;
        }

        public void onCreateViewHolder(final RecyclerView.ViewHolder pViewHolder) {
            View view = pViewHolder.itemView;
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View pView) {
                        // The old position is reported only while it is still in range, e.g. a
                        // stale 7 is not reported after the list shrank to 5 items.
                        if (mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getItemCount()) {
                            if (mAdapter instanceof SelectionListener) {
                                ((SelectionListener) mAdapter).itemUnselected(mSelectedPosition);
                            }
                        }
                        // getChildLayoutPosition gives -1 when the view has no layout position,
                        // which then reads as nothing selected.
                        mSelectedPosition = mRecyclerView.getChildLayoutPosition(pView);
                        if (mAdapter instanceof SelectionListener) {
                            ((SelectionListener) mAdapter).itemSelected(mSelectedPosition);
                        }
                    }
                });
            }
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int pI) {
            // Reapplied on every bind because holders are recycled, so a holder reused at another
            // position drops the selected look.
            pViewHolder.itemView.setSelected(mSelectedPosition == pI);
        }
    }

    public interface SelectionListener {
        void itemSelected(int pPosition);

        void itemUnselected(int pPosition);
    }
}
