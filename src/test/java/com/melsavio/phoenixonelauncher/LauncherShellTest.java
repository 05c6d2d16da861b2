/*
 * Drives the launcher's MainActivity through Robolectric against a local stub server, each test
 * first booting the box variant of the device with start(). Each test then checks one area: header
 * focus and tab switching, Home tiles and recent order, the title bar's icons, quick entries, the
 * recommendation carousel, or package change handling. Helpers reach Home through MainFragment's
 * child fragment tagged HOME_FRAGMENT and read its RecyclerView adapter's models. tearDown ends
 * the activity, stops the server and destroys started services so nothing leaks into the next
 * test. Timing mixes simulated looper time (idle, advance) with real sleeps for background
 * threads.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.melsavio.phoenixonelauncher.title.TitleFragment;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StoreServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OneTv shell, jobs 1-8, from MainActivity as the manifest starts it, with the server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShellTest {
    private StoreServer mServer;
    /**
     * Robolectric's application for the current test; JUnit builds a new instance of this class
     * for each test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Null until start() builds the activity; tearDown only ends the activity when one was built.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy(); // the program's end, so nothing of it reaches the next test
        }
        mServer.stop();
        Host.stopServices();
    }

    /**
     * Boots the box variant, where startDevice(false) installs the preinstalled games. setup()
     * takes the activity through create, start and resume, then settle lets Home's first load and
     * any started services finish before assertions.
     */
    private void start() throws Exception {
        Host.startDevice(false);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        Host.settle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main-looper tasks due within the given simulated seconds, which drives timed
     * carousel turns without real waiting.
     */
    private static void advance(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private MainFragment main() {
        return (MainFragment) mActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private View header(int pos) {
        return ((ViewGroup) mActivity.findViewById(R.id.header_item_container)).getChildAt(pos);
    }

    private void focusHeader(int pos) {
        header(pos).requestFocus();
        idle();
    }

    private View homeView(int id) {
        return main().getChildFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView().findViewById(id);
    }

    private List<HomeMainContentModel> models() {
        return ((HomeMainContentAdapter) ((RecyclerView) homeView(R.id.home_main_content)).getAdapter()).getContentModels();
    }

    private View tile(int pos) {
        // Only view holders that are laid out are found; a position outside the laid-out range
        // yields no holder and the call fails.
        return ((RecyclerView) homeView(R.id.home_main_content)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Returns the first Home position whose displayType matches and, when pkg is non-null, whose
     * packageName equals it; a null pkg matches any package. The failure message includes the
     * whole model list.
     */
    private int indexOf(String pkg, int displayType) {
        for (int i = 0; i < models().size(); i++) {
            if (models().get(i).displayType == displayType && (pkg == null || pkg.equals(models().get(i).packageName))) {
                return i;
            }
        }
        throw new AssertionError(pkg + " not on Home: " + models());
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    private int rows(String selection, String... args) {
        // Counts rows of the package table matching selection, with args filling its ?
        // placeholders in order. The cursor is closed by try-with-resources.
        try (Cursor c = mApp.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    /**
     * Unlike Host.installApp, this only registers a launcher activity named pkg + ".Main", with no
     * PackageInfo and no broadcast.
     */
    private void install(String pkg) {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void startRunsItsStepsAndTheTransferServiceReceivesAFile() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again at once so the
        // transfer service can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Set before start(), so the transfer service started during start() uses the free port
        // found above.
        ReflectionHelpers.setStaticField(HttpTransferService.class, "sPort", port);
        start();
        assertEquals(11, HomePresenterImpl.sPreRecommendData.size());
        assertNotNull(Host.service(HttpTransferService.class));
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/note.txt").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("hello".getBytes("UTF-8"));
        // getResponseCode sends the request, whose body was written above, and waits for the reply
        // before the stored file is read below.
        assertEquals(200, put.getResponseCode());
        assertTrue(Constants.DIR.getPath().endsWith("Download/WifiTransfer"));
        assertEquals("hello", new String(Files.readAllBytes(new File(Constants.DIR, "note.txt").toPath()), "UTF-8"));
    }

    private int background() {
        // Reads the root view's single background color; the cast expects a GradientDrawable
        // background.
        return ((GradientDrawable) mActivity.findViewById(R.id.launcher_root_view).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void focusOnAHeaderShowsItsTab() throws Exception {
        start();
        // Home is captured before switching so the test can check that it is hidden rather than
        // removed, and that the same instance returns.
        Fragment home = main().mCurFragment;
        int homeColor = background();
        focusHeader(1);
        assertTrue(main().mCurFragment instanceof GameFragment && main().mCurFragment.isVisible() && home.isHidden());
        assertEquals(0xFF17202A, background());
        focusHeader(0);
        assertTrue(home == main().mCurFragment && home.isVisible() && homeColor == background());
    }

    @Test
    public void homeTilesAndSwitchFragmentByPosChangeTabs() throws Exception {
        start();
        // As the asserts show, the tile of displayType 4 opens the Games tab and the one of type 5
        // opens Apps.
        tile(indexOf(null, 4)).performClick();
        idle();
        assertTrue(main().mCurFragment instanceof GameFragment);
        // Focus returns to header 0 so Home and its tiles are showing again before the next click.
        focusHeader(0);
        tile(indexOf(null, 5)).performClick();
        idle();
        assertTrue(main().mCurFragment instanceof AppFragment);
        // switchFragmentByPos moves focus to the matching header as well as switching the tab, as
        // the hasFocus check requires.
        mActivity.switchFragmentByPos(3);
        idle();
        assertTrue(header(3).hasFocus() && main().mCurFragment instanceof StoreFragment);
    }

    private void connect(int type) {
        // Registers a connected network of the given type in the shadow, then broadcasts
        // CONNECTIVITY_ACTION so the title bar re-reads it. idle runs what the broadcast posts.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void titleBarFollowsTimeNetworkNotificationsAndDevices() throws Exception {
        // Written before start(), so the launcher can start NotificationPopManager as a service,
        // which Host.service then finds below.
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(mApp, NotificationPopManager.class).flattenToString());
        start();
        TextView clock = mActivity.findViewById(R.id.dock_status_area_clock);
        // Blanking the clock shows that the TIME_TICK broadcast itself rewrote the text.
        clock.setText("");
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // The expected text follows the device's 12 or 24 hour setting, for example 14:05 against
        // 2:05.
        String pattern = DateFormat.is24HourFormat(mApp) ? "HH:mm" : "h:mm";
        assertEquals(DateFormat.format(pattern, Calendar.getInstance()).toString(), clock.getText().toString());

        View wifi = mActivity.findViewById(R.id.wifi_status);
        View ethernet = mActivity.findViewById(R.id.ethernet_status);
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(wifi.isShown() && wifi.isActivated() && !ethernet.isShown());
        connect(ConnectivityManager.TYPE_ETHERNET);
        assertTrue(ethernet.isShown() && ethernet.isActivated() && !wifi.isShown());

        ImageView bell = mActivity.findViewById(R.id.notifacation_status);
        NotificationPopManager pop = Host.service(NotificationPopManager.class);
        shadowOf(pop).addActiveNotification("org.example", 1, new Notification());
        // The callback gets null as its argument, so the bell's state has to come from the active
        // notification added to the shadow just before.
        pop.onNotificationPosted(null);
        idle();
        assertTrue(bell.isActivated());

        View peripherals = mActivity.findViewById(R.id.peripherals_status);
        assertFalse(peripherals.isShown());
        // An external gamepad is added to the InputManager shadow, then the helper's callback is
        // invoked by hand with the same id, 77. The removal below mirrors it.
        shadowOf(mApp.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(77)
                .setName("USB Gamepad").setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD).build());
        InputDeviceHelper.getInstance().onInputDeviceAdded(77);
        assertTrue(peripherals.isShown());
        shadowOf(mApp.getSystemService(InputManager.class)).removeInputDevice(77);
        InputDeviceHelper.getInstance().onInputDeviceRemoved(77);

        // Cleared so each nextStarted() below returns the intent of the click just made.
        shadowOf(mApp).clearNextStartedActivities();
        int[] icons = {R.id.wifi_status, R.id.ethernet_status, R.id.mirror_cast_status, R.id.peripherals_status, R.id.dock_status_area_clock};
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, "android.settings.ETHERNET_SETTINGS", "android.settings.CAST_SETTINGS",
                "android.settings.PERIPHERAL_SETTINGS", Settings.ACTION_DATE_SETTINGS};
        // icons and actions are paired by index; for example, the clock must open
        // Settings.ACTION_DATE_SETTINGS.
        for (int i = 0; i < icons.length; i++) {
            mActivity.findViewById(icons[i]).performClick();
            assertEquals(actions[i], nextStarted().getAction());
        }
    }

    @Test
    public void homeRecentsAndALaunchedTileFirstNextTime() throws Exception {
        String kart = "org.stubstore.game.kartparty";
        String chameleon = HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME[2]; // the box ships it
        for (String pkg : Arrays.asList("org.videolan.vlc", kart)) {
            install(pkg);
        }
        start();
        // Rows of type 1 are counted against the preinstalled apps and rows of type 0 against the
        // preinstalled games.
        assertEquals(HomePresenterImpl.PRE_INSTALL_APP.length, rows("type = 1"));
        assertEquals(HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME.length, rows("type = 0"));
        // With vlc and kart installed, Home holds 14 models: the type 4 tile at 11, vlc's type 2
        // tile at 12 and the type 5 tile at 13, the last position.
        assertEquals(Arrays.asList(11, 12, 13, 14), Arrays.asList(indexOf(null, 4), indexOf("org.videolan.vlc", 2), indexOf(null, 5), models().size()));
        shadowOf(mApp).clearNextStartedActivities();
        for (String pkg : Arrays.asList(kart, chameleon)) {
            // Sleeping 1.1 s before each launch gives the two launches different times even at
            // one-second resolution; the order checked below depends on that.
            Thread.sleep(1100);
            tile(indexOf(pkg, 0)).performClick();
            assertEquals(pkg, nextStarted().getComponent().getPackageName());
        }
        // Pause, stop, restart, start and resume match a return to the launcher, after which Home
        // must reload from the recorded launches.
        mController.pause().stop().restart().start().resume();
        Host.settle();
        // Most recent first: chameleon was launched last, so it leads and kart follows.
        assertEquals(Arrays.asList(chameleon, kart), Arrays.asList(models().get(0).packageName, models().get(1).packageName));
        assertNotNull(((ImageView) tile(0).findViewById(R.id.medium_cover_icon_img)).getDrawable());
    }

    @Test
    public void homeLoadsOnReturnAfterAFailedFirstLoad() throws Exception {
        // The real provider is kept so it can be registered again once the failed first load has
        // happened.
        ContentProvider db = ShadowContentResolver.getProvider(PackageProvider.PACKAGE.CONTENT_URI);
        PackageProvider failing = new PackageProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // the recent launches cannot be read at start: PackageProvider answers an SQL error with null
                return uri.equals(PackageProvider.PACKAGE.CONTENT_URI) ? null : super.query(uri, projection, selection, args, order);
            }
        };
        // attachInfo gives the subclass the context and the real authority's provider info, as the
        // system would when it creates a provider.
        failing.attachInfo(mApp, mApp.getPackageManager().resolveContentProvider(PackageProvider.AUTHORITY, 0));
        ShadowContentResolver.registerProviderInternal(PackageProvider.AUTHORITY, failing);
        start();
        // The real provider is restored, then pause and resume act as a return to the launcher;
        // Home must load now, with the type 5 tile last.
        ShadowContentResolver.registerProviderInternal(PackageProvider.AUTHORITY, db);
        mController.pause().resume();
        Host.settle();
        assertNotNull(models());
        assertEquals(models().size() - 1, indexOf(null, 5));
    }

    @Test
    public void aPreinstalledGameTheBoxLacksShowsOnce() throws Exception {
        String limbo = HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME[1];
        start();
        // Removed after start, so the box now lacks a game it ships. Switching to Games and back
        // rebuilds Home, which must list that game exactly once.
        shadowOf(mApp.getPackageManager()).deletePackage(limbo);
        focusHeader(1);
        focusHeader(0);
        int shown = 0;
        for (HomeMainContentModel m : models()) {
            shown += limbo.equals(m.packageName) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void titleBarAddedToAContainerShowsItsIcons() throws Exception {
        start();
        TitleFragment title = new TitleFragment();
        // commitNow adds the fragment synchronously, so its view exists for the check below.
        mActivity.getFragmentManager().beginTransaction().add(R.id.launcher_root_view, title).commitNow();
        assertTrue(title.getView().findViewById(R.id.wifi_status) != null && title.getView().getParent() == mActivity.findViewById(R.id.launcher_root_view));
    }

    @Test
    public void quickEntriesOpenTargetsAndFollowMedia() throws Exception {
        // The file manager needs a launcher activity for its quick entry to open it.
        install(HomePresenterImpl.FILEMANAGER_PKG_NAME);
        start();
        ViewGroup quick = (ViewGroup) homeView(R.id.quick_entry);
        shadowOf(mApp).clearNextStartedActivities();
        quick.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        quick.getChildAt(1).performClick();
        assertEquals(HomePresenterImpl.FILEMANAGER_PKG_NAME, nextStarted().getComponent().getPackageName());
        quick.getChildAt(2).performClick();
        // Quick entry 2 opens the transfer directory, passing its absolute path as the intent
        // data.
        assertEquals(Uri.parse(Constants.DIR.getAbsolutePath()), nextStarted().getData());

        List<DownloadInfo> tasks = TasksManager.getImpl().getDownloadList();
        DownloadInfo task = new DownloadInfo("org.stubstore.game.gemmatch", "Gem Match", "", "http://127.0.0.1/g.apk", 0, 0);
        // The task goes straight into the manager's live list and is removed in finally so later
        // tests do not see it. The mount broadcast makes the entry redraw its label with the
        // list's size.
        tasks.add(task);
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
            idle();
            assertTrue(Host.visibleTexts(quick).contains(mApp.getString(R.string.quick_entry_download, String.valueOf(tasks.size()))));
        } finally {
            tasks.remove(task);
        }
        // Entry 3 opens the store on its download page; settle gives the fragment switch and pager
        // time to finish.
        quick.getChildAt(3).performClick();
        Host.settle();
        assertEquals(StoreFragment.DOWNLOAD_POS, ((StoreFragment) main().mCurFragment).mViewPager.getCurrentItem());
    }

    /**
     * Names of the carousel pages held by the Home model at slot; that model's mPagerModels must
     * already be set.
     */
    private List<String> pages(int slot) {
        List<String> names = new ArrayList<>();
        for (HomeMainPagerModel m : models().get(slot).mPagerModels) {
            names.add(m.showName);
        }
        return names;
    }

    @Test
    public void carouselShowsServerPagesInTurnAndFetchesAgain() throws Exception {
        start();
        // Polls for up to 10 s of real time, 100 rounds of 100 ms, until slot 9's pages arrive
        // from the server.
        for (int i = 0; i < 100 && models().get(9).mPagerModels == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(new File(mApp.getCacheDir(), "home_recommend_data").exists());
        assertEquals(Arrays.asList("Sky Knight", "Block Drop", "Racing Week"), pages(9));
        assertEquals(Arrays.asList("Turbo Racer", "Space Defender", "Puzzle Corner"), pages(10));
        ViewPager pager = tile(9).findViewById(R.id.medium_main_content_pager);
        // One turn takes 5 simulated seconds. Here 5 s reach page 1, 30 s with Games focused bring
        // no turn, and another 5 s back on Home reach page 2.
        advance(5);
        assertEquals(1, pager.getCurrentItem());
        focusHeader(1);
        advance(30);
        assertEquals(1, pager.getCurrentItem());
        focusHeader(0);
        advance(5);
        assertEquals(2, pager.getCurrentItem());

        shadowOf(mApp).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((HomeMainPagerModel) pager.getChildAt(0).getTag()).packageName,
                detail.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));

        // Counts recommend requests so far; a screen-on broadcast more than a second later must
        // add exactly one.
        int fetched = mServer.uploads("/v1/one/home/recommend").size();
        Thread.sleep(1100);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Polls for up to 5 s of real time for the new request to reach the server.
        for (int i = 0; i < 50 && mServer.uploads("/v1/one/home/recommend").size() == fetched; i++) {
            Thread.sleep(100);
        }
        assertEquals(fetched + 1, mServer.uploads("/v1/one/home/recommend").size());
    }

    /** Starts with no fetch due and pages A, B, ... of the given seconds cached, then shows Home again. */
    private void showCached(int... seconds) throws Exception {
        // The last update is stamped 600 s in the future so start() fetches nothing. The cache
        // then holds pages A, B and so on with the given display times; showCached(5, 3) writes
        // {"version":"t","recommends":[{"display_name":"A","display_time":5},{"display_name":"B","display_time":3}]}.
        PreferencesUtils.putInt(mApp, HomePresenterImpl.PRE_LAST_TIME_UPDATE_HOME_AD, (int) (System.currentTimeMillis() / 1000) + 600);
        StringBuilder json = new StringBuilder("{\"version\":\"t\",\"recommends\":[");
        for (int i = 0; i < seconds.length; i++) {
            json.append(i == 0 ? "" : ",").append(String.format("{\"display_name\":\"%c\",\"display_time\":%d}", 'A' + i, seconds[i]));
        }
        try (FileWriter out = new FileWriter(new File(mApp.getCacheDir(), "home_recommend_data"))) {
            out.write(json.append("]}").toString());
        }
        start();
        // Focusing Games and then Home again makes Home show the cached pages.
        focusHeader(1);
        focusHeader(0);
    }

    @Test
    public void carouselSplitsPagesByDisplayTime() throws Exception {
        showCached(5, 3, 4, 2);
        assertEquals(Arrays.asList("A", "D"), pages(9));
        assertEquals(Arrays.asList("B", "C"), pages(10));
    }

    @Test
    public void oneRecommendationShowsAtOnce() throws Exception {
        showCached(5);
        // A single cached page goes to slot 10, and that tile still carries a pager.
        assertEquals(Arrays.asList("A"), pages(10));
        assertNotNull(tile(10).findViewById(R.id.medium_main_content_pager));
    }

    @Test
    public void carouselFetchedAgainWhilePlayingTurnsOnce() throws Exception {
        showCached(5);
        // Resetting the last-update time to 0 makes the screen-on broadcast fetch from the server;
        // the loop waits until slot 10 holds more than one page.
        PreferencesUtils.putInt(mApp, HomePresenterImpl.PRE_LAST_TIME_UPDATE_HOME_AD, 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 100 && pages(10).size() == 1; i++) {
            Thread.sleep(100);
            idle();
        }
        ViewPager pager = tile(10).findViewById(R.id.medium_main_content_pager);
        // After the refetch, 5 s turn to page 1 and a further 3 s must not turn again, so only one
        // turn is scheduled.
        advance(5);
        assertEquals(1, pager.getCurrentItem());
        advance(3);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void packageChangesReachRecentsDownloadsApksAndObservers() throws Exception {
        start();
        String pkg = "org.stubstore.game.ninjarun";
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
        // An APK for pkg in the download path and a download record are set up first, so the
        // broadcasts below can be seen to remove them.
        File apk = new File(FileUtils.getDownloadPath(pkg));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        DBDownloadHelper.inserInfo(mApp, new DownloadInfo(pkg, "Ninja Run", "", "http://127.0.0.1/n.apk", 0, 0));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Robolectric registers manifest receivers without their data scheme: the host's part is done here.
        assertEquals(ReceiverPackageChange.class.getName(),
                mApp.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        try {
            // The receiver is called directly with a package: URI, the form
            // Host.sendPackageBroadcast also builds.
            new ReceiverPackageChange().onReceive(mApp, added);
            // The install adds one recent row of type 0 and deletes the downloaded APK.
            assertEquals(1, rows("package_name = ? and type = 0", pkg));
            assertFalse(apk.exists());
            // Removal drops every row for the package and its download record, and the observer
            // sees install then uninstall in that order.
            new ReceiverPackageChange().onReceive(mApp, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
            assertEquals(0, rows("package_name = ?", pkg));
            assertFalse(DBDownloadHelper.queryInfo(mApp, pkg));
            assertEquals(Arrays.asList("+" + pkg, "-" + pkg), seen);
        } finally {
            // Removed in finally so the observer does not receive calls during later tests.
            InstallManager.get().deleteObserver(observer);
        }
    }
}
