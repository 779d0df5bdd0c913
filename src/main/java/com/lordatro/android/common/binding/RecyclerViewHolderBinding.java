/*
 * Base holder that inflates the layout with no parent, keeps the context and calls bind once with
 * the inflated item view while being constructed.
 */
package com.lordatro.android.common.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewHolderBinding<O> extends RecyclerView.ViewHolder implements ViewBinder<O> {

    protected final Context mContext;

    public RecyclerViewHolderBinding(final Context pContext, final int pLayoutResourceId) {
        super(LayoutInflater.from(pContext).inflate(pLayoutResourceId, null));
        mContext = pContext;
        // bind runs inside this constructor, before any subclass field initializers, so it must
        // not rely on subclass fields.
        bind(itemView);
    }

    protected abstract void bind(final View pView);

}
