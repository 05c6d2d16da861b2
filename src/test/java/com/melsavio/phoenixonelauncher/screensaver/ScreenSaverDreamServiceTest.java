/*
 * Plays the system's side of a dream under Robolectric. A delegating proxy for IDreamManager is
 * registered in the service manager and records the intent the dream asks it to start. startDream
 * binds and attaches the service, idles the main looper, then builds the DreamActivity from that
 * recorded intent. Tests move the looper's fake clock to drive the slideshow, read texts and
 * drawables from the window, and press the center key to see which detail page, if any, the dream
 * opens.
 */
package com.melsavio.phoenixonelauncher.screensaver;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screensaver as the system runs it: bound, attached, shown in its DreamActivity, ended by a key. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverDreamServiceTest {
    private StoreServer mServer;
    /**
     * Set only by DreamManager.startDreamActivity while the dream attaches; startDream reads it
     * after idling, so it stays null if the dream never asked.
     */
    private Intent mDreamActivityIntent;
    private ActivityController<DreamActivity> mDream;

    /** The system's dream manager, as far as the dream calls it: it starts the dream's activity. */
    public class DreamManager {
        /**
         * Reached through the delegating proxy, which routes the IDreamManager call of the same
         * signature here.
         */
        public void startDreamActivity(Intent intent) {
            mDreamActivityIntent = intent;
        }
    }

    @Before
    public void setUp() {
        // A fresh process: nothing cached from an earlier test.
        ReflectionHelpers.setStaticField(ScreenSaverHelper.class, "mListBodys", null);
        ReflectionHelpers.setStaticField(ScreenSaverHelper.class, "mHasConnectSuccess", false);
        // Registered before the device starts, so the manager is in place by the time the dream is
        // attached.
        ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class,
                ReflectionHelpers.createDelegatingProxy(IDreamManager.class, new DreamManager()));
        // false picks the non-x86 device kind, the same flag the store tests pass as x86.
        Host.startDevice(false);
    }

    @After
    public void tearDown() {
        // Only the test that needs server data starts a server, so the field may be null here.
        if (mServer != null) {
            mServer.stop();
        }
        Host.stopServices();
    }

    /** The host's part: binds the dream, attaches it and starts the activity it asks for. */
    private View startDream() throws Exception {
        Intent intent = new Intent(DreamService.SERVICE_INTERFACE).setClass(app(), ScreenSaverDreamService.class);
        // Only create() runs on the controller; onBind is called directly to get the binder a host
        // would hold.
        IBinder binder = Robolectric.buildService(ScreenSaverDreamService.class, intent).create().get().onBind(intent);
        // A fresh Binder stands for the host's token, and the completion callback ignores whatever
        // it is sent.
        IDreamService.Stub.asInterface(binder).attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        });
        // Idling lets the dream post its request to start the activity; mDreamActivityIntent is
        // only set after this.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() runs create, start, resume and visible, so the dream's content is in the window
        // before the test reads it.
        mDream = Robolectric.buildActivity(DreamActivity.class, mDreamActivityIntent).setup();
        return mDream.get().getWindow().getDecorView();
    }

    /** A key through the dream's window; the host then ends the activity the dream finished. */
    private void pressCenter(View decor) {
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The key makes the dream finish its own activity; tearing that activity down is the
        // host's step that follows.
        assertTrue(mDream.get().isFinishing());
        mDream.pause().stop().destroy();
    }

    /** The slideshow's frame: the picture on screen is its last child. */
    private static ViewGroup slides(View decor) {
        // Content frame, then its first child, then that child's first child: the path assumes
        // exactly this nesting of the dream's layout.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static int bundledPicture(View decor) {
        ViewGroup slides = slides(decor);
        // getCreatedFromResId reports the resource the background was loaded from, so the picture
        // is compared by R.drawable id instead of by pixels.
        return shadowOf(((ImageView) slides.getChildAt(slides.getChildCount() - 1)).getBackground()).getCreatedFromResId();
    }

    private static void idleSeconds(int seconds) {
        // idleFor advances the looper's fake clock and runs everything due by then, which is how
        // the slideshow's timed swaps fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsServerItemsInTurnAndKeyOpensTheGame() throws Exception {
        mServer = StoreServer.start();
        View decor = startDream();
        Host.settle(); // the dream's own fetch arrives; the first swap picks it up
        // Eight seconds is past the first swap, so the first server item's name and brief are now
        // on screen.
        idleSeconds(8);
        assertEquals(Arrays.asList("Sky Knight", "Fly a knight on a dragon through floating castles."),
                Host.visibleTexts(decor));
        // Settling again lets the image for the shown slide arrive, so the picture then has a
        // drawable.
        Host.settle();
        assertNotNull(((ImageView) slides(decor).getChildAt(0)).getDrawable());
        // Seven more seconds reach the next swap, which shows the second server item.
        idleSeconds(7);
        assertEquals(Arrays.asList("Turbo Racer", "Arcade street racing through neon city circuits."),
                Host.visibleTexts(decor));

        pressCenter(decor);
        // The key opened the detail of the item on screen when it was pressed, the second one.
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(StoreDetailActivity.STORE_DETAIL_GAME, detail.getIntExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, -1));
        assertEquals("org.stubstore.game.turboracer", detail.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));
        // Masks out the single flag bit, since other flags may be set on the intent as well.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutServerDataShowsBundledPicturesAndOpensNothing() throws Exception {
        // No server here, so the dream's fetch fails and it falls back to its bundled pictures.
        View decor = startDream();
        assertEquals(R.drawable.screen_saver_1, bundledPicture(decor));
        idleSeconds(8);
        // After the swap the frame still holds a single child: the old picture is replaced, not
        // stacked.
        assertEquals(1, slides(decor).getChildCount());
        assertEquals(R.drawable.screen_saver_2, bundledPicture(decor));
        assertEquals(0, Host.visibleTexts(decor).size());

        pressCenter(decor);
        // With no server item on screen, the key only ends the dream and starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
