/*
 * Opens MainActivity or StoreDetailActivity against the stub server and walks the store. It covers
 * the top tabs, the game and app category pages inside nested view pagers, topic and select-list
 * details, retrying after a failed load, and CZRecyclerView's header handling. Every activity
 * opened goes into mActivities so tearDown can end it, and each step that posts work is followed
 * by Host.settle before any view is read. Fragments are found by a depth-first search through
 * child fragment managers, and pager pages by the tag FragmentPagerAdapter gives them, because the
 * pager's scroll is never drawn.
 */
package com.melsavio.phoenixonelauncher.store;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.MainFragment;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.stat.StatisticalUtil;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.store.view.CZRecyclerView;
import com.melsavio.phoenixonelauncher.store.view.FocusTablayout;
import com.melsavio.statisticsconfig.StatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's browsing (jobs 12-15) from MainActivity and StoreDetailActivity, with the server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {
    /**
     * The order in which the game categories arrive from the server; tests pick pages by their
     * index in this list.
     */
    private static final List<String> GAME_TABS = Arrays.asList("Recommend", "Selected", "Action", "Racing", "Puzzle");
    private StoreServer mServer;
    /**
     * Filled by open, so tearDown can take every activity built in a test through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
        // the logger is kept for the process, each test has an application of its own
        ReflectionHelpers.setStaticField(StatisticalUtil.class, "mStatesLogger", null);
    }

    @After
    public void tearDown() {
        // Ends activities in the order they were opened, so none is left running into the next
        // test.
        for (ActivityController<?> controller : mActivities) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
        Host.stopServices();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup() takes the activity to resumed and visible; the settle that follows lets its
        // network replies arrive before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(controller);
        Host.settle();
        return controller.get();
    }

    private MainActivity start(boolean x86) throws Exception {
        // The device kind is set before the activity is built.
        Host.startDevice(x86);
        return open(MainActivity.class, null);
    }

    /** The store as the device shows it: the launcher itself on x86, navigation → Store on OneTv. */
    private StoreFragment store(boolean x86) throws Exception {
        MainActivity activity = start(x86);
        if (!x86) {
            // On the non-x86 device the store is not the first screen, so navigation switches to
            // it and the switch is settled before the fragment is looked up.
            activity.switchFragmentByPos(MainFragment.STORE_FRAGMENT);
            Host.settle();
        }
        return find(activity.getFragmentManager(), StoreFragment.class);
    }

    private StoreDetailActivity topic(String id) throws Exception {
        // Opens a topic (subject) detail; the id is the topic's, as with "1" and "2" below.
        return open(StoreDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, StoreDetailActivity.STORE_DETAIL_SUBJECT)
                .putExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID, id));
    }

    private static <T> T find(FragmentManager fm, Class<T> cls) {
        // Depth-first: each fragment is tested, then its own children are searched, so a fragment
        // nested inside a pager page is found; the first match in list order wins, and the result
        // is null when there is none.
        for (Fragment f : fm.getFragments()) {
            T t = cls.isInstance(f) ? cls.cast(f) : find(f.getChildFragmentManager(), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static StoreGameFragment games(StoreFragment store) {
        return find(store.getChildFragmentManager(), StoreGameFragment.class);
    }

    private static void selectTab(Fragment owner, int tabId, int pos) throws Exception {
        ((TabLayout) owner.getView().findViewById(tabId)).getTabAt(pos).select();
        // Selecting a tab moves the pager, and settling lets the new page fetch and show its data.
        Host.settle();
    }

    /** The page owner's pager shows (Robolectric draws nothing, so the pager's scroll does not follow). */
    private static View shownPage(Fragment owner, int pagerId) {
        ViewPager pager = owner.getView().findViewById(pagerId);
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
        // With R.id.store_game_vp at current item 2, the tag names the Action page.
        return owner.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pager.getCurrentItem()).getView();
    }

    private static List<String> tabs(View view, int tabId) {
        TabLayout tabLayout = view.findViewById(tabId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            texts.add(tabLayout.getTabAt(i).getText().toString());
        }
        return texts;
    }

    /** Clicks the item at adapter position pos of the list and returns the activity it started. */
    private static Intent clickItem(View root, int listId, int pos) throws Exception {
        RecyclerView rv = root.findViewById(listId);
        // A RecyclerView only holds view holders for laid-out positions, so scrolling first keeps
        // findViewHolderForAdapterPosition from returning null for items off screen.
        rv.scrollToPosition(pos);
        Host.settle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The next intent recorded by the shadow application; null if the click started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertDetail(Intent intent, int type, String id) {
        assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, -1));
        assertEquals(id, intent.getStringExtra(StoreDetailActivity.EXTRA_DETAIL_SHOW_DATA_ID));
    }

    private static String stats() {
        // Reads the same logger StatisticsTest reads; the 3 is passed as given there.
        return StatisticsManager.getStatsLogger(LauncherApplication.getInstance(), 3).readAll();
    }

    private static void texts(View view, String... expected) {
        List<String> texts = Host.visibleTexts(view);
        // containsAll lets other texts be on screen too; the full list becomes the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void shellTabsSearchAndLoggedSelection() throws Exception {
        StoreFragment store = store(true);
        assertEquals(Arrays.asList("Games", "Apps", "Downloads"), tabs(store.getView(), R.id.store_main_tab));
        // The downloads position is backed by a custom tab view with this id.
        assertEquals(R.id.cz_store_tabview, store.getTabView(StoreFragment.DOWNLOAD_POS).getId());
        store.getView().findViewById(R.id.store_main_search).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.STORE_SEARCH, search.getIntExtra(StoreDetailActivity.EXTRA_DETAIL_TYPE, -1));
        selectTab(store, R.id.store_main_tab, StoreFragment.APP_POS);
        assertEquals(StoreFragment.APP_POS, store.mViewPager.getCurrentItem());
        // Switching to the Apps tab logs its title as a quoted JSON string.
        assertTrue(stats(), stats().contains("\"Apps\""));
    }

    @Test
    public void homeDownloadsEntryOpensTheStoresDownloadsTab() throws Exception {
        MainActivity activity = start(false);
        ArrayList<View> found = new ArrayList<>();
        // Finds the views showing the download_manage text; the loop below climbs parents until it
        // reaches one with a click listener, since the text view itself may have none.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.download_manage), View.FIND_VIEWS_WITH_TEXT);
        View entry = found.get(0);
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Host.settle();
        StoreFragment store = find(activity.getFragmentManager(), StoreFragment.class);
        assertTrue(store.isVisible());
        // The entry must both bring the store fragment on screen and move its pager to the
        // downloads position.
        assertEquals(StoreFragment.DOWNLOAD_POS, store.mViewPager.getCurrentItem());
    }

    @Test
    public void recommendPageBannerRankingTopicsHotGridAndTopBars() throws Exception {
        StoreFragment store = store(false);
        StoreGameFragment games = games(store);
        assertEquals(GAME_TABS, tabs(games.getView(), R.id.store_game_tab));
        View page = shownPage(games, R.id.store_game_vp);
        // The recommend page stacks banner, weekly ranking, topics and hot grid, so one name from
        // each part is checked at once.
        texts(page, "Sky Knight", "Weekly ranking", "Turbo Racer", "Word Grid");
        // focusing a banner tile previews its game
        RecyclerView tiles = page.findViewById(R.id.store_header_banner_rv);
        assertEquals(4, tiles.getChildCount());
        View tile = tiles.getChildAt(1);
        // Focusing the second of the four tiles makes the banner's name field show that tile's
        // game.
        tile.requestFocus();
        Host.settle();
        assertEquals("Turbo Racer", ((TextView) page.findViewById(R.id.store_header_banner_name)).getText().toString());
        // The first topic in the header list carries the id "1".
        assertDetail(clickItem(page, R.id.store_header_subject_rv, 0), StoreDetailActivity.STORE_DETAIL_SUBJECT, "1");
        // down from the tiles hides the store's top bars, up from the banner shows them again
        View top = (View) store.getView().findViewById(R.id.store_main_vp).getParent();
        // focusSearch passes up through the parents, which is where the store reacts to focus
        // leaving downwards; the view it returns is not used.
        tile.focusSearch(View.FOCUS_DOWN);
        // The bars move by an animated scroll, and one second of fake clock lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hidden means scrolled by exactly the pager's top, so everything above the pager is out
        // of view.
        assertEquals(store.getView().findViewById(R.id.store_main_vp).getTop(), top.getScrollY());
        page.findViewById(R.id.store_header_banner_rl).focusSearch(View.FOCUS_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, top.getScrollY());
        // the hot grid: every game of the first category, below the header
        assertEquals(11, ((RecyclerView) page.findViewById(R.id.store_game_type_rv)).getAdapter().getItemCount());
        // Position 1 in the hot grid opens Sky Knight's game detail.
        assertDetail(clickItem(page, R.id.store_game_type_rv, 1), StoreDetailActivity.STORE_DETAIL_GAME, "org.stubstore.game.skyknight");
    }

    @Test
    public void pageKindFollowsTheCategory() throws Exception {
        StoreGameFragment games = games(store(true));
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < GAME_TABS.size(); i++) {
            // Every position is looked up by tag, so all five pages must already have been made.
            kinds.add(games.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_game_vp + ":" + i).getClass());
        }
        // Recommend and Selected have pages of their own; each remaining category gets a type
        // page.
        assertEquals(Arrays.<Class<?>>asList(StoreGameRecommendFragment.class, StoreGameSelectFragment.class,
                StoreGameTypeFragment.class, StoreGameTypeFragment.class, StoreGameTypeFragment.class), kinds);
    }

    @Test
    public void typePageShowsTheCategorysGames() throws Exception {
        StoreGameFragment games = games(store(true));
        // Index 2 in GAME_TABS is "Action".
        selectTab(games, R.id.store_game_tab, 2);
        assertEquals(Arrays.asList("Action"),
                Host.visibleTexts(((FocusTablayout) games.getView().findViewById(R.id.store_game_tab)).getCurrentTab()));
        View page = shownPage(games, R.id.store_game_vp);
        texts(page, "Sky Knight", "Steel Arena", "Ninja Run", "Space Defender");
        // A type page holds only its own category's games; Turbo Racer is a racing game, not an
        // action one.
        assertFalse(Host.visibleTexts(page).contains("Turbo Racer"));
        assertDetail(clickItem(page, R.id.store_game_type_rv, 3), StoreDetailActivity.STORE_DETAIL_GAME, "org.stubstore.game.spacedefender");
    }

    @Test
    public void selectedPageOpensTheSelectList() throws Exception {
        StoreGameFragment games = games(store(true));
        selectTab(games, R.id.store_game_tab, 1);
        View page = shownPage(games, R.id.store_game_vp);
        texts(page, "Family Night", "Speed Lovers");
        Intent intent = clickItem(page, R.id.store_game_select_rv, 1);
        // The select list's id comes from the clicked entry, here the second one.
        assertDetail(intent, StoreDetailActivity.STORE_SELECT_LIST, "sel_speed");
        // Building the intent the click produced gives the list page itself.
        View list = open(StoreDetailActivity.class, intent).getWindow().getDecorView();
        texts(list, "Speed Lovers", "Turbo Racer", "Night Drift", "Ninja Run");
        assertDetail(clickItem(list, R.id.store_game_select_list_rv, 2), StoreDetailActivity.STORE_DETAIL_GAME, "org.stubstore.game.ninjarun");
    }

    @Test
    public void appsTabShowsCategoriesAsIconGrids() throws Exception {
        StoreFragment store = store(true);
        selectTab(store, R.id.store_main_tab, StoreFragment.APP_POS);
        StoreAppFragment apps = find(store.getChildFragmentManager(), StoreAppFragment.class);
        assertEquals(Arrays.asList("Video", "Music", "Tools"), tabs(apps.getView(), R.id.store_app_tab));
        // Index 1 of the app categories is "Music".
        selectTab(apps, R.id.store_app_tab, 1);
        View page = shownPage(apps, R.id.store_app_vp);
        texts(page, "Radio Wave", "Karaoke Box");
        assertDetail(clickItem(page, R.id.store_app_type_rv, 1), StoreDetailActivity.STORE_DETAIL_APP, "org.stubstore.app.karaoke");
    }

    @Test
    public void topicDetailShowsBannerBriefTitleAndGames() throws Exception {
        // The device is started even though only the detail activity is opened.
        start(true);
        View topic = topic("2").getWindow().getDecorView();
        texts(topic, "Puzzle Corner", "Quiet games for the whole family.", "Block Drop", "Gem Match", "Word Grid");
        // Opening a topic logs a "subject" event keyed by the topic's title.
        assertTrue(stats(), stats().contains("{\"event_id\":\"subject\",\"key\":\"Puzzle Corner\""));
        assertDetail(clickItem(topic, R.id.store_subject_rv, 2), StoreDetailActivity.STORE_DETAIL_GAME, "org.stubstore.game.gemmatch");
    }

    @Test
    public void failedLoadRetriesOnceTheServerIsBack() throws Exception {
        // Stopped before anything opens, so every first request fails and both pages show the
        // failed state.
        mServer.stop();
        View games = games(store(true)).getView();
        View topic = topic("1").getWindow().getDecorView();
        String failed = games.getContext().getString(R.string.load_state_failed);
        texts(games, failed, "Retry");
        texts(topic, failed, "Retry");
        // A new server is started before retrying; the views kept from before the failure are the
        // ones checked afterwards.
        mServer = StoreServer.start();
        games.findViewById(R.id.view_load_retry).performClick();
        topic.findViewById(R.id.view_load_retry).performClick();
        // Checked before settling: a retry shows the loading text at once.
        texts(games, games.getContext().getString(R.string.load_state_ing));
        Host.settle();
        assertEquals(GAME_TABS, tabs(games, R.id.store_game_tab));
        texts(games, "Weekly ranking", "Sky Knight");
        texts(topic, "Racing Week", "Turbo Racer");
        // After a successful retry neither page shows its retry button.
        assertFalse(Host.visibleTexts(games).contains("Retry") || Host.visibleTexts(topic).contains("Retry"));
    }

    @Test
    public void headerListFollowsItsAdapter() throws Exception {
        // A bare Activity hosts the list on its own, with nothing else in the window.
        Activity activity = open(Activity.class, null);
        final List<String> rows = new ArrayList<>(Arrays.asList("a", "bb"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemViewType(int pos) {
                return 10 + rows.get(pos).length(); // a type of its own for each row's kind
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
                ((TextView) holder.itemView).setText(rows.get(pos) + holder.getItemViewType());
            }

            public int getItemCount() {
                return rows.size();
            }
        };
        CZRecyclerView list = new CZRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The header is added before the list is shown, so every row sits one adapter position
        // lower.
        list.addHeaderView(new TextView(activity));
        activity.setContentView(list);
        Host.settle();
        // The blank header shows no text; "a" has length 1 and so type 11, "bb" gets type 12, and
        // the type is appended to each row's text.
        assertEquals(Arrays.asList("a11", "bb12"), Host.visibleTexts(list));
        rows.add("c");
        // The adapter reports its own position 2; CZRecyclerView has to shift it past the header.
        adapter.notifyItemInserted(2);
        Host.settle();
        assertEquals(Arrays.asList("a11", "bb12", "c11"), Host.visibleTexts(list));
        TextView header = new TextView(activity);
        header.setText("new");
        list.addHeaderView(header);
        Host.settle();
        // The header added last is the list's first item, ahead of the rows.
        assertSame(header, list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(Arrays.asList("new", "a11", "bb12", "c11"), Host.visibleTexts(list));
    }
}
