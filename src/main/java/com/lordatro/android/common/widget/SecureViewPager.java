/*
 * ViewPager that drops requests to select the page that is already current.
 */
package com.lordatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * prevent double-selection of pages when {@link ViewPager#setCurrentItem(int)} is called multiple times
 */
public class SecureViewPager extends ViewPager {

    public SecureViewPager(final Context context) {
        super(context);
    }

    public SecureViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(final int item) {
        // Example: with page 2 shown, setCurrentItem(2) returns without reaching ViewPager, while
        // setCurrentItem(3) is passed on.
        if (getCurrentItem() != item) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        // Same check, so smoothScroll is never used when the index is unchanged.
        if (getCurrentItem() != item) {
            super.setCurrentItem(item, smoothScroll);
        }
    }
}
