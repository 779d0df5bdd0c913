/*
 * Pager adapter backed by a list. The page count is the list size, and each page's fragment is
 * built by createItemFor from the object at that position.
 */
package com.lordatro.android.common.widget.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

import com.lordatro.android.core.support.v13.app.SafeFragmentStatePagerAdapter;

import java.util.List;

public abstract class ListFragmentStatePagerAdapter<O> extends SafeFragmentStatePagerAdapter {

    /**
     * Kept by reference, so later changes to the list alter getCount and getItem.
     */
    private final List<O> mObjects;

    @SuppressWarnings("deprecation")
    public ListFragmentStatePagerAdapter(final List<O> pObjects, final FragmentManager pFragmentManager) {
        super(pFragmentManager);
        mObjects = pObjects;
    }

    @Override
    public final Fragment getItem(final int pPosition) {
        // The position must lie in 0 to size-1, or List.get throws.
        return createItemFor(mObjects.get(pPosition));
    }

    protected abstract Fragment createItemFor(final O pObject);

    @Override
    public int getCount() {
        return mObjects.size();
    }
}
