/*
 * Binds an affiliate list item to a NetworkImageView. bind looks up the image view once per
 * inflated row, and onBind picks the image URL that matches the device's Dimension and loads it
 * through the shared in-memory-cache image loader. The view is made visible on every bind.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.adsupport.Dimension;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;

import org.json.JSONObject;

public class AffiliateViewBinding extends RootResourceRecyclerViewHolderBinding {
    private NetworkImageView mImageView;

    AffiliateViewBinding(final Context pContext, final Resource pResource) {
        super(pContext, R.layout.affiliate_list_item, pResource, true);
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);
        mImageView = (NetworkImageView) pRootView.findViewById(R.id.affiliate_list_image);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        // The Dimension is resolved from the image view's own context each time, then mapped to a
        // JSON key.
        String image = resolveImage(Dimension.resolve(mImageView.getContext()), pObject);
        mImageView.setImageUrl(image, VolleyClient.instance(mContext).inMemoryCacheImageLoader());
        mImageView.setVisibility(View.VISIBLE);
    }

    /**
     * LARGE reads "large-image", MEDIUM reads "medium-image", and any other value reads
     * "small-image". A missing key gives an empty string from optString.
     */
    private String resolveImage(final Dimension pDimension, final JSONObject pObject) {
        switch (pDimension) {
            case LARGE:
                return pObject.optString("large-image");
            case MEDIUM:
                return pObject.optString("medium-image");
            default:
                return pObject.optString("small-image");
        }
    }
}
