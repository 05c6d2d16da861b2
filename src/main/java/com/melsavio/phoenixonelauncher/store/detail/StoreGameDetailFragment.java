/*
 * Shows the store detail page for one game, picked by the package name passed to newInstance. The
 * pages live in a vertical pager: a header view always comes first, and a second page is added
 * only when the detail lists producer or related games. loadData first reads a cached response and
 * then requests fresh detail from the server, sharing the isHaveCache flag between the two steps
 * so that cached content stays on screen and loading or failure states are skipped. Download
 * broadcasts and InstallManager callbacks, registered in onCreate and removed in onDestroy,
 * refresh the header for the matching package only. updateUI needs initUI to have set mHeaderView
 * and mVp first.
 */
package com.melsavio.phoenixonelauncher.store.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.VerticalViewPager;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.CommonAdapterRV;
import com.melsavio.phoenixonelauncher.store.base.QuickPageAdapter;
import com.melsavio.phoenixonelauncher.store.base.ViewHolderRV;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.AppDetailBody;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.store.view.BaseGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.GameDetailHeaderView;
import com.melsavio.phoenixonelauncher.store.view.GameDetailHeaderViewNext;
import com.melsavio.phoenixonelauncher.store.view.GridSpacingItemDecortation;
import com.melsavio.phoenixonelauncher.store.view.LoadStateView;
import com.melsavio.phoenixonelauncher.utils.CacheObservable;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.disk.CacheUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StoreGameDetailFragment extends BaseFragment implements View.OnClickListener, InstallManager.InstallObserver {

    /**
     * Action of the local broadcasts this fragment listens for; each one carries a DownloadInfo
     * under "extra_download".
     */
    public static final String DOWNLOAD_UPDATE = "download_update";
    private static final String ARG_PARAM1 = "GAME_ID";
    private static final String ARG_PARAM2 = "NEED_CACHE";
    private String mGamePkgName;
    /**
     * Any non-empty value lets cached detail be shown before the network answers; null or ""
     * always waits for the server.
     */
    private String mNeedCache;
    public static final String TAG = "StoreGameDetailFragment";
    public GameDetailHeaderView mHeaderView;
    private CZRecyclerView mRvNextPager;
    private List<AppDetailBean.MediaBean> mDatas = new ArrayList<AppDetailBean.MediaBean>();
    private FrameLayout mNextGroup;
    private LocalReceiver mReceiver;
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMG = "image";
    private AppDetailBean mAppDetailBean;
    private VerticalViewPager mVp;
    /**
     * Pages for the vertical pager: the header at index 0, and the related-games page at index 1
     * when it is added.
     */
    private List<View> mViews = new ArrayList<View>();
    public GameDetailHeaderViewNext mNextHeaderView;
    /**
     * Set while the cache result is handled and read again in the network callbacks, so both steps
     * agree on whether the loading, success and failure states are shown.
     */
    private boolean isHaveCache = false;

    public StoreGameDetailFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment StoreGameDetailFragment.
     */
    public static StoreGameDetailFragment newInstance(String gamePkgName, String needCache) {
        // Both values go into the arguments bundle and are read back in onCreate, so they survive
        // the fragment being recreated.
        StoreGameDetailFragment fragment = new StoreGameDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, gamePkgName);
        args.putString(ARG_PARAM2, needCache);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate so that the header and pager made in
        // initViewsAndEvents exist before updateUI touches them.
        loadData();
    }

    private void loadData() {
        Observable<BaseResponse<AppDetailBean>> gameDetailCache = CacheObservable.creatCacheObservable(mGamePkgName);
        gameDetailCache
                .compose(SchedulersCompat.<BaseResponse<AppDetailBean>>applyIoSchedulers())
                .doOnNext(new Consumer<BaseResponse<AppDetailBean>>() {
                    @Override
                    public void accept(BaseResponse<AppDetailBean> response) throws Exception {
                        // Both conditions are required: with cached data but an empty mNeedCache,
                        // for example, the flag is false, the loading state is shown and the
                        // cached data is ignored.
                        isHaveCache = response.getData() != null && !TextUtils.isEmpty(mNeedCache);
                        if (isHaveCache) {
                            updateUI(response);//有缓存控件先更新UI，再跟新服务器数据
                        } else {
                            showLoadStatus(LoadStateView.STATE_LOADING);//无缓存显示正在加载
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<BaseResponse<AppDetailBean>, ObservableSource<BaseResponse<AppDetailBean>>>() {
                    @Override
                    public ObservableSource<BaseResponse<AppDetailBean>> apply(BaseResponse<AppDetailBean> storeGameBeanBaseResponse) throws Exception {
                        // Runs once for each cache emission and ignores the cached value; the
                        // request only needs the package name.
                        return HttpManager.get().getService().getGameDetail(new AppDetailBody(mGamePkgName));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<AppDetailBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<AppDetailBean> response) {
                        // When cached data is already shown, the fresh response is not drawn on
                        // screen; it is only written to the cache for the next visit.
                        if (!isHaveCache) {
                            updateUI(response);
                            showLoadStatus(LoadStateView.STATE_SUCCESS);
                        }
                        // Stores the data under the package name, which is the same key
                        // creatCacheObservable reads with in loadData.
                        CacheUtil.getInstance().put(mGamePkgName, response.getData());
                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        // A failure leaves cached content in place; only a page with nothing to
                        // show switches to the failed state.
                        if (!isHaveCache) {
                            showLoadStatus(LoadStateView.STATE_FAILED);//失败
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Passes the subscription to the base class through setDisposable.
                        setDisposable(d);
                    }
                });
    }

    /**
     * Keeps the bean in mAppDetailBean because initRecyclerView passes it to the second header
     * view.
     */
    private void updateUI(BaseResponse<AppDetailBean> response) {
        mAppDetailBean = response.getData();
        if (mAppDetailBean != null) {
            mHeaderView.updateUI(mAppDetailBean);
            handNextPager(mAppDetailBean);
        }
    }

    @Override
    public void retryLoadData() {
        // Runs the same cache-then-network sequence again.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new LocalReceiver();
        // Registration happens here and is undone in onDestroy, so download and install events
        // reach the fragment for its whole life.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(DOWNLOAD_UPDATE));
        InstallManager.get().addObserver(this);
        // Without arguments mGamePkgName stays null, and the equals checks in the install
        // callbacks then never match.
        if (getArguments() != null) {
            mGamePkgName = getArguments().getString(ARG_PARAM1);
            mNeedCache = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_game_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer and the receiver added in onCreate, so neither keeps a reference to
        // this fragment after it is destroyed.
        InstallManager.get().deleteObserver(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onInstalledSuccess(String packageName) {
        // The callback's package name must be non-null, since equals is called on it.
        if (packageName.equals(mGamePkgName)) {
            mHeaderView.updateInstallState(true);
        }

    }


    @Override
    public void onInstalledFailed(String pakcageName) {

    }

    @Override
    public void onUnInstall(String packageName) {
        if (packageName.equals(mGamePkgName)) {
            mHeaderView.updateInstallState(false);
        }
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a non-null DownloadInfo under "extra_download"; updates for other packages
            // are ignored.
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download");
            if (downloadInfo.getPkgName().equals(mGamePkgName)) {
                mHeaderView.updateDownloadState(downloadInfo);
            }
        }
    }

    private void initUI(View view) {
        mHeaderView = new GameDetailHeaderView(view.getContext());
        mVp = view.findViewById(R.id.store_game_detail_root_vp);
        // Gives the header this fragment, the pager and the package name before it becomes the
        // first page.
        mHeaderView.setParentGragment(this, mVp, mGamePkgName);
        mViews.add(mHeaderView);
    }

    private void handNextPager(AppDetailBean detail) {
        // The second page is built only if at least one of the two lists is non-null and
        // non-empty; otherwise the pager holds just the header.
        if ((detail.getProducer_games() != null && !detail.getProducer_games().isEmpty())
                || (detail.getRelation_games() != null && !detail.getRelation_games().isEmpty())) {
            initRecyclerView();
            mViews.add(mNextGroup);
            mHeaderView.showAnimLayout();
        }
        // The adapter is set only here, after the data has arrived, so mViews already holds every
        // page it should show.
        mVp.setAdapter(new QuickPageAdapter(mViews));
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((StoreDetailActivity) getActivity()).setBackViewState(position == 0 ? View.VISIBLE : View.GONE);
                // Page 0 shows the activity's back view and any other page hides it; reaching page
                // 1 cancels the header's guide animation.
                if (position == 1) {
                    mHeaderView.cancleGuaidAnim();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the second page: a FrameLayout holding a three-column grid, with the second header
     * view added as its header.
     */
    private void initRecyclerView() {
        mNextGroup = new FrameLayout(getActivity());
        mRvNextPager = new CZRecyclerView(getActivity());
        mNextHeaderView = new GameDetailHeaderViewNext(getActivity());
        mNextHeaderView.setParentGragment(this, mVp, mAppDetailBean);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The right margin copies the left one so the grid sits in the middle of the page.
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_50);
        layoutParams.rightMargin = layoutParams.leftMargin;
        mRvNextPager.setLayoutParams(layoutParams);
        mRvNextPager.setLayoutManager(new BaseGridLayoutManager(getActivity(), 3, R.id.item_iv_game_detail_preview));
        // Free width left for gaps: screen width minus dip2px(100) minus three item widths. With
        // 1920 px, 200 px and items 500 px wide, that gives 1920 - 200 - 1500 = 220.
        float itemSpace = DensityUtil.width() - DensityUtil.dip2px(100) - 3 * getResources().getDimension(R.dimen.store_game_detail_item_video_width);
        // Three columns have two gaps between them, so the free width is halved; 220 becomes 110
        // px per gap.
        int spacing = (int) (itemSpace / 2);
        mRvNextPager.addItemDecoration(new GridSpacingItemDecortation(3, spacing, false));
        mRvNextPager.setAdapter(new CommonAdapterRV<AppDetailBean.MediaBean>(getActivity(), mDatas, R.layout.item_game_detail_more_video) {

            @Override
            public void convert(ViewHolderRV holder, AppDetailBean.MediaBean mediaBean) {
                // Every item shows the same drawable, whatever the media bean holds.
                holder.setImageResource(R.id.item_iv_game_detail, R.drawable.my_game);
            }
        });
        // Adds the header before the grid goes into its frame, so it sits above the media items.
        mRvNextPager.addHeaderView(mNextHeaderView);
        mNextGroup.addView(mRvNextPager);
    }
}
