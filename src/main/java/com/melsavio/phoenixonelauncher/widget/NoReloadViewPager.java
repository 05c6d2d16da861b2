/*
 * Drives a PagerAdapter by hand inside a FrameLayout. setAdapter and setCurrentItem only record
 * the wanted position and post a single populate. populate then swaps the shown item inside a
 * startUpdate/finishUpdate pair. mCurItem is the wanted page, mShownPosition and mShownItem are
 * what the adapter built last, and mPopulatePosted merges several requests into one run.
 */
package com.melsavio.phoenixonelauncher.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Pager that holds only the page being shown: no neighbour is built ahead, so a page that plays
 * video does not start until it is selected, and the page left behind is destroyed at once. The
 * page is built when the pager is attached and each time the current item changes; left and right
 * keys move one page. The change is instant, so the listener hears only onPageSelected. Works
 * with PagerAdapters whose pages are added to the container, fragment adapters included.
 */
public class NoReloadViewPager extends FrameLayout {

    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private int mCurItem;
    /**
     * -1 never equals a valid position, so the first populate always builds a page.
     */
    private int mShownPosition = -1;
    private Object mShownItem;
    private boolean mPopulatePosted;

    private final Runnable mPopulate = new Runnable() {
        @Override
        public void run() {
            mPopulatePosted = false;
            populate();
        }
    };

    public NoReloadViewPager(Context context) {
        this(context, null);
    }

    public NoReloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter destroys its page right away, because the posted populate will only talk
        // to the new adapter.
        if (mAdapter != null && mShownItem != null) {
            mAdapter.startUpdate(this);
            mAdapter.destroyItem(this, mShownPosition, mShownItem);
            mAdapter.finishUpdate(this);
        }
        mShownItem = null;
        mShownPosition = -1;
        mAdapter = adapter;
        // The reset to page 0 does not call onPageSelected.
        mCurItem = 0;
        requestPopulate();
    }

    public void setCurrentItem(int item) {
        // Positions out of range and the current page are ignored; with 3 pages, item 3 does
        // nothing and the listener is not told.
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurItem) {
            return;
        }
        mCurItem = item;
        if (mListener != null) {
            // The listener is told before the page exists; the page is built when the posted
            // populate runs.
            mListener.onPageSelected(item);
        }
        requestPopulate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Posted, so a setAdapter followed by setCurrentItem builds only the final page.
     */
    private void requestPopulate() {
        if (!mPopulatePosted) {
            mPopulatePosted = true;
            post(mPopulate);
        }
    }

    private void populate() {
        // The count check covers an empty adapter (count 0 with mCurItem 0) and an adapter that
        // has shrunk since the last selection.
        if (mAdapter == null || mCurItem == mShownPosition || mCurItem >= mAdapter.getCount()) {
            return;
        }
        mAdapter.startUpdate(this);
        if (mShownItem != null) {
            // The old page is destroyed before the new one is created, so no more than one page
            // exists at a time.
            mAdapter.destroyItem(this, mShownPosition, mShownItem);
        }
        mShownItem = mAdapter.instantiateItem(this, mCurItem);
        mShownPosition = mCurItem;
        // setPrimaryItem lets fragment adapters mark the visible fragment as the current one.
        mAdapter.setPrimaryItem(this, mCurItem, mShownItem);
        mAdapter.finishUpdate(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get the key first, so focus moving inside a page takes priority; only an
        // unhandled left or right key changes the page.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && mAdapter != null) {
            // Paging stops at page 0 and at the last page; there is no wrap-around.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && mCurItem > 0) {
                setCurrentItem(mCurItem - 1);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && mCurItem < mAdapter.getCount() - 1) {
                setCurrentItem(mCurItem + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Only onPageSelected is ever called by this pager; the other two methods are never called
     * here.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
