/*
 * Base row holder that inflates a shared card layout and stretches its height to its content. It
 * makes the inner card clickable and inflates the caller's child layout inside that card, leaving
 * binding to subclasses.
 */
package com.lordatro.news.module.common.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatro.android.news.common.R;

public abstract class CardViewHolder extends RecyclerView.ViewHolder {


    public CardViewHolder(final ViewGroup pParent, final int pChildLayout) {
        super(LayoutInflater.from(pParent.getContext()).inflate(R.layout.entry_card, pParent, false));

        // The card is inflated against the parent to get its layout params, so the height is
        // overridden afterwards and the params are set again to apply it.
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(itemView.getLayoutParams());

        // make the card clickable and inflate the child layout into it
        CardView cardView = itemView.findViewById(R.id.entry_cardView);
        cardView.setClickable(true);
        LayoutInflater.from(pParent.getContext()).inflate(pChildLayout, cardView);
    }
}
