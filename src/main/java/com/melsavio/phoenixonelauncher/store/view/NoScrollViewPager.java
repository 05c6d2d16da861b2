/*
 * A ViewPager whose touch and key entry points all return false. No drag ever starts, and arrow
 * keys are never turned into page changes, so those events go unhandled to the views around it.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * ViewPager the user cannot page: swipes and arrow keys are left to the views around it, so only
 * setCurrentItem changes the page (the home carousel advances on a timer).
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // ViewPager turns arrow and tab keys into page moves here; returning false leaves focus
        // movement to the normal key handling.
        return false;
    }
}
