/*
 * Spreads a fixed spacing across grid cells by giving each item left and right offsets derived
 * from its column. Items are assumed to fill columns in adapter order with one span each. With
 * mIncludeEdge the outer edges also get spacing; otherwise only the gaps between cells and rows
 * do.
 */
package com.lordatro.android.common.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    public GridSpacingItemDecoration(int pSpanCount, int pSpacing) {
        this(pSpanCount, pSpacing, false);
    }

    public GridSpacingItemDecoration(int pSpanCount, int pSpacing, boolean pIncludeEdge) {
        mSpanCount = pSpanCount;
        mSpacing = pSpacing;
        mIncludeEdge = pIncludeEdge;
    }

    @Override
    public void getItemOffsets(Rect pOutRect, View pView, RecyclerView pParent, RecyclerView.State pState) {
        int position = pParent.getChildAdapterPosition(pView); // item position
        // Column taken from the adapter position, which holds only when every item takes one span.
        int column = position % mSpanCount; // item column

        if (mIncludeEdge) {
            // With 3 spans and spacing 30, columns 0, 1, 2 get left 30, 20, 10 and right 10, 20,
            // 30, so every gap between neighbours and both outer edges total 30.
            pOutRect.left = mSpacing - column * mSpacing / mSpanCount; // spacing - column * ((1f / spanCount) * spacing)
            pOutRect.right = (column + 1) * mSpacing / mSpanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top offset; every row gets a bottom one, so rows are one
            // spacing apart.
            if (position < mSpanCount) { // top edge
                pOutRect.top = mSpacing;
            }
            pOutRect.bottom = mSpacing; // item bottom
        } else {
            // With 3 spans and spacing 30, columns 0, 1, 2 get left 0, 10, 20 and right 20, 10, 0,
            // so gaps between neighbours total 30 and the outer edges get none.
            pOutRect.left = column * mSpacing / mSpanCount; // column * ((1f / spanCount) * spacing)
            pOutRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            // The first row gets no top offset, so spacing appears only between rows.
            if (position >= mSpanCount) {
                pOutRect.top = mSpacing; // item top
            }
        }
    }
}
