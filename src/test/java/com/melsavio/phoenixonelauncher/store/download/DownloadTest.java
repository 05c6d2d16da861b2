/*
 * Drives the store's download, install and download-manager paths end to end under Robolectric,
 * through the same screens and task manager the app uses. Each test starts a stub store server,
 * boots the launcher through Host, then clicks buttons or adds tasks to TasksManager and waits by
 * advancing the main looper's clock. SlowLine sits between the downloader and the server as a
 * throttled relay that logs both directions, so a test can pause mid-transfer and then find the
 * Range header of the resumed request. Helpers find Downloads-tab rows by their name text, fake a
 * system install through the shadow package manager, and compare the saved file with the server's
 * apk on disk. TasksManager.getImpl() is shared by all tests, so tearDown empties its in-memory
 * list as well as closing activities, services and the server.
 */
package com.melsavio.phoenixonelauncher.store.download;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.ProcessHost;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.receivers.ReceiverPackageChange;
import com.melsavio.phoenixonelauncher.store.StoreDownloadFragment;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.bean.request.AppDetailBody;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import stubserver.StoreServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19–21: download, install and the download manager, through the program's own callers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Package ids of two catalogue games; the server's apk for each lives under
     * stubs/data/media/apk/ with the id as its file name.
     */
    private static final String GAME = "org.stubstore.game.wordgrid";
    private static final String OTHER = "org.stubstore.game.kartparty";
    private StoreServer mServer;
    /**
     * Every activity opened through open() is kept here so tearDown can close it; the restart test
     * removes index 0, the main activity, to close it early.
     */
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mActivities) {
            // Runs each activity down through pause, stop and destroy, as a user leaving the app
            // would, before services and the server are stopped.
            c.pause().stop().destroy();
        }
        Host.stopServices();
        mServer.stop();
        TasksManager.getImpl().getDownloadList().clear(); // a new process starts with none in memory
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup() carries the activity through create, start and resume, so its views and
        // fragments exist before Host.settle runs and the activity is handed back.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(c);
        Host.settle();
        return c.get();
    }

    private MainActivity start(boolean x86) throws Exception {
        // The device must be prepared before MainActivity opens; the flag is passed straight to
        // Host.startDevice.
        Host.startDevice(x86);
        return open(MainActivity.class, null);
    }

    /** Runs the main looper with its clock, as the device's time goes on, until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 100 rounds, each moving the looper's clock 100 ms and sleeping 50 ms of real
        // time so downloader threads can advance: about 10 s of device time and 5 s of wall time
        // before the final assert fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** A task as a game page builds it from the server's answer, fetched through line if given. */
    private static DownloadInfo task(String id, SlowLine line) {
        // Blocks on the live server, so the returned download URL carries that server's port,
        // which SlowLine.url and the redirect in downloadStandsWhenItsCountFails rely on.
        AppDetailBean d = HttpManager.get().getService().getGameDetail(new AppDetailBody(id)).blockingFirst().getData();
        String url = line == null ? d.getDownload_url() : line.url(d.getDownload_url());
        return new DownloadInfo(d.getApp_id(), d.getName(), d.getIcon_512(), url, 6, d.getCover_vert(), d.getCover_hori(), 0);
    }

    /** A slow line to the server: answers come 16 bytes per 50 ms; what passes both ways is kept. */
    private static final class SlowLine extends Thread {
        /**
         * Port 0 lets the system choose a free port; binding to loopback keeps the relay local,
         * and the backlog is 50.
         */
        final ServerSocket mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * StringBuffer is synchronized, which matters because two pump threads per connection
         * append while the test thread reads the log in waitFor.
         */
        final StringBuffer mLog = new StringBuffer();
        final int mPort;

        SlowLine(int port) throws IOException {
            mPort = port;
            setDaemon(true);
            start();
        }

        /**
         * Swaps only the server port, matched with its colon and trailing slash, e.g.
         * "host:8080/a.apk" with a local port of 41000 becomes "host:41000/a.apk".
         */
        String url(String url) {
            return url.replace(":" + mPort + "/", ":" + mSocket.getLocalPort() + "/");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each accepted connection gets its own connection to the server and a pump in
                    // each direction; requests pass with no pause, answers wait 50 ms after every
                    // 16-byte chunk, so a 571-byte body alone needs 36 chunks, about 1.8 s.
                    // Closing mSocket makes accept throw, which ends this loop.
                    Socket client = mSocket.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), mPort);
                    pump(client, server, 0);
                    pump(server, client, 50);
                }
            } catch (IOException e) {
                // closed
            }
        }

        private void pump(final Socket from, final Socket to, final long pause) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[16];
                try {
                    // read returns -1 at end of stream, ending the loop; the pause comes after
                    // each chunk has been logged and written.
                    for (int n; (n = from.getInputStream().read(buf)) > 0; Thread.sleep(pause)) {
                        // ISO-8859-1 maps each byte to one char, so the log's length counts bytes
                        // and binary body data cannot break the Range regex.
                        mLog.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                        to.getOutputStream().write(buf, 0, n);
                    }
                    // Closing the other side passes end of stream on, so the reader in the
                    // opposite direction also finishes.
                    to.close();
                } catch (Exception e) {
                    // one side closed
                }
            });
            // Daemon threads keep a stuck pump from holding the JVM open after the tests.
            t.setDaemon(true);
            t.start();
        }
    }

    private static File file(String id) {
        return new File(FileUtils.getDownloadPath(id));
    }

    private static void assertServerBytes(String id) throws Exception {
        // Byte-for-byte comparison with the stub apk, read by a path relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/apk/" + id + ".apk")), Files.readAllBytes(file(id).toPath()));
    }

    private static Intent startedActivity(String action) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every intent before a match is
        // discarded; an action nothing has, such as "-", drains the whole queue and returns null.
        while ((intent = shadowOf(LauncherApplication.getInstance()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static StoreDownloadFragment downloadsTab(MainActivity main) throws Exception {
        StoreFragment store = (StoreFragment) main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Selecting the downloads page makes the pager create StoreDownloadFragment before the
        // child fragments are searched; null comes back if it was never created.
        store.mViewPager.setCurrentItem(StoreFragment.DOWNLOAD_POS);
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (f instanceof StoreDownloadFragment) {
                return (StoreDownloadFragment) f;
            }
        }
        return null;
    }

    /** The shown row of the Downloads tab (running or installed) with name, or null. */
    private static View row(View view, String name) {
        // Hidden subtrees are skipped, so a row only counts while it is actually shown.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.item_store_download_name && name.equals(((TextView) view).getText().toString())) {
            // Depends on the layout: the row root is taken to be two levels above the name
            // TextView.
            return (View) view.getParent().getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The host's part of an install: the package is there, as the system installer leaves it. */
    private static void install(String id, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = id;
        info.versionCode = versionCode;
        // The tab shows this name, e.g. versionCode 2 becomes "v2" in "v2 | 573 B".
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = id;
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.publicSourceDir = "stubs/data/media/apk/" + id + ".apk";
        shadowOf(LauncherApplication.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void gamePageDownloadIsCountedAndInstalledThroughTheFallback() throws Exception {
        MainActivity main = start(true); // Phoenix OS, here without its hidden install API
        final List<String> events = new ArrayList<>();
        InstallManager.get().addObserver(new InstallManager.InstallObserver() {
            public void onInstalledSuccess(String pkg) {
                events.add("installed " + pkg);
            }

            public void onInstalledFailed(String pkg) {
                events.add("failed " + pkg);
            }

            public void onUnInstall(String pkg) {
            }
        });
        // With no real installer in the test, the download ends in a failed install; an actual
        // install is then faked and announced.
        startedActivity("-"); // drops what the start opened
        StoreDetailActivity.startDetail(main, StoreDetailActivity.STORE_DETAIL_GAME, GAME);
        Activity page = open(StoreDetailActivity.class, shadowOf(main).getNextStartedActivity());
        page.findViewById(R.id.store_game_detail_download).performClick();
        assertTrue(DBDownloadHelper.queryInfo(page, GAME));
        // The install fallback only opens the system installer, which never completes here, so a
        // failure is the first event once the file has arrived.
        waitFor(() -> events.contains("failed " + GAME));
        assertServerBytes(GAME);
        // The server counts the download exactly once.
        assertEquals(1, mServer.downloads(GAME));
        assertEquals("Installing Word Grid", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.visibleTexts(page.getWindow().getDecorView()).contains("Installing "));
        Intent installer = startedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(page.getPackageName() + ".fileprovider", installer.getData().getAuthority());

        install(GAME, "Word Grid", 1);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME));
        new ReceiverPackageChange().onReceive(page, added); // the host's delivery to the manifest's receiver
        // A normal broadcast also reaches receivers the app registered while running, such as the
        // detail page's.
        page.sendBroadcast(added);
        waitFor(() -> events.contains("installed " + GAME));
        assertEquals(View.VISIBLE, page.findViewById(R.id.store_game_detail_open).getVisibility());
        final StoreDownloadFragment tab = downloadsTab(main);
        // The Downloads tab must also switch this row to "Open" once the package is present.
        waitFor(() -> row(tab.getView(), "Word Grid") != null && Host.visibleTexts(row(tab.getView(), "Word Grid")).contains("Open"));
    }

    @Test
    public void downloadStandsWhenItsCountFails() throws Exception {
        start(true);
        StoreServer files = StoreServer.start(0); // the file comes; the store's server is gone before the count
        final DownloadInfo info = task(GAME, null);
        // Points the task at the second server by swapping only the port, so the file still
        // arrives after the store's server is stopped.
        info.setDownUrl(info.getDownUrl().replace(":" + mServer.getPort() + "/", ":" + files.getPort() + "/"));
        mServer.stop();
        TasksManager.getImpl().addTask(info);
        waitFor(() -> info.getState() == FileDownloadStatus.completed);
        Host.settle();
        files.stop();
        assertServerBytes(GAME);
        // No exit status recorded means the failed count did not end the process.
        assertNull(ProcessHost.takeExitStatus());
    }

    @Test
    public void pausedTaskIsReloadedAtTheNextStartAndResumesWithRange() throws Exception {
        MainActivity main = start(true);
        final SlowLine line = new SlowLine(mServer.getPort());
        final DownloadInfo info = task(GAME, line);
        TasksManager.getImpl().addTask(info);
        final StoreDownloadFragment tab = downloadsTab(main);
        // Pauses once part of the file's 571 bytes has come (the answer's head is about 150 bytes)
        // and the tab shows the progress.
        waitFor(() -> line.mLog.indexOf("0-570/571") > 0 && line.mLog.length() - line.mLog.indexOf("0-570/571") > 300
                && row(tab.getView(), "Word Grid") != null
                && ((ProgressBar) row(tab.getView(), "Word Grid").findViewById(R.id.item_store_download_progress)).getProgress() > 0);
        // The preceding wait needs more than 300 logged characters after the Content-Range marker,
        // so part of the body has passed, and visible progress in the row, before pausing.
        row(tab.getView(), "Word Grid").findViewById(R.id.item_store_download_pause).performClick();
        waitFor(() -> info.getState() == FileDownloadStatus.paused);
        assertTrue(Host.visibleTexts(row(tab.getView(), "Word Grid")).containsAll(Arrays.asList("Resume", "Paused")));
        // While paused, the data sits in the temp file, not at the final path.
        assertFalse(file(GAME).exists());
        // The database row outlives the process, which is how the next start reloads the task.
        assertTrue(DBDownloadHelper.queryInfo(main, GAME));

        // Repeats tearDown's steps for the app only; the server and SlowLine keep running for the
        // resumed request.
        mActivities.remove(0).pause().stop().destroy(); // the program ends and starts again
        Host.stopServices();
        TasksManager.getImpl().getDownloadList().clear();
        final StoreDownloadFragment next = downloadsTab(start(true));
        waitFor(() -> row(next.getView(), "Word Grid") != null);
        // On a paused row the pause button is the resume button.
        row(next.getView(), "Word Grid").findViewById(R.id.item_store_download_pause).performClick();
        // The task leaves the in-memory list when the download completes.
        waitFor(() -> TasksManager.getImpl().getDownloadList().isEmpty());
        assertServerBytes(GAME);
        // A first digit of 1 to 9 rules out "bytes=0-", so the match proves the transfer resumed
        // from the paused offset, not from the start.
        assertTrue(line.mLog.toString(), Pattern.compile("Range: bytes=[1-9][0-9]*-\r").matcher(line.mLog).find());
    }

    @Test
    public void cancelClearsFileAndRowAndTheEmptyTabLeadsToGames() throws Exception {
        MainActivity main = start(true);
        final SlowLine line = new SlowLine(mServer.getPort());
        TasksManager.getImpl().addTask(task(GAME, line));
        final StoreDownloadFragment tab = downloadsTab(main);
        // Waiting for the temp file ensures the cancel lands mid-download.
        final File partial = new File(FileDownloadUtils.getTempPath(file(GAME).getPath()));
        waitFor(() -> partial.exists() && row(tab.getView(), "Word Grid") != null);
        row(tab.getView(), "Word Grid").findViewById(R.id.item_store_download_cancle).performClick();
        Host.settle();
        assertTrue(TasksManager.getImpl().getDownloadList().isEmpty());
        assertFalse(DBDownloadHelper.queryInfo(main, GAME));
        assertFalse(partial.exists() || file(GAME).exists());
        // With no rows left, the empty view shows, and clicking its text switches the pager to the
        // games page.
        assertEquals(View.VISIBLE, tab.mEmptyView.getVisibility());
        tab.mEmptyTv.performClick();
        assertEquals(StoreFragment.GAME_POS, ((StoreFragment) tab.getParentFragment()).mViewPager.getCurrentItem());
    }

    @Test
    public void eachDownloadUpdateCarriesItsOwnTask() throws Exception {
        start(true);
        final List<String> completed = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries its DownloadInfo as a serializable extra; two completions
                // must give two different package names, not one task reported twice.
                DownloadInfo info = (DownloadInfo) intent.getSerializableExtra(TasksManager.EXTRA_DOWNLOAD);
                if (info.getState() == FileDownloadStatus.completed) {
                    completed.add(info.getPkgName());
                }
            }
        };
        LocalBroadcastManager.getInstance(LauncherApplication.getInstance()).registerReceiver(receiver, new IntentFilter("download_update"));
        TasksManager.getImpl().addTask(task(GAME, null));
        TasksManager.getImpl().addTask(task(OTHER, null));
        for (int i = 0; i < 100 && !(file(GAME).exists() && file(OTHER).exists()); i++) {
            Thread.sleep(50); // both finish before the main looper hands their callbacks on
        }
        Thread.sleep(300);
        waitFor(() -> completed.size() == 2);
        LocalBroadcastManager.getInstance(LauncherApplication.getInstance()).unregisterReceiver(receiver);
        Collections.sort(completed);
        // Sorted alphabetically, the kartparty id comes before wordgrid, hence OTHER first.
        assertEquals(Arrays.asList(OTHER, GAME), completed);
        assertEquals(1, mServer.downloads(OTHER));
    }

    @Test
    public void updateCheckMarksNewerVersionsAndUpdateDownloadsThem() throws Exception {
        MainActivity main = start(true);
        install(GAME, "Word Grid", 0); // the catalogue has version 1
        install(OTHER, "Kart Party", 2); // the catalogue has version 3
        // GAME's stored URL ends in "?v=0", so the check after the update click can see the row
        // switch to the catalogue's URL.
        DBDownloadHelper.inserInfo(main, new DownloadInfo(GAME, "Word Grid", null, task(GAME, null).getDownUrl() + "?v=0", -3, 0));
        DBDownloadHelper.inserInfo(main, new DownloadInfo(OTHER, "Kart Party", null, task(OTHER, null).getDownUrl(), -3, 0));
        final StoreDownloadFragment tab = downloadsTab(main);
        waitFor(() -> row(tab.getView(), "Kart Party") != null && Host.visibleTexts(row(tab.getView(), "Kart Party")).contains("Update"));
        View older = row(tab.getView(), "Word Grid");
        View other = row(tab.getView(), "Kart Party");
        assertTrue(Host.visibleTexts(older).containsAll(Arrays.asList("v0 | 571 B", "Update")));
        assertTrue(Host.visibleTexts(other).contains("v2 | 573 B"));
        other.findViewById(R.id.item_store_download_uninstall).performClick();
        // Uninstall opens the system's delete screen for the package's URI.
        assertEquals("package:" + OTHER, startedActivity(Intent.ACTION_DELETE).getDataString());

        // On a row marked "Update" this button starts the update download.
        older.findViewById(R.id.item_store_download_open).performClick();
        assertEquals(task(GAME, null).getDownUrl(), DBDownloadHelper.getDownloadInfo(main, GAME).getDownUrl()); // the row keeps the update's URL
        waitFor(() -> mServer.downloads(GAME) == 1);
        assertServerBytes(GAME);
        install(GAME, "Word Grid", 1); // updated; the other app's update is still due
        // Only GAME is announced, so its row turns to "Open" while Kart Party, still older than
        // the catalogue, keeps "Update".
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        waitFor(() -> Host.visibleTexts(row(tab.getView(), "Word Grid")).contains("Open")
                && Host.visibleTexts(row(tab.getView(), "Kart Party")).contains("Update"));
    }
}
