/*
 * Builds one indeterminate large ProgressBar on first use and reuses it. show attaches it to the
 * current root and makes it visible, and hide detaches it from whatever parent it has.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a spinning progress bar centred over a root view while something loads. The bar is made
 * on the first show and added to the root as its last child.
 */
public class ProgressBarManager {

    private ViewGroup mRootView;
    private ProgressBar mProgressBar;

    /**
     * A root changed after show leaves the bar in the old root until hide removes it.
     */
    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
    }

    /**
     * Does nothing before setRootView.
     */
    public void show() {
        if (mRootView == null) {
            return;
        }
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(mRootView.getContext(), null, android.R.attr.progressBarStyleLarge);
            mProgressBar.setIndeterminate(true);
        }
        // A view can have only one parent; adding it again would throw, so a repeated show only
        // makes it visible.
        if (mProgressBar.getParent() == null) {
            // Added last, the bar draws above the other children; the gravity centres it when the
            // root is a FrameLayout.
            mRootView.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Removing the bar instead of hiding it lets the next show add it to whatever root is set
        // then.
        if (mProgressBar != null && mProgressBar.getParent() != null) {
            ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
        }
    }
}
