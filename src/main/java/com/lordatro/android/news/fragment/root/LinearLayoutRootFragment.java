/*
 * Base for root fragments that render a list of JSON objects into one inner LinearLayout inside a
 * NestedScrollView. createView draws cached content or a loading view. contentRefreshed redraws
 * only when the list differs from the last one drawn or a refresh is forced, and handleNoContent
 * replaces everything with a no-content message. Each clear records the scroll offset so that the
 * next redraw returns to it.
 */
package com.lordatro.android.news.fragment.root;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;

import java.util.List;

import org.json.JSONObject;

public abstract class LinearLayoutRootFragment extends RootResourceFragment {

    /**
     * The last list drawn; null means the next content is drawn unconditionally.
     */
    private List<JSONObject> mCachedContent;
    /**
     * Kept from createView for later redraws, so contentRefreshed relies on createView having run
     * first.
     */
    private LayoutInflater mInflater;
    /**
     * Saved by clear and restored after each redraw; zero skips the restore.
     */
    private int mLastScrollPosition;

    protected int getResourceIdentifierForNoContent() {
        return R.string.no_content_default;
    }

    private void resetScrollPosition(final View pRoot) {
        if (mLastScrollPosition > 0) {
            final NestedScrollView scrollView = (NestedScrollView)pRoot.findViewById(R.id.scrollview);
            scrollView.setScrollY(mLastScrollPosition);
        }
    }

    @Override
    protected View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {

        mInflater = pInflater;

        final View view = pInflater.inflate(R.layout.linearlayoutrootlayout, pContainer, false);
        // A list retained from an earlier view is redrawn directly instead of re-reading the
        // cache.
        if (mCachedContent == null) {

            // When the cache is empty, only the loading view is shown and mCachedContent stays
            // null, so the first refreshed list is always drawn.
            List<JSONObject> initialContent = ResourceCache.get(getResource(), pContainer.getContext(), false);
            if (initialContent == null || initialContent.size() == 0) {
                populateLoading(view);
            } else {
                mCachedContent = initialContent;
                populateView(view, mInflater, mCachedContent);
                resetScrollPosition(view);
            }
        } else {
            populateView(view, mInflater, mCachedContent);
            resetScrollPosition(view);
        }

        return view;
    }

    @Override
    protected void handleNoContent() {
        final View root = getView();
        clear(root);
        populateNoContentField(root);
        // Nothing is shown now, so the next content is populated even if it equals the last.
        mCachedContent = null;
    }

    @Override
    protected void contentRefreshed(
            final List<JSONObject> pResource,
            final boolean pForcedRefresh) {

        // Clearing first saves the scroll offset, which resetScrollPosition then applies to the
        // new content.
        if (shouldWeRefreshLayout(pResource) || pForcedRefresh) {
            clear(getView());
            populateView(getView(), mInflater, pResource);
            resetScrollPosition(getView());
            this.mCachedContent = pResource;
        }
    }

    protected boolean shouldWeRefreshLayout(List<JSONObject> pResource) {
        // A null list never triggers a redraw on its own. List.equals compares element by element
        // using each JSONObject's equals.
        return pResource != null && (mCachedContent == null || !pResource.equals(mCachedContent));
    }

    protected abstract void populateView(View pRoot, LayoutInflater pInflater, List<JSONObject> pContent);

    /**
     * Populate the 'no items found' field into the root
     *
     * @param pRoot The root container
     */
    private void populateNoContentField(final View pRoot) {
        final View noContentView = LayoutInflater.from(pRoot.getContext()).inflate(R.layout.no_content, null);
        ((TextView) noContentView.findViewById(R.id.no_content_title)).setText(getResourceIdentifierForNoContent());
        ((LinearLayout) pRoot.findViewById(R.id.inner)).addView(noContentView);
    }

    private void populateLoading(final View pRoot) {
        final View loadingView = LayoutInflater.from(pRoot.getContext()).inflate(R.layout.loading, null);
        ((LinearLayout) pRoot.findViewById(R.id.inner)).addView(loadingView);
    }

    /**
     * Clear all content from the passed container, removing all children
     *
     * @param pRoot the root view
     */
    private void clear(final View pRoot) {

        // The offset is read before the children are removed, so it reflects the content being
        // replaced.
        final NestedScrollView scrollView = (NestedScrollView)pRoot.findViewById(R.id.scrollview);
        mLastScrollPosition = scrollView.getScrollY();

        ((LinearLayout) pRoot.findViewById(R.id.inner)).removeAllViews();
    }

}
