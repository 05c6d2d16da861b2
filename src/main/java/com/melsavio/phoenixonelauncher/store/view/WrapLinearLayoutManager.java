/*
 * Linear layout manager that swallows exceptions thrown while laying out children and customises
 * focus search. A focus search that starts inside an item first reports the orientation, the
 * direction and the item's adapter position to an optional listener set through setFocusSearch. In
 * horizontal orientation it then keeps focus on the first item when moving left and on the last
 * item when moving right.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import timber.log.Timber;

public class WrapLinearLayoutManager extends LinearLayoutManager {
    private ILayoutManagerFocusSearch iFocusSearch;

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the base layout pass is caught and discarded, so it never propagates
        // out of layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // 忽略布局过程中的异常
        }
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        Timber.e(String.valueOf(focused));
        if (focused != null) {
            View itemView = findContainingItemView(focused);
            // The listener hears about every move that starts inside an item, even one that is
            // then held at the end of the row.
            if (itemView != null && iFocusSearch != null) {
                int pos = getPosition(itemView);
                iFocusSearch.managerFocusSearch(getOrientation(), direction, pos);
            }
        }
        // Returning focused keeps focus in place at either end of the row. For example, with 10
        // items, FOCUS_RIGHT from the item at position 9 returns the focused view.
        // findViewByPosition gives null for a position that is not laid out, so the check fires
        // only for an end item that is attached.
        if (getOrientation() == HORIZONTAL && focused != null) {
            if (direction == View.FOCUS_LEFT) {
                final View itemView = findContainingItemView(focused);
                if (itemView != null && itemView == findViewByPosition(0)) {
                    return focused;
                }
            } else if (direction == View.FOCUS_RIGHT) {
                final View itemView = findContainingItemView(focused);
                if (itemView != null && itemView == findViewByPosition(getItemCount() - 1)) {
                    return focused;
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }

    public void setFocusSearch(ILayoutManagerFocusSearch iFocusSearch) {
        this.iFocusSearch = iFocusSearch;
    }

    public interface ILayoutManagerFocusSearch {

        /**
         * @param orientation 横排或者竖排
         * @param direction 上下左右哪个方向
         * @param position 当前获得焦点的item位置
         */
        void managerFocusSearch(int orientation, int direction, int position);
    }
}
