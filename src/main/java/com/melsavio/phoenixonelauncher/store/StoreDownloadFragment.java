/*
 * Shows the store's download page: a header view of download tasks plus a list of downloaded apps
 * that are still installed, each marked when the server reports an update. loadInstallApp reads
 * the download records on an io thread and keeps those still installed. It fills mDatas on the
 * main thread, then posts package names and version codes to the update service and merges the
 * reply through mUpdateMap. It is rerun whenever the page becomes visible or a package-install
 * broadcast arrives. Receivers and the cancel-event subscription are created in onViewCreated and
 * released in onDestroyView, so those two calls must stay paired.
 */
package com.melsavio.phoenixonelauncher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.screensaver.EventCancle;
import com.melsavio.phoenixonelauncher.store.adapter.StoreDownloadAdapter;
import com.melsavio.phoenixonelauncher.store.base.BaseFragment;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.AppInstalledBean;
import com.melsavio.phoenixonelauncher.store.bean.AppUpdateBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.AppUpdateBody;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.store.view.BaseGridLayoutManager;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.DownloadHeaderView;
import com.melsavio.phoenixonelauncher.store.view.ScrollTopGridLayoutManager;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class StoreDownloadFragment extends BaseFragment implements StoreDownloadAdapter.IAdapterClick {
    private static final String TAG = "StoreDownloadFragment";
    public CZRecyclerView mRv;
    public LinearLayout mEmptyView;
    public TextView mEmptyTv;
    /**
     * Shared with StoreDownloadAdapter by reference. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same list.
     */
    public List<AppInstalledBean> mDatas = new ArrayList<>();
    private static final String ARG_PARAM1 = "";

    private StoreDownloadAdapter mAdapter;
    private DownloadHeaderView mHeaderView;
    private LocalReceiver mReceiver;
    private ScrollTopGridLayoutManager mLayoutManager;
    /**
     * Keyed by package name (the response's app_id is matched against getPkg()). Filled only by
     * loadInstallApp's update response, each non-empty one replacing the last.
     */
    private ArrayMap<String, AppUpdateBean> mUpdateMap = new ArrayMap<>();
    private Disposable disposableCancleDownload;


    public static StoreDownloadFragment newInstance(String param1) {
        StoreDownloadFragment fragment = new StoreDownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Wires the list, adapter, header and empty-view click, which switches the parent
     * StoreFragment's pager to the game page. Casting getParentFragment assumes this fragment is
     * hosted inside StoreFragment.
     */
    @Override
    protected void initViewsAndEvents(View view) {
        mRv = view.findViewById(R.id.store_game_type_rv);
        mEmptyView = view.findViewById(R.id.store_game_type_empty_container);
        mEmptyTv = view.findViewById(R.id.store_game_type_empty_download);
        FocusHighlightHelper.focusHighlightViewDefault(mEmptyTv);

        // The span count is 1, so the grid lays items out as a single column.
        mLayoutManager = new ScrollTopGridLayoutManager(getActivity(), 1);
        mRv.setLayoutManager(mLayoutManager);
        mAdapter = new StoreDownloadAdapter(getActivity(), mDatas);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnClick(this);

        mHeaderView = new DownloadHeaderView(view.getContext(), this);
        // The header occupies adapter position 0, so the first app row is position 1.
        mRv.addHeaderView(mHeaderView);

        mEmptyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StoreFragment) getParentFragment()).mViewPager.setCurrentItem(StoreFragment.GAME_POS);
            }
        });
        // Custom up-navigation, applied only while there are no download tasks. Pressing up on
        // position 1 (the first row under the header) moves focus to the parent's download tab.
        // For example, from position 2 focus stays in the list, but because 2 < 4 the list still
        // scrolls back to position 0 so the header is shown.
        mLayoutManager.setFocusSearch(new BaseGridLayoutManager.ILayoutManagerFocusSearch() {
            @Override
            public void managerFocusSearch(int recyclerViewOrientation, int focusDirection, int currentItemPosition) {
                if (recyclerViewOrientation == mLayoutManager.getOrientation()) {
                    if (focusDirection == View.FOCUS_UP)
                        if (TasksManager.getImpl().getDownloadList().isEmpty()) {
                            if (currentItemPosition == 1) {
                                ((StoreFragment) getParentFragment()).getTabView(StoreFragment.DOWNLOAD_POS).requestFocus();
                            }
                            if (currentItemPosition < 4) {
                                mRv.smoothScrollToPosition(0);
                            }
                        }
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_store_dwonload;
    }

    /**
     * Becoming visible refreshes both parts of the page: the header's task list and the
     * installed-app list with its update check. Becoming hidden does nothing.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        if (isVisible) {
            LogUtils.v(TAG, "可见");
            if (mHeaderView != null)
                mHeaderView.updateList();
            loadInstallApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * StoreDownloadAdapter list点击回调
     * */
    @Override
    public void adapterClick(View view, AppInstalledBean appInfo) {
        int type = appInfo.isGame() ? PackageProvider.DOWNLOAD_INFO.TYPE_GAME : PackageProvider.DOWNLOAD_INFO.TYPE_APP;
        DownloadInfo downloadInfo = new DownloadInfo(appInfo.getPkg(), appInfo.getName(), mUpdateMap.get(appInfo.getPkg()).getIcon_160(), appInfo.getDownloadUrl(), type, true);
        TasksManager.getImpl().addTask(downloadInfo);
        mHeaderView.updateList();
        FocusHighlightHelper.invalidateFocusView(view);

    }

    private void loadInstallApp() {
        //查询本地已安装
        Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
                // The second argument selects which download records are read. Each record is then
                // emitted one at a time so installed ones can be filtered individually.
                List<DownloadInfo> downloadList = DBDownloadHelper.getDownloadList(getActivity(), true);
                for (DownloadInfo downloadInfo : downloadList) {
                    e.onNext(downloadInfo);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<DownloadInfo>() {
            @Override
            public boolean test(DownloadInfo downloadInfo) throws Exception {
                // Keeps only apps whose package is still installed on the device. Records for
                // uninstalled apps drop out here.
                return AppInfoUtil.isPkgInstalled(downloadInfo.getPkgName());
            }
        }).map(new Function<DownloadInfo, AppInstalledBean>() {

            @Override
            public AppInstalledBean apply(DownloadInfo downloadInfo) throws Exception {
                AppInstalledBean appInfo = AppInfoUtil.getAppInfoByPkg(downloadInfo.getPkgName());
                // The game flag comes from the stored record's type, not from the installed
                // package. adapterClick later uses it to choose TYPE_GAME or TYPE_APP.
                appInfo.setGame(downloadInfo.getType() == PackageProvider.DOWNLOAD_INFO.TYPE_GAME);
                LogUtils.v("已安装 info = " + appInfo.toString());
                return appInfo;
            }
        }).toList().observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<List<AppInstalledBean>>() {

                    @Override
                    public void accept(List<AppInstalledBean> appInstalledBeans) {
                        mDatas.clear();
                        mDatas.addAll(appInstalledBeans);
                        if (mRv != null) mRv.getAdapter().notifyDataSetChanged();
                        if (mHeaderView != null)
                            mHeaderView.setInstalledState(!appInstalledBeans.isEmpty());
                    }

                }).filter(new Predicate<List<AppInstalledBean>>() {
            @Override
            public boolean test(List<AppInstalledBean> appInstalledBeans) {
                return true;
            }
        }).observeOn(Schedulers.io()).flatMapObservable(new Function<List<AppInstalledBean>, Observable<BaseResponse<List<AppUpdateBean>>>>() {
            @Override
            public Observable<BaseResponse<List<AppUpdateBean>>> apply(List<AppInstalledBean> appInstalledBeans) throws Exception {
                // Builds one AppUpdateBean per installed app, holding its package and current
                // version code, in the same order as the list. With two installed apps, the body
                // carries two entries.
                AppUpdateBean[] updateArray = new AppUpdateBean[appInstalledBeans.size()];
                for (int i = 0; i < appInstalledBeans.size(); i++) {
                    AppInstalledBean installedBean = appInstalledBeans.get(i);
                    AppUpdateBean bean = new AppUpdateBean(installedBean.getPkg(), installedBean.getVersionCode());
                    updateArray[i] = bean;
                }
                return HttpManager.get().getService().getAppUpdateList(new AppUpdateBody(updateArray));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<BaseResponse<List<AppUpdateBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<AppUpdateBean>> listBaseResponse) {
                // A null or empty reply leaves the previous mUpdateMap and the update flags on
                // mDatas unchanged.
                if (listBaseResponse.getData() == null || listBaseResponse.getData().isEmpty())
                    return;
                mUpdateMap.clear();
                for (AppUpdateBean updateBean : listBaseResponse.getData()) {
                    mUpdateMap.put(updateBean.getApp_id(), updateBean);
                }
                // Flags are only set here, never cleared. This relies on mDatas having been
                // rebuilt from fresh AppInstalledBean objects earlier in the same chain.
                for (AppInstalledBean appInstalled : mDatas) {
                    if (mUpdateMap.containsKey(appInstalled.getPkg())) {
                        appInstalled.setUpdate(true);
                        appInstalled.setDownloadUrl(mUpdateMap.get(appInstalled.getPkg()).getDownload_url());
                    }
                }
                if (mRv != null) mRv.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg, Throwable e) {

            }
        });

    }

    private AppInstallReceiver mReceiverInstall = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mReceiver = new LocalReceiver();
        // Local broadcasts named "download_update" carry per-task progress for the header. They
        // are unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("download_update"));

        /** 安装监听*/
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        mReceiverInstall = new AppInstallReceiver();
        getActivity().registerReceiver(mReceiverInstall, filter);

        LogUtils.i(TAG, "onCreateView");
        // Each EventCancle posted on RxBus refreshes the header task list. The subscription is
        // disposed in onDestroyView.
        disposableCancleDownload = RxBus.INSTANCE.toSubscriber(EventCancle.class).subscribe(new Consumer<EventCancle>() {
            @Override
            public void accept(EventCancle eventCancle) throws Exception {
                if (mHeaderView != null)
                    mHeaderView.updateList();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.w(TAG, "onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, "onDestroyView");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(mReceiverInstall);
        if (disposableCancleDownload != null)
            disposableCancleDownload.dispose();
    }

    /**
     * Reacts to any package being added, removed or replaced by reloading the whole installed
     * list. The per-action branches are empty, so all three actions behave the same.
     */
    public class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.e("收到安装广播 * " + intent.getAction());
            String packageName = intent.getData().getSchemeSpecificPart();

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            }
            loadInstallApp();
        }
    }

    /**
     * Forwards the DownloadInfo found under "extra_download" to the header, so only that one task
     * row is updated.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context innerContext, Intent intent) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("extra_download");
            if (mHeaderView != null)
                mHeaderView.updateItem(info);
        }
    }

}
