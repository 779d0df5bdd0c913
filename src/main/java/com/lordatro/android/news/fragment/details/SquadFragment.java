/*
 * Shows one squad player's profile, all read from the player JSON: a circular photo, shirt number,
 * name, position, flag, country and optional content-card panels. The photo starts as a bundled
 * default and is swapped for the remote teaserImage once Volley delivers it. The text fields come
 * from the nested details object. Remote images are skipped while FeatureUtils.hideFeatures is on.
 */
package com.lordatro.android.news.fragment.details;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.core.contentcard.CompositeContentCardProvider;
import com.lordatro.android.core.contentcard.ContentCardUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.news.contentcard.TwoColCenteredContentCardProvider;

import org.json.JSONObject;

/**
 * {@link DetailsFragment} for squad players.
 */
public class SquadFragment extends DetailsFragment {

    /**
     * Always tagged SQUAD_ITEM, with the given JSON stored as the fragment's details.
     */
    public static SquadFragment newInstance(final JSONObject pNewsItem) {
        SquadFragment lNewsFragment = new SquadFragment();
        lNewsFragment.initialize(Resource.SQUAD_ITEM, pNewsItem);

        return lNewsFragment;
    }

    @Override
    protected final View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {
        // With attachToRoot set to false, the caller is responsible for attaching the returned
        // view.
        return pInflater.inflate(R.layout.squad_fragment, pContainer, false);
    }

    void initialize(final Resource pResource, final JSONObject pMatchReport) {
        setResource(pResource);
        setDetails(pMatchReport);
    }

    @Override
    protected void populateView(final View pRootView, LayoutInflater pInflater) {
        final ImageView lHeader = (ImageView) pRootView.findViewById(R.id.squad_player_image);

        // Set default image
        RoundedBitmapDrawable lPlayerImage = RoundedBitmapDrawableFactory.create(pRootView.getContext().getResources(), BitmapFactory.decodeResource(pRootView.getContext().getResources(), R.drawable.default_player_img));
        // The default circular image is set first, so the header is never empty while the network
        // photo loads or if it fails.
        lPlayerImage.setCircular(true);
        lHeader.setImageDrawable(lPlayerImage);

        // The remote photo is requested only when the key exists and features are not hidden.
        if (getDetails().has("teaserImage") && !FeatureUtils.hideFeatures(pRootView.getContext())) {
            final String lTeaserImageUrl = JSONUtil.getString(getDetails(), "teaserImage");
            VolleyClient.instance(pRootView.getContext()).inMemoryCacheImageLoader().get(lTeaserImageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                    // The callback can arrive after the fragment is detached; a null activity
                    // means the result is ignored.
                    Activity lActivity = getActivity();
                    if (lActivity != null) {
                        RoundedBitmapDrawable lImage = RoundedBitmapDrawableFactory.create(lActivity.getResources(), response.getBitmap());
                        lImage.setCircular(true);

                        // A drawable without a positive size, such as an immediate response that
                        // has no bitmap yet, would blank the header. In that case the default is
                        // kept.
                        if (lImage.getIntrinsicWidth() > 0 && lImage.getIntrinsicHeight() > 0) {
                            lHeader.setImageDrawable(lImage);
                        }
                    }
                }

                // Errors are ignored, so the default image stays in place.
                @Override
                public void onErrorResponse(final VolleyError pError) {
                }
            });
        }

        // A player without details, as the squad list shows him, gets empty fields here too.
        final JSONObject lDetails = JSONUtil.optJsonObject(getDetails(), "details");

        TextView lPlayerShirt = (TextView) pRootView.findViewById(R.id.squad_player_number);
        // The shirt label shows 7 as "7." and is set to GONE when the key is missing, so the
        // layout closes the gap.
        if (lDetails.has("shirt")) {
            lPlayerShirt.setVisibility(View.VISIBLE);
            lPlayerShirt.setText(JSONUtil.getString(lDetails, "shirt") + ".");
        } else {
            lPlayerShirt.setVisibility(View.GONE);
        }

        TextView lPlayerName = (TextView) pRootView.findViewById(R.id.squad_player_name);
        lPlayerName.setText(JSONUtil.getString(lDetails, "name"));

        TextView lPlayerPosition = (TextView) pRootView.findViewById(R.id.squad_player_position);
        lPlayerPosition.setText(JSONUtil.getString(lDetails, "position"));

        // The flag loads through the same in-memory Volley image loader as the photo and is
        // skipped while features are hidden.
        if (!FeatureUtils.hideFeatures(pRootView.getContext())) {
            NetworkImageView lPlayerLogo = (NetworkImageView) pRootView.findViewById(R.id.squad_player_flag);
            lPlayerLogo.setImageUrl(JSONUtil.getString(lDetails, "flag"), VolleyClient.instance(pRootView.getContext()).inMemoryCacheImageLoader());
        }

        TextView lPlayerCountry = (TextView) pRootView.findViewById(R.id.squad_player_country);
        lPlayerCountry.setText(JSONUtil.getString(lDetails, "country"));

        // panels
        LinearLayout lInnerLayout = (LinearLayout) pRootView.findViewById(R.id.inner);
        // Panels become content cards inside the inner layout through a two-column centered
        // provider. Without a panels key, the layout keeps only its own views.
        if (getDetails().has("panels")) {
            ContentCardUtils.createContentCards(getDetails().optJSONArray("panels"), lInnerLayout, new CompositeContentCardProvider(new TwoColCenteredContentCardProvider(pRootView.getContext())), pInflater, getActivity());
        }
    }


}
