/*
 * Leaves a fixed gap below every item by setting only the bottom offset; the other offsets stay
 * zero.
 */
package com.lordatro.android.common.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVerticalSpace;

    public VerticalSpaceingItemDecoration(final int pVerticalSpace) {
        mVerticalSpace = pVerticalSpace;
    }

    @Override
    public void getItemOffsets(Rect pOutRect, View pView, RecyclerView pRecyclerView, RecyclerView.State pState) {
        // Applies to the last item too, so the gap also follows the final row.
        pOutRect.bottom = mVerticalSpace;
    }
}
