/*
 * Tests the list screens against the test backend: search, favourites, recently viewed and bought
 * VODs. It also holds the helpers GateTest imports for creating users and rows through /Setup
 * endpoints, stepping Robolectric's main looper, finding shown views by type or exact text, and
 * reading the next started activity. Each test makes its own data, builds MainActivity or
 * Purchased_VOD_Activity, and drives the screens by clicks and taps. It waits with
 * TestBackend.idleUntil for the asynchronous replies, then asserts both what is on screen and what
 * the backend now holds.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.MoveViewController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.view.SearchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Search, favourites, recently viewed and the VODs bought, from where the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The controller, the super-user flag and the current live and VOD are static or singleton
        // state shared by every activity, so each test resets them.
        AppController.mvController = new MoveViewController();
        AppController.isSuperUser = false;
        AppController.getInstance().setCurrentLiveData(null);
        AppController.getInstance().setCurrentVodData(null);
        if (AppController.getInstance().getAppData() == null) AppController.getInstance().setAppData(new APP_DATA());
        // Toasts are reset so assertions on the latest toast see only this test's toasts.
        ShadowToast.reset();
    }

    // ---- shared with GateTest ----

    /** A user of the test's own (made through /Setup/User with the given fields), logged in as the app keeps it. */
    static int login(String id, String fields) throws Exception {
        // fields is spliced in before the closing brace, so it must be empty or start with a
        // comma, as in ", gold: 30". id and nickName are put after parsing.
        JSONObject u = TestBackend.call("/Setup/User", new JSONObject("{userCI: 'true', isAdult: 'false', birth: '20000101'" + fields + "}")
                .put("id", id).put("nickName", id)).getJSONObject("user");
        USER_DATA user = new USER_DATA();
        user.key = u.getInt("key");
        user.id = user.nickName = id;
        user.userCI = "true";
        // Only key, id, nickname, userCI and gold reach the app's user. gold is 0 when the reply
        // has none, since optInt returns 0 for a missing key.
        user.gold = u.optInt("gold");
        AppController.getInstance().setUserData(user);
        return user.key;
    }

    /** What the backend holds for a user now. */
    static JSONObject backendUser(int key) throws Exception {
        return TestBackend.call("/User/Detail", new JSONObject().put("user_key", key)).getJSONObject("user");
    }

    /** A row the test puts in a backend table (videos, purchases, favorites, ...). */
    static void row(String table, String json) throws Exception {
        // The table name is put into the row's own JSON, so a 'table' field in json would be
        // replaced.
        TestBackend.call("/Setup/Row", new JSONObject(json).put("table", table));
    }

    /** Runs the main looper with the clock moving, so layout passes and posted work happen. */
    static void frames() {
        // idleFor moves the paused looper's clock 100 ms ahead and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets a reply that changes nothing visible arrive. */
    static void settle() throws InterruptedException {
        // 30 rounds of 100 ms looper time and 20 ms real sleep: about 3 s on the looper clock and
        // at least 0.6 s of wall time. This lets a reply made on another thread arrive and be
        // handled.
        for (int i = 0; i < 30; i++) {
            frames();
            Thread.sleep(20);
        }
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Collects depth first. Children of a hidden group are still visited but never match,
        // because isShown checks every ancestor.
        if (type.isInstance(root) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Whether a TextView holding exactly this text is shown. */
    static boolean shows(View root, String s) {
        // The match is exact and case-sensitive on the whole text.
        for (TextView t : views(root, TextView.class)) if (t.getText().toString().equals(s)) return true;
        return false;
    }

    /** Clicks the shown TextView holding exactly this text. */
    static void click(View root, String s) {
        for (TextView t : views(root, TextView.class)) {
            if (t.getText().toString().equals(s)) {
                // Only the first match in depth-first order is clicked. The looper then runs so
                // the click's posted work happens before the caller continues.
                t.performClick();
                frames();
                return;
            }
        }
        // Failing here names the missing text instead of letting the test wait or go on silently.
        throw new AssertionError("no \"" + s + "\" shown");
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The dialog on top, shown. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no shown dialog, a detached empty View is returned instead of null, so shows() on
        // it is false and click() throws its own assertion.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : new View(RuntimeEnvironment.getApplication());
    }

    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    /** The next activity a started, waiting for the reply that starts it. */
    static Intent started(Activity a) throws InterruptedException {
        // The one-slot array lets the lambda keep the intent it popped, since each poll removes
        // that start from the queue.
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertStarted(Class<?> activity, String videoKey, Intent i) {
        assertEquals(activity.getName(), i.getComponent().getClassName());
        // A null videoKey skips the extra check, for screens that get no VIDEO_DATA.
        if (videoKey != null) assertEquals(videoKey, ((VIDEO_DATA) i.getSerializableExtra("VIDEO_DATA")).key);
    }

    /** A finger tap on a list row. */
    static void tap(RecyclerView list, int position) {
        frames();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the list's coordinates, which is what dispatchTouchEvent on the list
        // expects. For example, a row at y 200 with height 100 is tapped at y 250.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, goes through the list's own touch
        // handling as a finger tap would.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    /** Whether the row's view is shown inside the height the row is given (what lies below is clipped). */
    static boolean within(View row, int id) {
        View v = row.findViewById(id);
        int[] r = new int[2], c = new int[2];
        row.getLocationInWindow(r);
        v.getLocationInWindow(c);
        // Both positions are window coordinates. The view must begin at or below the row's top and
        // end by its bottom: with the row's top at 100 and height 80, a 40-high view at 150 ends
        // at 190, past 180, so it is not within.
        return v.isShown() && v.getHeight() > 0 && c[1] >= r[1] && c[1] + v.getHeight() <= r[1] + row.getHeight();
    }

    static RecyclerView list(View root) {
        // Takes the first shown RecyclerView in depth-first order; get(0) throws if none is shown.
        return views(root, RecyclerView.class).get(0);
    }

    /** Scrolls a list to its end as a user would, and waits for the next page. */
    static void scrollToEnd(RecyclerView list, int expected) throws InterruptedException {
        // Scrolling to the last row makes the list ask for its next page. expected is the total
        // once that page lands, for example 21 after a first page of 20.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == expected);
    }

    // ---- this area's data ----

    /** A BJ of these tests, with 21 VODs whose titles hold "zqpage" and no live; returns the BJ's key. */
    static int pagedVods() throws Exception {
        // The BJ account uses the same id on every call. Its 21 VODs take keys 13101 to 13121 and
        // titles zqpage 1 to zqpage 21, one more than a first page of 20, so paging can be seen.
        int bj = TestBackend.call("/Setup/User", new JSONObject("{id: 'lists_bj', nickName: 'zqbj', userCI: 'true'}")).getJSONObject("user").getInt("key");
        for (int i = 1; i <= 21; i++) {
            row("videos", "{key: '" + (13100 + i) + "', type: '3', title: 'zqpage " + i + "', bjKey: " + bj + ", screenType: 2, adult: 'N', price: '0'}");
        }
        return bj;
    }

    static SearchView openSearch(MainActivity activity) {
        activity.findViewById(R.id.searchButton).performClick();
        // The search view is taken as the first child of its container after the search button is
        // clicked.
        return (SearchView) ((ViewGroup) activity.findViewById(R.id.searchViewContainer)).getChildAt(0);
    }

    static void search(SearchView view, String word) {
        EditText input = view.findViewById(R.id.searchInput);
        input.setText(word);
        // Fires the IME search action the keyboard would send, rather than clicking a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static void tab(SearchView view, int type) {
        ((Spinner) view.findViewById(R.id.typeSpinner)).setSelection(type);
        frames();
    }

    @Test
    public void searchShowsFiveRowsASectionAndMoreOpensTheTab() throws Exception {
        login("lists_search", "");
        pagedVods();
        MainActivity activity = main();
        SearchView view = openSearch(activity);
        search(view, "zqpage");
        ViewGroup vods = view.findViewById(R.id.vod_container);
        TestBackend.idleUntil(() -> vods.getChildCount() > 0);
        // The VOD section shows 5 rows even though 21 titles match.
        assertEquals(5, vods.getChildCount());
        frames();
        for (int id : new int[]{R.id.title_tv, R.id.bj_tv, R.id.date_tv}) assertTrue(within(vods.getChildAt(0), id));
        // The BJ has no live, so the live section shows its empty view.
        assertTrue(view.findViewById(R.id.empty_live).isShown());

        view.findViewById(R.id.vod_more).performClick();
        frames();
        RecyclerView tabList = list(view.findViewById(R.id.contentLayout));
        // The tab list shows a first page of 20 of the 21 matches.
        TestBackend.idleUntil(() -> tabList.getAdapter().getItemCount() == 20);
        tap(tabList, 0);
        // The tapped row's key is read from the app's stored search results, not assumed.
        assertStarted(PortraitReplayVideoActivity.class, AppController.getInstance().getSearch_datas().searchVodDatas.get(0).key, started(activity));
    }

    @Test
    public void searchRefusesOneLetterPagesATabAndShowsWhenNothingIsFound() throws Exception {
        login("lists_search2", "");
        pagedVods();
        SearchView view = openSearch(main());
        search(view, "z");
        // A one-letter word is refused with a toast.
        assertEquals(string(R.string.toast_search_2), ShadowToast.getTextOfLatestToast());
        search(view, "zqpage");
        ViewGroup vods = view.findViewById(R.id.vod_container);
        TestBackend.idleUntil(() -> vods.getChildCount() == 5);
        search(view, "zqnothing");
        TestBackend.idleUntil(() -> view.findViewById(R.id.empty_vod).isShown());
        // A search that finds nothing empties the section and shows its empty view.
        assertEquals(0, vods.getChildCount());

        tab(view, SearchView.SEARCH_TYPE_VOD); // repeats the last word's search: its reply (the loading dialog closes) lands before the next search
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> !loading.isShowing());
        search(view, "zqpage");
        RecyclerView tabList = list(view.findViewById(R.id.contentLayout));
        TestBackend.idleUntil(() -> tabList.getAdapter().getItemCount() >= 20);
        assertFalse(view.findViewById(R.id.empty_container).isShown());
        // The tab list pages from 20 to all 21 matches.
        scrollToEnd(tabList, 21);

        search(view, "zqnothing");
        TestBackend.idleUntil(() -> view.findViewById(R.id.empty_container).isShown());
        // A search with no result empties the tab list as well and shows the empty container.
        assertEquals(0, tabList.getAdapter().getItemCount());
    }

    @Test
    public void bjRowsShowOffAirBjsAndOpenTheProfile() throws Exception {
        login("lists_search3", "");
        pagedVods();
        SearchView view = openSearch(main());
        search(view, "zqbj");
        ViewGroup bjs = view.findViewById(R.id.bj_container);
        TestBackend.idleUntil(() -> bjs.getChildCount() == 1);
        // The BJ is off air, so its on-air mark is hidden.
        assertFalse(bjs.getChildAt(0).findViewById(R.id.row_onair_search).isShown());
        bjs.getChildAt(0).performClick();
        // Clicking the row opens a dialog showing the BJ's nickname.
        TestBackend.idleUntil(() -> shows(dialog(), "zqbj"));

        tab(view, SearchView.SEARCH_TYPE_MC);
        RecyclerView tabList = list(view.findViewById(R.id.contentLayout));
        TestBackend.idleUntil(() -> tabList.getChildCount() == 1);
        // The BJ tab lists that single BJ.
        assertTrue(shows(tabList, "zqbj"));
    }

    /** How many rows a backend list holds for a user. */
    static int backendCount(String path, int key) throws Exception {
        // limit 100 and type '3' are sent with every path; the count is the length of the returned
        // list.
        return TestBackend.call(path, new JSONObject().put("user_key", key).put("limit", 100).put("type", "3")).getJSONArray("list").length();
    }

    static void clickRow(RecyclerView list, int position, int id) {
        // Scrolls first so the row is laid out, because findViewByPosition returns null for rows
        // that are not.
        list.scrollToPosition(position);
        frames();
        list.getLayoutManager().findViewByPosition(position).findViewById(id).performClick();
        frames();
    }

    /**
     * Opens the favourites panel as a user would, once both of its page-0 fetches have landed (the one
     * MainActivity's start makes and the one opening the panel makes): rows chosen earlier would be
     * replaced by the second reply.
     */
    static View openFavourites(MainActivity activity, int bjRows) throws InterruptedException {
        List<BJ_DATA> rows = AppController.getInstance().getFavorite_BJ_Datas();
        TestBackend.idleUntil(() -> rows.size() == bjRows);
        // The size alone cannot tell the second reply from the first. The first row's object is
        // kept, and the wait is for a new object in its place.
        BJ_DATA first = rows.get(0);
        activity.findViewById(R.id.favorite_LL).performClick();
        TestBackend.idleUntil(() -> rows.size() == bjRows && rows.get(0) != first);
        return activity.findViewById(R.id.favoriteViewContainer);
    }

    @Test
    public void favouritesListBothTabsPageAndDeleteTheChosenRows() throws Exception {
        int bj = pagedVods();
        int me = login("lists_fav" + System.nanoTime(), ""); // an account of this attempt's own, so a rerun starts clean
        // Two BJ favourites, key 1 and the paging BJ, plus all 21 of that BJ's VODs.
        row("favorites", "{userKey: " + me + ", kind: 'bj', targetKey: '1'}");
        row("favorites", "{userKey: " + me + ", kind: 'bj', targetKey: '" + bj + "'}");
        for (int i = 1; i <= 21; i++) row("favorites", "{userKey: " + me + ", kind: 'vod', targetKey: '" + (13100 + i) + "'}");
        MainActivity activity = main();
        View favourites = openFavourites(activity, 2);
        RecyclerView bjs = list(favourites);
        TestBackend.idleUntil(() -> bjs.getChildCount() == 2);
        favourites.findViewById(R.id.edit_bt).performClick();
        // In edit mode a tap selects the first row. Delete then removes it from both the list and
        // the backend, and the remaining row is checked by its shown name.
        tap(bjs, 0);
        favourites.findViewById(R.id.delete).performClick();
        TestBackend.idleUntil(() -> bjs.getAdapter().getItemCount() == 1);
        assertTrue(shows(bjs, "별빛BJ"));
        assertEquals(1, backendCount("/Favorite/BJ", me));

        favourites.findViewById(R.id.tab_vod_tab).performClick();
        RecyclerView vods = list(favourites.findViewById(R.id.frame));
        TestBackend.idleUntil(() -> vods.getAdapter().getItemCount() >= 20);
        scrollToEnd(vods, 21);
        favourites.findViewById(R.id.edit_bt).performClick();
        // In edit mode, clicking a row's back frame selects it.
        clickRow(vods, 0, R.id.fl_item_main_list_back);
        favourites.findViewById(R.id.delete).performClick();
        // 21 favourites minus the selected one leave 20, on screen and in the backend.
        TestBackend.idleUntil(() -> vods.getAdapter().getItemCount() == 20);
        assertEquals(20, backendCount("/Favorite/VOD", me));
    }

    @Test
    public void aFavouriteStaysWhenTheBackendRefusesToDeleteIt() throws Exception {
        int me = login("lists_fav2" + System.nanoTime(), "");
        row("favorites", "{userKey: " + me + ", kind: 'bj', targetKey: '3'}");
        MainActivity activity = main();
        View favourites = openFavourites(activity, 1);
        RecyclerView bjs = list(favourites);
        TestBackend.idleUntil(() -> bjs.getChildCount() == 1);
        assertTrue(favourites.findViewById(R.id.tab_vod_tab).isShown()); // the tab row stays with BJs listed
        favourites.findViewById(R.id.edit_bt).performClick();
        tap(bjs, 0);
        AppController.getInstance().getUserData().key = 0; // the login has ended: the backend refuses
        favourites.findViewById(R.id.delete).performClick();
        settle();
        // The row stays both in the list and in the backend.
        assertEquals(1, bjs.getAdapter().getItemCount());
        assertEquals(1, backendCount("/Favorite/BJ", me));
    }

    @Test
    public void watchingAVideoAddsItToRecentlyViewedAndDeleteRemovesIt() throws Exception {
        int me = login("lists_last" + System.nanoTime(), "");
        MainActivity activity = main();
        VIDEO_DATA video = new VIDEO_DATA();
        video.key = "2002";
        video.type = "3";
        // Opening through moveCheck is what is expected to record the view for this user.
        AppController.mvController.moveCheck(activity, video);
        assertStarted(NewReplayVideoActivity.class, "2002", started(activity));

        activity.findViewById(R.id.lastView_LL).performClick();
        View last = activity.findViewById(R.id.lastViewContainer);
        RecyclerView bjs = list(last);
        // The BJ tab is shown first and lists the video's BJ.
        TestBackend.idleUntil(() -> shows(bjs, "별빛BJ"));
        // delete mode, then a tap on the tab already shown leaves it: the edit button is back
        last.findViewById(R.id.edit_BTN).performClick();
        last.findViewById(R.id.txt_bj).performClick();
        // Leaving delete mode by tapping the current tab brings the edit button back.
        assertTrue(last.findViewById(R.id.edit_BTN).isShown());
        last.findViewById(R.id.txt_vod).performClick();
        RecyclerView vods = list(last.findViewById(R.id.container));
        TestBackend.idleUntil(() -> vods.getChildCount() == 1);
        assertTrue(shows(vods, "가로 다시보기"));
        last.findViewById(R.id.edit_BTN).performClick();
        clickRow(vods, 0, R.id.fl_item_main_list_back);
        last.findViewById(R.id.delete_TVw).performClick();
        TestBackend.idleUntil(() -> vods.getAdapter().getItemCount() == 0);
        // The deleted VOD is gone from the backend's recent list too.
        assertEquals(0, backendCount("/LastView/VOD", me));
    }

    @Test
    public void boughtVodsShowTheirPeriodPageAndOpenTheTappedOne() throws Exception {
        pagedVods();
        int me = login("lists_bought", "");
        // Twenty far-future purchases of the paged VODs, a later far-future one for 2005 and an
        // already expired one for 2002, for 22 rows in all.
        for (int i = 1; i <= 20; i++) row("purchases", "{userKey: " + me + ", vodKey: '" + (13100 + i) + "', limitDate: '2099-01-01 00:00:00'}");
        row("purchases", "{userKey: " + me + ", vodKey: '2005', limitDate: '2099-12-31 00:00:00'}");
        row("purchases", "{userKey: " + me + ", vodKey: '2002', limitDate: '2020-01-01 00:00:00'}");
        Purchased_VOD_Activity activity = Robolectric.buildActivity(Purchased_VOD_Activity.class).setup().get();
        RecyclerView bought = activity.findViewById(R.id.recycler_view);
        TestBackend.idleUntil(() -> bought.getAdapter().getItemCount() >= 20);
        frames();
        // The first two rows must be the expired 2002, labelled with the expired suffix, and 2005,
        // labelled with its days-left text. The 20 paged purchases follow them.
        assertTrue(shows(bought.getChildAt(0), "2020-01-01 00:00:00" + string(R.string.expired)));
        assertTrue(shows(bought.getChildAt(1), String.format(string(R.string.days_left), "2099-12-31 00:00:00")));
        // Paging brings the total from the first page to all 22 rows.
        scrollToEnd(bought, 22);
        // Row 1 is the 2005 purchase, which opens in the portrait replay player.
        clickRow(bought, 1, R.id.list_item_purchased_vod_back_FL);
        assertStarted(PortraitReplayVideoActivity.class, "2005", started(activity));
    }
}
