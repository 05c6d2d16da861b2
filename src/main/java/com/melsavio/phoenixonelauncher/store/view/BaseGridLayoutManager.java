/*
 * Adds two things to a grid layout manager for key-driven focus movement. When the default search
 * fails at an edge and the focused item's root view has the id given at construction, focus jumps
 * straight down or up one row, to the item one full span count away, if that item is laid out.
 * Before each focus search it also reports the orientation, direction and adapter position of the
 * focused item to an optional listener. The listener only observes; it never changes which view
 * gets focus.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.phoenixonelauncher.common.LogUtils;

public class BaseGridLayoutManager extends GridLayoutManager {

    private String TAG = getClass().getSimpleName();
    /**
     * -1 turns the row jump off; only the constructor taking itemId sets it, so the other
     * constructors never jump.
     */
    protected int itemId = -1;
    private ILayoutManagerFocusSearch iFocusSearch;


    public BaseGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public BaseGridLayoutManager(Context context, int spanCount, int itemId) {
        super(context, spanCount);
        this.itemId = itemId;
    }

    public BaseGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public BaseGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The superclass result is kept as is when it is null, when focus is not inside an item, or
     * when no id was set.
     */
    @Override
    public View onFocusSearchFailed(final View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View nextFocus = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        View curFocusItem = findContainingItemView(focused);
        LogUtils.v(TAG, "onFocusSearchFailed  - " + focused);



        if (nextFocus == null || curFocusItem == null || itemId < 0) {
            return nextFocus;
        }

        View realFoucusView = null;

        // Example with 4 spans and focus on position 5: FOCUS_DOWN asks for position 9 and
        // FOCUS_UP for position 1. findViewByPosition gives null for a position not laid out, so
        // the superclass result then stands; left and right leave it unchanged too.
        if (curFocusItem.getId() == itemId) {
            int curFocusPos = getPosition(curFocusItem);
            if (focusDirection == View.FOCUS_DOWN) {
                realFoucusView = findViewByPosition(curFocusPos + getSpanCount());
            } else if (focusDirection == View.FOCUS_UP) {
                realFoucusView = findViewByPosition(curFocusPos - getSpanCount());
            }
        }

        if (realFoucusView != null) {
            nextFocus = realFoucusView;
        }
        return nextFocus;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return onInterceptFocusSearchImpl(focused, direction);
    }

    /**
     * Protected so subclasses can extend the hook; the result always comes from the superclass,
     * whatever the listener does.
     */
    protected View onInterceptFocusSearchImpl(View focused, int focusDirection) {
        if (focused != null) {
            View curFocusItem = findContainingItemView(focused);
            if (curFocusItem != null && iFocusSearch != null) {
                int curFocusPos = getPosition(curFocusItem);
                iFocusSearch.managerFocusSearch(getOrientation(), focusDirection, curFocusPos);
            }
        }
        return super.onInterceptFocusSearch(focused, focusDirection);
    }

    public void setFocusSearch(ILayoutManagerFocusSearch iFocusSearch) {
        this.iFocusSearch = iFocusSearch;
    }

    /**
     * Called on every intercepted focus search whose focused view sits inside an item, before the
     * search resolves.
     */
    public interface ILayoutManagerFocusSearch {
        void managerFocusSearch(int orientation, int focusDirection, int focusPos);
    }
}
