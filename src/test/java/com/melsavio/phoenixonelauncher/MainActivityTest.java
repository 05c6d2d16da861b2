/*
 * Checks what a full start shows in each device mode: the fragments in the containers, the top
 * padding and the visible texts. Every test goes through start(), which sets the device before the
 * activity and application are built and stores the controller. tearDown dereferences mController
 * without a check, so each test must call start() first. The activity is taken through pause, stop
 * and destroy before the server and host services are stopped.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Fragment;

import com.melsavio.phoenixonelauncher.home.HomeFragment;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start in both device modes, through the manifest's application and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StoreServer mServer;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mServer.stop();
        Host.stopServices();
    }

    private MainActivity start(boolean x86) throws Exception {
        // The device is chosen before buildActivity, so the application that setup() creates sees
        // that device.
        Host.startDevice(x86);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        return mController.get();
    }

    @Test
    public void oneTvShowsNavigationAndHome() throws Exception {
        MainActivity activity = start(false);
        // In onetv mode the top container holds MainFragment, and its own child container
        // R.id.content holds the home page.
        Fragment main = activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(main instanceof MainFragment);
        Fragment content = main.getChildFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof HomeFragment);
        assertTrue(content.isVisible());
        List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
        // texts.toString() is the failure message, so a failure lists every visible text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Home", "Games", "Apps", "Store")));
    }

    @Test
    public void x86DesktopShowsTheStoreOnly() throws Exception {
        MainActivity activity = start(true);
        Fragment store = activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(store instanceof StoreFragment);
        // The 24dp top padding is converted with DensityUtil, so the comparison holds at any
        // screen density.
        assertEquals(DensityUtil.dip2px(24), activity.findViewById(R.id.launcher_root_view).getPaddingTop());
        List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Games", "Apps", "Downloads")));
        // The store-only desktop must not show the Home navigation entry at all.
        assertTrue(texts.toString(), !texts.contains("Home"));
    }
}
