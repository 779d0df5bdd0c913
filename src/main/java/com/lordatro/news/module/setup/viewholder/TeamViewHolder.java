/*
 * Builds one card in the setup list for a team. The constructor inflates the team layout and looks
 * up its views once, and bind fills them for each team shown. A recycled holder may still have an
 * icon request pending from its previous team, so bind keeps the request in a field and can cancel
 * it before starting the next one. On every bind the remove button is made visible and given the
 * caller's listener.
 */
package com.lordatro.news.module.setup.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.support.volley.SimpleImageListener;
import com.lordatro.news.module.common.recyclerview.CardViewHolder;
import com.lordatro.news.shared.domain.Team;

public class TeamViewHolder extends CardViewHolder {

    private TextView mTeam;
    private TextView mCompetition;

    private ImageView mIcon;

    /**
     * Null until the first icon fetch. After that it holds the latest request so the next bind can
     * cancel it.
     */
    private ImageLoader.ImageContainer mIconRequest;

    private ImageButton mRemoveButton;

    public TeamViewHolder(final ViewGroup pParent, final boolean pSupportsMultipleCountries) {
        super(pParent, R.layout.setup_layout_team);

        mTeam = itemView.findViewById(R.id.team_name);
        mCompetition = itemView.findViewById(R.id.team_competition);
        // Only the team's country is written into this view, so the view is hidden when a single
        // country is supported.
        if (!pSupportsMultipleCountries) {
            mCompetition.setVisibility(View.GONE);
        }

        mIcon = itemView.findViewById(R.id.team_icon);

        mRemoveButton = itemView.findViewById(R.id.team_button_remove);
    }

    /**
     * pOnClickListener goes to the remove button; the caller decides what removing does.
     */
    public void bind(final Team pTeam, View.OnClickListener pOnClickListener) {
        mTeam.setText(pTeam.getName());
        mCompetition.setText(pTeam.getCountry());

        // The icon request of the team bound before is cancelled, so its answer cannot land on this
        // row. Icons are only fetched when features are not hidden; otherwise the layout's own image
        // stays.
        if (mIconRequest != null) {
            mIconRequest.cancelRequest();
        }
        if (!FeatureUtils.hideFeatures(itemView.getContext())) {
            // Loads through the client's in-memory image cache, with a listener that is given the
            // icon view and the official_logo_soon drawable.
            mIconRequest = VolleyClient.instance(itemView.getContext()).inMemoryCacheImageLoader().get(pTeam.getIcon(),
                    new SimpleImageListener(mIcon, R.drawable.official_logo_soon));
        }

        mRemoveButton.setVisibility(View.VISIBLE);
        mRemoveButton.setOnClickListener(pOnClickListener);
    }
}
