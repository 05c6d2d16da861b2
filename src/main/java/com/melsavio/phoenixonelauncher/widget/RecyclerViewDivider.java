/*
 * Reserves a gap after every item except the last and paints that gap as a solid bar in the
 * divider color. getItemOffsets and onDraw both consult isLast and mOrientation, so the space
 * reserved and the bar painted always match. HORIZONTAL gives a bottom gap and a horizontal bar;
 * any other value gives a right-hand gap and a vertical bar.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid divider between list items. LinearLayoutManager.HORIZONTAL draws horizontal lines of the
 * given thickness under each item (for a vertical list); VERTICAL draws vertical lines to the
 * right of each item. The last item gets none.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Only compared against LinearLayoutManager.HORIZONTAL, so every other value, VERTICAL
     * included, takes the right-hand branch.
     */
    private final int mOrientation;
    private final int mDividerSize;
    private final Paint mPaint;

    public RecyclerViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A view with no adapter position, such as one being removed, counts as last and gets neither
     * a gap nor a bar. With 5 items, position 4 is last.
     */
    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The bar starts just past the child's bottom margin and adds its translation, so
                // it follows items during animations. It spans only the child's own width.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerSize, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, child.getTop(), left + mDividerSize, child.getBottom(), mPaint);
            }
        }
    }
}
