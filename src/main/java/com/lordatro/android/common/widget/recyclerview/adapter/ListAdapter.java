/*
 * Keeps items in a private copy of the given list and reports each edit to the RecyclerView with
 * the matching insert or remove notification; subclasses supply view holder creation and binding.
 */
package com.lordatro.android.common.widget.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<O, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private List<O> mContent;

    public ListAdapter(final List<O> pContent) {
        // Copied, so later changes to the caller's list never reach the adapter unnotified.
        mContent = new ArrayList<>(pContent);
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

    protected O getItem(final int pPosition) {
        // A position past the end gives null instead of throwing; a negative position still
        // throws.
        return (pPosition < mContent.size()) ? mContent.get(pPosition) : null;
    }

    public List<O> getContent() {
        return Collections.unmodifiableList(mContent);
    }

    public void insert(final List<O> pObjects) {
        if (pObjects.size() > 0) {
            // Items are added at the front; an empty list is skipped so no zero-length range is
            // notified.
            mContent.addAll(0, pObjects);
            notifyItemRangeInserted(0, pObjects.size());
        }
    }

    public void insert(int pIndex, final O pObject) {
        // A null object is ignored without any notification.
        if (pObject != null) {
            mContent.add(pIndex, pObject);
            notifyItemInserted(pIndex);
        }
    }

    public void remove(int pIndex) {
        mContent.remove(pIndex);
        notifyItemRemoved(pIndex);
    }
}
