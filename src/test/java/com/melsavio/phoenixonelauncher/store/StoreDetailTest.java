/*
 * Opens detail pages the way the launcher does, through StoreDetailActivity.startDetail, then
 * builds whichever activity the recorded intent names and settles it. The tests cover a game's
 * header, media strip and related-games dialog; the detail cache; and the download button against
 * download tasks and installed versions. They also cover the preview activity's video, with its
 * kept position and its failure toast, an app page's colours and preview dialog, and search with
 * its recommendations, delayed keyword uploads and history. Download tasks live in TasksManager's
 * shared list, so tearDown clears it along with stopping the server and the services.
 */
package com.melsavio.phoenixonelauncher.store;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.ProcessHost;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.bean.AppDetailBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.detail.GameDetailPreviewActivity;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailDialog;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailFragment;
import com.melsavio.phoenixonelauncher.store.detail.StoreGameDetailMoreDialog;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.utils.disk.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StoreServer;

import static com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity.STORE_DETAIL_APP;
import static com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity.STORE_DETAIL_GAME;
import static com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity.STORE_SEARCH;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game and app detail pages, the media preview, the download button and search, as startDetail opens them. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
    private static final String GAME = "org.stubstore.game.steelarena";
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
        Host.startDevice(false);
    }

    @After
    public void tearDown() {
        mServer.stop();
        Host.stopServices();
        // The task list outlives the test; a task left in it would change the button on the next
        // test's page.
        TasksManager.getImpl().getDownloadList().clear();
    }

    /** What the store, Home, the Games tab and the screensaver call, then the host's part. */
    private static Activity open(int type, String id, String title) throws Exception {
        // startDetail only records an intent on the shadow application; next() builds the activity
        // from it.
        StoreDetailActivity.startDetail(RuntimeEnvironment.getApplication(), type, id, title);
        return next();
    }

    private static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is taken from the intent's component, so next() also builds pages of other
        // types, such as the preview activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        Host.settle();
        return activity;
    }

    private static List<String> texts(Activity a) {
        return Host.visibleTexts(a.getWindow().getDecorView());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(Activity a) {
        // The page's dialogs are shown by the fragment in store_detail_Container under the tag
        // "dialog".
        return (DialogFragment) a.getFragmentManager().findFragmentById(R.id.store_detail_Container)
                .getChildFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void gameDetailShowsHeaderMediaAndRelatedGames() throws Exception {
        Activity a = open(STORE_DETAIL_GAME, GAME, null);
        assertTrue(texts(a).containsAll(asList("Steel Arena", "1.4.2", "One-on-one fighting with twelve champions.",
                "Download (564 B)", "Pixel Orchard", "Block Drop", "Gem Match", "Space Defender",
                "Related games", "Sky Knight", "Ninja Run")));
        // A delta of 0 demands the exact rating.
        assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.store_game_detail_rating)).getRating(), 0);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.store_game_detail_device)).getChildCount());
        RecyclerView strip = a.findViewById(R.id.store_game_detail_rv);
        ImageView bg = a.findViewById(R.id.store_game_iv_bg);
        Object before = bg.getDrawable();
        // Focusing the third strip item swaps the background picture; the check compares drawables
        // by identity.
        strip.getChildAt(2).requestFocus();
        Host.settle();
        assertNotSame(before, bg.getDrawable());

        a.findViewById(R.id.store_game_detail_compony_more).performClick();
        Host.settle();
        assertTrue(dialog(a) instanceof StoreGameDetailMoreDialog);
        RecyclerView grid = dialog(a).getView().findViewById(R.id.dialog_detail_rv);
        // The more dialog's grid lays out three children.
        assertEquals(3, grid.getChildCount());
    }

    private static void cache(String name) {
        // A minimal detail with only id and name, stored under the package id that the page is
        // opened with.
        CacheUtil.getInstance().put(GAME, new Gson().fromJson("{\"app_id\":\"" + GAME + "\",\"name\":\"" + name + "\"}", AppDetailBean.class));
    }

    @Test
    public void needCacheShowsTheCachedDetailFirst() throws Exception {
        cache("Cached Arena");
        // Without the need_cache title the page shows the server's detail even though a cached one
        // exists, and it writes that detail back.
        assertTrue(texts(open(STORE_DETAIL_GAME, GAME, null)).contains("Steel Arena")); // and refills the cache
        // Written again because the opening above replaced the cached entry.
        cache("Cached Arena");
        // The need_cache title makes the page show the cached detail first.
        List<String> cached = texts(open(STORE_DETAIL_GAME, GAME, "need_cache"));
        assertTrue(cached.contains("Cached Arena") && !cached.contains("Steel Arena"));
        // the fresh detail went into the cache, so the next opening shows it
        assertTrue(texts(open(STORE_DETAIL_GAME, GAME, "need_cache")).contains("Steel Arena"));
    }

    private static void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void buttonFollowsTheAppState() throws Exception {
        Activity a = open(STORE_DETAIL_GAME, GAME, null);
        assertEquals("Download (564 B)", text(a, R.id.store_game_detail_download));
        assertEquals(View.GONE, a.findViewById(R.id.store_game_detail_open).getVisibility());

        DownloadInfo task = new DownloadInfo(GAME, "Steel Arena", null, null, 6, null, null, 0);
        // A task for this package in the shared list makes a newly opened page show the progress
        // group instead of the plain button.
        TasksManager.getImpl().getDownloadList().add(task);
        a = open(STORE_DETAIL_GAME, GAME, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.store_game_detail_progress_group).getVisibility());
        // 141 of 564 bytes is 25 percent, the progress value checked below.
        task.setState(3);
        task.sofar = 141;
        task.total = 564;
        // The speed of 2 is expected on screen as formatFileSize of 2000 followed by "/s".
        task.speed = 2;
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(StoreGameDetailFragment.DOWNLOAD_UPDATE)
                .putExtra(TasksManager.EXTRA_DOWNLOAD, task));
        // Local broadcasts are delivered through the main looper, so it is idled before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, ((ProgressBar) a.findViewById(R.id.item_game_dteail_download_progress)).getProgress());
        assertEquals(Formatter.formatFileSize(a, 2000) + "/s", text(a, R.id.item_game_dteail_download_speed));
        // Cleared so the next openings see no task.
        TasksManager.getImpl().getDownloadList().clear();

        // With version 14 installed the page offers Open only; with 13 it offers Open and an
        // Update button.
        install(14);
        a = open(STORE_DETAIL_GAME, GAME, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.store_game_detail_open).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.store_game_detail_download).getVisibility());
        install(13);
        a = open(STORE_DETAIL_GAME, GAME, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.store_game_detail_open).getVisibility());
        assertEquals("Update (564 B)", text(a, R.id.store_game_detail_download));
    }

    /** Moves the fake clock that the player's threads follow, a step at a time, until done says so. */
    private static void run(int steps, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 100 rounds; each moves the fake clock by steps milliseconds and sleeps 20 ms of
        // real time so the player's own threads can run. It returns without failing if done never
        // turns true.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(steps));
            Thread.sleep(20);
        }
    }

    /** A remote key; the looper runs without moving the clock, so a player stands still. */
    private static void key(Activity a, int code) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Host.settle();
    }

    @Test
    public void previewPlaysVideoKeepsItsPositionAndReportsFailure() throws Exception {
        // media: image, image, video; the pages made after the video's lie below it
        RecyclerView strip = open(STORE_DETAIL_GAME, "org.stubstore.game.spacedefender", null).findViewById(R.id.store_game_detail_rv);
        // Index 2 is the video, and clicking it starts the preview activity.
        strip.getChildAt(2).performClick();
        GameDetailPreviewActivity p = (GameDetailPreviewActivity) next();
        final Player player = ((PlayerView) p.findViewById(R.id.store_detail_preview_video)).getPlayer();
        // The media URL carries the stub server's port.
        assertEquals("http://127.0.0.1:" + mServer.getPort() + "/media/video/clip.mp4",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Waits for at least 300 ms of playback, moving the clock 50 ms per round.
        run(50, () -> player.getCurrentPosition() >= 300);

        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        // Leaving the video by the left key stores its position in mPlayTime under the video's
        // index 2.
        long saved = p.mPlayTime.get(2);
        assertTrue(saved >= 300);
        assertNotNull(((ImageView) p.findViewById(R.id.store_detail_preview_iv)).getDrawable());
        // Left to index 0, then right twice back to index 2. key never moves the clock, so the
        // resumed player stands exactly at the saved position.
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(saved, ((PlayerView) p.findViewById(R.id.store_detail_preview_video)).getPlayer().getCurrentPosition());

        // With the server gone the video cannot load, and the new preview reports the failure with
        // a toast.
        mServer.stop();
        strip.getChildAt(2).performClick();
        final String fail = next().getString(R.string.video_play_fail);
        // Larger 500 ms steps here, since this only waits for the player to give up.
        run(500, () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appDetailShowsColoursMediaAndPreviewDialog() throws Exception {
        Activity a = open(STORE_DETAIL_APP, "org.stubstore.app.movieplus", null);
        assertTrue(texts(a).containsAll(asList("Movie Plus", "6.2.0", "Films and series on demand.", "Download (575 B)")));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.store_app_detail_rating)).getRating(), 0); // 4.4 in half stars
        assertNotNull(((ImageView) a.findViewById(R.id.store_app_detail_icon)).getDrawable());
        int up = ((ColorDrawable) a.findViewById(R.id.store_app_up_bg).getBackground()).getColor();
        // The lower background is the upper colour at alpha 102 of 255, about 40 percent.
        assertEquals(ColorUtils.setAlphaComponent(up, 102), ((ColorDrawable) a.findViewById(R.id.store_app_blow_bg).getBackground()).getColor());

        // the video's cover, the same landscape image, then a portrait one: each tile is cropped from its own
        RecyclerView grid = a.findViewById(R.id.store_app_detail_rv);
        String[] tiles = new String[3];
        for (int i = 0; i < 3; i++) {
            // The shadow bitmap's description records how the bitmap was made, so equal
            // descriptions mean the same source and the same crop.
            tiles[i] = shadowOf(((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap()).getDescription();
        }
        assertEquals(tiles[0], tiles[1]);
        assertNotEquals(tiles[1], tiles[2]);
        // the page's view made again, as the back stack makes it, shows each tile once
        FragmentManager fm = a.getFragmentManager();
        Fragment page = fm.findFragmentById(R.id.store_detail_Container);
        // Detaching and attaching rebuilds the fragment's view while keeping the fragment, and the
        // grid must not double its items.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        Host.settle();
        grid = a.findViewById(R.id.store_app_detail_rv);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Clicking the second tile opens the preview dialog with that tile's page, index 1, shown.
        grid.getChildAt(1).performClick();
        Host.settle();
        assertTrue(dialog(a) instanceof StoreGameDetailDialog);
        android.support.v4.view.ViewPager pager = dialog(a).getView().findViewById(R.id.store_detail_preview_dialog_vp);
        assertEquals(1, pager.getCurrentItem());
        // the video on the first page, kept beside the image shown, plays once its page is shown
        Player video = ((PlayerView) dialog(a).getChildFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.store_detail_preview_dialog_vp + ":0").getView().findViewById(R.id.store_detail_preview_video)).getPlayer();
        // The video page is made beside the one shown but does not play until it is shown itself.
        assertFalse(video.getPlayWhenReady());
        pager.setCurrentItem(0);
        // Checked without settling: showing the page turns play-when-ready on at once.
        assertTrue(video.getPlayWhenReady());
    }
    private static List<String> search(Activity a, String... typed) throws Exception {
        // Each string replaces the box's text in turn and is followed by one settle, as quick
        // typing would be.
        for (String s : typed) {
            ((EditText) a.findViewById(R.id.cz_store_search_header_edittext)).setText(s);
        }
        Host.settle();
        return Host.visibleTexts(a.findViewById(R.id.store_search_recyclerview));
    }

    /** The history chips: the row under the search box that starts with the "History:" tip. */
    private static ViewGroup history(Activity a) {
        ViewGroup header = (ViewGroup) a.findViewById(R.id.cz_store_search_header_edittext).getParent();
        // The header's second child holds the chip row as its first child.
        return (ViewGroup) ((ViewGroup) header.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void searchShowsRecommendationsResultsAndHistory() throws Exception {
        Activity a = open(STORE_SEARCH, null, null);
        assertTrue(Host.visibleTexts(a.findViewById(R.id.store_search_recommend_recyclerview)).containsAll(
                asList("Turbo Racer", "Night Drift", "Kart Party", "Sky Knight", "Steel Arena", "Ninja Run")));
        // the item count the list was told of, which RecyclerView lays out and moves focus by
        RecyclerView results = a.findViewById(R.id.store_search_recyclerview);
        final RecyclerView.Adapter list = results.getAdapter();
        // A one-element array, so the anonymous observer can update the count.
        final int[] told = {list.getItemCount()};
        list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                // onChanged resets to the adapter's real count, while the range callbacks only add
                // or subtract.
                told[0] = list.getItemCount();
            }

            public void onItemRangeInserted(int start, int n) {
                told[0] += n;
            }

            public void onItemRangeRemoved(int start, int n) {
                told[0] -= n;
            }
        });
        View box = a.findViewById(R.id.cz_store_search_header_edittext);
        assertTrue(box.requestFocus());
        // The results list echoes the keyword, then a title, then the matches.
        assertEquals(asList("ar", "Search results", "Kart Party", "Steel Arena", "Ninja Run", "Karaoke Box"), search(a, "ar"));
        // After every search the count announced to the list must equal the adapter's real count.
        assertEquals(list.getItemCount(), told[0]);
        assertEquals(asList("zzz", "Search results", "Nothing found"), search(a, "zzz"));
        assertEquals(list.getItemCount(), told[0]);
        // A keyword with the same empty result as the last one still shows "Nothing found".
        assertEquals(asList("zz", "Search results", "Nothing found"), search(a, "zz"));
        assertEquals(asList("drift", "Search results", "Night Drift"), search(a, "drift"));
        assertEquals(list.getItemCount(), told[0]);
        assertTrue(box.isFocused()); // typing goes on in the box while results come

        // The clicked result opens Night Drift and adds it to the history chips.
        results.getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(STORE_DETAIL_GAME, intent.getIntExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, -1));
        assertEquals("org.stubstore.game.nightdrift", intent.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));
        assertTrue(Host.visibleTexts(history(a)).contains("Night Drift"));

        // A new search page reads the stored history back.
        ViewGroup chips = history(open(STORE_SEARCH, null, null));
        assertEquals(asList("History:", "Night Drift"), Host.visibleTexts(chips));
        // Clicking the last chip empties the history: its row is hidden, and a later search page
        // no longer lists the game.
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        assertEquals(View.INVISIBLE, ((View) chips.getParent()).getVisibility());
        assertFalse(Host.visibleTexts(history(open(STORE_SEARCH, null, null))).contains("Night Drift"));
    }

    @Test
    public void searchLeftBeforeItsRecommendationsCome() throws Exception {
        StoreDetailActivity.startDetail(RuntimeEnvironment.getApplication(), STORE_SEARCH, null, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Created and destroyed without ever starting, while the recommendation request is still
        // pending.
        Robolectric.buildActivity(StoreDetailActivity.class, intent).create().destroy();
        Host.settle(); // the answer comes after the page has gone
        // The reply that arrives after the page is destroyed must not end the process.
        assertNull(ProcessHost.takeExitStatus());
    }

    @Test
    public void searchWaitsForThePauseAndSkipsBlankKeywords() throws Exception {
        Activity a = open(STORE_SEARCH, null, null);
        search(a, "n", "ni", "nin");
        // Only the last of the quickly typed keywords reaches the server, sent as a JSON body.
        assertEquals(asList("{\"keywords\":\"nin\"}"), mServer.uploads("/v1/one/search"));
        // A keyword of blanks shows the recommendations instead of results and sends nothing; an
        // empty box sends nothing either, so the upload count stays 1.
        assertEquals(asList("  ", "Recommended"), search(a, "  "));
        search(a, "");
        assertEquals(1, mServer.uploads("/v1/one/search").size());
    }
}
