/*
 * A RecyclerView with an optional OnCustomFocusListener hook plus scroll tracking tied to
 * FocusHighlightHelper. Each constructor runs init, which adds one scroll listener per instance.
 * While a scroll is in progress this view is passed to setMetroClipView, and once scrolling
 * settles to idle it is passed to clearMetroClipView. When focus enters the list, the listener may
 * claim it first. In directional searches the listener may replace the framework's result, and
 * otherwise RecyclerView's defaults apply.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

public class CZBaseRecyclerView extends RecyclerView {
    private OnCustomFocusListener mCustomFocusListener;

    public void setCustomFocusListener(OnCustomFocusListener customFocusListener) {
        this.mCustomFocusListener = customFocusListener;
    }

    public CZBaseRecyclerView(Context context) {
        super(context);
        init();
    }

    public CZBaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CZBaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as non-idle, so the set call can repeat within
                // one gesture, while only the transition to idle triggers the clear.
                if (newState != SCROLL_STATE_IDLE) {
                    FocusHighlightHelper.setMetroClipView(CZBaseRecyclerView.this);
                } else {
                    FocusHighlightHelper.clearMetroClipView(CZBaseRecyclerView.this);
                }
            }
        });
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // True from the listener skips RecyclerView's own descendant focusing; otherwise super
        // decides.
        return (mCustomFocusListener != null
                && mCustomFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect))
                || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View viewSeachBySuper = super.focusSearch(focused, direction);
        // Overrides only a non-null framework result, and only with a non-null listener result.
        if (mCustomFocusListener != null && viewSeachBySuper != null) {
            View viewFoundByCustom = mCustomFocusListener.onFocusSearch(viewSeachBySuper, focused, direction);
            if (viewFoundByCustom != null) {
                return viewFoundByCustom;
            }
        }
        return viewSeachBySuper;
    }

}
