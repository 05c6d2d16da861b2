/*
 * Declares two hooks, matching View focus search and descendant focus requests, for custom focus
 * handling.
 */
package com.melsavio.phoenixonelauncher.widget.listener;

import android.graphics.Rect;
import android.view.View;

public interface OnCustomFocusListener {
    public View onFocusSearch(View v, View focused, int direction);
    public boolean onRequestFocusInDescendants(int direction, Rect focusedRect);
}
