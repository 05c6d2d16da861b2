/*
 * Keeps a content-provider table of installed launcher activities and splits it into an app list
 * and a game list, each ordered by a position column. getAllInstalledApps builds an in-memory map
 * of launcher activities keyed by package and activity, and loadAppOrGameList seeds or tops up the
 * table from that map. It then rebuilds the cached lists, whose rows borrow label and icon from
 * the map. Classification as a game uses a package set filled from cached preferences or built-in
 * defaults, which a network response later replaces. A package broadcast receiver registered by
 * init, plus the move and pin-to-top methods, rewrite table rows, reload the lists and notify
 * registered listeners.
 */
package com.melsavio.phoenixonelauncher.app;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.model.AppModel;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一管理APP信息，因为游戏和APP的安装卸载都受管理，所以APP信息也统一管理，在有变化时，回调通知AppList界面和GameList界面
 */
public class AppDataManager {
    private static final String TAG = "AppDataManager";

    /**
     * These values are stored in the app_type column; TYPE_ALL is negative, so listAppsInDB and
     * getNextOrderNumber, which filter only when type >= 0, drop the app_type condition for it.
     */
    public static final int TYPE_GAME = 2;
    public static final int TYPE_APP = 1;
    public static final int TYPE_ALL = -1;

    //用于查询SharedPreference值的key
    private static final String SP_KEY_NET_GAME_PKG_LIST = "net_game_pkg_list";

    /**
     * Created lazily by getInstance; every list, map and listener below lives in this one object.
     */
    private static AppDataManager sInstance = null;

    //APP列表
    private List<AppModel> mAppList;
    //游戏列表
    private List<AppModel> mGameList;
    //所有已安装的APP
    private ConcurrentHashMap<String, AppModel> mAllAppsMap;
    //游戏监听者列表
    private List<AppGameChangeListener> mAppGameChangeListeners;
    //包变化广播接收者
    private BroadcastReceiver mPackageChangeReceiver;

    //从网络获取的游戏包名列表
    private volatile HashMap<String, String> mNetGamePkgMap = new HashMap<String, String>();

    //用于测试的游戏包名及图标，网络列表未缓存时作为默认游戏包名
    public static HashMap<String, Integer> mTestGameIconMap = new HashMap<String, Integer>();

    static {
        // The keys double as the fallback game package set that setNetGameMap loads when no list
        // has been cached in preferences; the values are icon resource ids.
        mTestGameIconMap.put("com.tencent.tmgp.speedmobile", R.mipmap.speedmobile);
        mTestGameIconMap.put("com.noodlecake.altosadventure", R.mipmap.altosadventure);
        mTestGameIconMap.put("com.tencent.tmgp.bh3", R.mipmap.bh3);
        mTestGameIconMap.put("com.tencent.tmgp.cf", R.mipmap.cf);
        mTestGameIconMap.put("com.tencent.tmgp.pubgmhd", R.mipmap.pubgmhd);
        mTestGameIconMap.put("com.playdead.limbo.full", R.mipmap.full);
        mTestGameIconMap.put("com.tencent.shootgame", R.mipmap.shootgame);
        mTestGameIconMap.put("com.tencent.KiHan", R.mipmap.kihan);
        mTestGameIconMap.put("com.noodlecake.chameleonrun", R.mipmap.chameleonrun);
        mTestGameIconMap.put("com.tencent.freestyle", R.mipmap.freestyle);
        mTestGameIconMap.put("com.tencent.tmgp.pubgm", R.mipmap.pubgm);
        mTestGameIconMap.put("com.pixelbite.sm2", R.mipmap.sm2);
    }

    /**
     * 获取单例对象
     *
     * @return AppDataManager对象
     */
    public static AppDataManager getInstance() {
        // The first call creates the shared instance, and later calls return that same object.
        if (sInstance == null) {
            sInstance = new AppDataManager();
        }
        return sInstance;
    }

    /**
     * 添加游戏变化监听者
     *
     * @param listener 要添加的监听者
     */
    public void addAppGameChangeListener(AppGameChangeListener listener) {
        // The list is created on the first add; duplicates are not filtered, so a listener added
        // twice is notified twice per change.
        if (mAppGameChangeListeners == null) {
            mAppGameChangeListeners = new ArrayList();
        }
        mAppGameChangeListeners.add(listener);
    }

    /**
     * 删除游戏监听者
     *
     * @param listener 要删除的监听者
     */
    public void removeAppGameChangeListener(AppGameChangeListener listener) {
        if (mAppGameChangeListeners != null && mAppGameChangeListeners.contains(listener)) {
            mAppGameChangeListeners.remove(listener);
        }
    }

    /**
     * 获取APP列表
     *
     * @param context 上下文
     * @param bforce  是否强加从数据库中读取
     * @return APP列表
     */
    public List<AppModel> getAppList(Context context, boolean bforce) {
        // Reloads from the table when forced or never loaded; the result can still be null when no
        // installed apps were found or the table query returned no rows.
        if (bforce || mAppList == null) {
            loadAppOrGameList(context, TYPE_APP);
        }
        return mAppList;
    }

    /**
     * 获取游戏列表
     *
     * @param context 上下文
     * @param bforce  是否强加从数据库中读取
     * @return 游戏列表
     */
    public List<AppModel> getGameList(Context context, boolean bforce) {

        // Same rule as getAppList, but for the game list: reload when forced or still null, and
        // the result may be null.
        if (bforce || mGameList == null) {

            loadAppOrGameList(context, TYPE_GAME);
        }
        return mGameList;
    }

    /**
     * 从数据库加载APP或游戏列表，必要时先将已安装的APP写入数据库
     *
     * @param context 上下文
     * @param type    列表类型
     */
    public synchronized void loadAppOrGameList(Context context, int type) {
        // isFirstLoad is true only when the map was just rebuilt from PackageManager, and only
        // then is the table compared against installed activities.
        boolean isFirstLoad = false;
        if (mAllAppsMap == null) {//判断所有APP信息有没有初始化
            //重新查询所有本地安装APP的信息
            mAllAppsMap = getAllInstalledApps(context);
            isFirstLoad = true;
        }
        // With no installed activities found, returns without touching the cached lists, so they
        // keep their previous contents or stay null.
        if (mAllAppsMap == null || mAllAppsMap.size() == 0) {//判断是否有值
            return;
        }
        //判断数据库中是否存在数据
        if (isEmptyDb(context)) {//数据库中没有数据，所有数据都加载到数据库中
            List<AppModel> apptemplist = new ArrayList();
            List<AppModel> gametemplist = new ArrayList();

            for (AppModel model : mAllAppsMap.values()) {
                //是否从网络获取到游戏Pkg包含了当前的Pkg，如果包含了可以认为属于游戏列表，否则，属于应用列表
                if (mNetGamePkgMap.containsKey(model.packageName)) {
                    model.type = TYPE_GAME;
                    gametemplist.add(model);
                } else {
                    //认为是普通App
                    apptemplist.add(model);
                }
            }
            insertAppsIntoDB(context, apptemplist, TYPE_APP);
            insertAppsIntoDB(context, gametemplist, TYPE_GAME);

            LogUtils.d(TAG, "loadAppOrGameList isFirstLoad = true");
        } else {
            // When the table already has rows, installed activities missing from it are appended
            // only right after a map rebuild; rows of uninstalled activities stay in the table and
            // are just filtered out by listAppsInDB.
            if (isFirstLoad) {//数据库中有数据
                //检查变量值和数据库中的是否一致，查看有没有新安装或者未存入数据库的APP
                checkAllAppsInDb(context, TYPE_ALL);
            }
        }
        // The old list object is cleared before the field is replaced, so a caller still holding
        // the list returned earlier sees it become empty.
        if (type == TYPE_GAME) {//加载游戏列表
            if (mGameList != null) {
                mGameList.clear();
            }
            mGameList = listAppsInDB(context, type);
        } else if (type == TYPE_APP) {//加载APP列表
            if (mAppList != null) {
                mAppList.clear();
            }
            mAppList = listAppsInDB(context, type);
        } else {//加载所有
            if (mGameList != null) {
                mGameList.clear();
            }
            if (mAppList != null) {
                mAppList.clear();
            }
            mAppList = listAppsInDB(context, TYPE_APP);
            mGameList = listAppsInDB(context, TYPE_GAME);
        }
    }

    /**
     * 获取所有安装了的APP列表，直接读取系统安装信息
     *
     * @param context
     * @return
     */
    private ConcurrentHashMap<String, AppModel> getAllInstalledApps(Context context) {
        // Holds each launcher activity with its label and icon loaded now; the table stores no
        // label or drawable, so listAppsInDB copies them from here.
        ConcurrentHashMap<String, AppModel> appMap = new ConcurrentHashMap();
        PackageManager pm = context.getPackageManager();
        //获取所有有Launcher快捷方式的列表，但需要排除launcher本身
        List<ResolveInfo> filterInfos = resolveMainIntentActivities(context, null);

        AppModel appModel;
        for (ResolveInfo filterInfo : filterInfos) {
            // Skips activities of the launcher's own package.
            if (!TextUtils.equals(filterInfo.activityInfo.packageName, context.getPackageName())) {
                appModel = new AppModel(filterInfo.loadLabel(pm).toString(), filterInfo.activityInfo.packageName, filterInfo.activityInfo.name, filterInfo.activityInfo.loadIcon(context.getPackageManager()));
                // The key joins package and activity, so two launcher activities of one package
                // become two separate entries.
                String key = generateKey(appModel.packageName, appModel.activityName);
                appMap.put(key, appModel);
            }
        }

        return appMap;
    }

    /**
     * Queries ACTION_MAIN plus CATEGORY_LAUNCHER; a non-empty pkg is set on the intent before
     * querying, so only that package's launcher activities come back.
     */
    public static List<ResolveInfo> resolveMainIntentActivities(Context mContext, String pkg) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> matches;
        if (!TextUtils.isEmpty(pkg)) {
            mainIntent.setPackage(pkg);
            matches = getQueryIntentActivities(mContext, mainIntent);
        } else {
            matches = getQueryIntentActivities(mContext, mainIntent);
        }

        return matches;
    }

    /**
     * 查询能响应指定Intent的Activity列表
     *
     * @param context
     * @param mainIntent
     * @return
     */
    public static List<ResolveInfo> getQueryIntentActivities(Context context, Intent mainIntent) {
        PackageManager packageManager = context.getPackageManager();
        // Passing both direct-boot flags returns components whether or not they are direct-boot
        // aware, so results do not depend on whether user storage is unlocked.
        return packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * 插入到数据库
     *
     * @param context
     * @param items
     * @param type
     */
    private void insertAppsIntoDB(Context context, List<AppModel> items, int type) {
        // A null or empty list is a no-op.
        if (items != null && items.size() > 0) {
            LogUtils.d(TAG, "insertAppsIntoDB: " + items.size() + " items to add...");
            int cnt = items.size();
            // TYPE_ALL classifies each item by the network game set and appends it to its own
            // list, with separate counters. Example: app max position 7 and game max position 3,
            // items [game, app, game] get game 4, app 8, game 5.
            if (type == TYPE_ALL) {
                int nextAppPosition = getNextOrderNumber(context, TYPE_APP);
                int nextGamePosition = getNextOrderNumber(context, TYPE_GAME);
                int tempType;
                for (int i = 0; i < cnt; i++) {
                    tempType = mNetGamePkgMap.containsKey(items.get(i).packageName) ? TYPE_GAME : TYPE_APP;
                    items.get(i).type = tempType;
                    if (tempType == TYPE_GAME) {
                        addAppItem(context, items.get(i), nextGamePosition);
                        nextGamePosition++;
                    } else {
                        addAppItem(context, items.get(i), nextAppPosition);
                        nextAppPosition++;
                    }
                }
            } else {
                // A fixed type stamps every item with that type and places them consecutively from
                // the list's next position; for example, next position 1 with three items gives 1,
                // 2 and 3.
                int startPosition = getNextOrderNumber(context, type);
                for (int i = 0; i < cnt; i++) {
                    if (type == TYPE_ALL) {
                        items.get(i).type = mNetGamePkgMap.containsKey(items.get(i).packageName) ? TYPE_GAME : TYPE_APP;
                    } else {
                        items.get(i).type = type;
                    }
                    addAppItem(context, items.get(i), startPosition + i);
                }
            }
        }
    }

    /**
     * 添加一条数据
     *
     * @param context
     * @param item
     * @param nextPosition
     */
    private void addAppItem(Context context, AppModel item, int nextPosition) {
        // Only the package, activity, position and type columns are written; icon_url is left
        // unset here.
        ContentValues values = new ContentValues();
        values.put("pkg_name", item.packageName);
        values.put("activity_name", item.activityName);
        values.put("position", nextPosition);
        values.put("app_type", item.type);

        context.getContentResolver().insert(PackageProvider.APPLIST.CONTENT_URI, values);
    }

    /**
     * 检查所有APP中存在的数据是否在数据库中存在，不存在时添加到数据库中
     *
     * @param context 上下文
     * @param type    1--应用列表；2--游戏列表；-1--所有
     * @return
     */
    private List<AppModel> checkAllAppsInDb(Context context, int type) {
        // Returns the installed entries that had no row, after inserting them; it returns an empty
        // list when nothing was missing.
        List<AppModel> filterAppList = new ArrayList();
        // Reads all rows; when this is null, nothing is inserted and the returned list stays
        // empty.
        List<AppModel> tempDbList = listAppsInDB(context, type);
        if (tempDbList != null) {
            String tempKey;
            boolean bfound;
            // Each installed key is compared with the key of every row, so the check costs
            // installed count times row count comparisons.
            for (Map.Entry<String, AppModel> entry : mAllAppsMap.entrySet()) {
                bfound = false;
                for (AppModel item : tempDbList) {
                    tempKey = generateKey(item.packageName, item.activityName);
                    if (TextUtils.equals(entry.getKey(), tempKey)) {
                        bfound = true;
                        break;
                    }
                }
                if (!bfound) {
                    filterAppList.add(entry.getValue());
                }
            }
            if (!filterAppList.isEmpty()) {
                // Inserted as TYPE_ALL, so each missing activity is classified by the game set and
                // appended after the current last position of its list.
                insertAppsIntoDB(context, filterAppList, TYPE_ALL);
            }
        }
        return filterAppList;
    }

    /**
     * 获取已存入数据库中的App列表信息
     *
     * @param context
     * @param type    1--应用列表；2--游戏列表；-1--所有
     * @return
     */
    public List<AppModel> listAppsInDB(Context context, int type) {
        // Rows come back in ascending position. Returns null when the query returns null or no
        // rows, otherwise a list that can still be empty if no row matches an installed activity.
        ContentResolver resolver = context.getContentResolver();
        String whereStr = null;
        if (type >= 0) {
            whereStr = "app_type=" + type;
        }
        Cursor data = resolver.query(PackageProvider.APPLIST.CONTENT_URI, PackageProvider.APPLIST.DEFAULT_PROJECTION, whereStr, null, "position asc");
        if (data != null) {
            List<AppModel> adapterItems = new ArrayList();
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    AppModel item = new AppModel();
                    item.activityName = data.getString(data.getColumnIndex("activity_name"));
                    item.packageName = data.getString(data.getColumnIndex("pkg_name"));
                    item.iconUrl = data.getString(data.getColumnIndex("icon_url"));
                    item.id = data.getInt(data.getColumnIndex("_id"));
                    item.type = data.getInt(data.getColumnIndex("app_type"));
                    item.position = data.getInt(data.getColumnIndex("position"));
                    // mAllAppsMap must already be built. A row is kept only when its key is in the
                    // map, which supplies its icon and label; rows of activities no longer
                    // installed are logged and left out, but they stay in the table.
                    AppModel tempAppMode = mAllAppsMap.get(generateKey(item.packageName, item.activityName));
                    if (tempAppMode != null) {
                        item.drawbleIcon = tempAppMode.drawbleIcon;
                        item.showName = tempAppMode.showName;
                        adapterItems.add(item);
                    } else {
                        LogUtils.e(TAG, "mAllAppsMap size = " + mAllAppsMap.size() + "; appMode toString = " + item.toString());
                        for (Map.Entry<String, AppModel> entry : mAllAppsMap.entrySet()) {
                            LogUtils.e(TAG, "entry key = " + entry.getKey() + " ; entry value = " + entry.getValue());
                        }
                    }
                    data.moveToNext();
                }
                data.close();
                return adapterItems;
            }
            if (!data.isClosed()) {
                data.close();
            }
        }
        return null;
    }

    public int getNextOrderNumber(Context context, int type) {
        ContentResolver resolver = context.getContentResolver();
        String whereStr = null;
        if (type >= 0) {
            whereStr = "app_type=" + type;
        }
        // The "limit 1" appended to the sort order keeps only the highest position, so the result
        // is that value plus 1, or 1 when no row matches (for example, max 12 gives 13).
        Cursor data = resolver.query(PackageProvider.APPLIST.CONTENT_URI, new String[]{"position"}, whereStr, null, "position desc limit 1");
        int position = 0;
        if (data != null) {
            if (data.moveToFirst()) {
                position = data.getInt(0);
            }
            data.close();
        }
        return position + 1;
    }

    /**
     * 判断数据库中是否有数据
     *
     * @param context
     * @return true:没有数据；false:有数据
     */
    public boolean isEmptyDb(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // With the limit the count is 0 or 1; a null cursor also counts as empty.
        Cursor data = resolver.query(PackageProvider.APPLIST.CONTENT_URI, new String[]{"position"}, null, null, "position desc limit 1");
        int itemCount = 0;
        if (data != null) {
            itemCount = data.getCount();
            data.close();
        }
        return itemCount < 1;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(final Context context) {
        // Order of setup: register the receiver, load the cached or default game set
        // synchronously, run a full load on a background thread, then request the game set from
        // the network.
        initPackageReceiver(context);

        // A null list makes setNetGameMap read the cached list instead of writing one.
        setNetGameMap(context, null);

        // The full load runs off the calling thread; loadAppOrGameList is synchronized on this
        // instance, as are the package handlers, so they never run it at the same time.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                loadAppOrGameList(context, TYPE_ALL);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        }.execute();

        // Runs on the IO schedulers. On success the game set is replaced and persisted, but rows
        // already in the table keep their type; only later classification uses the new set.
        HttpManager.get().getService().getAllGamePkg(new NoneBody())
                .compose(SchedulersCompat.applyIoSchedulers())
                .subscribe(new BaseObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<String>> listBaseResponse) {
                        // Built aside and swapped in whole, as a load on another thread may be
                        // classifying with the old map.
                        HashMap<String, String> netGamePkgMap = new HashMap<String, String>();
                        for (String pkg : listBaseResponse.getData()) {
                            LogUtils.d(TAG, "game net pkg = " + pkg);
                            netGamePkgMap.put(pkg, pkg);
                        }
                        mNetGamePkgMap = netGamePkgMap;
                        // Persists the response so that the next init's setNetGameMap(null) reads
                        // it instead of the defaults.
                        setNetGameMap(context, listBaseResponse.getData());
                    }

                    @Override
                    public void onStart(Disposable d) {

                    }

                    @Override
                    public void onFail(String msg, Throwable e) {
                        // On failure the set loaded from the cache or defaults stays in use.
                        LogUtils.d(TAG, "connect fail");
                    }
                });
    }

    private void setNetGameMap(Context context, List<String> datalist) {
        // Two modes: a non-null list is stored as JSON in default preferences with a synchronous
        // commit; null reads the stored list into mNetGamePkgMap, adding to it without clearing
        // it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (datalist != null) {
            Gson gson = new Gson();
            String strJson = gson.toJson(datalist);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_KEY_NET_GAME_PKG_LIST, strJson);
            editor.commit();
        } else {
            String strJson = sp.getString(SP_KEY_NET_GAME_PKG_LIST, null);
            if (strJson == null) {
                // No cached string yet, so the test packages become the game set.
                for (String key : mTestGameIconMap.keySet()) {
                    LogUtils.d(TAG, "mTestGameIconMap key = " + key);
                    mNetGamePkgMap.put(key, key);
                }
            } else {
                Gson gson = new Gson();
                // The cached JSON is parsed back into a list of package names.
                datalist = gson.fromJson(strJson, new TypeToken<List<String>>() {
                }.getType());
                for (String key : datalist) {
                    mNetGamePkgMap.put(key, key);
                    LogUtils.d(TAG, "gson key = " + key);
                }
            }
        }
    }

    /**
     * 销毁
     *
     * @param context
     */
    public void destroy(Context context) {
        // Clearing the lists and nulling the map makes the next load rebuild everything from
        // PackageManager; listeners and the game set are kept.
        if (mAppList != null) {
            mAppList.clear();
            mAppList = null;
        }
        if (mGameList != null) {
            mGameList.clear();
            mGameList = null;
        }
        if (mAllAppsMap != null) {
            mAllAppsMap.clear();
            mAllAppsMap = null;
        }
        try {
            // unregisterReceiver throws when the receiver is not registered, for example without a
            // prior init or on a second destroy; the exception is caught and printed.
            context.unregisterReceiver(mPackageChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the field lets a later init register a fresh receiver.
        mPackageChangeReceiver = null;
    }

    /**
     * 初始化包信息变化广播接收者
     *
     * @param context
     */
    private void initPackageReceiver(final Context context) {
        // Registers only once while a receiver is held.
        if (mPackageChangeReceiver == null) {
            mPackageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                            (context);
                    String action = intent.getAction();
                    // Package broadcasts carry a package URI whose scheme-specific part is the
                    // package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    LogUtils.d(TAG, "onReceive: " + action + " - " + packageName);
                    // During an upgrade the system also sends REMOVED and ADDED with
                    // EXTRA_REPLACING set, plus REPLACED. Skipping the replacing ones leaves
                    // upgrades to handlePackageReplaced, which also handles CHANGED.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        //adding the new component
                        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            handlePackageAdded(context, packageName);
                        }
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        // removing the component
                        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            handlePackageRemoved(context, packageName);
                        }
                    } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                        // package replaced
                        handlePackageReplaced(context, packageName);
                    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                        //package changed
                        handlePackageReplaced(context, packageName);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // The package data scheme is needed for this filter to match package broadcasts, since
            // they carry package URIs.
            filter.addDataScheme("package");
            // Registered on the context given to init; destroy unregisters through the context it
            // is given.
            context.registerReceiver(mPackageChangeReceiver, filter);
        }
    }

    /**
     * handle package added event
     *
     * @param context
     * @param packageName
     */
    private synchronized void handlePackageAdded(Context context, String packageName) {
        // A package with no launcher activity is ignored.
        List<ResolveInfo> filterInfos = resolveMainIntentActivities(context, packageName);
        if (filterInfos != null && filterInfos.size() > 0) {
            List<AppModel> tempApps = listItems(context, "pkg_name='" + packageName + "'", null);
            // The default type comes from the download record or the network game set, through
            // isGamePkg.
            int targetType = isGamePkg(context, packageName) ? TYPE_GAME : TYPE_APP;
            if (tempApps != null && tempApps.size() > 0) {
                // When rows already exist, the first row's type wins, keeping the package in the
                // list it was in. Its rows are deleted and re-added at the top.
                targetType = tempApps.get(0).type;
                for (AppModel dataItem : tempApps) {
                    //先删除，不考虑保存用户位置信息
                    deleteItemByPkg(context, dataItem.packageName);
                }
            }
            // New activities take positions 1 to n of the target list and its cached entries move
            // down; only that list is then reloaded and notified.
            addNewActivities(context, filterInfos, targetType);
            loadAppOrGameList(context, targetType);
            callBackAppGameChange(targetType);
        }
    }

    public boolean isGamePkg(Context context, String packageName) {
        // A download record of type game decides the result first; otherwise the network game set
        // does.
        DownloadInfo downloadInfo = DBDownloadHelper.getDownloadInfo(context, packageName);
        int targetType = downloadInfo != null && downloadInfo.getType() == PackageProvider.DOWNLOAD_INFO.TYPE_GAME ? TYPE_GAME : TYPE_APP;
        if (targetType == TYPE_APP) {
            targetType = mNetGamePkgMap.containsKey(packageName) ? TYPE_GAME : TYPE_APP;
        }
        return targetType == TYPE_GAME;
    }

    /**
     * handle the package remove event
     *
     * @param context
     * @param packageName
     */
    private synchronized void handlePackageRemoved(Context context,
                                                   String packageName) {
        // A package with no row is ignored; the first row's type picks which list is reloaded and
        // notified.
        List<AppModel> tempApps = listItems(context, "pkg_name='" + packageName + "'", null);
        if (tempApps != null && tempApps.size() > 0) {
            int targetType = tempApps.get(0).type;
            deleteItemByPkg(context, packageName);
            loadAppOrGameList(context, targetType);
            callBackAppGameChange(targetType);
        }
    }

    /**
     * handle the package replaced event
     *
     * @param context
     * @param packageName
     */
    private synchronized void handlePackageReplaced(Context context, String packageName) {
        List<AppModel> tempApps = listItems(context, "pkg_name='" + packageName + "'", null);
        if (tempApps == null || tempApps.size() == 0) {
            // No row yet, so the change is handled as an install.
            handlePackageAdded(context, packageName);
        } else {
            List<ResolveInfo> filterInfos = resolveMainIntentActivities(context, packageName);
            if (filterInfos == null || filterInfos.size() == 0) {
                // Rows exist but no launcher activity remains, so it is handled as a removal.
                handlePackageRemoved(context, packageName);
            } else {
                // Nulling the map forces a rebuild from PackageManager that refreshes labels and
                // icons; as a first load it also appends new activities, but it deletes no rows.
                mAllAppsMap = null;
                loadAppOrGameList(context, TYPE_ALL);
                callBackAppGameChange(TYPE_ALL);
            }
        }
    }

    /**
     * 根据条件查询并返回符合条件的列表
     *
     * @param context       上下文
     * @param selection     查询条件
     * @param selectionArgs 查询参数数组
     * @return 返回符合条件的列表
     */
    private static List<AppModel> listItems(Context context, String selection, String[] selectionArgs) {
        // Reads only activity, package and type, with no id or position. Returns null when the
        // query is null or has no rows.
        ContentResolver resolver = context.getContentResolver();
        Cursor data = resolver.query(PackageProvider.APPLIST.CONTENT_URI, PackageProvider.APPLIST.DEFAULT_PROJECTION, selection, selectionArgs, "position ASC");
        if (data != null) {
            List<AppModel> items = new ArrayList();
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    AppModel item = new AppModel();
                    item.activityName = data.getString(data.getColumnIndex("activity_name"));
                    item.packageName = data.getString(data.getColumnIndex("pkg_name"));
                    item.type = data.getInt(data.getColumnIndex("app_type"));
                    items.add(item);
                    data.moveToNext();
                }
                data.close();
                return items;
            }
            if (!data.isClosed()) {
                data.close();
            }
        }
        return null;
    }

    /**
     * add the newly installed activities into the database
     *
     * @param context
     * @param appsInfo
     * @param type
     */
    private void addNewActivities(Context context, List<ResolveInfo> appsInfo, int type) {
        PackageManager pm = context.getPackageManager();
        // The cached list of the target type supplies the row ids to shift; with no cached list
        // nothing is shifted.
        List<AppModel> tempList = type == TYPE_GAME ? mGameList : mAppList;
        int len = tempList == null ? 0 : tempList.size();
        ContentResolver resolver = context.getContentResolver();
        AppModel tempModel;
        int tempPosition = 0;
        for (int i = 0; i < len; i++) {
            // Example: two new activities and three cached entries give the cached entries
            // positions 3, 4 and 5, and the new ones 1 and 2.
            tempPosition = i + 1 + appsInfo.size();
            tempModel = tempList.get(i);

            ContentValues values = new ContentValues();
            values.put("position", tempPosition);

            resolver.update(PackageProvider.APPLIST.CONTENT_URI, values, "_id=" + tempModel.id, null);
        }
        int pos = 1;
        String key;
        AppModel appModel;
        for (ResolveInfo info : appsInfo) {
            appModel = new AppModel();
            appModel.showName = info.loadLabel(pm).toString();
            appModel.packageName = info.activityInfo.packageName;
            appModel.activityName = info.activityInfo.name;
            appModel.drawbleIcon = info.activityInfo.loadIcon(context.getPackageManager());
            appModel.type = type;
            addAppItem(context, appModel, pos);
            // Adding the new entries to the map lets listAppsInDB keep their rows on the next
            // reload.
            if (mAllAppsMap != null) {
                key = generateKey(appModel.packageName, appModel.activityName);
                mAllAppsMap.put(key, appModel);
            }
            pos++;
        }
    }

    /**
     * 删除指定包名对应的数据
     *
     * @param context
     * @param packageName
     */
    private void deleteItemByPkg(Context context, String packageName) {
        ContentResolver resolver = context.getContentResolver();
        // Deletes every row of the package, including all of its activities.
        resolver.delete(PackageProvider.APPLIST.CONTENT_URI, "pkg_name='" + packageName + "'", null);
    }

    /**
     * App移动到游戏列表
     *
     * @param context
     * @param pkg
     */
    public void moveToGameList(Context context, String pkg) {
        moveToOtherList(context, TYPE_GAME, pkg);
    }

    /**
     * 游戏移动到App列表
     *
     * @param context
     * @param pkg
     */
    public void moveToAppList(Context context, String pkg) {
        moveToOtherList(context, TYPE_APP, pkg);
    }

    /**
     * 将选中包名对应的数据移到另一个列表的首位
     *
     * @param context
     * @param toType
     * @param pkg
     */
    private void moveToOtherList(Context context, int toType, String pkg) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues newValues = new ContentValues();
        // Every row of the package moves to toType at position 1.
        newValues.put("app_type", toType);
        newValues.put("position", 1);

        resolver.update(PackageProvider.APPLIST.CONTENT_URI, newValues, "pkg_name='" + pkg + "'", null);

        // toType selects the destination's cached list, taken before the reload; the moved rows
        // are not in it. Its entries are renumbered from 2, so the moved item comes first (three
        // entries become 2, 3, 4).
        List<AppModel> fromList = toType == TYPE_GAME ? mGameList : mAppList;

        int len = fromList == null ? 0 : fromList.size();
        for (int i = 0; i < len; i++) {
            ContentValues values = new ContentValues();
            values.put("position", i + 2);

            resolver.update(PackageProvider.APPLIST.CONTENT_URI, values, "_id='" + fromList.get(i).id + "'", null);
        }

        // Both lists reload and are notified, since the item leaves one list and joins the other.
        loadAppOrGameList(context, TYPE_ALL);
        callBackAppGameChange(TYPE_ALL);
    }

    private void callBackAppGameChange(int targetType) {
        // Listeners are called on the calling thread; TYPE_ALL notifies the game list first, then
        // the app list.
        if (mAppGameChangeListeners != null && mAppGameChangeListeners.size() > 0) {
            for (AppGameChangeListener listener : mAppGameChangeListeners) {
                if (targetType == TYPE_APP) {
                    listener.onAppChange(mAppList);
                } else if (targetType == TYPE_GAME) {
                    listener.onGameChange(mGameList);
                } else {
                    listener.onGameChange(mGameList);
                    listener.onAppChange(mAppList);
                }
            }
        }
    }

    /**
     * app置顶
     *
     * @param context
     * @param id
     */
    public void appMoveToTop(Context context, int id) {
        moveToTop(context, id, TYPE_APP);
    }

    /**
     * game置顶
     *
     * @param context
     * @param id
     */
    public void gameMoveToTop(Context context, int id) {
        moveToTop(context, id, TYPE_GAME);
    }

    /**
     * 将指定项置顶
     *
     * @param context 上下文
     * @param id      数据ID
     * @param type    列表类型
     */
    private void moveToTop(Context context, int id, int type) {
        // The cached list of the given type must already be loaded.
        List<AppModel> tempList = type == TYPE_GAME ? mGameList : mAppList;
        int len = tempList.size();
        ContentResolver resolver = context.getContentResolver();
        // Items before the target move down by one, the target gets 1, and the loop stops there,
        // so later items keep their positions. Example: positions 1 to 5 with the id at index 2
        // become 2, 3, 1, 4, 5; an id not found renumbers the whole list 2 to len+1.
        int pos = 2;
        AppModel tempModel;
        boolean bfind = false;
        for (int i = 0; i < len; i++) {
            tempModel = tempList.get(i);
            if (id == tempModel.id) {
                pos = 1;
                bfind = true;
            }

            ContentValues values = new ContentValues();
            values.put("position", pos);

            resolver.update(PackageProvider.APPLIST.CONTENT_URI, values, "_id=" + tempModel.id, null);
            if (bfind) {
                pos++;
                break;
            } else {
                pos++;
            }
        }

        // Only the affected list is reloaded and notified.
        loadAppOrGameList(context, type);
        callBackAppGameChange(type);
    }

    private String generateKey(String pkg, String act) {
        // Key form "package&activity", for example "a.b" and "a.b.Main" give "a.b&a.b.Main"; the
        // map and the table lookups must build it the same way.
        return pkg + "&" + act;
    }

}
