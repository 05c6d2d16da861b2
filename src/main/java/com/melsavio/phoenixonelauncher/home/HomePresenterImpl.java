/*
 * Builds the data behind the launcher's home screen and drives its rotating recommendation ads.
 * onCreate starts a background build of the main content list and the quick entry tiles; the main
 * list combines recent games and apps read from PackageProvider with pre-recommended games, and
 * the result reaches the view on the main thread. In parallel, fetchAdData requests
 * recommendations, and getDataToDisplay compares them with the JSON cached in the
 * "home_recommend_data" file. seprateDisplayList then splits them into two pagers balanced by
 * display time, and after a five-second delay the view is told to display them. Display status
 * events from RxBus mark the cache as displayed once both pagers have finished, and they refresh
 * the finished slot. The atomic flags mIsFetchingAdData and mIsHomeAdDiplaying, the cache file,
 * and the static pre-recommend lists (filled by initPreRecomendGame, empty until it runs) are
 * shared by these paths.
 */
package com.melsavio.phoenixonelauncher.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.home.bean.HomeAdCacheBean;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeAdDisplayStatus;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.model.HomeMainPagerModel;
import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.receivers.ReceiverUpdateHomeAd;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.utils.CommonUtils;
import com.melsavio.phoenixonelauncher.utils.PreferencesUtils;
import com.melsavio.phoenixonelauncher.utils.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jonathanfinerty.once.Once;

/**
 * Serves as presenter for the home view and as the listener of ReceiverUpdateHomeAd, which calls
 * onUpdateHomeAd.
 */
public class HomePresenterImpl implements HomeContract.HomePresenter, ReceiverUpdateHomeAd.IUpdateHomeAdListener {

    public static final String FILEMANAGER_PKG_NAME = "com.melsavio.filemanager";
    public static final String TAG = HomePresenterImpl.class.getName();
    /**
     * Once tag marking that the prebuilt recent entries were already inserted for this install.
     */
    private static final String INSERT_FAKE_DATA = "insert_fake_data";
    /**
     * Preference key holding the time of the last successful ad fetch, in seconds since the epoch,
     * stored as an int.
     */
    public static final String PRE_LAST_TIME_UPDATE_HOME_AD = "pre:last:time:update:home:ad";
    /**
     * Minimum seconds between ad fetches; it is also the default when the preference is absent, so
     * a first check compares against time 0.
     */
    public static final int UPDATE_HOME_AD_TIME_INTERVAL = 0;
    private HomeContract.HomeView mView;
    /**
     * Replaced wholesale by initPreRecomendGame from the bundled JSON; loadRecentLaunches reads it
     * to fill the game row.
     */
    public static List<PreBuiltData> sPreRecommendData = new ArrayList<>();
    /**
     * Package names of sPreRecommendData in the same order, used for indexOf lookups in
     * indexPreRecommendData.
     */
    public static List<String> sPreRecommendPackage = new ArrayList<>();
    /**
     * Packages written into the recent-launch data as apps the first time initMainContentModels
     * runs after install.
     */
    public static final String[] PRE_INSTALL_APP = {"com.ktcp.video",
            "org.videolan.vlc",
            "com.tencent.qqmusictv",
            "com.hpplay.happyplay.aw",
            "cn.wps.moffice_eng",
            "com.tv.rclear",
            "com.baidu.input_baidutv"
    };


    /**
     * Parallel to PRE_INSTALL_GAME_NAME and PRE_INSTALL_GAME_RES: insertPreBuiltRecentData uses
     * index k across all three, so the three arrays must keep the same length and order.
     */
    public static final String[] PRE_INSTALL_GAME_PKG_NAME = {"com.noodlecake.altosadventure",
            "com.playdead.limbo.full",
            "com.noodlecake.chameleonrun"
    };

    public static final String[] PRE_INSTALL_GAME_NAME = {"阿尔托的冒险",
            "地狱边境",
            "极速变色龙"
    };

    public static final int[] PRE_INSTALL_GAME_RES = {
            R.drawable.com_noodlecake_altosadventure,
            R.drawable.com_playdead_limbo_full,
            R.drawable.com_noodlecake};

    private ReceiverUpdateHomeAd mReceiverUpdateHomeAd;

    private Activity mActivity;
    private Disposable mDisposableHomeAdDisplayStatus;
    private Disposable mDisposableFetchAd;

    /**
     * Alternates between the first and second finish events from the two ad pagers; see
     * onTimerDisplayFinish.
     */
    private boolean mFinishFirstAdList;

    /**
     * Set true by any display status event and reset after the second finish; it blocks
     * fetchNeedDisplayRecommend and is passed to the view on refresh.
     */
    private AtomicBoolean mIsHomeAdDiplaying = new AtomicBoolean(false);
    /**
     * True from the start of fetchAdData until its success or failure consumer runs; it prevents a
     * second concurrent fetch.
     */
    private AtomicBoolean mIsFetchingAdData = new AtomicBoolean(false);

    /**
     * The view must already return its activity here, because every later file and resource access
     * goes through mActivity.
     */
    HomePresenterImpl(HomeContract.HomeView homeView) {
        mView = homeView;
        mActivity = mView.getActivity();
        mView.setPresenter(this);
    }

    @Override
    public void onCreate() {
        // Content loading, which may also start an ad fetch, begins before the bus subscription
        // and the receiver are set up; the fetch result is delayed at least five seconds.
        loadDatas();
        initRxEvent();
        mReceiverUpdateHomeAd = new ReceiverUpdateHomeAd(mActivity);
        mReceiverUpdateHomeAd.registerReceiver();
        mReceiverUpdateHomeAd.setUpdateHomeAdListener(this);
    }

    @Override
    public void loadDatas() {
        mView.showLoading();
        //data progressing
        loadContents();
    }


    @Override
    public void onQuickEntryDataChanged() {
        // Rebuilt on each call so the download entry label reflects the current task count.
        List<HomeQuickEntryModel> modelList = initQuickEntryData();
        mView.refreshQuickEntryData(modelList);
    }

    @Override
    public void onMainContentDataChanged() {
        List<HomeMainContentModel> modelList = initMainContentModels();
        // The flag tells the view whether an ad rotation is currently under way.
        mView.refreshMainContentData(modelList, mIsHomeAdDiplaying.get());

    }

    @Override
    public void onFinishAdAndRefreshData(int updatePostion) {
        // Rebuilds the whole list but hands over only the element at updatePostion; a position
        // beyond the list size makes get throw IndexOutOfBoundsException.
        List<HomeMainContentModel> modelList = initMainContentModels();
        mView.onFinishAdAndRefreshData(modelList.get(updatePostion), updatePostion);
    }

    @Override
    public void fetchNeedDisplayRecommend() {
        // Same cache file that getDataToDisplay writes and onTimerDisplayFinish marks as
        // displayed.
        File dataFile = new File(mActivity.getCacheDir(), "home_recommend_data");
        if (dataFile.exists()) {
            Gson gson = new Gson();
            String json = new String(CommonUtils.readBytesFromFile(dataFile));
            HomeAdCacheBean.DataBean localDataBean = gson.fromJson(json, HomeAdCacheBean.DataBean.class);
            // Shows cached ads only when they are not yet marked displayed, no rotation is
            // running, and no fetch is pending, since a pending fetch displays its own result.
            if (localDataBean != null && !localDataBean.isDisplayed()
                    && !mIsHomeAdDiplaying.get()
                    && !mIsFetchingAdData.get()) {
                // For a cached bean with its own version, getDataToDisplay does not rewrite the
                // file and returns the split pager lists.
                List<HomeMainContentModel> dataToDisplay = getDataToDisplay(localDataBean);
                mView.startToDisplayAd(dataToDisplay);
            }
        }
    }

    /**
     * Disposes of the bus subscription so status events stop reaching this presenter, and of a
     * recommendation fetch still under way.
     */
    @Override
    public void onDestroy() {
        mReceiverUpdateHomeAd.unregisterReceiver();
        if (mDisposableHomeAdDisplayStatus != null && !mDisposableHomeAdDisplayStatus.isDisposed()) {
            mDisposableHomeAdDisplayStatus.dispose();
        }
        // Disposing cancels a pending delayed delivery, so neither ad consumer runs afterwards;
        // RxJava's dispose is idempotent, so no isDisposed check is needed.
        if (mDisposableFetchAd != null) {
            mDisposableFetchAd.dispose();
        }
    }

    public int getDownloadNumber() {
        // Count of tasks held by the download TasksManager, shown in the download quick entry
        // label.
        return TasksManager.getImpl().getTaskCounts();
    }

    @Override
    public void onUpdateHomeAd() {
        // Broadcast-driven refresh uses the same time and in-flight gate as the initial load.
        if (isRightTime2UpdateHomeAd() && !mIsFetchingAdData.get()) {
            fetchAdData();
        }
    }

    private void loadContents() {
        // The ad fetch runs independently of the local content build below; neither waits for the
        // other.
        if (isRightTime2UpdateHomeAd() && !mIsFetchingAdData.get()) {
            fetchAdData();
        }

        // The empty string only triggers the chain; the map runs on the io thread because it
        // queries a content provider and may insert prebuilt rows.
        Observable.just("")
                .observeOn(Schedulers.io())
                .map(s -> {
                    List<HomeMainContentModel> mainContentModels = initMainContentModels();
                    List<HomeQuickEntryModel> quickEntryModels = initQuickEntryData();
                    return new ContentModelContainer(mainContentModels, quickEntryModels);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoadMainSuccess, onLoadMainError);
    }

    private void fetchAdData() {
        // Set before subscribing and cleared only inside onFetchAdSuccess or onFetchAdFailed.
        mIsFetchingAdData.set(true);
        mDisposableFetchAd = HttpManager.get().getService()
                .getHomeRecommendList(new NoneBody())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(listBaseResponse -> {
                    HomeAdCacheBean.DataBean dataBean = listBaseResponse.getData();
                    // The result is delayed five seconds before reaching the main thread; by
                    // RxJava's default, delay does not hold back errors, so failures reach
                    // onFetchAdFailed at once.
                    return getDataToDisplay(dataBean);
                }).observeOn(Schedulers.io()).delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(onFetchAdSuccess, onFetchAdFailed);
    }

    /**
     * Compares fetched data with the cache by version. With no file, it writes the bean as
     * undisplayed and returns the split. With an equal version already displayed, it returns null.
     * With an equal version not yet displayed, it keeps the file and returns the split. With a
     * different version or an unparsable cache, it overwrites the file as undisplayed. Empty
     * recommendation lists are never written.
     */
    @Nullable
    private List<HomeMainContentModel> getDataToDisplay(HomeAdCacheBean.DataBean dataBean) {
        File dataFile = new File(mActivity.getCacheDir(), "home_recommend_data");
        if (!dataFile.exists()) {
            writeJsonOut(dataBean, dataFile, false);
        } else {
            Gson gson = new Gson();
            String json = new String(CommonUtils.readBytesFromFile(dataFile));
            HomeAdCacheBean.DataBean localDataBean = gson.fromJson(json, HomeAdCacheBean.DataBean.class);
            // A null parse result is handled like a version change, so the file is overwritten.
            if (localDataBean != null && localDataBean.getVersion().equals(dataBean.getVersion())) {
                if (localDataBean.isDisplayed()) {
                    return null;
                }
            } else {
                writeJsonOut(dataBean, dataFile, false);
            }
        }
        // Splits the bean that was passed in, not the cached one.
        return seprateDisplayList(dataBean);
    }

    /**
     * Greedily spreads recommendations over two pagers so their total display times stay close.
     * Items 0 and 1 seed the first and second pagers, and each later item goes to the pager with
     * less total time. For example, times 10,5,3,4,6 give first [10,6]=16 and second [5,3,4]=12.
     * One item yields a single pager, and zero items yield an empty list. Each pager is a
     * HomeMainContentModel of type 3.
     */
    private List<HomeMainContentModel> seprateDisplayList(HomeAdCacheBean.DataBean dataBean) {
        List<HomeAdCacheBean.DataBean.HomeRecommendBean> homeRecommendBeans = dataBean.getRecommends();
        List<HomeMainContentModel> models = new ArrayList<>();
        if (homeRecommendBeans.size() >= 2) {
            HomeMainContentModel firstPagerModel = new HomeMainContentModel(3);
            HomeMainContentModel secondPagerModel = new HomeMainContentModel(3);
            List<HomeMainPagerModel> firstPagerList = new ArrayList<>();
            List<HomeMainPagerModel> secondPagerList = new ArrayList<>();
            HomeAdCacheBean.DataBean.HomeRecommendBean firstBean = homeRecommendBeans.get(0);
            int firstPagerTime = firstBean.getDisplay_time();
            HomeMainPagerModel firstModel = new HomeMainPagerModel();
            firstModel.coverUrl = firstBean.getCover_url();
            firstModel.packageName = firstBean.getPackage_name();
            firstModel.showName = firstBean.getDisplay_name();
            firstModel.displayTime = firstBean.getDisplay_time();
            firstModel.display_type = firstBean.getType();
            firstPagerList.add(firstModel);

            HomeAdCacheBean.DataBean.HomeRecommendBean secondBean = homeRecommendBeans.get(1);
            int secondPagerTime = secondBean.getDisplay_time();
            HomeMainPagerModel secondModel = new HomeMainPagerModel();
            secondModel.coverUrl = secondBean.getCover_url();
            secondModel.packageName = secondBean.getPackage_name();
            secondModel.showName = secondBean.getDisplay_name();
            secondModel.displayTime = secondBean.getDisplay_time();
            secondModel.display_type = secondBean.getType();
            secondPagerList.add(secondModel);

            for (int i = 2; i < homeRecommendBeans.size(); i++) {
                HomeAdCacheBean.DataBean.HomeRecommendBean homeRecommendBean = homeRecommendBeans.get(i);
                // The first pager is ahead, so the item goes to the second and its total grows.
                if (firstPagerTime > secondPagerTime) {
                    secondPagerTime += homeRecommendBean.getDisplay_time();
                    HomeMainPagerModel pagerModel = new HomeMainPagerModel();
                    pagerModel.coverUrl = homeRecommendBean.getCover_url();
                    pagerModel.packageName = homeRecommendBean.getPackage_name();
                    pagerModel.showName = homeRecommendBean.getDisplay_name();
                    pagerModel.displayTime = homeRecommendBean.getDisplay_time();
                    pagerModel.display_type = homeRecommendBean.getType();
                    secondPagerList.add(pagerModel);

                } else if (firstPagerTime < secondPagerTime) {
                    firstPagerTime += homeRecommendBean.getDisplay_time();
                    HomeMainPagerModel pagerModel = new HomeMainPagerModel();
                    pagerModel.coverUrl = homeRecommendBean.getCover_url();
                    pagerModel.packageName = homeRecommendBean.getPackage_name();
                    pagerModel.showName = homeRecommendBean.getDisplay_name();
                    pagerModel.displayTime = homeRecommendBean.getDisplay_time();
                    pagerModel.display_type = homeRecommendBean.getType();
                    firstPagerList.add(pagerModel);
                } else {

                    /**
                     时间相同时，前一后二的顺序放置
                     */
                    firstPagerTime += homeRecommendBean.getDisplay_time();
                    HomeMainPagerModel pagerModel = new HomeMainPagerModel();
                    pagerModel.coverUrl = homeRecommendBean.getCover_url();
                    pagerModel.packageName = homeRecommendBean.getPackage_name();
                    pagerModel.showName = homeRecommendBean.getDisplay_name();
                    pagerModel.displayTime = homeRecommendBean.getDisplay_time();
                    pagerModel.display_type = homeRecommendBean.getType();
                    firstPagerList.add(pagerModel);

                    // On a tie, the next item, if any, becomes the partner on the second pager.
                    // For example, 5,5,2,3 gives first [5,2] and second [5,3]; a tie on the last
                    // item adds to the first pager only.
                    if (i + 1 < homeRecommendBeans.size()) {
                        HomeAdCacheBean.DataBean.HomeRecommendBean bean = homeRecommendBeans.get(i + 1);
                        if (bean != null) {
                            secondPagerTime += bean.getDisplay_time();
                            HomeMainPagerModel model = new HomeMainPagerModel();
                            model.coverUrl = bean.getCover_url();
                            model.packageName = bean.getPackage_name();
                            model.showName = bean.getDisplay_name();
                            model.displayTime = bean.getDisplay_time();
                            model.display_type = bean.getType();
                            secondPagerList.add(model);
                            // Skips the partner already placed, so the loop's own increment moves
                            // to the item after it.
                            i++;
                        }
                    }
                }
            }
            firstPagerModel.mPagerModels = firstPagerList;
            secondPagerModel.mPagerModels = secondPagerList;
            models.add(firstPagerModel);
            models.add(secondPagerModel);
        } else if (homeRecommendBeans.size() == 1) {
            HomeMainContentModel firstPagerModel = new HomeMainContentModel(3);
            List<HomeMainPagerModel> firstPagerList = new ArrayList<>();
            HomeAdCacheBean.DataBean.HomeRecommendBean firstBean = homeRecommendBeans.get(0);
            HomeMainPagerModel firstModel = new HomeMainPagerModel();
            firstModel.coverUrl = firstBean.getCover_url();
            firstModel.packageName = firstBean.getPackage_name();
            firstModel.showName = firstBean.getDisplay_name();
            firstModel.displayTime = firstBean.getDisplay_time();
            firstModel.display_type = firstBean.getType();
            firstPagerList.add(firstModel);
            firstPagerModel.mPagerModels = firstPagerList;
            models.add(firstPagerModel);
        }
        return models;
    }

    /**
     * Carries both lists from the io-thread map to the main-thread consumer in one emission.
     */
    class ContentModelContainer {
        public List<HomeMainContentModel> mMainContentModels;
        public List<HomeQuickEntryModel> mQuickEntryModels;

        public ContentModelContainer(List<HomeMainContentModel> mainContentModels,
                                     List<HomeQuickEntryModel> quickEntryModels) {
            mMainContentModels = mainContentModels;
            mQuickEntryModels = quickEntryModels;
        }
    }

    private Consumer<ContentModelContainer> onLoadMainSuccess = new Consumer<ContentModelContainer>() {
        @Override
        public void accept(ContentModelContainer modelContainer) throws Exception {
            if (modelContainer != null) {
                mView.loadFinish(modelContainer);
            } else {
                mView.loadFailed(null);
            }

        }
    };

    private Consumer<Throwable> onLoadMainError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            mView.loadFailed(throwable);
        }
    };

    private Consumer<List<HomeMainContentModel>> onFetchAdSuccess = modelList -> {
        LogUtils.d(TAG, "onFetchAdSuccess: ");
        // The fetch time is saved before display, so isRightTime2UpdateHomeAd measures from here;
        // the seconds value is cast to int.
        PreferencesUtils.putInt(mActivity, PRE_LAST_TIME_UPDATE_HOME_AD
                , (int) (System.currentTimeMillis() / 1000));
        mView.startToDisplayAd(modelList);
        // Cleared last, after the view has received the list.
        mIsFetchingAdData.set(false);
    };

    /**
     * On failure, falls back to the cached recommendations if they are not yet marked displayed;
     * this runs on the main thread, including the file read.
     */
    private Consumer<Throwable> onFetchAdFailed = throwable -> {
        LogUtils.e(TAG, "onFetchAdFailed: ", throwable);
        File dataFile = new File(mActivity.getCacheDir(), "home_recommend_data");
        if (dataFile.exists()) {
            Gson gson = new Gson();
            String json = new String(CommonUtils.readBytesFromFile(dataFile));
            HomeAdCacheBean.DataBean localDataBean = gson.fromJson(json, HomeAdCacheBean.DataBean.class);
            if (localDataBean != null && !localDataBean.isDisplayed()) {
                // The cached bean keeps its own version, so getDataToDisplay leaves the file
                // unchanged and returns the split lists.
                mView.startToDisplayAd(getDataToDisplay(localDataBean));
            }
        }
        mIsFetchingAdData.set(false);
    };


    /**
     * Returns up to maxCount recent entries of one type, with game rows (typeInt 0) mapped to
     * model type 1 and others to type 2. Rows come from PackageProvider, newest launch first,
     * excluding last_launch_time -1. A package with no launch intent is kept only if it is
     * pre-recommended. For games, remaining slots are then filled from sPreRecommendData. If the
     * provider returns no cursor, the result is null.
     */
    private List<HomeMainContentModel> loadRecentLaunches(Context context, int typeInt, int maxCount) {
        List<HomeMainContentModel> contentModels = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(PackageProvider.PACKAGE.CONTENT_URI, PackageProvider.PACKAGE.DEFAULT_PROJECTION,
                "last_launch_time != ? and type = ? ", new String[]{
                        "-1",
                        String.valueOf(typeInt)}, "last_launch_time desc");
        if (cursor != null) {
            contentModels = new ArrayList<>();
            int addCount = 0;
            if (cursor.moveToFirst()) {
                // addCount counts only rows actually added, so skipped rows do not use up slots.
                while (!cursor.isAfterLast() && addCount != maxCount) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    HomeMainContentModel model = new HomeMainContentModel(type == 0 ? 1 : 2);
                    model.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    if (context.getPackageManager().getLaunchIntentForPackage(model.packageName) == null
                            && -1 == indexPreRecommendData(model.packageName)) {
                        // The cursor must move before continue, or the loop would re-read the same
                        // row.
                        cursor.moveToNext();
                        continue;
                    }
                    model.showName = cursor.getString(cursor.getColumnIndex("title"));
                    model.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                    model.coverUrl = cursor.getString(cursor.getColumnIndex("game_pic_url"));
                    model.displayType = cursor.getInt(cursor.getColumnIndex("display_type"));
                    contentModels.add(model);
                    cursor.moveToNext();
                    addCount++;
                }

            }
            // The cursor is closed before the fill step, which works only on contentModels.
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // fill the game list with the pre-recommended games
            if (typeInt == 0 && addCount != maxCount) {
                for (int i = 0; i < sPreRecommendData.size(); i++) {
                    PreBuiltData pre = sPreRecommendData.get(i);
                    if (context.getPackageManager().getLaunchIntentForPackage(pre.packageName) != null) {

                        //skip it if it's in the list already
                        int lastStopIndex = contentModels.size();
                        boolean appearBefore = false;
                        for (int eci = 0; eci < contentModels.size(); eci++) {
                            HomeMainContentModel preModel = contentModels.get(eci);
                            if (preModel.packageName.equals(pre.packageName)) {
                                appearBefore = true;
                                break;
                            }
                        }

                        if (!appearBefore) {
                            // Installed pre-recommended games are inserted before the first
                            // not-installed one (displayType 3), so installed entries stay ahead.
                            // For example, [A, B, X(3)] receives the new game at index 2.
                            for (int eci = 0; eci < contentModels.size(); eci++) {
                                HomeMainContentModel preModel = contentModels.get(eci);
                                if (preModel.displayType == 3) {
                                    lastStopIndex = eci;
                                    break;
                                }
                            }
                            HomeMainContentModel model = new HomeMainContentModel(1);
                            // displayType 0 marks an installed pre-recommended game, and coverUrl
                            // holds the drawable id as a string, not a URL.
                            model.displayType = 0;
                            model.packageName = pre.packageName;
                            model.coverUrl = String.valueOf(ResourceUtils.getDrawableIdByVar(pre.coverUrl));
                            model.showName = pre.name;
                            contentModels.add(lastStopIndex, model);
                            addCount++;
                        }
                    } else {
                        // skip it too if it's in the list already, kept there as pre-recommended
                        boolean appearBefore = false;
                        for (HomeMainContentModel preModel : contentModels) {
                            // Scans the whole list without breaking, since the result only needs
                            // one match.
                            appearBefore |= preModel.packageName.equals(pre.packageName);
                        }
                        HomeMainContentModel model = new HomeMainContentModel(1);
                        // displayType 3 marks a pre-recommended game that has no launch intent,
                        // which is appended to the end.
                        model.displayType = 3;
                        model.packageName = pre.packageName;
                        model.coverUrl = String.valueOf(ResourceUtils.getDrawableIdByVar(pre.coverUrl));
                        model.showName = pre.name;
                        if (!appearBefore) {
                            contentModels.add(model);
                            addCount++;
                        }
                    }

                    // Stops as soon as the row is full, leaving the remaining pre-recommended
                    // games unused.
                    if (addCount == maxCount) {
                        return contentModels;
                    }
                }
            }
        }
        return contentModels;
    }

    /**
     * 底部快捷操作区的数据初始化
     */
    private List<HomeQuickEntryModel> initQuickEntryData() {
        // quick entry settings
        List<HomeQuickEntryModel> contentModels = new ArrayList<>();
        // Builds four fixed tiles in order (settings, file manager, share dir, download), all of
        // type 4 and identified by typeId 1001, 1002, 1003 and 1005.
        HomeQuickEntryModel quickEntryModel = new HomeQuickEntryModel(4);
        quickEntryModel.showName = mActivity.getString(R.string.quick_entry_setting);
        quickEntryModel.typeId = 1001;
        // For settings, extraAction carries an intent action; for the file manager it carries a
        // package name instead.
        quickEntryModel.extraAction = "android.settings.SETTINGS";
        quickEntryModel.localIconRes = R.drawable.quick_entry_settings_selector;
        contentModels.add(quickEntryModel);

        // quick entry filemanager
        HomeQuickEntryModel quickEntryModel1 = new HomeQuickEntryModel(4);
        quickEntryModel1.showName = mActivity.getString(R.string.quick_entry_filemanager);
        quickEntryModel1.typeId = 1002;
        quickEntryModel1.localIconRes = R.drawable.quick_entry_file_manager_selector;
        quickEntryModel1.extraAction = FILEMANAGER_PKG_NAME;
        contentModels.add(quickEntryModel1);

        // quick entry share dir
        HomeQuickEntryModel quickEntryModel2 = new HomeQuickEntryModel(4);
        quickEntryModel2.showName = mActivity.getString(R.string.quick_entry_share_dir);
        quickEntryModel2.localIconRes = R.drawable.quick_entry_share_dir_selector;
        quickEntryModel2.typeId = 1003;
        // The share dir tile sets no extraAction; its typeId alone identifies it.
        contentModels.add(quickEntryModel2);

        // quick entry download
        HomeQuickEntryModel quickEntryModel3 = new HomeQuickEntryModel(4);
        int count = getDownloadNumber();
        // With at least one task, the label is formatted with the count; with zero, the plain
        // download-manage label is used.
        if (count > 0) {
            quickEntryModel3.showName = mActivity.getString(R.string.quick_entry_download, String.valueOf(count));
        } else {
            quickEntryModel3.showName = mActivity.getString(R.string.download_manage);
        }
        quickEntryModel3.typeId = 1005;
        quickEntryModel3.localIconRes = R.drawable.quick_entry_download_selector;
        contentModels.add(quickEntryModel3);

        return contentModels;
    }

    private boolean isRightTime2UpdateHomeAd() {
        // The interval constant also serves as the default for a missing preference.
        int lastTime = PreferencesUtils.getInt(mActivity, PRE_LAST_TIME_UPDATE_HOME_AD, UPDATE_HOME_AD_TIME_INTERVAL);
        long currentTime = System.currentTimeMillis() / 1000;
        // Example with interval 0: a stored value of 1000 and a current time of 1000 give 0 > 0,
        // which is false; a current time of 1001 gives true. A fetch is therefore blocked only
        // within the same second as the last success.
        return currentTime - lastTime > UPDATE_HOME_AD_TIME_INTERVAL;
    }


    @NonNull
    private List<HomeMainContentModel> initMainContentModels() {
        // Inserts prebuilt rows once per install, before the query below, so they appear in the
        // first list.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, INSERT_FAKE_DATA)) {
            insertPreBuiltRecentData();
            Once.markDone(INSERT_FAKE_DATA);
        }
        List<HomeMainContentModel> modelList = new ArrayList<>();
        // The list order is up to 11 games, then the my-game tile (displayType 4), then up to 7
        // apps, then the my-app tile (displayType 5).
        List<HomeMainContentModel> gameList = loadRecentLaunches(mActivity, 0, 11);
        modelList.addAll(gameList);
        HomeMainContentModel myGameEntry = new HomeMainContentModel(1);
        myGameEntry.defaultIconRes = R.drawable.my_game;
        myGameEntry.displayType = 4;
        modelList.add(myGameEntry);

        List<HomeMainContentModel> appList = loadRecentLaunches(mActivity, 1, 7);
        modelList.addAll(appList);
        HomeMainContentModel myAppEntry = new HomeMainContentModel(2);
        myAppEntry.showName = mActivity.getString(R.string.my_app);
        myAppEntry.defaultIconRes = R.drawable.my_app;
        myAppEntry.displayType = 5;
        modelList.add(myAppEntry);
        return modelList;
    }

    public static void initPreRecomendGame(Context context) {
        // Static, so it can run before any presenter exists; it fills the lists that
        // loadRecentLaunches and indexPreRecommendData read.
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open("home_pre_built/pre_recomend_game.json");
            String jsonString = new String(CommonUtils.readBytesFromFile(is));
            Gson gson = new Gson();
            // The assignment replaces the list, while sPreRecommendPackage is appended to in the
            // same order.
            sPreRecommendData = gson.fromJson(jsonString, new TypeToken<List<PreBuiltData>>() {
            }.getType());
            for (int i = 0; i < sPreRecommendData.size(); i++) {
                PreBuiltData pre = sPreRecommendData.get(i);
                sPreRecommendPackage.add(pre.packageName);
            }
        } catch (IOException e) {
            // On an IOException, the lists keep their previous contents.
            e.printStackTrace();
        }
    }

    /**
     * Gson fills these fields by name from the bundled JSON; coverUrl is passed to
     * ResourceUtils.getDrawableIdByVar to obtain a drawable id.
     */
    public static class PreBuiltData {
        public String packageName;
        public String name;
        public String coverUrl;

        @Override
        public String toString() {
            return "PreBuiltData{" +
                    "packageName='" + packageName + '\'' +
                    ", name='" + name + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    '}';
        }
    }

    private void insertPreBuiltRecentData() {
        for (String s : PRE_INSTALL_APP) {
            // Apps are written by package name only through HomeRecentHelper.
            HomeRecentHelper.updateLaunchAppData(mView.getActivity(), s);
        }

        for (int k = 0; k < PRE_INSTALL_GAME_PKG_NAME.length; k++) {
            // Games are written with their name and the drawable id converted to a string, which
            // loadRecentLaunches later reads back from the game_pic_url column.
            HomeRecentHelper.updateAdInfoData(mView.getActivity(),
                    PRE_INSTALL_GAME_PKG_NAME[k],
                    PRE_INSTALL_GAME_NAME[k],
                    String.valueOf(PRE_INSTALL_GAME_RES[k]), 0);
        }
    }

    private void initRxEvent() {
        // Each display status event first updates the flags and the cache on io, then reaches the
        // main thread, where only finish events (not playing) refresh the finished slot.
        mDisposableHomeAdDisplayStatus = RxBus.INSTANCE.toSubscriber(HomeAdDisplayStatus.class)
                .observeOn(Schedulers.io()).map(homeAdDisplayStatus -> {
                    onTimerDisplayFinish(homeAdDisplayStatus);
                    return homeAdDisplayStatus;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeAdDisplayStatus -> {
                    if (!homeAdDisplayStatus.isPlayingNow) {
                        // The Handler binds to the main looper here, so the refresh runs as a
                        // separate message after the current one, despite the zero delay.
                        new Handler().postDelayed(() -> {
                            onFinishAdAndRefreshData(homeAdDisplayStatus.currentPagerHolderPostion);
                        }, 0);
                    }
                });
    }

    /**
     * Any event sets the displaying flag. Finish events alternate: the first only sets
     * mFinishFirstAdList, and the second rewrites the cache as displayed and clears both flags.
     * Two finishes, one per pager, therefore end a rotation. The lock on the class object
     * serializes this across all instances.
     */
    public void onTimerDisplayFinish(HomeAdDisplayStatus homeAdDisplayStatus) {
        mIsHomeAdDiplaying.set(true);
        synchronized (HomePresenterImpl.class) {
            if (!homeAdDisplayStatus.isPlayingNow) {
                if (!mFinishFirstAdList) {
                    mFinishFirstAdList = true;
                    LogUtils.d(TAG, "display finish" + homeAdDisplayStatus.currentPagerHolderPostion);
                } else {
                    Gson gson = new Gson();
                    File dataFile = new File(mActivity.getCacheDir(), "home_recommend_data");
                    String json = new String(CommonUtils.readBytesFromFile(dataFile));
                    HomeAdCacheBean.DataBean localDataBean = gson.fromJson(json, HomeAdCacheBean.DataBean.class);
                    // The cached bean is rewritten with displayed true, so
                    // fetchNeedDisplayRecommend and getDataToDisplay skip it until a new version
                    // arrives.
                    writeJsonOut(localDataBean, dataFile, true);
                    LogUtils.d(TAG, "display finish" + homeAdDisplayStatus.currentPagerHolderPostion);
                    LogUtils.d(TAG, "finish all display");
                    mFinishFirstAdList = false;
                    mIsHomeAdDiplaying.set(false);
                }
            }
        }
    }


    /**
     * Overwrites the file rather than appending. Beans with no recommendations are skipped
     * entirely, leaving any older file in place.
     */
    private void writeJsonOut(HomeAdCacheBean.DataBean localDataBean, File dataFile, boolean whetherDisplay) {
        if (localDataBean.getRecommends().isEmpty()) {
            return;
        }
        FileWriter fw = null;
        try {
            Gson gson = new Gson();
            fw = new FileWriter(dataFile, false);
            // Sets the flag on the caller's bean object itself before serializing it.
            localDataBean.setDisplayed(whetherDisplay);
            fw.write(gson.toJson(localDataBean));
            fw.flush();
        } catch (IOException e) {
            // Write errors are logged and not rethrown, so callers continue as if the cache were
            // updated.
            LogUtils.e(TAG, "write recommend data error", e);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "close stream error", e);
            }
        }
    }

    public static int indexPreRecommendData(String pkg) {
        // Returns -1 when the package is not pre-recommended, or when initPreRecomendGame has not
        // filled the list.
        return sPreRecommendPackage.indexOf(pkg);
    }

    public static int indexPreInstallData(String pkg) {
        // Returns the position in PRE_INSTALL_GAME_PKG_NAME, or -1 when the package is absent.
        List<String> pkgNames = Arrays.asList(PRE_INSTALL_GAME_PKG_NAME);
        return pkgNames.indexOf(pkg);
    }
}
