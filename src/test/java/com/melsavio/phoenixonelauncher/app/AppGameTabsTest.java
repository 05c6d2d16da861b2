/*
 * Drives the Apps and Games tabs end to end on the onetv device with four packages already
 * installed. setUp starts the stub server, resets AppDataManager and installs those packages.
 * start() builds MainActivity, optionally registers phoenix_one, runs the start's AsyncTasks
 * inline and switches to a tab. The helpers read what the adapters show, read the app_list rows
 * through the content provider, and send key presses and long-press menu choices. Most checks
 * compare the order shown in a tab with the stored rows, or with games().
 */
package com.melsavio.phoenixonelauncher.app;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.game.GameListAdapter;
import com.melsavio.phoenixonelauncher.model.AppModel;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phoenixos.PhoenixOneService;
import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Apps and Games tabs from the start: MainActivity, navigation, the tabs, with packages on the
 * device's PackageManager, the server of stubs/ and the phoenix_one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGameTabsTest {
    /**
     * Positions passed to switchFragmentByPos. tab() looks up the game container for any position
     * other than APPS.
     */
    private static final int GAMES = 1, APPS = 2;
    /**
     * RACER and DRIFT are installed only inside individual tests. BH3 is installed in setUp like
     * the apps, but the tests expect it in Games and never in Apps.
     */
    private static final String MOVIE = "org.stubstore.app.movieplus", KIDS = "org.stubstore.app.kidstv",
            RADIO = "org.stubstore.app.radiowave", BH3 = "com.tencent.tmgp.bh3",
            RACER = "org.stubstore.game.turboracer", DRIFT = "org.stubstore.game.nightdrift";
    private StoreServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
        // A fresh process: the manager's state of an earlier test's program is gone.
        AppDataManager.getInstance().destroy(RuntimeEnvironment.getApplication());
        Host.startDevice(false);
        Host.installApp(MOVIE, "Movie Plus", false);
        Host.installApp(KIDS, "Kids TV", false);
        Host.installApp(RADIO, "Radio Wave", false);
        Host.installApp(BH3, "Honkai", false);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // mController is still null when a test fails before start(), so there is nothing to
            // destroy.
            mController.pause().stop().destroy();
        }
        mServer.stop();
        Host.stopServices();
    }

    /** Starts the program and goes straight to a tab through the navigation. */
    private RecyclerView start(boolean phoenixOne, int tab) throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class);
        if (phoenixOne) {
            // The service is registered on the activity before setup(). Tests that pass false
            // start without it.
            PhoenixOneService.register(mController.get());
        }
        // The device's own list loads before the network answers, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mActivity = mController.setup().get();
        // Passing null restores the default paused executor, so tasks started later wait until
        // Host.settle.
        ShadowPausedAsyncTask.overrideExecutor(null);
        return tab(tab);
    }

    private RecyclerView tab(int pos) throws Exception {
        mActivity.switchFragmentByPos(pos);
        Host.settle();
        // Any position other than APPS finds the game container.
        return mActivity.findViewById(pos == APPS ? R.id.app_container : R.id.game_container);
    }

    private static List<String> packages(RecyclerView list) {
        List<String> pkgs = new ArrayList<>();
        // The list must use one of these two adapters; any other adapter type throws
        // ClassCastException.
        List<AppModel> models = list.getAdapter() instanceof AppListAdapter
                ? ((AppListAdapter) list.getAdapter()).getAppModels()
                : ((GameListAdapter) list.getAdapter()).getGameModels();
        for (AppModel model : models) {
            pkgs.add(model.packageName);
        }
        return pkgs;
    }

    /** The games listed first, then the games the OneTv box ships. */
    private static List<String> games(String... first) {
        // For example, games(DRIFT, RACER, BH3) gives those three followed by the three fixed
        // packages, six in all.
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList("com.playdead.limbo.full", "com.noodlecake.altosadventure", "com.noodlecake.chameleonrun"));
        return all;
    }

    /** Package names of app_list rows of a type, in stored order. */
    private List<String> stored(int type) {
        List<String> pkgs = new ArrayList<>();
        // Filters by app_type and sorts by position ascending, so the result matches the order the
        // tabs should show. If no rows match, the list is empty.
        try (Cursor c = mActivity.getContentResolver().query(PackageProvider.APPLIST.CONTENT_URI,
                new String[]{"pkg_name"}, "app_type=" + type, null, "position asc")) {
            while (c.moveToNext()) {
                pkgs.add(c.getString(0));
            }
        }
        return pkgs;
    }

    private void press(int keyCode) throws Exception {
        // A down event followed by an up event acts like a remote key press. Idling for one second
        // then runs callbacks posted with delays of up to that long.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
    }

    /** Long-presses the item and picks a menu entry. */
    private void menu(RecyclerView list, int position, int entryId) throws Exception {
        // findViewByPosition returns only rows that are laid out, so the position must be on
        // screen or this throws NullPointerException.
        list.getLayoutManager().findViewByPosition(position).performLongClick();
        Host.settle();
        // The menu entry is focused and then confirmed with the center key, as a remote would do
        // it.
        mActivity.findViewById(entryId).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private View focusedItem(RecyclerView list) {
        // The focused view may be a child inside a row. This maps it to its row view, or gives
        // null when focus is outside the list.
        return list.findContainingItemView(mActivity.getWindow().getDecorView().findFocus());
    }

    @Test
    public void appsTabListsLaunchableAppsInStoredOrderAndLaunches() throws Exception {
        RecyclerView apps = start(true, APPS);
        // The Apps tab must show exactly the stored TYPE_APP rows, in stored order.
        assertEquals(stored(AppDataManager.TYPE_APP), packages(apps));
        assertTrue(packages(apps).containsAll(Arrays.asList(MOVIE, KIDS, RADIO)));
        // Neither the launcher's own package nor BH3 may appear among the apps.
        assertTrue(!packages(apps).contains(mActivity.getPackageName()) && !packages(apps).contains(BH3));

        // The second row on screen is matched with the second adapter model, which relies on the
        // rows being laid out in adapter order.
        apps.getChildAt(1).performClick();
        Intent launched = shadowOf(mActivity).getNextStartedActivity();
        String pkg = packages(apps).get(1);
        assertEquals(new ComponentName(pkg, pkg + ".MainActivity"), launched.getComponent());
        try (Cursor c = mActivity.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI,
                new String[]{"type"}, "package_name=?", new String[]{pkg}, null)) {
            assertTrue(c.moveToFirst());
            // The click also leaves type 1 in the package table row for the launched package.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void gamesTabShowsCoversAndOpensStorePagesOrLaunches() throws Exception {
        // A game the store downloaded, with its cover on the server.
        DBDownloadHelper.inserInfo(RuntimeEnvironment.getApplication(), new DownloadInfo(DRIFT, "Night Drift", null, null, 6,
                null, "http://127.0.0.1:" + mServer.getPort() + "/media/img/g2_h.png", 0));
        RecyclerView games = start(true, GAMES);
        // Both games are installed after the tab is open, so they have to arrive through package
        // updates.
        Host.installApp(RACER, "Turbo Racer", true);
        Host.installApp(DRIFT, "Night Drift", true);
        Host.settle();
        // DRIFT, then RACER, then BH3, followed by the three fixed games.
        assertEquals(games(DRIFT, RACER, BH3), packages(games));

        ImageView cover = games.getChildAt(0).findViewById(R.id.game_item_icon);
        assertNotNull(cover.getDrawable());
        // DRIFT's tile has no background behind its cover, while RACER's tile has a ColorDrawable
        // at alpha 130 of 255.
        assertNull(games.getChildAt(0).findViewById(R.id.game_item_icon_layout).getBackground());
        ColorDrawable tint = (ColorDrawable) games.getChildAt(1).findViewById(R.id.game_item_icon_layout).getBackground();
        assertEquals(130, tint.getAlpha());
        cover = games.getChildAt(2).findViewById(R.id.game_item_icon);
        // BH3 shows the bundled R.mipmap.bh3 icon.
        assertEquals(R.mipmap.bh3, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // A click on RACER opens its store detail page with its package as the id, while a click
        // on BH3 launches that package directly.
        games.getChildAt(1).performClick();
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(RACER, page.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));
        games.getChildAt(2).performClick();
        assertEquals(BH3, shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aStoredIconUrlIsLoadedAsTheCover() throws Exception {
        // The row is written before the program starts, and position 1 makes RACER the first game
        // read from storage.
        ContentValues row = new ContentValues();
        row.put("pkg_name", RACER);
        row.put("activity_name", RACER + ".MainActivity");
        row.put("icon_url", "http://127.0.0.1:" + mServer.getPort() + "/media/img/g1_i.png");
        row.put("app_type", AppDataManager.TYPE_GAME);
        row.put("position", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PackageProvider.APPLIST.CONTENT_URI, row);
        Host.installApp(RACER, "Turbo Racer", false);
        RecyclerView games = start(true, GAMES);
        assertEquals(RACER, packages(games).get(0));
        assertNotNull(((ImageView) games.getChildAt(0).findViewById(R.id.game_item_icon)).getDrawable());
    }

    @Test
    public void aCoverStillLoadingDoesNotLandOnTheNextItemOfItsTile() throws Exception {
        // Port 0 picks a free port. The thread answers one connection after 500 ms with a bare
        // HTTP/1.0 header and the PNG bytes.
        ServerSocket slow = new ServerSocket(0); // a cover that comes half a second late
        new Thread(() -> {
            try (Socket s = slow.accept()) {
                Thread.sleep(500);
                s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                Files.copy(new File("stubs/data/media/img/g3_h.png").toPath(), s.getOutputStream());
            } catch (Exception e) {
                // the load was cancelled
            }
        }).start();
        DBDownloadHelper.inserInfo(RuntimeEnvironment.getApplication(), new DownloadInfo(DRIFT, "Night Drift", null, null, 6,
                null, "http://127.0.0.1:" + slow.getLocalPort() + "/g3_h.png", 0));
        RecyclerView games = start(true, GAMES);
        // DRIFT is added, idle starts its slow cover load, and then DRIFT is removed before the
        // cover arrives.
        Host.installApp(DRIFT, "Night Drift", true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mActivity.getPackageManager()).deletePackage(DRIFT);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, DRIFT, false);
        Host.settle();
        // Closing the socket ends a pending accept, so the thread finishes even if no request
        // came.
        slow.close();
        for (int i = 0; i < games.getChildCount(); i++) {
            ImageView cover = games.getChildAt(i).findViewById(R.id.game_item_icon);
            // Every remaining tile must show its bundled icon. A late cover bound to the row now
            // holding another game would change the resource id. get returns an Integer, so every
            // listed package must be in mTestGameIconMap.
            int res = AppDataManager.mTestGameIconMap.get(packages(games).get(i));
            assertEquals(res, shadowOf(cover.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void longPressMovesToTheOtherListAndUninstallsThroughPhoenixOne() throws Exception {
        // A second launcher activity of the same package: both rows move.
        ComponentName second = new ComponentName(KIDS, KIDS + ".Second");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(second);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(second, filter);
        RecyclerView apps = start(true, APPS);
        menu(apps, packages(apps).indexOf(KIDS), R.id.cz_move_to_otherlist);
        assertTrue(!packages(apps).contains(KIDS));
        RecyclerView games = tab(GAMES);
        // The moved package appears twice, once per launcher activity, ahead of BH3 and the fixed
        // games.
        assertEquals(games(KIDS, KIDS, BH3), packages(games));

        // Position 2 is BH3, after the two KIDS rows.
        menu(games, 2, R.id.cz_uninstall_app);
        List<String> texts = Host.visibleTexts(mActivity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Uninstall Honkai?"));
        // The center key accepts the confirmation dialog.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(BH3));
        assertEquals(games(KIDS, KIDS), packages(games));
        assertEquals(games(KIDS, KIDS), stored(AppDataManager.TYPE_GAME));
        // After the removal, focus goes to the row that now sits at position 2.
        assertSame(games.findViewHolderForAdapterPosition(2).itemView, focusedItem(games)); // the next game took its place
    }

    @Test
    public void moveToTopOrderPersistsAcrossRestart() throws Exception {
        RecyclerView apps = start(true, APPS);
        List<String> order = packages(apps);
        menu(apps, 2, R.id.cz_move_to_top);
        // For example, the order [a, b, c] with c moved to the top becomes [c, a, b].
        List<String> expected = Arrays.asList(order.get(2), order.get(0), order.get(1));
        assertEquals(expected, packages(apps));
        assertSame(apps.getChildAt(0), focusedItem(apps));

        // After the first activity is destroyed, a new start reads the order back from storage.
        // start() replaces mController, so tearDown destroys the second activity.
        mController.pause().stop().destroy();
        assertEquals(expected, packages(start(true, APPS)));
    }

    @Test
    public void failedUninstallKeepsTheItemAndRestoresFocus() throws Exception {
        // No phoenix_one service is registered, and the test expects the uninstall not to go
        // through.
        RecyclerView apps = start(false, APPS);
        List<String> order = packages(apps);
        menu(apps, 1, R.id.cz_uninstall_app);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(order, packages(apps));
        assertSame(apps.getChildAt(1), focusedItem(apps));
    }

    @Test
    public void installedPackagesAreClassifiedByTheCachedServerList() throws Exception {
        // An unrelated preference is set beforehand to show that saving the cached list keeps
        // other keys.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("other_setting", true).commit();
        RecyclerView apps = start(true, APPS);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("other_setting", false)); // kept beside the list
        String cached = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("net_game_pkg_list", "");
        // The cached server list names RACER as a game but not BH3.
        assertTrue(cached, cached.contains(RACER) && !cached.contains(BH3));
        Host.installApp(RACER, "Turbo Racer", true);
        Host.installApp("org.stubstore.app.karaoke", "Karaoke Box", true);
        Host.settle();
        // A package the cached list does not name goes to the top of Apps, while RACER is stored
        // first among the games.
        assertEquals("org.stubstore.app.karaoke", packages(apps).get(0));
        assertEquals(games(RACER, BH3), stored(AppDataManager.TYPE_GAME));
    }

    @Test
    public void replacedPackageKeepsItsPlaceAndRemovedOneIsDropped() throws Exception {
        RecyclerView apps = start(true, APPS);
        List<String> order = packages(apps);
        // With the replacing flag set, the remove, add and replace broadcasts together form an
        // update, so the list order must not change.
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, order.get(1), true);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, order.get(1), true);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_REPLACED, order.get(1), true);
        Host.settle();
        assertEquals(order, packages(apps));

        // A real removal deletes the package from the PackageManager and sends the broadcast
        // without the replacing flag. The row must leave both the model list and the laid-out
        // children.
        shadowOf(mActivity.getPackageManager()).deletePackage(RADIO);
        Host.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, RADIO, false);
        Host.settle();
        order.remove(RADIO);
        assertEquals(order, packages(apps));
        assertEquals(order.size(), apps.getChildCount());
    }
}
