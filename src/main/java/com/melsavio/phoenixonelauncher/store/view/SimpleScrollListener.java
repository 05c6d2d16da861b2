/*
 * Keeps track of the last visible adapter position of a list driven by a GridLayoutManager.
 * onScrolled refreshes it on every scroll, and each scroll-state change logs it next to the
 * manager's item count.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsavio.phoenixonelauncher.common.LogUtils;

public class SimpleScrollListener extends RecyclerView.OnScrollListener {

    private GridLayoutManager mManager;
    /**
     * Starts at 0 before any scroll has been reported.
     */
    private int lastVisibleItem = 0;
    private boolean isLoading = false;

    public SimpleScrollListener(GridLayoutManager mManager) {
        this.mManager = mManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LogUtils.v(lastVisibleItem + "  ***  " + mManager.getItemCount());
        if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 3 >= mManager.getItemCount()) {
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when no item is visible.
        lastVisibleItem = mManager.findLastVisibleItemPosition();
    }

}
