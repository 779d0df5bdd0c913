/*
 * Base ViewHolder for root-resource rows in a RecyclerView. Its constructor inflates a card
 * container, with or without rounded corners, then inflates the row layout into that card's
 * `CardView`. It stores context and resource and finally calls `bind` so subclasses can cache
 * their views. Subclasses supply `onBind` from `ViewBinder` to fill those views per item.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import org.json.JSONObject;

public abstract class RootResourceRecyclerViewHolderBinding extends RecyclerView.ViewHolder implements ViewBinder<JSONObject>  {

    protected final Context mContext;
    protected final Resource mResource;

    RootResourceRecyclerViewHolderBinding(final Context pContext, final int pLayoutResourceId, final Resource pResource) {
        // Defaults to the rounded-corner card.
        this(pContext, pLayoutResourceId, pResource, true);
    }

    RootResourceRecyclerViewHolderBinding(final Context pContext, final int pLayoutResourceId, final Resource pResource, final boolean pUseCardLayoutWithRadius) {
        // Uses the same layout whether or not hide-features mode is on.
        this(pContext, pLayoutResourceId, pLayoutResourceId, pResource, pUseCardLayoutWithRadius);
    }

    RootResourceRecyclerViewHolderBinding(final Context pContext, final int pLayoutResourceId, final int pHideFeaturesLayoutResourceId, final Resource pResource, final boolean pUseCardLayoutWithRadius) {
        super(LayoutInflater.from(pContext).inflate(pUseCardLayoutWithRadius ? R.layout.entry_card : R.layout.entry_card_no_corners, null));
        // `attachToRoot` is true, so the row layout becomes a child of the `CardView`.
        LayoutInflater.from(pContext).inflate(FeatureUtils.hideFeatures(pContext) ? pHideFeaturesLayoutResourceId : pLayoutResourceId, (CardView) itemView.findViewById(R.id.entry_cardView), true);

        // The container was inflated with no parent and so has no RecyclerView params; it fills
        // the width and wraps its height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        mResource = pResource;
        mContext = pContext;

        // Runs after `mContext` and `mResource` are set but before any subclass constructor body.
        // Subclass state set in a constructor is therefore not yet available here.
        bind(itemView);
    }

    /**
     * Does nothing by default; subclasses override it to look up their views.
     */
    protected void bind (final View pParent) {}
}
