/*
 * Adds two hooks to BaseGridLayoutManager. When the RecyclerView is attached, the manager walks up
 * its parents and keeps the nearest NestedParentLayout in a field for subclasses. Every scroll
 * request caused by focus goes through one overridable method, whose default is the superclass
 * behaviour. A separate helper works out the distance that brings a rectangle inside the padded
 * area, for subclasses that scroll on their own.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Grid manager for store lists that sit inside a NestedParentLayout. The nearest such ancestor of
 * the list is looked up when the list is attached, so subclasses can hide or show the store's
 * top bars through it. Focus scrolling goes through requestChildRectangleOnScreenCustom so a
 * subclass can change how far the list scrolls.
 */
public class NestedGridLayoutManager extends BaseGridLayoutManager {

    /**
     * Null until the list is attached inside a NestedParentLayout.
     */
    protected NestedParentLayout nestedScrollingParent;

    public NestedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NestedGridLayoutManager(Context context, int spanCount, int itemId) {
        super(context, spanCount, itemId);
    }

    public NestedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public NestedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        ViewParent parent = view.getParent();
        // The loop ends at the top of the hierarchy (null) or at the first NestedParentLayout, so
        // the nearest one wins.
        while (parent != null && !(parent instanceof NestedParentLayout)) {
            parent = parent.getParent();
        }
        // When no such ancestor exists the field keeps its previous value, so a manager attached
        // again elsewhere still holds the old parent.
        if (parent != null) {
            nestedScrollingParent = (NestedParentLayout) parent;
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Every request from the RecyclerView goes through the hook, so a subclass changes focus
        // scrolling by overriding the hook alone.
        return requestChildRectangleOnScreenCustom(parent, child, rect, immediate, focusedChildVisible);
    }

    /**
     * The default is the library's own scrolling; returns true when a scroll was started.
     */
    protected boolean requestChildRectangleOnScreenCustom(RecyclerView recyclerView, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return super.requestChildRectangleOnScreen(recyclerView, child, rect, immediate, focusedChildVisible);
    }

    /**
     * How far the list has to scroll, as {dx, dy}, to bring rect (in the child's coordinates)
     * inside the list's padded area. An edge already inside gives 0 on that axis; a rect larger
     * than the area is aligned to its start edge (left, or right in RTL; top).
     */
    protected int[] getChildRectangleOnScreenScrollAmount(RecyclerView parent, View child, Rect rect, boolean immediate) {
        int areaLeft = getPaddingLeft();
        int areaTop = getPaddingTop();
        int areaRight = getWidth() - getPaddingRight();
        int areaBottom = getHeight() - getPaddingBottom();
        // Converts the rect from the child's coordinates to the list's: the child's position, plus
        // the rect's offset, minus the child's own scroll. For example, child left 100, rect.left
        // 10 and scrollX 0 give 110.
        int left = child.getLeft() + rect.left - child.getScrollX();
        int top = child.getTop() + rect.top - child.getScrollY();
        int right = left + rect.width();
        int bottom = top + rect.height();

        // The before values are negative only when an edge lies ahead of the area's start, and the
        // past values are positive only when an edge runs beyond its end; otherwise each is 0.
        int beforeLeft = Math.min(0, left - areaLeft);
        int beforeTop = Math.min(0, top - areaTop);
        int pastRight = Math.max(0, right - areaRight);
        int pastBottom = Math.max(0, bottom - areaBottom);

        int dx;
        if (getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // In RTL, overflow on the right wins. With area 0..1000 and rect -50..900, pastRight
            // is 0, beforeLeft is -50 and right - areaRight is -100, so the max gives -50 and the
            // list scrolls 50 toward the left.
            dx = pastRight != 0 ? pastRight : Math.max(beforeLeft, right - areaRight);
        } else {
            // With area 0..1000 and rect 950..1100, pastRight is 100 and left - areaLeft is 950,
            // so dx is 100. A rect 100..1200, wider than the area, gives min(100, 200) = 100,
            // which lines its left edge up with the area.
            dx = beforeLeft != 0 ? beforeLeft : Math.min(left - areaLeft, pastRight);
        }
        // The vertical axis follows the left-to-right rule: overflow at the top wins, and a rect
        // too tall for the area is aligned to its top.
        int dy = beforeTop != 0 ? beforeTop : Math.min(top - areaTop, pastBottom);
        return new int[]{dx, dy};
    }
}
