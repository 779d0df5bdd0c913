/*
 * Base adapter for view pager pages built from android.app fragments. It differs from its parent
 * only in how a failing restore is handled.
 */
package com.lordatro.android.core.support.v13.app;

import android.app.FragmentManager;
import android.os.Parcelable;
import android.util.Log;

import androidx.legacy.app.FragmentStatePagerAdapter;

/**
 * Pager adapter over android.app fragments whose failing state restore is swallowed, as
 * SafeFragment swallows its own; the pages are then built anew.
 */
public abstract class SafeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SafeFragmentStatePagerAdapter(final FragmentManager pFragmentManager) {
        super(pFragmentManager);
    }

    @Override
    public void restoreState(final Parcelable pState, final ClassLoader pLoader) {
        // Any Throwable from the parent's restore is caught and logged under this class name, so a
        // bad saved state does not crash the screen.
        try {
            super.restoreState(pState, pLoader);
        } catch (Throwable t) {
            Log.e("SafeFragmentStatePagerAdapter", "Could not restore state", t);
        }
    }
}
