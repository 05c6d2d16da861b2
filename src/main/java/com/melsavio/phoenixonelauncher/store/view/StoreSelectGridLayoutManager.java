/*
 * Grid layout manager for a store selection list that, when focus lands on an item not fully on
 * screen, scrolls by whole rows instead of by the smallest offset. It takes the scroll amount and
 * the nestedScrollingParent field from its parent class. It forwards title bar show and hide calls
 * and scroll position queries to that parent. Focus search interception goes unchanged to the
 * parent's implementation.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import timber.log.Timber;

public class StoreSelectGridLayoutManager extends NestedGridLayoutManager {

    private String TAG = this.getClass().getSimpleName();

    public StoreSelectGridLayoutManager(Context context, int spanCount, int itemId) {
        super(context, spanCount, itemId);
    }

    public StoreSelectGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public StoreSelectGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean requestChildRectangleOnScreenCustom(RecyclerView recyclerView, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        boolean isSuccess = false;
        int[] scrollAmount = getChildRectangleOnScreenScrollAmount(recyclerView, child, rect, immediate);
        int dx = scrollAmount[0];
        int dy = scrollAmount[1];
        if (!focusedChildVisible && (dx != 0 || dy != 0)) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            int spanMargin = layoutParams.bottomMargin + layoutParams.topMargin;
            View view = child.findFocus();
            int spanHeight = spanMargin + view.getMeasuredHeight();
            int scrollY = recyclerView.computeVerticalScrollOffset();
            Timber.w(dy + " *滑动* " + spanHeight + " * " + scrollY + "--" + child);
            // 滑动距离对齐到整行高度
            if (Math.abs(dy) % spanHeight != 0) {
                if (dy > 0) {
                    //下一页
                    dy = (int) (Math.floor((dy / spanHeight)) + 1) * spanHeight;
                } else {
                    dy = -(int) (Math.floor(Math.abs(dy) / spanHeight) + 1) * spanHeight;
                }
            }
            // immediate jumps by the offset at once; otherwise the same offset is animated.
            if (immediate) {
                recyclerView.scrollBy(dx, dy);
            } else {
                recyclerView.smoothScrollBy(dx, dy);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 隐藏顶部标题栏
     */
    public void hideTop() {
        nestedScrollingParent.hideTop();
    }

    public int getScrollY() {
        return nestedScrollingParent.getScrollY();
    }

    /**
     * 显示顶部标题栏
     */
    public void showTop() {
        nestedScrollingParent.showTop();
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearchImpl(focused, direction);
    }
}
