/*
 * Makes ViewPager vertical without changing its paging logic. The pager still scrolls horizontally
 * inside, a page transformer moves each page back and down, and touch coordinates are swapped so a
 * vertical drag reads as a horizontal one. Paging by keys is turned off.
 */
package com.melsavio.phoenixonelauncher.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages follow each other top to bottom. Each page is drawn shifted back from its
 * horizontal slot into a vertical one, and touch moves are turned by a quarter so a vertical
 * swipe pages. Left and right keys do not page; callers page with setCurrentItem.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is the page's offset in pages from the current one: cancel the
                // horizontal offset and apply it vertically instead.
                page.setTranslationX(-position * page.getWidth());
                // For example, the next page at position 1 on a 1920×1080 pager moves 1920 px
                // left, back over the current slot, and 1080 px down.
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's y onto the x axis and x onto y, scaled to the pager's size.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero and the event stays as it is; for example, on 1920×1080 a
        // touch at (960,270) becomes (480,540).
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swapping twice gives back the original point, since each swap maps one axis onto the
        // other with inverse scale factors.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapped back so the children get the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Returning false leaves key events to the default key handling instead of ViewPager's
        // arrow-key paging.
        return false;
    }
}
