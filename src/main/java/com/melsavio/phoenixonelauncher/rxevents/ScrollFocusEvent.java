/*
 * Bundles a RecyclerView with x and y scroll offsets into one event object; the constructor stores
 * each value unchanged.
 */
package com.melsavio.phoenixonelauncher.rxevents;

import android.support.v7.widget.RecyclerView;

public class ScrollFocusEvent {

    public RecyclerView mView;
    public int offsetX;
    public int offsetY;

    public ScrollFocusEvent(int x, int y, RecyclerView view) {
        offsetX = x;
        offsetY = y;
        mView = view;
    }
}
