/*
 * Reserves the inherited bottom gap under each item and draws the divider drawable at the top of
 * that gap, across the RecyclerView's width between its left and right padding.
 */
package com.lordatro.android.common.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends VerticalSpaceingItemDecoration {

    private Drawable mDivider;

    public DividerItemDecoration(Drawable pDivider, final int pVerticalSpace) {
        super(pVerticalSpace);
        mDivider = pDivider;
    }

    @Override
    public void onDraw(Canvas pC, RecyclerView pRecyclerView, RecyclerView.State pState) {
        int left = pRecyclerView.getPaddingLeft();
        int right = pRecyclerView.getWidth() - pRecyclerView.getPaddingRight();

        int childCount = pRecyclerView.getChildCount();
        // Only attached children are visited, which are the items currently laid out.
        for (int i = 0; i < childCount; i++) {
            View child = pRecyclerView.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts just below the child's bottom margin and is the drawable's intrinsic height
            // tall, not the gap's, e.g. a 2px drawable in a 16px gap covers its top 2px.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(pC);
        }
    }
}
