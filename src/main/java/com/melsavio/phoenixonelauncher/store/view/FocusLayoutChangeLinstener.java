/*
 * One-shot layout listener: after a layout in which the ViewGroup has an unfocused child at the
 * given index, it focuses that child and unregisters itself. Layouts with fewer children keep it
 * registered.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.view.View;
import android.view.ViewGroup;

public class FocusLayoutChangeLinstener implements View.OnLayoutChangeListener {
    private int focusPos = 1;

    public FocusLayoutChangeLinstener(int focusPos) {
        this.focusPos = focusPos;
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup view = (ViewGroup) v;
        if (view.getChildCount() > focusPos && !view.getChildAt(focusPos).hasFocus()) {
            view.getChildAt(focusPos).requestFocus();
            v.removeOnLayoutChangeListener(this);
        }
    }
}
