package com.melsavio.phoenixonelauncher;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.app.AppFragment;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.game.GameFragment;
import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;
import com.melsavio.phoenixonelauncher.home.adapter.HomeMainContentAdapter;
import com.melsavio.phoenixonelauncher.home.adapter.holder.GameContentPagerHolder;
import com.melsavio.phoenixonelauncher.home.helper.InputDeviceHelper;
import com.melsavio.phoenixonelauncher.httptransfer.Constants;
import com.melsavio.phoenixonelauncher.httptransfer.HttpTransferService;
import com.melsavio.phoenixonelauncher.model.HomeMainContentModel;
import com.melsavio.phoenixonelauncher.model.HomeMainPagerModel;
import com.melsavio.phoenixonelauncher.receivers.ReceiverPackageChange;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.title.NotificationPopManager;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.melsavio.phoenixonelauncher.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import stubserver.StoreServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OneTv shell, jobs 1-8, from MainActivity as the manifest starts it, with the server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShellTest {
    private static final String RECOMMEND = "/v1/one/home/recommend";
    private StoreServer mServer;
    private Application mApp;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
        Host.stopServices();
    }

    private void start() throws Exception {
        Host.startDevice(false);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        Host.settle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private MainFragment main() {
        return (MainFragment) mActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void focusHeader(int pos) {
        ((RecyclerView) mActivity.findViewById(R.id.header_item_container)).getChildAt(pos).requestFocus();
        idle();
    }

    private RecyclerView grid() {
        return main().getChildFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView().findViewById(R.id.home_main_content);
    }

    private List<HomeMainContentModel> models() {
        return ((HomeMainContentAdapter) grid().getAdapter()).getContentModels();
    }

    private View tile(int pos) {
        return grid().findViewHolderForAdapterPosition(pos).itemView;
    }

    private int indexOf(String pkg, int displayType) {
        for (int i = 0; i < models().size(); i++) {
            HomeMainContentModel m = models().get(i);
            if (m.displayType == displayType && (pkg == null || pkg.equals(m.packageName))) {
                return i;
            }
        }
        throw new AssertionError(pkg + " not on Home: " + models());
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    private int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    private int rows(String selection, String... args) {
        try (Cursor c = mApp.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private static void installLaunchable(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void startRunsTheApplicationStepsAndTheTransferServiceReceivesAFile() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ReflectionHelpers.setStaticField(HttpTransferService.class, "sPort", port);
        start();
        assertEquals(11, HomePresenterImpl.sPreRecommendData.size());
        assertNotNull(mActivity.getFragmentManager().findFragmentById(R.id.title_fragment));
        assertNotNull(Host.service(HttpTransferService.class));

        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/note.txt").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("hello".getBytes("UTF-8"));
        }
        assertEquals(200, put.getResponseCode());
        File saved = new File(Constants.DIR, "note.txt");
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(saved.getPath().endsWith("Download/WifiTransfer/note.txt"));
    }

    @Test
    public void focusOnAHeaderShowsItsTabAndBackground() throws Exception {
        start();
        View root = mActivity.findViewById(R.id.launcher_root_view);
        Fragment home = main().mCurFragment;
        int homeColor = color(root);
        focusHeader(1);
        assertTrue(main().mCurFragment instanceof GameFragment && main().mCurFragment.isVisible());
        assertTrue(home.isHidden());
        assertEquals(0xFF17202A, color(root));
        focusHeader(0);
        assertSame(home, main().mCurFragment);
        assertTrue(home.isVisible());
        assertEquals(homeColor, color(root));
    }

    @Test
    public void myGameAndMyAppTilesAndSwitchFragmentByPosChangeTabs() throws Exception {
        start();
        tile(indexOf(null, 4)).performClick();
        idle();
        assertTrue(main().mCurFragment instanceof GameFragment);
        focusHeader(0);
        tile(indexOf(null, 5)).performClick();
        idle();
        assertTrue(main().mCurFragment instanceof AppFragment);
        mActivity.switchFragmentByPos(3);
        idle();
        assertTrue(((RecyclerView) mActivity.findViewById(R.id.header_item_container)).getChildAt(3).hasFocus());
        assertTrue(main().mCurFragment instanceof StoreFragment);
    }

    @Test
    public void titleBarFollowsTimeNetworkNotificationsAndInputDevices() throws Exception {
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(mApp, NotificationPopManager.class).flattenToString());
        start();
        TextView clock = mActivity.findViewById(R.id.dock_status_area_clock);
        clock.setText("");
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        String pattern = DateFormat.is24HourFormat(mApp) ? "HH:mm" : "h:mm";
        assertEquals(DateFormat.format(pattern, Calendar.getInstance()).toString(), clock.getText().toString());

        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE));
        View wifi = mActivity.findViewById(R.id.wifi_status);
        View ethernet = mActivity.findViewById(R.id.ethernet_status);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(wifi.getVisibility() == View.VISIBLE && wifi.isActivated());
        assertEquals(View.GONE, ethernet.getVisibility());
        cm.setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(ethernet.getVisibility() == View.VISIBLE && ethernet.isActivated());
        assertEquals(View.GONE, wifi.getVisibility());

        ImageView bell = mActivity.findViewById(R.id.notifacation_status);
        assertFalse(bell.isActivated());
        NotificationPopManager pop = Host.service(NotificationPopManager.class);
        shadowOf(pop).addActiveNotification("org.example", 1, new Notification());
        pop.onNotificationPosted(null);
        idle();
        assertTrue(bell.isActivated());

        View peripherals = mActivity.findViewById(R.id.peripherals_status);
        assertEquals(View.GONE, peripherals.getVisibility());
        InputDevice pad = new InputDevice.Builder().setId(77).setName("USB Gamepad").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD).build();
        shadowOf(mApp.getSystemService(InputManager.class)).addInputDevice(pad);
        InputDeviceHelper.getInstance().onInputDeviceAdded(77);
        assertEquals(View.VISIBLE, peripherals.getVisibility());
        shadowOf(mApp.getSystemService(InputManager.class)).removeInputDevice(77);
        InputDeviceHelper.getInstance().onInputDeviceRemoved(77);

        while (nextStarted() != null) {
            continue;
        }
        int[] icons = {R.id.wifi_status, R.id.ethernet_status, R.id.mirror_cast_status, R.id.peripherals_status, R.id.dock_status_area_clock};
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, "android.settings.ETHERNET_SETTINGS", "android.settings.CAST_SETTINGS",
                "android.settings.PERIPHERAL_SETTINGS", Settings.ACTION_DATE_SETTINGS};
        for (int i = 0; i < icons.length; i++) {
            mActivity.findViewById(icons[i]).performClick();
            assertEquals(actions[i], nextStarted().getAction());
        }
    }

    @Test
    public void homeSeedsAndShowsRecentGamesThenAppsFromTheProvider() throws Exception {
        installLaunchable("org.videolan.vlc");
        start();
        assertEquals(HomePresenterImpl.PRE_INSTALL_APP.length, rows("type = 1"));
        assertEquals(HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME.length, rows("type = 0"));
        List<String> games = new ArrayList<>();
        for (HomeMainContentModel m : models().subList(0, 3)) {
            games.add(m.packageName);
        }
        assertEquals(new HashSet<>(Arrays.asList(HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME)), new HashSet<>(games));
        assertEquals(11, indexOf(null, 4));
        assertEquals(12, indexOf("org.videolan.vlc", 2));
        assertEquals(13, indexOf(null, 5));
        assertEquals(14, models().size());
    }

    @Test
    public void launchedTilesStartTheirPackagesAndComeFirstNextTime() throws Exception {
        String kart = "org.stubstore.game.kartparty";
        String chameleon = HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME[2];
        installLaunchable(kart);
        installLaunchable(chameleon);
        start();
        while (nextStarted() != null) {
            continue;
        }
        for (String pkg : Arrays.asList(kart, chameleon)) {
            Thread.sleep(1100);
            tile(indexOf(pkg, 0)).performClick();
            assertEquals(pkg, nextStarted().getComponent().getPackageName());
        }
        mController.pause().stop().restart().start().resume();
        Host.settle();
        assertEquals(chameleon, models().get(0).packageName);
        assertEquals(kart, models().get(1).packageName);
        assertNotNull(((ImageView) tile(0).findViewById(R.id.medium_cover_icon_img)).getDrawable());
    }

    @Test
    public void quickEntriesOpenTheirTargetsAndFollowMediaChanges() throws Exception {
        installLaunchable(HomePresenterImpl.FILEMANAGER_PKG_NAME);
        start();
        ViewGroup quick = main().getChildFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView().findViewById(R.id.quick_entry);
        while (nextStarted() != null) {
            continue;
        }
        quick.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        quick.getChildAt(1).performClick();
        assertEquals(HomePresenterImpl.FILEMANAGER_PKG_NAME, nextStarted().getComponent().getPackageName());
        quick.getChildAt(2).performClick();
        Intent share = nextStarted();
        assertEquals(HomePresenterImpl.FILEMANAGER_PKG_NAME, share.getPackage());
        assertEquals(Constants.DIR.getAbsolutePath(), share.getData().toString());

        List<DownloadInfo> tasks = TasksManager.getImpl().getDownloadList();
        DownloadInfo task = new DownloadInfo("org.stubstore.game.gemmatch", "Gem Match", "", "http://127.0.0.1/g.apk", 0, 0);
        tasks.add(task);
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
            idle();
            String label = mApp.getString(R.string.quick_entry_download, String.valueOf(tasks.size()));
            assertEquals(label, ((TextView) quick.getChildAt(3).findViewById(R.id.quick_entry_item_name)).getText().toString());
        } finally {
            tasks.remove(task);
        }
        quick.getChildAt(3).performClick();
        Host.settle();
        assertTrue(main().mCurFragment instanceof StoreFragment);
        assertEquals(StoreFragment.DOWNLOAD_POS, ((StoreFragment) main().mCurFragment).mViewPager.getCurrentItem());
    }

    private List<String> pages(int slot) {
        List<String> names = new ArrayList<>();
        for (HomeMainPagerModel m : models().get(slot).mPagerModels) {
            names.add(m.showName);
        }
        return names;
    }

    @Test
    public void carouselShowsTheServersPagesInTurnPausesWhileHiddenAndFetchesAgain() throws Exception {
        start();
        for (int i = 0; i < 100 && models().get(9).mPagerModels == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(new File(mApp.getCacheDir(), "home_recommend_data").exists());
        assertEquals(Arrays.asList("Sky Knight", "Block Drop", "Racing Week"), pages(9));
        assertEquals(Arrays.asList("Turbo Racer", "Space Defender", "Puzzle Corner"), pages(10));
        ViewPager pager = tile(9).findViewById(R.id.medium_main_content_pager);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        focusHeader(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, pager.getCurrentItem());
        focusHeader(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());

        while (nextStarted() != null) {
            continue;
        }
        pager.getChildAt(0).performClick();
        Intent detail = nextStarted();
        HomeMainPagerModel clicked = (HomeMainPagerModel) pager.getChildAt(0).getTag();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(clicked.packageName, detail.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));

        int fetched = mServer.uploads(RECOMMEND).size();
        Thread.sleep(1100);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        for (int i = 0; i < 50 && mServer.uploads(RECOMMEND).size() == fetched; i++) {
            Thread.sleep(100);
        }
        assertEquals(fetched + 1, mServer.uploads(RECOMMEND).size());
    }

    /** Starts with no fetch due and the given recommendations cached, then shows Home again. */
    private void showCached(int... seconds) throws Exception {
        PreferencesUtils.putInt(mApp, HomePresenterImpl.PRE_LAST_TIME_UPDATE_HOME_AD, (int) (System.currentTimeMillis() / 1000) + 600);
        StringBuilder json = new StringBuilder("{\"version\":\"t\",\"recommends\":[");
        for (int i = 0; i < seconds.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"cover_url\":\"\",\"package_name\":\"p").append(i)
                    .append("\",\"display_name\":\"").append((char) ('A' + i)).append("\",\"display_time\":").append(seconds[i])
                    .append(",\"type\":\"game\"}");
        }
        try (FileWriter out = new FileWriter(new File(mApp.getCacheDir(), "home_recommend_data"))) {
            out.write(json.append("]}").toString());
        }
        start();
        focusHeader(1);
        focusHeader(0);
    }

    @Test
    public void carouselSplitsPagesByRunningDisplayTime() throws Exception {
        showCached(5, 3, 4, 2);
        assertEquals(Arrays.asList("A", "D"), pages(9));
        assertEquals(Arrays.asList("B", "C"), pages(10));
    }

    @Test
    public void oneRecommendationShowsInTheSecondSlotAtOnce() throws Exception {
        showCached(5);
        assertEquals(Arrays.asList("A"), pages(10));
        assertTrue(grid().findViewHolderForAdapterPosition(10) instanceof GameContentPagerHolder);
    }

    @Test
    public void packageChangesUpdateRecentsDownloadsApksAndObservers() throws Exception {
        start();
        final String pkg = "org.stubstore.game.ninjarun";
        final List<String> seen = new ArrayList<>();
        InstallManager.InstallObserver observer = new InstallManager.InstallObserver() {
            public void onInstalledSuccess(String packageName) {
                seen.add("+" + packageName);
            }

            public void onInstalledFailed(String packageName) {
            }

            public void onUnInstall(String packageName) {
                seen.add("-" + packageName);
            }
        };
        InstallManager.get().addObserver(observer);
        File apk = new File(FileUtils.getDownloadPath(pkg));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        DBDownloadHelper.inserInfo(mApp, new DownloadInfo(pkg, "Ninja Run", "", "http://127.0.0.1/n.apk", 0, 0));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Robolectric registers manifest receivers without their data scheme: the host's part is done here.
        ResolveInfo declared = mApp.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
        assertEquals(ReceiverPackageChange.class.getName(), declared.activityInfo.name);
        try {
            new ReceiverPackageChange().onReceive(mApp, added);
            assertEquals(1, rows("package_name = ? and type = 0", pkg));
            assertFalse(apk.exists());
            new ReceiverPackageChange().onReceive(mApp, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
            assertEquals(0, rows("package_name = ?", pkg));
            assertFalse(DBDownloadHelper.queryInfo(mApp, pkg));
            assertEquals(Arrays.asList("+" + pkg, "-" + pkg), seen);
        } finally {
            InstallManager.get().deleteObserver(observer);
        }
    }
}
