/*
 * Binds a news-style item made of a title, an optional "source, date" line and a network image.
 * bind caches the three views, and onBind fills them per JSON object, reading the image from
 * "image" on tablets and "teaserImage" on phones. The source line is built only when the binding
 * was created with pDisplaySource set.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.news.App;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.util.ViewUtils;

import org.json.JSONObject;

class ImageWithTextBinding extends RootResourceRecyclerViewHolderBinding {
    private TextView mTitle;
    private TextView mSourceAndDate;
    private boolean mDisplaySource;
    private NetworkImageView mImageView;

    /*package*/ ImageWithTextBinding(final Context pContext, final Resource pResource, final boolean pDisplaySource) {
        super(pContext, R.layout.image_and_text, pResource, true);
        // When false, onBind never writes the source-and-date text.
        mDisplaySource = pDisplaySource;
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);
        mImageView = (NetworkImageView) pRootView.findViewById(R.id.news_list_image);
        mSourceAndDate = (TextView) pRootView.findViewById(R.id.news_list_sourceAndDate);
        mTitle = (TextView) pRootView.findViewById(R.id.news_list_title);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        mTitle.setText(JSONUtil.getString(pObject, "title"));
        if (mDisplaySource) {
            StringBuilder sb = new StringBuilder();
            sb.append(JSONUtil.getString(pObject, "source"));
            // The comma goes in only when a source exists. For example, "Source" plus a date gives
            // "Source, <date>", while no source gives the date alone.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(ViewUtils.getFormattedDateString(mContext, pObject));
            mSourceAndDate.setText(sb.toString());
        }
        // Runs even when mDisplaySource is false. The core ViewUtils is fully qualified because
        // the team ViewUtils is the imported one.
        com.lordatro.android.core.ViewUtils.hideIfEmpty(mSourceAndDate);
        String image = "image";
        // Presence is checked on "image", but phones then read "teaserImage"; if that key is
        // missing, optString passes an empty URL.
        if (pObject.has(image) && !App.hideFeatures(mContext)) {
            if (!DeviceUtil.isTablet(mContext)) {
                image = "teaserImage";
            }
            mImageView.setImageUrl(pObject.optString(image), VolleyClient.instance(mContext).inMemoryCacheImageLoader());
        } else {
            // A recycled row drops the picture of the item bound before.
            mImageView.setImageUrl(null, VolleyClient.instance(mContext).inMemoryCacheImageLoader());
        }
    }
}
