/*
 * Starts the launcher once in the device mode named by the mode property and saves what it draws.
 * A fresh stub server runs for each test between setUp and tearDown. The phoenix_one service must
 * be registered on the activity before setup() so that it already exists when onCreate runs. The
 * looper is paused, so nothing posted during start runs until Host.settle, which comes before the
 * window is rendered to a PNG and its texts are printed.
 */
package com.melsavio.phoenixonelauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import phoenixos.PhoenixOneService;
import stubserver.StoreServer;

import static org.junit.Assert.assertNotNull;

/**
 * The start command: does the host's part and no more. Picks the device (-Dmode=onetv|x86), starts the
 * server of stubs/, lets Robolectric build MainActivity through the manifest's application, runs the
 * main looper until the screen settles, writes a PNG of the window to target/ and prints the visible
 * texts. Run: mvn -q test -Dtest=LauncherStart -Dmode=onetv (or x86).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class LauncherStart {
    /**
     * Started in setUp and stopped in tearDown, so every run gets its own server.
     */
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Host services are stopped after the server, once the run has finished.
        Host.stopServices();
    }

    @Test
    public void start() throws Exception {
        // Any value other than "x86" starts the onetv device. For example, -Dmode=foo starts onetv
        // but writes target/launcher-foo.png.
        String mode = System.getProperty("mode", "onetv");
        Host.startDevice("x86".equals(mode));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Phoenix OS's phoenix_one service, which the host provides: the stand-in of stubs/.
        PhoenixOneService.register(controller.get());
        controller.setup();
        Host.settle();
        MainActivity activity = controller.get();
        assertNotNull(activity);
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a decor view that has not been laid out (0x0) still
        // gives a 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/launcher-" + mode + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("mode " + mode + " (" + Build.BRAND + "/" + Build.PRODUCT + "), screen " + png.getAbsolutePath());
        for (String text : Host.visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
