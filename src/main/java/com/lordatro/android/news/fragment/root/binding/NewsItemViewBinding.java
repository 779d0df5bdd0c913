/*
 * Turns one news JSON object into a card row. The constructor picks the layout: a large-image or
 * normal layout, plus a separate layout used in hide-features mode. `bind` caches the view
 * references once, and `onBind` fills in title, source and date, teaser, image, icon, favicon and
 * an options button on every bind. The options button opens a popup that filters out the item's
 * source: it records the filter and asks the callback to remove the item. Teaser, image wrapper,
 * icon, favicon and options may be absent from a layout, so they are null-checked, but title and
 * source/date are used directly and must exist in every layout.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.util.ViewUtils;

import org.json.JSONObject;

class NewsItemViewBinding extends RootResourceRecyclerViewHolderBinding {

    /**
     * These fields are assigned from `bind`, which the base constructor calls before this class's
     * field initializers run. Giving any of them an initializer (even `= null`) would overwrite
     * the value `bind` stored.
     */
    private NetworkImageView mImageView;
    private View mImageWrapper;
    private ImageView mIcon;
    private ImageView mOptions;
    private NetworkImageView mFavicon;
    private TextView mSourceAndDate;
    private TextView mTitle;
    private TextView mTeaser;

    /**
     * On phones this picks which JSON field feeds the image. It is still unset while `bind` runs
     * from the super constructor, so only `onBind` may read it.
     */
    private final boolean mUseLargeImages;

    NewsItemViewBinding(final Context pContext, final Resource pResource, boolean pUseLargeImages) {
        // The third argument is the layout the base inflates in hide-features mode. It is the
        // hide-features layout only when screenshots are off; otherwise it is the normal layout.
        // Example: hide-features on, screenshots on and large images requested gives
        // `news_list_entry`, not the large-image layout.
        super(pContext, pUseLargeImages ? R.layout.news_list_entry_large_image : R.layout.news_list_entry,
                (FeatureUtils.hideFeatures(pContext) && false == Team.enableForScreenshots()) ? R.layout.entry_news_hidefeatures : R.layout.news_list_entry,
                pResource, true);

        mUseLargeImages = pUseLargeImages;
    }

    @Override
    protected void bind(final View pRootView) {
        super.bind(pRootView);

        mImageView = (NetworkImageView) pRootView.findViewById(R.id.news_list_image);
        mImageWrapper = pRootView.findViewById(R.id.news_list_imagewrapper);
        mIcon = (ImageView) pRootView.findViewById(R.id.news_list_icon);
        mOptions = (ImageView) pRootView.findViewById(R.id.news_list_options);
        mFavicon = (NetworkImageView) pRootView.findViewById(R.id.news_list_favicon);
        mSourceAndDate = (TextView) pRootView.findViewById(R.id.news_list_sourceAndDate);
        mTitle = (TextView) pRootView.findViewById(R.id.news_list_title);
        mTeaser = (TextView) pRootView.findViewById(R.id.news_list_teaser);
    }

    @Override
    public void onBind(final JSONObject pObject, final ViewBinder.Callback pCallback) {
        mTitle.setText(JSONUtil.getString(pObject, "title"));

        // Builds "source, date", adding the separator only when a source exists. Source "S" and
        // date "D" gives "S, D"; an empty source gives just "D".
        StringBuilder content = new StringBuilder();
        content.append(JSONUtil.getString(pObject, "source"));
        if (content.length() > 0) {
            content.append(", ");
        }
        content.append(ViewUtils.getFormattedDateString(mContext, pObject));
        mSourceAndDate.setText(content.toString());

        if (null != mTeaser) {
            mTeaser.setText(JSONUtil.getString(pObject, "teaser"));
        }

        if (null != mImageWrapper) {
            // Tablets always read "image". Phones read "image" with large images and "teaserImage"
            // otherwise. Whether the wrapper is shown depends only on "image" being present,
            // whichever field is then read.
            final String field = mUseLargeImages ? "image" : "teaserImage";
            if (pObject.has("image")) {
                mImageWrapper.setVisibility(View.VISIBLE);
                final String imageField = DeviceUtil.isTablet(mContext) ? "image" : field;
                // Hide-features mode loads nothing from the network. In screenshot mode it only
                // sets a fixed default drawable on the image view.
                if (FeatureUtils.hideFeatures(mContext)) {
                    if (Team.enableForScreenshots()) {
                        mImageView.setDefaultImageResId(R.drawable.nav_header_2);
                    }
                } else {
                    mImageView.setImageUrl(pObject.optString(imageField), VolleyClient.instance(mContext).inMemoryCacheImageLoader());
                }
            } else {
                mImageWrapper.setVisibility(View.GONE);
            }
        }

        if (null != mIcon) {
            mIcon.setImageResource(ViewUtils.getIconForObject(pObject, mResource, mContext));
        }

        if (null != mFavicon) {
            // The null fallback makes a missing key come back as null, and `isNotBlank` treats
            // null and blank alike as "no favicon".
            final String faviconUrl = pObject.optString("favicon", null);
            if (StringUtils.isNotBlank(faviconUrl)) {
                mFavicon.setVisibility(View.VISIBLE);
                // Clearing the drawable first stops a recycled row from showing the previous
                // item's favicon while the new URL loads.
                mFavicon.setImageDrawable(null);
                mFavicon.setImageUrl(faviconUrl, VolleyClient.instance(mContext).inMemoryCacheImageLoader());
            } else {
                mFavicon.setVisibility(View.GONE);
            }
        }

        if (null != mOptions) {
            // The popup is on unless the object sets `enablePopupMenu` to false. It also needs a
            // non-blank source, because its only action filters by source.
            if (pObject.optBoolean("enablePopupMenu", true)) {
                if (StringUtils.isNotBlank(JSONUtil.getString(pObject, "source"))) {
                    mOptions.setVisibility(View.VISIBLE);
                    mOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The source is checked again at click time because the listener holds
                            // on to this object.
                            if (StringUtils.isNotBlank(JSONUtil.getString(pObject, "source"))) {
                                displayPopupWindow(mOptions, pCallback, pObject);
                            }
                        }
                    });
                } else {
                    mOptions.setVisibility(View.GONE);
                }
            } else {
                mOptions.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Inflates the popup and sizes it to its content. It is focusable and outside-touchable, so a
     * tap elsewhere closes it, and it is shown as a drop-down under the options button. Elevation
     * is set only on API 21 and later, where `setElevation` exists.
     */
    private void displayPopupWindow(final View pParent, final ViewBinder.Callback pCallback, final JSONObject pObject) {
        final View popupView = LayoutInflater.from(mContext).inflate(R.layout.newsitempopupmenu, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(5.0f);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        final String source = JSONUtil.getString(pObject, "source");
        configurePopupElements(popupView.findViewById(R.id.popup_hide_parent), R.id.popup_hide_title, mContext.getResources().getString(R.string.filter_popup_source_title), R.id.popup_hide_description, mContext.getResources().getString(R.string.filter_popup_source_description, source),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the filter first, then tells the callback to remove this item,
                        // then closes the popup.
                        ResourceCache.addFilter(source, mContext);
                        pCallback.action(pObject, ViewBinder.Callback.Actions.remove);
                        popupWindow.dismiss();
                    }
                });

        popupWindow.showAsDropDown(pParent);
    }

    /**
     * Fills the title and description views found inside `pParent` and makes the whole parent the
     * click target.
     */
    private void configurePopupElements (final View pParent, final int pTitleIdentifier, final String pTitle, final int pDescriptionIdentifier, final String pDescription, final View.OnClickListener pListener) {
        ((TextView) pParent.findViewById(pTitleIdentifier)).setText(pTitle);
        ((TextView) pParent.findViewById(pDescriptionIdentifier)).setText(pDescription);
        pParent.setOnClickListener(pListener);
    }
}
