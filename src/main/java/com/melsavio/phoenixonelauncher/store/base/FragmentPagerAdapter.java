/*
 * ViewPager drives it in rounds. instantiateItem and destroyItem queue attach, add and detach on
 * one shared transaction. setPrimaryItem moves the menu and user-visible flags to the page being
 * shown. finishUpdate commits the queued work at once. Fragments are found by a tag built from the
 * pager id and the position, so getItem runs only for a page not yet in the manager.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a platform FragmentManager. Each page's fragment is created once by getItem
 * and kept in the manager: a page leaving the pager is detached, not removed, and is attached
 * again when it comes back. Only the page being shown has the user-visible hint set.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem of an update until finishUpdate, and null
     * otherwise.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * The fragment that last got a true user-visible hint; null until the first setPrimaryItem.
     */
    private Fragment mCurrentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag ties the fragment to this pager and position, so it is found again after
        // detaching or after the manager restores its state.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // New and reattached pages start hidden; the current primary page is skipped so its true
        // hint is not undone.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager but destroys its view, so a BaseFragment
        // page rebuilds and loads again when it returns.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // ViewPager calls this often; the identity check sends hint changes only when the shown
        // page actually changes.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                // The old page is hidden before the new one is shown, so BaseFragment subclasses
                // see false on one page before true on the next.
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously so added fragments have views before ViewPager calls
            // isViewFromObject; allowing state loss avoids an exception when an update runs after
            // the activity saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares against the fragment's root view, which is null while the fragment is detached.
        return ((Fragment) object).getView() == view;
    }
}
