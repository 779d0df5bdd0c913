/*
 * Shows an entry's "gallery" images, one per pager page, each with its caption from the parallel
 * "gallery-text" array. A "position/count" indicator is updated as pages change. Ads are always
 * off here, and no privacy policy link is given.
 */
package com.lordatro.android.news.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.lordatro.android.common.widget.fragment.CachingFragment;
import com.lordatro.android.common.widget.fragment.ListFragmentStatePagerAdapter;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.fragment.details.InstagramFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends ChildActivity {
    @Override
    protected View createContentView(final LayoutInflater pInflater, final ViewGroup pParent) {
        return pInflater.inflate(R.layout.content_gallery, pParent, false);
    }

    @Override
    protected void afterOnCreate(final Bundle pSavedInstanceState, final JSONObject pEntry, final List<JSONObject> pAllEntries) {
        final ViewPager lPager = (ViewPager) findViewById(R.id.content_pager);
        final ImagePagerAdapter lAdapter = new ImagePagerAdapter(getGalleryItems(pEntry));
        lPager.setAdapter(lAdapter);
        final TextView lText = (TextView) findViewById(R.id.content_gallery_indicator);
        lPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // ignore
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // position starts at zero, so the third of five pages shows "3/5".
                        lText.setText((position + 1) + "/" + lAdapter.getCount());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // ignore
                    }
                }
        );
        lPager.setCurrentItem(0);
        // The pager is already on page 0, so setCurrentItem(0) does not fire onPageSelected, and
        // the first indicator text is set by hand. An empty gallery shows "1/0".
        lText.setText("1/" + lAdapter.getCount());
    }

    /**
     * Pairs each gallery object's "href" with the caption at the same index. A caption is null
     * when "gallery-text" is absent, and "" when that array is shorter. Items that are not objects
     * are skipped, but captions still follow the original index. For example, gallery [obj, "x",
     * obj] with texts [a, b, c] gives (href0, a) and (href2, c).
     */
    private List<Pair<String, String>> getGalleryItems(final JSONObject pEntry) {
        final List<Pair<String, String>> lGalleryItems = new ArrayList<>();
        final JSONArray lGalleryArray = pEntry.optJSONArray("gallery");
        final JSONArray lTextArray = pEntry.optJSONArray("gallery-text");

        if (lGalleryArray != null) {
            for (int lGalleryItemIndex = 0; lGalleryItemIndex < lGalleryArray.length(); lGalleryItemIndex++) {
                final JSONObject lGalleryItem = lGalleryArray.optJSONObject(lGalleryItemIndex);
                if (lGalleryItem != null) {
                    final Pair<String, String> lGalleryPair = new Pair<>(
                            lGalleryItem.optString("href"),
                            lTextArray == null ? null : lTextArray.optString(lGalleryItemIndex));
                    lGalleryItems.add(lGalleryPair);
                }
            }
        }

        return lGalleryItems;
    }

    @Override
    protected Uri getPrivacyPolicyUrl() {
        return null;
    }

    @Override
    protected boolean isAdvertisementsEnabled() {
        return false;
    }

    private class ImagePagerAdapter extends ListFragmentStatePagerAdapter<Pair<String, String>> {
        ImagePagerAdapter(final List<Pair<String, String>> pImages) {
            // The pages live in the activity's framework FragmentManager, which matches the
            // android.app.Fragment pages.
            super(pImages, GalleryActivity.this.getFragmentManager());
        }

        @Override
        protected Fragment createItemFor(final Pair<String, String> pPair) {
            final GalleryFragment lFragment = new GalleryFragment();
            // pPair.first is the image href and pPair.second the caption, which may be null.
            lFragment.initialize(pPair.first, pPair.second, GalleryActivity.this);
            return lFragment;
        }
    }

    /**
     * One gallery page. initialize must run before its view is created, and ImagePagerAdapter
     * calls it right after construction.
     */
    public static class GalleryFragment extends CachingFragment {
        private String mUri;
        private String mText;
        private Activity mActivity;

        void initialize(final String pUri, final String pText, final Activity pActivity) {
            mUri = pUri;
            mText = pText;
            mActivity = pActivity;
        }

        @Override
        protected View onCreateViewImpl(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstance) {
            final View lView = pInflater.inflate(R.layout.fragment_image_with_spinner_and_text, null);
            // The stored href, caption and activity are handed to InstagramFragment's helper,
            // which fills in the inflated view.
            InstagramFragment.ImageWithTextAndSpinnerSupport.populate(mUri, mText, lView, mActivity);
            return lView;
        }
    }
}
