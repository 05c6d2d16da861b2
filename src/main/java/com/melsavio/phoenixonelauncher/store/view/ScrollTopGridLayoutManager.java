/*
 * Works during focus search: when focus moves up from a non-header item near the start of the
 * grid, it smooth-scrolls the owning RecyclerView to position 0. It then lets the base manager
 * choose the next view as usual.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 焦点向上移动到首行时，将列表滚动到顶部
 */
public class ScrollTopGridLayoutManager extends BaseGridLayoutManager {

    public ScrollTopGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollTopGridLayoutManager(Context context, int spanCount, int itemId) {
        super(context, spanCount, itemId);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        if (direction == View.FOCUS_UP) {
            View itemView = findContainingItemView(focused);
            if (itemView != null && !(itemView instanceof IHeaderView)) {
                int spanCount = getSpanCount();
                int position = getPosition(itemView);
                // With spanCount 4, positions 0–3 trigger the scroll when itemId is 0 or less, and
                // positions 0–4 when itemId is positive.
                if (position <= (itemId > 0 ? spanCount : spanCount - 1)) {
                    ((RecyclerView) itemView.getParent()).smoothScrollToPosition(0);
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }
}
