/*
 * Checks the statistics path end to end. Events logged through StatisticalUtil are read back from
 * the logger StatisticsManager gives out, and deleteAll removes them. A manager built for a
 * context reporting a system package name then runs its upload check, background work is drained,
 * and the process must not have recorded an exit status.
 */
package com.melsavio.phoenixonelauncher.stat;

import android.content.Context;
import android.content.ContextWrapper;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.ProcessHost;
import com.melsavio.statisticsconfig.IStatsLogger;
import com.melsavio.statisticsconfig.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void loggedEventsAreReadBackFromTheManagersLogger() {
        // The two-argument form keeps the value as well, so "games" must appear in the text read
        // back.
        StatisticalUtil.onEvent("store_tab", "games");
        StatisticalUtil.onEvent("search");
        IStatsLogger logger = StatisticsManager.getStatsLogger(LauncherApplication.getInstance(), 3);
        String all = logger.readAll();
        assertTrue(all, all.contains("store_tab") && all.contains("games") && all.contains("search"));
        logger.deleteAll();
        // An empty log may read as null, so either null or text without the event passes.
        assertTrue(logger.readAll() == null || !logger.readAll().contains("store_tab"));
    }

    @Test
    public void aSystemPackageWithoutTheStatisticsProviderChecksForUploadsAndGoesOn() throws Exception {
        Context system = new ContextWrapper(LauncherApplication.getInstance()) {
            @Override
            public String getPackageName() {
                // Only the package name differs; every other call goes to the application.
                return "android";
            }
        };
        StatisticsManager manager = StatisticsManager.getInstance(system);
        manager.checkForUpload();
        Host.drainBackground();
        // A null exit status means nothing asked the process to exit while the check ran.
        assertNull(ProcessHost.takeExitStatus());
    }
}
