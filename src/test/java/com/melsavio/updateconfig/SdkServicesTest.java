/*
 * Robolectric tests that run the statistics, online configuration and PhoenixAPI services against
 * a local StoreServer and check what reaches it. The checks cover events queued through
 * StatisticalUtil and uploaded to /v1/track, the /v1/app/config query and the file it leaves
 * behind, the identity fields each track upload carries, and whether PhoenixAPI has an instance on
 * a given brand. setUp starts a fresh server for every test, and tearDown stops it along with the
 * host services. The assertions read the server's record of accepted bodies. That record holds
 * only requests answered with 200, oldest first, and is read only after Host.drainBackground has
 * been called.
 */
package com.melsavio.updateconfig;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garrario.sdk.PhoenixAPI;
import com.melsavio.onlineconfiguration.CZOnlineConfigManager;
import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.stat.Stat;
import com.melsavio.phoenixonelauncher.stat.StatisticalUtil;
import com.melsavio.statisticsconfig.IStatsLogger;
import com.melsavio.statisticsconfig.StatisticsManager;
import com.melsavio.utils.basic.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics, online configuration, device identity and PhoenixAPI (jobs 25 to 28). */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {
    /**
     * statisticsUploadRule replaces this mid-test, so tearDown stops whichever server is current.
     */
    private StoreServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // start() binds the port of the server_url resource, so requests to that URL land here; a
        // port already in use makes setUp fail with an IOException.
        mServer = StoreServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
        Host.stopServices();
    }

    private IStatsLogger logger() {
        // Each call asks StatisticsManager for the logger that the local-file preference selects,
        // and the tests read queued events and the last upload time through it.
        return StatisticsManager.getStatsLogger(mApp, StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);
    }

    @Test
    public void storeEventsAreUploadedWhenTheLauncherStarts() throws Exception {
        // The event is recorded before the device and launcher start, and the upload is expected
        // only from the launcher's start-up.
        StatisticalUtil.onEvent(Stat.STORE_TAB_GAME_TYPE, "racing");
        Host.startDevice(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.drainBackground();
        JSONObject action = new JSONObject(mServer.uploads("/v1/track").get(0)).getJSONArray("actions").getJSONObject(0);
        // Joining event_id and key checks both in one comparison: "game_type" and "racing" must
        // give "game_type racing".
        assertEquals("game_type racing", action.getString("event_id") + " " + action.getString("key"));
        // After a successful upload the event must be gone from the local log and an upload time
        // must be stored.
        assertFalse(logger().readAll().contains("racing"));
        assertTrue(logger().readLastUploadTime() > 0);
    }

    @Test
    public void statisticsUploadRule() throws Exception {
        IStatsLogger logger = logger();
        // Backdating by 1000 ms more than UPDATE_INTERVAL puts the last upload clearly past the
        // interval for the first check.
        logger.storeLastUploadTime(System.currentTimeMillis() - StatisticsManager.UPDATE_INTERVAL - 1000);
        StatisticsManager manager = StatisticsManager.getInstance(mApp);
        StatisticalUtil.onEvent("first");
        manager.checkForUpload(); // 8 h since the last upload, off Wi-Fi
        Host.drainBackground();
        assertEquals(1, mServer.uploads("/v1/track").size());
        // Kept so that the failed Wi-Fi attempt below can be shown to leave the upload time
        // unchanged.
        long uploaded = logger.readLastUploadTime();

        StatisticalUtil.onEvent("second");
        manager.checkForUpload(); // within 8 h, off Wi-Fi: kept for later
        Host.drainBackground();
        assertEquals(1, mServer.uploads("/v1/track").size());

        // Makes the active network a connected Wi-Fi network in Robolectric's ConnectivityManager
        // shadow.
        shadowOf((ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the server stopped, the upload attempt fails, so the event must stay queued and the
        // stored time must not move.
        mServer.stop();
        manager.checkForUpload(); // on Wi-Fi, but the server is unreachable: kept
        Host.drainBackground();
        assertTrue(logger.readAll().contains("second"));
        assertEquals(uploaded, logger.readLastUploadTime());

        // A new server starts with an empty record, so get(0) below is this retry's body and not
        // the first upload.
        mServer = StoreServer.start();
        manager.checkForUpload(); // on Wi-Fi within 8 h
        Host.drainBackground();
        assertTrue(mServer.uploads("/v1/track").get(0).contains("second"));
        assertEquals("", logger.readAll());
    }

    @Test
    public void onlineConfigIsFetchedStoredAndNotFetchedAgainWithinTheInterval() throws Exception {
        List<String> updates = new CopyOnWriteArrayList<>();
        // The name must be registered before the broadcasts for a query to include it.
        CZOnlineConfigManager.init().append("launcher_home").build();
        CZOnlineConfigManager.getInstance().addConfigUpdateListener("launcher_home",
                (name, version, path) -> updates.add(name + " " + version + " " + path));
        // Two connectivity broadcasts, each idled on the main looper and drained; requests.size()
        // == 1 then shows the second one fetched nothing.
        for (int i = 0; i < 2; i++) {
            mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Host.drainBackground();
        }
        List<String> requests = mServer.uploads("/v1/app/config");
        assertEquals(1, requests.size());
        // The first query asks for version 0; StoreServer returns config entries whose version is
        // greater than the one asked, so the catalogue's version-3 entry comes back.
        assertEquals(0, new JSONObject(requests.get(0)).getJSONObject("keys").getInt("launcher_home"));
        // The stored file is named as name, "_#_", version and ".config" inside DIR_PATH.
        File config = new File(CZOnlineConfigManager.DIR_PATH, "launcher_home_#_3.config");
        assertEquals("{\"rows\":4,\"ads\":true}", FileUtils.readFileContentAsString(config));
        // The listener must fire exactly once, with name, version and absolute path, even though
        // two broadcasts were sent.
        assertEquals("[launcher_home 3 " + config.getAbsolutePath() + "]", updates.toString());
    }

    @Test
    public void sdkRequestsCarryTheDeviceIdentity() throws Exception {
        StatisticalUtil.onEvent("identity");
        // Nothing backdates the upload time or sets Wi-Fi here, yet a track upload is expected
        // from forceUpload.
        StatisticsManager.getInstance(mApp).forceUpload();
        Host.drainBackground();
        JSONObject query = new JSONObject(mServer.uploads("/v1/track").get(0));
        // mid must be exactly 32 lowercase hex characters and equal the stored mid.
        assertTrue(query.getString("mid").matches("[0-9a-f]{32}"));
        assertEquals(CZUpdateUtils.getStoredMid(), query.getString("mid"));
        for (String field : new String[] {"package=com.melsavio.phoenixonelauncher", "channel=official_site",
                "system_channel=official_0", "version_name=1.1.0", "version_code=110", "system_version=0"}) {
            // Comparing "key=value" strings makes a failure name the key: "channel=official_site"
            // is checked against "channel=" plus the query's channel.
            assertEquals(field, field.split("=")[0] + "=" + query.getString(field.split("=")[0]));
        }
    }

    @Test
    public void phoenixApiIsAbsentOffPhoenixOsAndFailsQuietlyOnIt() {
        assertNull(PhoenixAPI.getInstance());
        // Robolectric resets the shadowed Build values after each test, so this brand does not
        // carry into other tests.
        ShadowBuild.setBrand("Phoenix");
        PhoenixAPI api = PhoenixAPI.getInstance();
        assertNotNull(api);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, the window calls are expected to report false rather than throw.
        assertFalse(api.setWindowFrame(activity, PhoenixAPI.FLAG_WINDOW_FRAME_TITLE_VIEW_MASK));
        assertFalse(api.isMultiWindowMode(activity));
        assertFalse(api.isWindowMaximized(activity));
        // These cursor calls have no assertion; the test passes as long as they return without
        // throwing.
        api.updateCursor(activity, PhoenixAPI.CURSOR_LINK);
        api.resetCursor(activity);
    }
}
