/*
 * Binds one squad player into a rounded card. The constructor decodes a circular default player
 * image once per holder. Each `onBind` shows that default, then asks the image loader for
 * "teaserImage" and swaps in a circular version when a usable bitmap arrives. A "details" object
 * decides whether position, country, flag and shirt number are shown; without it only the title is
 * displayed.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;

import org.json.JSONObject;

class SquadViewBinding extends RootResourceRecyclerViewHolderBinding {

    private ImageView mPlayerImageView;
    private NetworkImageView mFlag;
    private TextView mName;
    private TextView mNumber;
    private TextView mCountry;
    private TextView mPosition;
    /**
     * Created in the constructor, which runs after `bind`, and reused on every bind of this
     * holder.
     */
    private RoundedBitmapDrawable mDefaultPlayerImage;

    SquadViewBinding(final Context pContext, final Resource pResource) {
        super(pContext, R.layout.squad_list_item, pResource, true);
        // `mContext` is already set here because the base constructor assigns it before returning.
        this.mDefaultPlayerImage = RoundedBitmapDrawableFactory.create(this.mContext.getResources(), BitmapFactory.decodeResource(pContext.getResources(), R.drawable.default_player_img));
        this.mDefaultPlayerImage.setCircular(true);
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);
        mPlayerImageView = (ImageView) pRootView.findViewById(R.id.squad_player_image);
        mFlag = (NetworkImageView) pRootView.findViewById(R.id.squad_player_flag);
        mName = (TextView) pRootView.findViewById(R.id.squad_player_name);
        mNumber = (TextView) pRootView.findViewById(R.id.squad_player_number);
        mCountry = (TextView) pRootView.findViewById(R.id.squad_player_country);
        mPosition = (TextView) pRootView.findViewById(R.id.squad_player_position);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        // Resetting first keeps a recycled row from showing the previous player's photo while
        // loading, or if loading fails.
        mPlayerImageView.setImageDrawable(mDefaultPlayerImage);
        if (!FeatureUtils.hideFeatures(mContext) && pObject.has("teaserImage")) {
            // Skipped in hide-features mode. Volley's listener can be called once immediately,
            // possibly with no bitmap, and again when the download finishes.
            VolleyClient.instance(mContext).inMemoryCacheImageLoader().get(JSONUtil.getString(pObject, "teaserImage"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), response.getBitmap());
                    roundedDrawable.setCircular(true);

                    // a missing bitmap yields no intrinsic size; keep the default image then
                    if (roundedDrawable.getIntrinsicWidth() > 0 && roundedDrawable.getIntrinsicHeight() > 0) {
                        mPlayerImageView.setImageDrawable(roundedDrawable);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
        final JSONObject details = pObject.optJSONObject("details");

        // Without details, the title stands in for the name and every detail view is hidden.
        if (null == details) {
            mName.setText(JSONUtil.getString(pObject, "title"));
            mPosition.setVisibility(View.GONE);
            mCountry.setVisibility(View.GONE);
            mNumber.setVisibility(View.GONE);
            mFlag.setVisibility(View.GONE);
        } else {
            // Number and flag visibility are decided separately below, since each depends on its
            // own key.
            mPosition.setVisibility(View.VISIBLE);
            mCountry.setVisibility(View.VISIBLE);

            mName.setText(JSONUtil.getString(details, "name"));
            mPosition.setText(JSONUtil.getString(details, "position"));
            mCountry.setText(JSONUtil.getString(details, "country"));

            // The flag is hidden when hide-features mode is on, even if a URL is present.
            if (details.has("flag") && !FeatureUtils.hideFeatures(mContext)) {
                mFlag.setVisibility(View.VISIBLE);
                mFlag.setImageUrl(JSONUtil.getString(details, "flag"), VolleyClient.instance(mContext).inMemoryCacheImageLoader());
            } else {
                mFlag.setVisibility(View.GONE);
            }

            if (details.has("shirt")) {
                mNumber.setVisibility(View.VISIBLE);
                // The shirt value gets a trailing period; "7" is shown as "7.".
                mNumber.setText(JSONUtil.getString(details, "shirt") + ".");
            } else {
                mNumber.setVisibility(View.GONE);
            }
        }
    }
}
