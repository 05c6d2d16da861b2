/*
 * Sets per-item offsets in a grid RecyclerView so that each row's horizontal space is shared
 * evenly among spanCount columns. With includeEdge, the outer edges also get a full gap and every
 * row gets top/bottom spacing. Without it, only the gaps between items and between rows are
 * filled.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecortation extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int spacingTop;
    private boolean includeEdge;

    public GridSpacingItemDecortation(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // The three-argument form uses the same value for vertical and horizontal spacing.
        this.spacingTop = spacing;
        this.includeEdge = includeEdge;
    }

    public GridSpacingItemDecortation(int spanCount, int spacing, int spacingTop, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.spacingTop = spacingTop;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanIndex;
        int position = parent.getChildAdapterPosition(view);
        if (parent instanceof CZRecyclerView) {
            CZRecyclerView rv = (CZRecyclerView) parent;
            // With a header in a CZRecyclerView, the header itself gets no offsets and later
            // positions are shifted down by one so column math starts from the first real item.
            if (rv.getHeaderView() != null) {
                if (position == 0) {
                    return;
                }
                position--;
            }
        }
        spanIndex = position % spanCount;
        if (includeEdge) {
            // With spacing 40 and 4 columns, left/right come out as 40/10, 30/20, 20/30 and 10/40:
            // full 40px outer edges and 40px inner gaps.
            outRect.left = spacing - spacing * spanIndex / spanCount;
            outRect.right = spacing * (spanIndex + 1) / spanCount;
            if (position < spanCount) {
                outRect.top = spacingTop;
            }
            outRect.bottom = spacingTop;
        } else {
            outRect.left = spacing * spanIndex / spanCount;
            outRect.right = spacing - spacing * (spanIndex + 1) / spanCount;
            // Only rows after the first get a top gap, so the grid's top edge stays flush.
            if (position >= spanCount) {
                outRect.top = spacingTop;
            }
        }
    }
}
