/*
 * Binds a sponsored item into a rounded card. It shows title, teaser and source text, and an image
 * loaded from "image" through the in-memory image loader. All four views are used without null
 * checks, so the sponsored layout must contain each of them.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;

import org.json.JSONObject;

class SponsoredViewBinding extends RootResourceRecyclerViewHolderBinding {

    private TextView mTitle;
    private NetworkImageView mImageView;
    private TextView mTeaser;
    private TextView mSource;

    SponsoredViewBinding(final Context pContext, final Resource pResource) {
        super(pContext, R.layout.sponsored_list_item, pResource, true);
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);
        mTitle = (TextView) pRootView.findViewById(R.id.sponsored_list_title);
        mImageView = (NetworkImageView) pRootView.findViewById(R.id.sponsored_list_image);
        mTeaser = (TextView) pRootView.findViewById(R.id.sponsored_list_teaser);
        mSource = (TextView) pRootView.findViewById(R.id.sponsored_list_source);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        mTitle.setText(JSONUtil.getString(pObject, "title"));

        // Visibility is set on both branches because holders are recycled; otherwise a row without
        // an image could keep the previous row's visible state.
        if (pObject.has("image")) {
            mImageView.setImageUrl(pObject.optString("image"), VolleyClient.instance(mContext).inMemoryCacheImageLoader());
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        mTeaser.setText(JSONUtil.getString(pObject, "teaser"));
        mSource.setText(JSONUtil.getString(pObject, "source"));
    }
}
