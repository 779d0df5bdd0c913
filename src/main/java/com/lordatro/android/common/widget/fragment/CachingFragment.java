package com.lordatro.android.common.widget.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that creates its view once and reuses it on later calls of onCreateView.
 */
public abstract class CachingFragment extends Fragment {

    private View mCachedView;

    @Override
    public final View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstance) {
        // The view is built only once per fragment instance, and the inflater, container and saved
        // state are used on that first call only. Later calls return the same view after removing
        // it from its old parent, if it still has one, because a view that still has a parent
        // cannot be added to another container.
        if (mCachedView == null) {
            mCachedView = onCreateViewImpl(pInflater, pContainer, pSavedInstance);
        } else if (mCachedView.getParent() != null) {
            // detach `mCachedView` from its current parent
            ((ViewGroup) mCachedView.getParent()).removeView(mCachedView);
        }
        return mCachedView;
    }

    /**
     * Creates the view that is cached afterwards.
     */
    protected abstract View onCreateViewImpl(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstance);
}
