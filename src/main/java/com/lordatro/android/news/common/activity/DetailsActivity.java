/*
 * Shows the selected entry among all entries of its resource in a swipeable pager, one page per
 * entry, starting at the selected one. Each page is the fragment NavigationUtil builds for its
 * entry. For news entries, a menu item opens the current page's URL in a browser. navigateTo shows
 * a linked entry by replacing the main fragment or by starting an activity. News items use a
 * transparent toolbar layout, Instagram content gets an image background colour, and Instagram
 * items turn ads off.
 */
package com.lordatro.android.news.common.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lordatro.android.common.widget.fragment.CachingFragment;
import com.lordatro.android.common.widget.fragment.ListFragmentStatePagerAdapter;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;

import java.util.List;

import org.json.JSONObject;

public class DetailsActivity extends ChildActivity {
    private List<JSONObject> mContent;
    private ViewPagerFragment mViewPagerFragment;

    @Override
    public void applyOverrideConfiguration(Configuration pOverrideConfiguration) {
        // On API levels 21 through 25 the override configuration is dropped and the base method is
        // not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        } else {
            super.applyOverrideConfiguration(pOverrideConfiguration);
        }
    }

    @Override
    protected int getContentViewLayoutResourceId() {

        if (getResource() != null && getResource().equals(Resource.NEWS_ITEM)) {
            return R.layout.activity_transparent_toolbar;
        }
        return super.getContentViewLayoutResourceId();
    }

    @Override
    protected View createContentView(final LayoutInflater pInflater, final ViewGroup pParent) {
        final View lContentView = pInflater.inflate(R.layout.details, pParent, false);
        if (getResource() != null && getResource().getRootResource().equals(Resource.INSTAGRAM)) {
            lContentView.setBackgroundColor(getResources().getColor(R.color.fragment_image_background));
        }
        return lContentView;
    }

    @Override
    protected void afterOnCreate(final Bundle pSavedInstanceState, final JSONObject pEntry, final List<JSONObject> pAllEntries) {
        mContent = pAllEntries;
        mViewPagerFragment = new ViewPagerFragment();
        // JSONObject does not override equals, so indexOf matches by identity. pEntry comes from
        // pAllEntries in ChildActivity, so it finds the entry's position.
        mViewPagerFragment.initialize(getResource(), mContent, mContent.indexOf(pEntry), getFragmentManager(), this);
        // false keeps the pager off the back stack.
        NavigationUtil.replaceFragment(R.id.fragment_main, mViewPagerFragment, false, this);
    }

    /**
     * Removes every "/" from the team name, so "A/B" gives "AB". Returns an empty string when
     * there is no team.
     */
    private String getSafeTeamNameThatCanBeUsedInPreferences() {
        final Team lTeam = getTeam();
        if (lTeam != null) {
            final String lTeamName = lTeam.getName();
            return lTeamName.replace("/", "");
        }
        return "";
    }

    private JSONObject getCurrentItem() {
        // Needs afterOnCreate to have run and the pager view to exist, because mViewPagerFragment
        // and mPager are read here.
        final int lItem = mViewPagerFragment.mPager.getCurrentItem();
        // An out-of-range page gives an empty object, so the URL and title helpers return empty
        // strings.
        if (lItem >= 0 && lItem < mContent.size()) {
            return mContent.get(lItem);
        }
        return new JSONObject();
    }

    private String getUrlOfCurrentItem() {
        final JSONObject lItem = getCurrentItem();
        // Prefers "realUrl" and falls back to "url" when "realUrl" is absent.
        return lItem.optString("realUrl", lItem.optString("url"));
    }

    private String getTitleOfCurrentItem() {
        return getCurrentItem().optString("title");
    }

    @Override
    protected boolean isAdvertisementsEnabled() {
        // Instagram items never show ads, whatever consent allows.
        return super.isAdvertisementsEnabled() && !Resource.INSTAGRAM_ITEM.equals(getResource());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        // Only news entries get the open-in-browser menu item. getResource() is null when the
        // resource extra was unknown.
        if (getResource() != null && Resource.NEWS.equals(getResource().getRootResource())) {
            final MenuItem lGoToSourceItem = pMenu.add(R.string.menu_openInBrowser);
            lGoToSourceItem.setIcon(R.drawable.browser);
            lGoToSourceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            lGoToSourceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // The URL is read at click time, so it follows the page currently shown.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrlOfCurrentItem())));
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(pMenu);
    }

    public void navigateTo(final JSONObject pEntry, final Resource pResource) {
        navigateTo(pEntry, pResource, true);
    }

    private void navigateTo(final JSONObject pEntry, final Resource pResource, final boolean pAddToBackStack) {
        // The three trailing resources are passed to getFragmentFor. When it returns null, the
        // entry is opened through an intent, and nothing happens if no intent is found either.
        final Fragment lFragment = NavigationUtil.getFragmentFor(pEntry, pResource, this, Resource.VIDEO_ITEM, Resource.GALLERY_ITEM, Resource.INSTAGRAM_ITEM);

        if (lFragment == null) {
            final Intent lIntent = NavigationUtil.getIntentFor(pEntry, pResource, this);
            if (lIntent != null) {
                ActivityUtils.startActivityWithAnimation(this, lIntent);
            }
        } else {
            NavigationUtil.replaceFragment(R.id.fragment_main, lFragment, pAddToBackStack, this);
        }
    }

    @Override
    protected Uri getPrivacyPolicyUrl() {
        return null;
    }

    /**
     * Pager adapter over the entry list. Every page is built with the one resource given here.
     */
    private static class ResourcePagerAdapter extends ListFragmentStatePagerAdapter<JSONObject> {
        private final Resource mResource;
        private final Context mContext;

        ResourcePagerAdapter(final Resource pResource, final List<JSONObject> pJSONObjects, final FragmentManager pFragmentManager, final Context pContext) {
            super(pJSONObjects, pFragmentManager);
            mResource = pResource;
            mContext = pContext;
        }

        /**
         * An entry that opens in a browser has no fragment of its own and gets an empty page.
         */
        @Override
        protected Fragment createItemFor(final JSONObject pObject) {
            final Fragment lFragment = NavigationUtil.getFragmentFor(pObject, mResource, mContext);
            // Falling back to an empty Fragment keeps one page for every entry, so page positions
            // still match indexes into mContent.
            return lFragment == null ? new Fragment() : lFragment;
        }
    }

    /**
     * initialize must run before the view is created, because onCreateViewImpl uses the adapter
     * and selection that it stores.
     */
    public static class ViewPagerFragment extends CachingFragment {
        private ResourcePagerAdapter mResourcePagerAdapter;
        private ViewPager mPager;
        private int mInitialSelection;

        void initialize(final Resource pResource, final List<JSONObject> pJSONObjects, final int pInitialSelection, final FragmentManager pFragmentManager, final Context pContext) {
            mResourcePagerAdapter = new ResourcePagerAdapter(pResource, pJSONObjects, pFragmentManager, pContext);

            mInitialSelection = pInitialSelection;
        }

        @Override
        protected View onCreateViewImpl(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstance) {
            final View lView = pInflater.inflate(R.layout.details_pager, pContainer, false);

            mPager = (ViewPager) lView.findViewById(R.id.pager);
            mPager.setAdapter(mResourcePagerAdapter);
            // Called after setAdapter so the pager opens at the chosen entry. An index of -1 is
            // clamped by ViewPager to the first page.
            mPager.setCurrentItem(mInitialSelection);
            lView.setBackgroundResource(R.color.background);
            return lView;
        }
    }
}
