/*
 * Runs the online configuration manager against a local stub server that is started before and
 * stopped after each test. Two config names are registered and one listener is attached to both.
 * An update check is then started, and the SDK's background thread is drained before each file the
 * manager wrote under DIR_PATH is printed with its content. Nothing is asserted; the listener
 * calls and file contents are only printed.
 */
package com.melsavio.onlineconfiguration;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.utils.basic.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StoreServer;

/**
 * The online configuration library's example: a caller's part and no more. The manifest's
 * application sets the SDK up against server_url, where the server of stubs/ runs; the example
 * names two configs, listens for them, sets the manager going, then prints the config files it
 * wrote and the listener's calls. Run: mvn -q test -Dtest=OnlineConfigExample
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigExample {
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void fetchConfigs() throws Exception {
        // Both config names go in through the builder before any listener or update call reaches
        // the instance below.
        CZOnlineConfigManager.init().append("launcher_home").append("screen_saver").build();
        CZOnlineConfigManager.ConfigUpdateListener listener = (name, version, path) ->
                System.out.println("listener: " + name + " version " + version + " in " + path);
        CZOnlineConfigManager.getInstance().addConfigUpdateListener("launcher_home", listener);
        CZOnlineConfigManager.getInstance().addConfigUpdateListener("screen_saver", listener);
        CZOnlineConfigManager.getInstance().checkForUpdate();
        // The update work runs on the SDK's background thread, so it is drained first; otherwise
        // the listing below could run before any file is written.
        Host.drainBackground();
        for (File file : new File(CZOnlineConfigManager.DIR_PATH).listFiles()) {
            System.out.println("file " + file.getName() + ": " + FileUtils.readFileContentAsString(file));
        }
    }
}
