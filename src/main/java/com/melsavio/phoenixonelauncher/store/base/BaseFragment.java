/*
 * Wraps each page's view in a frame and turns lifecycle and pager visibility calls into two hooks.
 * onActivityCreated marks the view ready. From then on, changes to the hint go to dispatchVisible,
 * which fires onFirstUserVisible once per view and onVisibleChange every time. Subscriptions
 * handed to setDisposable live until onDestroy. onDestroyView resets the flags.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsavio.phoenixonelauncher.store.view.LoadStateView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the store pages. The page layout is wrapped in a frame whose last child is a
 * LoadStateView overlay, hidden until showLoadStatus is called. The first load runs in
 * onFirstUserVisible once the view exists and the page is visible to the user; a page that no
 * pager hides is visible as soon as its view exists.
 */
public abstract class BaseFragment extends Fragment implements LoadStateView.IRetryLoadData {

    private FrameLayout mRootView;
    private LoadStateView mLoadStateView;
    /**
     * Outlives view recreation; cleared only in onDestroy, not in onDestroyView.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * True from onActivityCreated until onDestroyView; visibility changes outside that window are
     * stored but not dispatched.
     */
    private boolean mViewReady;
    /**
     * Keeps onFirstUserVisible to one call per view.
     */
    private boolean mFirstVisibleDone;

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents(View view);

    /**
     * Runs once per created view, the first time that view is visible to the user.
     */
    protected void onFirstUserVisible() {
    }

    /**
     * Told each time the page's user-visible state changes while its view exists.
     */
    protected void onVisibleChange(boolean isVisible) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = new FrameLayout(inflater.getContext());
        // Inflated with the frame as parent for its layout params but not attached, then added
        // first so the overlay added after it draws on top.
        View content = inflater.inflate(getContentViewLayoutID(), mRootView, false);
        mRootView.addView(content);
        mLoadStateView = new LoadStateView(inflater.getContext());
        mLoadStateView.setiRetryLoadData(this);
        // Hidden until a page reports a state, so pages that never load show no overlay.
        mLoadStateView.setVisibility(View.GONE);
        mRootView.addView(mLoadStateView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Subclasses get the content view rather than the frame, so their findViewById calls
        // search only their own layout.
        initViewsAndEvents(content);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewReady = true;
        // A fragment outside a pager keeps the default hint of true and loads here; a pager page
        // set to false waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super stores the new value, so setting the same hint again dispatches
        // nothing.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before the view exists; that change is only stored here and
        // is dispatched later by onActivityCreated.
        if (mViewReady && changed) {
            dispatchVisible(isVisibleToUser);
        }
    }

    private void dispatchVisible(boolean isVisible) {
        // Example: show, hide, show gives one onFirstUserVisible, then onVisibleChange true,
        // false, true.
        if (isVisible && !mFirstVisibleDone) {
            mFirstVisibleDone = true;
            onFirstUserVisible();
        }
        onVisibleChange(isVisible);
    }

    /**
     * 0 loading, 1 failed, 3 success (the LoadStateView states). Success takes the overlay out
     * of the page for good.
     */
    public void showLoadStatus(int status) {
        // Null before onCreateView and after onDestroyView, so a status reported then is dropped.
        if (mLoadStateView != null) {
            mLoadStateView.setLoadState(status, mRootView);
        }
    }

    /**
     * The subscription is disposed when the fragment is destroyed.
     */
    public void setDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * The overlay's retry button; runs the first load again.
     */
    @Override
    public void retryLoadData() {
        // mFirstVisibleDone is not touched, so the subclass's load logic runs again whatever the
        // visibility.
        onFirstUserVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here, visibility changes are only stored until a new view reaches
        // onActivityCreated.
        mViewReady = false;
        // A recreated view loads again the first time it is shown.
        mFirstVisibleDone = false;
        // Released so the destroyed views are not kept alive; showLoadStatus becomes a no-op until
        // a new view exists.
        mLoadStateView = null;
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every added subscription, so their callbacks stop once the fragment is
        // destroyed.
        mDisposables.clear();
    }
}
