/*
 * Home screen fragment that shows a vertical quick entry list and a 24-column main content grid,
 * and serves as the HomeView for a HomePresenterImpl it creates in onCreateView. The presenter
 * passes data back through the HomeView methods. mIsInit keeps onResume from asking for refreshes
 * until loadFinish or loadFailed has run. Holder focus callbacks, clicks and an RxBus event keep
 * mIsQuickEntryFocus and mLastFocusPostion current, and these two fields restore focus when the
 * root layout asks its children for focus. onStart, onStop and onHiddenChanged post
 * HomeAdDisplaySwitch events, and USB media events refresh the quick entry list.
 */
package com.melsavio.phoenixonelauncher.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.common.FragmentWithLog;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.home.adapter.HomeMainContentAdapter;
import com.melsavio.phoenixonelauncher.home.adapter.QuickEntryListAdapter;
import com.melsavio.phoenixonelauncher.home.adapter.holder.BaseHomeMainContentViewHolder;
import com.melsavio.phoenixonelauncher.home.adapter.holder.BaseQuickEntryViewHolder;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeAdDisplaySwitch;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeFocusPostion;
import com.melsavio.phoenixonelauncher.httptransfer.Constants;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;
import com.melsavio.phoenixonelauncher.receivers.ReceiverMediaStates;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.widget.CZBaseLinearLayout;
import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;
import com.melsavio.phoenixonelauncher.widget.ProgressBarManager;
import com.melsavio.phoenixonelauncher.widget.RecyclerViewDivider;
import com.melsavio.phoenixonelauncher.widget.listener.OnCustomFocusListener;

import gorden.rxbus2.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class HomeFragment extends FragmentWithLog implements HomeContract.HomeView, ReceiverMediaStates.IUsbListener, BaseAdapter.OnViewHolderFocusChangeListener {

    public static final String TAG = HomeFragment.class.getName();
    /**
     * Attached to the root view in onCreateView, then shown and hidden through showLoading and
     * hideLoading.
     */
    final ProgressBarManager mProgressBarManager = new ProgressBarManager();
    private HomeContract.HomePresenter mPresenter;
    private HomeMainContentAdapter mMainContentAdapter;
    private CZBaseRecyclerView mHomeMainContent;
    private CZBaseRecyclerView mQuickEntry;
    private QuickEntryListAdapter mQuickEntryListAdapter;
    private ReceiverMediaStates mReceiverMediaStates;
    /**
     * True when the last holder to gain focus belonged to the quick entry list.
     */
    private boolean mIsQuickEntryFocus;
    /**
     * Start position for reFocusItem. Both lists share it, so it refers to whichever list last
     * reported focus.
     */
    private int mLastFocusPostion;
    /**
     * True from onCreate until the first load finishes or fails. While it is set, onResume skips
     * refreshing so the initial load is not repeated.
     */
    private AtomicBoolean mIsInit = new AtomicBoolean(false);
    /**
     * Created in initRxEvent and disposed in onDestroy.
     */
    private Disposable mDisposableHomeFocusPosition;
    /**
     * When focus enters the root layout, it goes back to the last used list at mLastFocusPostion.
     * The result reports whether an item was focused.
     */
    OnCustomFocusListener mContentRootFocusListener = new OnCustomFocusListener() {

        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return mIsQuickEntryFocus ? reFocusItem(mQuickEntry) : reFocusItem(mHomeMainContent);
        }

        @Override
        public View onFocusSearch(View viewSeachBySuper, View focused, int direction) {
            return null;
        }
    };

    /**
     * Walks forward from mLastFocusPostion until it reaches a visible item with focusable content.
     * It returns false at the first position that has no laid-out view. For example, if position 5
     * is gone and 6 is focusable, 6 gets focus. If FocusHighlightHelper.hideMetroCursorView is
     * set, no item qualifies, so the walk runs until findViewByPosition returns null.
     */
    private boolean reFocusItem(CZBaseRecyclerView czBaseRecyclerView) {
        int pos = mLastFocusPostion;
        View itemView;
        while (true) {
            itemView = czBaseRecyclerView.getLayoutManager().findViewByPosition(pos);
            if (itemView == null) {
                return false;
            } else if (itemView.getVisibility() == View.VISIBLE && itemView.hasFocusable() && !FocusHighlightHelper.hideMetroCursorView) {
                break;
            } else {
                pos++;
            }
        }
        // Focus is requested only when the item does not already hold it.
        if (!itemView.isFocused()) {
            itemView.requestFocus();
        }
        return true;
    }

    private OnCustomFocusListener mQuickEntryCustomFocus = new OnCustomFocusListener() {
        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            // Always returns false, so the quick entry list never redirects focus entering it.
            return false;
        }

        @Override
        public View onFocusSearch(View viewSeachBySuper, View focused, int direction) {
            int futureId = viewSeachBySuper.getId();
            // Pressing down keeps focus on the current view unless the view found is the simple
            // content container. Every other direction uses the view the framework found.
            return (direction == View.FOCUS_DOWN && futureId != R.id.home_quick_entry_simple_content_container) ? focused : viewSeachBySuper;
        }
    };

    /**
     * Gives each holder passed to it a click listener. The listener reads the item's
     * HomeMainContentModel from the view tag.
     */
    private final BaseAdapter.AdapterListener mMainContentAdapterListener =
            (viewHolder, position) -> viewHolder.itemView.setOnClickListener((v) -> {
                HomeMainContentModel model = (HomeMainContentModel) v.getTag();
                // 0 launches a game and records it as recent, 1 opens subject detail, 2 launches
                // an app and records it, 3 opens game detail, and 4 and 5 switch fragments with 1
                // or 2. Any other value does nothing.
                switch (model.displayType) {
                    case 0:
                        try {
                            // Any exception from the lookup or the launch is logged. Because the
                            // recent record is written after startActivity, a failed launch is not
                            // recorded.
                            Intent launchIntent =
                                    v.getContext().getPackageManager().getLaunchIntentForPackage(model.packageName);
                            v.getContext().startActivity(launchIntent);
                            HomeRecentHelper.updateLaunchGameData(v.getContext(), model.packageName, model.showName, model.coverUrl);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "launch game error", e);
                        }
                        // After a game launch, focus restore starts again from position 0 instead
                        // of the clicked item.
                        mLastFocusPostion = 0;
                        break;
                    case 1:
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_SUBJECT, model.packageName);
                        break;
                    case 2:
                        try {
                            Intent launchIntent =
                                    v.getContext().getPackageManager().getLaunchIntentForPackage(model.packageName);
                            v.getContext().startActivity(launchIntent);
                            HomeRecentHelper.updateLaunchAppData(v.getContext(), model.packageName);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "launch game error", e);
                        }
                        // After an app launch, focus restore starts from position 12 instead of
                        // the clicked item.
                        mLastFocusPostion = 12;
                        break;
                    case 3:
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, model.packageName);
                        break;
                    case 4:
                        RxBus.get().send(Constants.RxBusEventType.SWITCH_FRAGMENT, 1);
                        break;
                    case 5:
                        RxBus.get().send(Constants.RxBusEventType.SWITCH_FRAGMENT, 2);
                        break;
                }
            });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before anything else, so onResume skips its refresh until the first load has ended.
        mIsInit.set(true);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; USB events arrive in onMediaAction.
        mReceiverMediaStates = new ReceiverMediaStates(getActivity());
        mReceiverMediaStates.registerReceiver();
        mReceiverMediaStates.setUsbListener(this);
        // The subscription starts before any views exist; updateFocusPosition only touches
        // mHomeMainContent while the fragment is resumed.
        initRxEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.tag("fragment_lifecircle").d("onCreateView--" + this.toString());
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        CZBaseLinearLayout contentView = root.findViewById(R.id.fragment_home_layout);
        contentView.setCustomFocusListener(mContentRootFocusListener);
        mProgressBarManager.setRootView((ViewGroup) root);
        // Both lists are set up before the presenter is created and started, because HomeView
        // callbacks such as loadFinish write into their adapters.
        initQuickEntry(root);
        initMainContent(root);
        (new HomePresenterImpl(this)).onCreate();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped during the first load, which would otherwise be requested twice.
        if (!mIsInit.get()) {
            mPresenter.onMainContentDataChanged();
            mPresenter.onQuickEntryDataChanged();
            mPresenter.fetchNeedDisplayRecommend();
            // Refocusing is only done when the main grid already holds focus and was the last list
            // used. It is posted so that it runs after the current main-thread message instead of
            // inside onResume.
            if (!isHidden() && mHomeMainContent.hasFocus() && !mIsQuickEntryFocus) {
                (new Handler()).postDelayed(() -> {
                    reFocusItem(mHomeMainContent);
                }, 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // true goes with the fragment not being shown. onStart sends false only while the fragment
        // is not hidden.
        com.melsavio.phoenixonelauncher.home.rxbus.RxBus.INSTANCE.postEvent(new HomeAdDisplaySwitch(true));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            com.melsavio.phoenixonelauncher.home.rxbus.RxBus.INSTANCE.postEvent(new HomeAdDisplaySwitch(false));
        }
    }
    private void initMainContent(View root) {
        mHomeMainContent = root.findViewById(R.id.home_main_content);
        mMainContentAdapter = new HomeMainContentAdapter(getActivity());

        // 24 spans per row. Type 0 fills a row, types 1 and 3 take 4 spans (six per row), and type
        // 2 takes 3 spans (eight per row). Any other type throws.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 24);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                int type = mMainContentAdapter.getItemViewType(position);
                switch (type) {
                    case 0:
                        spanSize = 24;
                        break;
                    case 1:
                    case 3:
                        spanSize = 4;
                        break;
                    case 2:
                        spanSize = 3;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid model type found");
                }
                return spanSize;
            }
        });
        mHomeMainContent.setAdapter(mMainContentAdapter);
        mHomeMainContent.setLayoutManager(gridLayoutManager);
        mMainContentAdapter.setOnViewHolderFocusChangeListener(this);
        mMainContentAdapter.setAdapterListener(mMainContentAdapterListener);
        // Item changes are applied without animation.
        mHomeMainContent.setItemAnimator(null);
    }

    private void initQuickEntry(View root) {
        mQuickEntry = root.findViewById(R.id.quick_entry);
        mQuickEntryListAdapter = new QuickEntryListAdapter(getActivity());
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mQuickEntry.setAdapter(mQuickEntryListAdapter);
        mQuickEntry.setLayoutManager(topLayoutManager);
        mQuickEntry.setCustomFocusListener(mQuickEntryCustomFocus);
        // Draws dividers of the configured height and colour between quick entry items.
        mQuickEntry.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
                getResources().getDimensionPixelSize(R.dimen.navigation_item_divider_height),
                getResources().getColor(R.color.navigation_divider_color)));

        mQuickEntryListAdapter.setOnViewHolderFocusChangeListener(this);
    }

    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mProgressBarManager.show();
    }

    @Override
    public void hideLoading() {
        mProgressBarManager.hide();
    }

    @Override
    public void loadFinish(HomePresenterImpl.ContentModelContainer contentModelContainer) {
        // Fills both lists and clears mIsInit, so later resumes refresh the data.
        mMainContentAdapter.setContentModels(contentModelContainer.mMainContentModels);
        mQuickEntryListAdapter.setQuickEntryModels(contentModelContainer.mQuickEntryModels);
        hideLoading();
        mIsInit.set(false);
    }

    @Override
    public void loadFailed(Throwable throwable) {
        LogUtils.e(TAG, "load error", throwable);
        hideLoading();
        // A failure also clears mIsInit, so the next onResume or show asks the presenter for data
        // again.
        mIsInit.set(false);
    }

    @Override
    public void refreshQuickEntryData(List<HomeQuickEntryModel> modelList) {
        mQuickEntryListAdapter.setQuickEntryModels(modelList);
    }

    /**
     * @param isHomeAdDiplaying True means that MainAdContents has ad playing and you mustn't refresh all the data,or else you may destroy the flow of displaying ad,
     *                          but only update part of it.
     */
    @Override
    public void refreshMainContentData(List<HomeMainContentModel> modelList, boolean isHomeAdDiplaying) {
        if (isHomeAdDiplaying) {
            mMainContentAdapter.updateModelListWhenDisplayAd(modelList);
        } else {
            mMainContentAdapter.setContentModels(modelList);
        }
    }


    @Override
    public void startToDisplayAd(List<HomeMainContentModel> homeRecommendBeans) {
        // A null or empty list is ignored. A non-empty one is used only while the fragment is
        // visible and resumed; otherwise it is dropped, not queued.
        if (homeRecommendBeans != null && !homeRecommendBeans.isEmpty()) {
            if (!isHidden() && isResumed()) {
                LogUtils.d(TAG, "start display ad");
                mMainContentAdapter.replaceItemToDisplayAd(homeRecommendBeans);
            } else {
                LogUtils.d(TAG, "didn't resume or hidden,don't play ad");
            }
        }
    }


    @Override
    public void onFinishAdAndRefreshData(HomeMainContentModel updateModel, int updatePostion) {
        // Replaces the model at updatePostion once its ad has finished.
        mMainContentAdapter.replaceAdData(updateModel, updatePostion);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the work of onCreate: the receiver, the presenter and the focus subscription.
        mReceiverMediaStates.unregisterReceiver();
        mPresenter.onDestroy();
        if (mDisposableHomeFocusPosition != null && !mDisposableHomeFocusPosition.isDisposed()) {
            mDisposableHomeFocusPosition.dispose();
        }
    }

    @Override
    public void onMediaAction() {
        // A USB media change refreshes only the quick entry list.
        mPresenter.onQuickEntryDataChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view asks for the same three refreshes as onResume. The switch event is
        // posted for both hiding and showing.
        if (!hidden) {
            mPresenter.onMainContentDataChanged();
            mPresenter.onQuickEntryDataChanged();
            mPresenter.fetchNeedDisplayRecommend();
        }
        com.melsavio.phoenixonelauncher.home.rxbus.RxBus.INSTANCE.postEvent(new HomeAdDisplaySwitch(hidden));
    }

    @Override
    public void onFocusChange(boolean hasFocus, RecyclerView.ViewHolder VH, int position) {
        // Only gaining focus is recorded, so the last values survive focus leaving the lists.
        // Holders of other types update the position but not the list flag.
        if (hasFocus) {
            if (VH instanceof BaseHomeMainContentViewHolder) {
                mIsQuickEntryFocus = false;
            } else if (VH instanceof BaseQuickEntryViewHolder) {
                mIsQuickEntryFocus = true;
            }
            mLastFocusPostion = position;
        }
    }

    private void initRxEvent() {
        // Results are observed on the main thread because updateFocusPosition can move view focus.
        mDisposableHomeFocusPosition =
                com.melsavio.phoenixonelauncher.home.rxbus.RxBus.INSTANCE.toSubscriber(HomeFocusPostion.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(homeFocusPostion -> updateFocusPosition(homeFocusPostion.mUpdatePosition,
                                homeFocusPostion.mNeedFocusRightNow));
    }

    /**
     * Stores the position and makes main content the restore target. Focus moves now only when
     * needRefocus is set and the fragment is visible and resumed; otherwise the next restore uses
     * the stored position.
     */
    public void updateFocusPosition(int postion, boolean needRefocus) {
        mLastFocusPostion = postion;
        mIsQuickEntryFocus = false;
        if (!isHidden() && isResumed() && needRefocus) {
            reFocusItem(mHomeMainContent);
        }
    }
}
