/*
 * Holds the welcome-message card of the setup list and stretches it to the parent's full height.
 */
package com.lordatro.news.module.setup.viewholder;

import android.view.ViewGroup;

import com.lordatro.android.news.common.R;
import com.lordatro.news.module.common.recyclerview.CardViewHolder;

public class WelcomeScreenViewHolder extends CardViewHolder {

    public WelcomeScreenViewHolder(final ViewGroup pParent) {
        super(pParent, R.layout.setup_layout_welcomemessage);

        itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Passing the changed params back makes the view lay itself out again with the new height.
        itemView.setLayoutParams(itemView.getLayoutParams());
    }
}
