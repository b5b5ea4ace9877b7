/*
 * Exercises the VOD replay screens end to end against the test backend. Each test opens a replay
 * with the intent MoveViewController builds for a VOD key. It then drives the shadow player and
 * chat WebView by hand: ready marks the stream and chat page loaded, and playTo moves playback and
 * runs one tick. The chat is read back from the last URL loaded into its WebView. Along the way
 * the tests check the menu buttons, the seek paths, the gift flow and the gold the backend keeps.
 * The shared AppController singleton is reset in setUp, and the opened screen is kept in a field
 * so tearDown can destroy it.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.view.MyVideoView;
import com.obvolio.tv.view.VodChatView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** VOD replays: portrait and landscape / YouTube players, chat replay, menu actions, gifts. */
@RunWith(RobolectricTestRunner.class)
public class VodReplayTest {
    /**
     * The controller of the last screen start or open built; tearDown takes it down unless the
     * test already did.
     */
    ActivityController<? extends Activity> screen;
    /**
     * Counter for login; with the nano time it keeps member ids unique across tests in the same
     * process.
     */
    static int users = 0;

    @Before
    public void setUp() throws Exception {
        // AppController is a singleton, so each test replaces the app and user data and drops the
        // current VOD and its handler left by an earlier test.
        AppController ac = AppController.getInstance();
        ac.getInfo(TestBackend.start());
        APP_DATA appData = new APP_DATA();
        // A store-enabled app data is set before any screen opens.
        appData.isStore = true;
        ac.setAppData(appData);
        // A bare USER_DATA, so tests that never call login run as a guest.
        ac.setUserData(new USER_DATA());
        ac.setCurrentVodData(null);
        ac.vodHandler = null;
    }

    @After
    public void tearDown() {
        // Tests that close and destroy their own screen leave it destroyed, and destroying it
        // twice is avoided here.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** A new member with this much gold, logged in the way the app keeps a login. */
    static int login(int gold) throws Exception {
        // The backend creates the member and returns its key; only the key and nick are taken from
        // the reply, while gold and userCI are set locally to match what was sent.
        JSONObject u = TestBackend.call("/Setup/User", new JSONObject().put("id", "vodfan" + (++users) + "_" + System.nanoTime())
                .put("nickName", "다시보기팬" + users).put("gold", gold).put("userCI", "true")).getJSONObject("user");
        USER_DATA me = new USER_DATA();
        me.key = u.getInt("key");
        me.nickName = u.getString("nickName");
        me.gold = gold;
        me.userCI = "true";
        AppController.getInstance().setUserData(me);
        return me.key;
    }

    /**
     * The backend's own balance, read independently of what the app shows.
     */
    static long backendGold(int key) throws Exception {
        return TestBackend.call("/Setup/User", new JSONObject().put("key", key)).getJSONObject("user").getLong("gold");
    }

    /** The screen MoveViewController opens for that VOD, as a list or link hands it over. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(String key) throws Exception {
        // The screen class is whatever MoveViewController chose for the VOD, so callers type the
        // result by assignment.
        return (T) start(TestBackend.moveIntent(key));
    }

    @SuppressWarnings("unchecked")
    Activity start(Intent intent) throws Exception {
        // The activity class is looked up from the intent's component, so portrait, landscape and
        // YouTube replays all pass through here.
        screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        return screen.get();
    }

    /** The player has the stream ready, and the chat page has loaded. */
    static void ready(MyVideoView video, int duration, VodChatView chat) {
        // The duration must be set before onPrepared fires, because the screen reads it there to
        // size its seek bar and length label.
        shadowOf(video).setDuration(duration);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        WebView wv = chat.getChat_WV();
        // Fires the page-finished callback by hand for the last loaded URL, so the screen treats
        // the chat page as ready.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
    }

    /** Playback reaches this position and the next one-second tick runs. */
    static void playTo(MyVideoView video, int position) {
        // On the shadow video view, seekTo sets the position that getCurrentPosition later
        // returns.
        video.seekTo(position);
        // Advancing the main looper clock by one second lets the screen's one-second timer run
        // once at the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String chat(VodChatView chat) {
        // The screen pushes chat lines into the WebView by loading script URLs, so the last loaded
        // URL shows the last line sent.
        return shadowOf(chat.getChat_WV()).getLastLoadedUrl();
    }

    static void touch(View v, int action, float x, float y) {
        // A single-pointer event at the given screen point, recycled after dispatch as MotionEvent
        // requires.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static Intent started(Activity a) {
        // Pending main-thread work runs first, so a start posted by a click is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** A user's tap: only on what the screen shows. */
    static void tap(View v) {
        // Fails when a hidden view is tapped, so the tests cannot press a button that the menu
        // state would hide from a user.
        assertTrue(v.isShown());
        v.performClick();
    }

    static View find(View v, String text) {
        // Depth-first search returning the first view whose text matches exactly, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void portraitReplayPlaysTheVodAndShowsEachChatLineWhenItsTimePasses() throws Exception {
        PortraitReplayVideoActivity a = open("2001");
        // The stream URI comes from the VOD detail the backend serves for key 2001.
        assertEquals("https://vod.videoapp.example/vod/2001.mp4", shadowOf(a.videoView_VV).getVideoURIString());
        ready(a.videoView_VV, 750000, a.chatView);
        // 750000 ms is 750 s, which the label shows as 12:30.
        assertEquals("12:30", a.menuView.maxDuration_TV.getText().toString());

        playTo(a.videoView_VV, 6000);
        assertTrue(chat(a.chatView), chat(a.chatView).contains("어서 오세요~"));
        // No effect is shown before the gift's chat line.
        assertEquals(0, a.effectLayout.getChildCount());
        playTo(a.videoView_VV, 10000);
        assertTrue(chat(a.chatView), chat(a.chatView).contains("100골드를 선물했습니다"));
        // Reaching 10000 ms plays the gift line and adds its effect view.
        assertTrue("the gift's effect plays", a.effectLayout.getChildCount() > 0);
        // The seek bar progress is in milliseconds, the same unit as the player position.
        assertEquals(10000, a.menuView.videoView_SB.getProgress());
        assertEquals("00:10", a.menuView.currentDuration_TV.getText().toString());
    }

    @Test
    public void chatReplayFetchesTheNextPageAfterItsLastLineAndADragSeekClearsAndRefetches() throws Exception {
        PortraitReplayVideoActivity a = open("2001");
        ready(a.videoView_VV, 750000, a.chatView);
        // The first chat page must be held before extra lines are added; otherwise the new line
        // could simply arrive in the first page.
        TestBackend.idleUntil(() -> AppController.getInstance().getVodChatDatas().size() >= 6);
        // the chat went on after the page the screen holds
        TestBackend.call("/Setup/VodChat", new JSONObject().put("vodKey", "2001").put("timeStamp", 600000)
                .put("jsonSTR", new JSONObject().put("json_str", new JSONObject().put("nick", "늦은손님").put("msg", "다음 쪽 채팅").toString()).toString()));
        // Counted after the first page, so the wait below ends only when a further page has been
        // fetched.
        int lines = AppController.getInstance().getVodChatDatas().size();
        // Playing to 500000 ms passes the last line the screen holds, which makes it fetch the
        // next page.
        playTo(a.videoView_VV, 500000);
        TestBackend.idleUntil(() -> AppController.getInstance().getVodChatDatas().size() > lines);
        // 601000 ms is just past the 600000 ms stamp of the line added above.
        playTo(a.videoView_VV, 601000);
        assertTrue(chat(a.chatView), chat(a.chatView).contains("다음 쪽 채팅"));

        // drag a tenth of the width back from the middle: 75 s earlier
        int w = AppController.getInstance().getScreenSize(0);
        // Horizontal drags on the menu view seek: the distance as a share of the screen width
        // gives that share of the duration.
        touch(a.menuView, MotionEvent.ACTION_DOWN, w / 2f, 100);
        touch(a.menuView, MotionEvent.ACTION_MOVE, w / 2f - w / 10f, 100);
        touch(a.menuView, MotionEvent.ACTION_UP, w / 2f - w / 10f, 100);
        // 750 s duration times one tenth is 75 s, so 601000 − 75000 = 526000 ms.
        assertEquals(526000, a.videoView_VV.getCurrentPosition());
        // The seek first clears the chat list, then lines are refetched from the new position.
        assertEquals("javascript:chatListClear()", chat(a.chatView));
        TestBackend.idleUntil(() -> chat(a.chatView).contains("chatData"));
        assertTrue(chat(a.chatView), chat(a.chatView).contains("다음 방송은 언제?"));
    }

    @Test
    public void landscapeReplayPlaysWithItsMenuAndATapOpensAnotherReplayOfTheBj() throws Exception {
        // The landscape qualifier must be set before the activity is built so the landscape layout
        // is used.
        RuntimeEnvironment.setQualifiers("+land"); // the screen this player is declared for
        NewReplayVideoActivity a = open("2002");
        assertEquals("https://vod.videoapp.example/vod/2002.mp4", shadowOf(a.videoView_VV).getVideoURIString());
        ready(a.videoView_VV, 2700000, a.chatView);
        // 2700000 ms is 2700 s, shown as 45:00.
        assertEquals("45:00", a.menuView.maxDuration_land_TV.getText().toString());
        playTo(a.videoView_VV, 5000);
        assertTrue(chat(a.chatView), chat(a.chatView).contains("반가워요"));
        assertEquals(5000, a.menuView.videoView_land_SB.getProgress());

        // the seek bar: playback moves there, the chat is cleared and refetched from there
        a.findViewById(R.id.newReplayPlayer_FL).performClick();
        // The landscape seek bar is only reachable after the player tap above shows the menu.
        SeekBar bar = a.menuView.videoView_land_SB;
        assertTrue(bar.isShown());
        bar.setProgress(15000);
        // The screen seeks on stopTrackingTouch, so both callbacks are fired by hand after setting
        // the progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(15000, a.videoView_VV.getCurrentPosition());
        assertEquals("javascript:chatListClear()", chat(a.chatView));
        // A gift line later in the VOD appears after the refetch from 15000 ms.
        TestBackend.idleUntil(() -> chat(a.chatView).contains("50골드를 선물했습니다"));

        RecyclerView list = a.findViewById(R.id.replay_rv);
        // The list of other replays is filled from a backend reply, so the test waits for the
        // row's title.
        TestBackend.idleUntil(() -> find(list, "유튜브 하이라이트") != null);
        // One more second of looper time lets the rows finish layout before their widths are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView title = (TextView) find(list, "유튜브 하이라이트");
        View row = title;
        while (row.getParent() != list) row = (View) row.getParent();
        // on the dark side panel: the title has its card's width, and it and the BJ's nick read light on dark
        assertTrue(title.getWidth() + " of " + row.getWidth(), title.getWidth() > row.getWidth() / 2);
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
        assertTrue(Color.luminance(((TextView) a.findViewById(R.id.menu_land_vod_view_bjNick_TV)).getCurrentTextColor()) > 0.5f);
        row.performClick();
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Opening another replay finishes this one.
        assertTrue(a.isFinishing());
        Intent next = started(a);
        // The next screen is given the chosen VOD's data under the VIDEO_DATA extra.
        assertEquals("2003", ((VIDEO_DATA) next.getSerializableExtra("VIDEO_DATA")).key);

        // the YouTube replay: the library's player stands where the video view was
        NewReplayVideoActivity y = (NewReplayVideoActivity) start(next);
        // For a YouTube VOD the video view is hidden, and the YouTube player view is placed first
        // in its parent.
        assertEquals(View.GONE, y.videoView_VV.getVisibility());
        assertTrue(((ViewGroup) y.videoView_VV.getParent()).getChildAt(0) instanceof YouTubePlayerView);
        assertTrue(chat(y.chatView), chat(y.chatView).contains("/webview/chat?key=2003"));
    }

    @Test
    public void likeAndFavouriteAreKeptByTheBackendAndReadBackOnTheNextVisit() throws Exception {
        // A logged-in member with no gold; like and favourite need a login.
        int me = login(0);
        PortraitReplayVideoActivity a = open("2001");
        // Tapping the player shows the menu; tap asserts the button is shown.
        a.findViewById(R.id.liveView_FL).performClick();
        tap(a.menuView.like_IB);
        // The like button is hidden only after the backend confirms the like.
        TestBackend.idleUntil(() -> a.menuView.like_IB.getVisibility() == View.GONE);
        // The backend itself is asked for the like state, not the screen.
        assertEquals("1", TestBackend.call("/Live/LikeState", new JSONObject().put("user_key", me).put("vod_key", "2001")).getString("state"));
        tap(a.menuView.favorite_IB);
        TestBackend.idleUntil(() -> a.menuView.favorite_IB.getVisibility() == View.GONE);
        tap(a.menuView.close_IB);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Destroyed here so the second visit runs without the first screen still alive.
        screen.pause().stop().destroy();

        // the next visit reads both states from the backend (not from a list's copy)
        VIDEO_DATA v = TestBackend.detail("2001");
        v.favoriteKey = "";
        // An explicit intent with the detail data, skipping MoveViewController.
        PortraitReplayVideoActivity b = (PortraitReplayVideoActivity) start(new Intent(a, PortraitReplayVideoActivity.class).putExtra("VIDEO_DATA", v));
        // Both buttons end hidden, so both states were read from the backend on open.
        TestBackend.idleUntil(() -> b.menuView.favorite_IB.getVisibility() == View.GONE && b.menuView.like_IB.getVisibility() == View.GONE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backAtOnceClosesAReplayBeforeItsFavouriteReplyWithoutACrash() throws Exception {
        // Each pass closes a screen before its backend replies have been handled.
        int me = login(0);
        for (String key : new String[]{"2001", "2002"}) { // the portrait replay, then the landscape one
            // one of the user's favourites, so the favourite reply carries its key
            TestBackend.call("/Setup/Row", new JSONObject().put("table", "favorites").put("userKey", me).put("kind", "vod").put("targetKey", key));
            // The favourite row is stored before the intent is built, so the reply for this VOD
            // carries it.
            Intent intent = TestBackend.moveIntent(key);
            // not drawn yet, so no reply has been handled
            screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().start().postCreate(null).resume();
            // Back is pressed before any reply has been handled.
            screen.get().onBackPressed();
            // The replies come from other threads, so waiting then idling makes them arrive after
            // the screen has finished.
            Thread.sleep(500); // the favourite and like replies come after the close
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line with the screen finishing means the late replies did not crash
            // it.
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void menuOpensShareReportAndBjPagesAndNotInterestedReloadsTheMain() throws Exception {
        // Report and the BJ page need a login.
        login(0);
        NewReplayVideoActivity a = open("2002");
        View player = a.findViewById(R.id.newReplayPlayer_FL);
        // Each block first taps the player again, because an action hides the menu and the next
        // tap must find its button shown.
        player.performClick();
        tap(a.menuView.share_IB);
        // Share opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, started(a).getAction());

        player.performClick();
        tap(a.menuView.report_IB);
        // The report option opens the report web page with the VOD key.
        tap(a.findViewById(R.id.menu_land_vod_view_menu_LL));
        Intent report = started(a);
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("N", report.getStringExtra("WEB_KEY"));
        assertEquals(7, report.getIntExtra("TYPE", 0));
        assertEquals("2002", report.getStringExtra("KEY"));

        player.performClick();
        tap(a.findViewById(R.id.menu_land_vod_view_bjThumb_IV));
        Intent profile = started(a);
        assertEquals("P", profile.getStringExtra("WEB_KEY"));
        // The BJ of VOD 2002 has BJ key 1 in the backend data.
        assertEquals(1, ((BJ_DATA) profile.getSerializableExtra("USER_DATA")).bjKey);

        player.performClick();
        tap(a.menuView.report_IB);
        // Marking the VOD as not interested sends the backend call, and only after its reply is
        // MainActivity started with the reload flag.
        tap(a.findViewById(R.id.menu_land_vod_view_comment_LL));
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = started(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("INTENT_EXTRA_RELOAD", false));
    }

    @Test
    public void guestsAreToldToLogInAndTheReportPageStaysClosed() throws Exception {
        PortraitReplayVideoActivity a = open("2001");
        String login = a.getString(R.string.no_loing_text);
        // like, favourite, the BJ's avatar
        for (View button : new View[]{a.menuView.like_IB, a.menuView.favorite_IB, a.findViewById(2131297218)}) {
            // Reset each pass, so the assertion reads this button's toast and not the previous
            // one's.
            ShadowToast.reset();
            a.findViewById(R.id.liveView_FL).performClick();
            tap(button);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(login, ShadowToast.getTextOfLatestToast());
        }
        a.findViewById(R.id.liveView_FL).performClick();
        tap(a.menuView.findViewById(2131297219));
        tap(a.findViewById(2131297296));
        shadowOf(Looper.getMainLooper()).idle();
        // A guest's report attempt starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The like button stays shown because the guest's like was never sent.
        assertEquals(View.VISIBLE, a.menuView.like_IB.getVisibility());
    }

    /** Opens the gold send view, types the amount on the keypad after the "1" it starts with, and picks gold. */
    static void sendGold(PortraitReplayVideoActivity a, int... digits) throws Exception {
        // The gift views work only once the screen reports it is ready to send.
        TestBackend.idleUntil(() -> a.isSendReady);
        a.findViewById(R.id.sendTypeButton_IB).performClick();
        a.findViewById(R.id.goldInputBox_LL).performClick();
        // Digits index this array; with the starting 1, pressing keys[0] twice gives 100 as the
        // tests assert.
        int[] keys = {R.id.inputGoldKeyboard_option00_TV, R.id.inputGoldKeyboard_option01_TV, R.id.inputGoldKeyboard_option02_TV};
        for (int d : digits) a.findViewById(keys[d]).performClick();
        // The confirm row is shown only after an amount has been typed.
        assertTrue(a.findViewById(R.id.goldConSelect_LL).isShown());
        a.findViewById(R.id.goldConSelect_LL).performClick();
    }

    @Test
    public void aGoldOrItemGiftTakesTheGoldAndItsEffectShows() throws Exception {
        // 150 gold covers the 100-gold gift and then the 30-gold sticker: 150 − 100 = 50, then 50
        // − 30 = 20.
        int me = login(150);
        PortraitReplayVideoActivity a = open("2001");
        ready(a.videoView_VV, 750000, a.chatView);
        playTo(a.videoView_VV, 1000);
        sendGold(a, 0, 0);
        assertEquals("100", ((TextView) a.findViewById(R.id.sendGoldAmount_TV)).getText().toString());
        // The send dialog takes an optional message before the send.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.input)).setText("응원해요");
        d.findViewById(R.id.sendButton).performClick();
        // The app's shown balance changes only after the backend reply, so the test waits for it.
        TestBackend.idleUntil(() -> "50".equals(((TextView) a.findViewById(R.id.goldText_TV)).getText().toString()));
        assertEquals(50, backendGold(me));
        assertTrue(chat(a.chatView), chat(a.chatView).contains("100골드를 선물했습니다"));
        assertTrue("the gift's effect plays", a.effectLayout.getChildCount() > 0);

        // a sticker from the item list (after the five gold items): 30 gold
        RecyclerView items = a.findViewById(R.id.goldConStiCon_RV);
        // Positions 0 to 4 are the gold items, so 5 is the first sticker.
        items.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View sticker = items.getLayoutManager().findViewByPosition(5);
        // The tap goes to the sticker's centre in the list's coordinates, since the list handles
        // item touches itself.
        float x = sticker.getX() + sticker.getWidth() / 2f, y = sticker.getY() + sticker.getHeight() / 2f;
        touch(items, MotionEvent.ACTION_DOWN, x, y);
        touch(items, MotionEvent.ACTION_UP, x, y);
        // The sticker opens its own send dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).performClick();
        TestBackend.idleUntil(() -> "20".equals(((TextView) a.findViewById(R.id.goldText_TV)).getText().toString()));
        assertEquals(20, backendGold(me));
        assertTrue(chat(a.chatView), chat(a.chatView).contains("하트 스티콘"));
    }

    @Test
    public void tooLittleGoldOpensTheStoreAndTheBackendRefusesAStaleBalance() throws Exception {
        // 20 gold is less than the 100 typed, so the screen offers the store, not the send dialog.
        int me = login(20);
        PortraitReplayVideoActivity a = open("2001");
        sendGold(a, 0, 0);
        Dialog store = ShadowDialog.getLatestDialog();
        find(store.getWindow().getDecorView(), a.getString(R.string.store_text)).performClick();
        Intent web = started(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The store is opened as a web page.
        assertEquals("AA", web.getStringExtra("WEB_KEY"));
        // The VOD being watched is remembered in the controller when the store opens.
        assertEquals("2001", AppController.getInstance().loginVideoData.key);

        // the app still thinks it has 500 gold: the backend refuses and keeps the 20
        AppController.getInstance().getUserData().gold = 500;
        // With the local balance raised, the screen now goes on to send the gift.
        a.findViewById(R.id.goldConSelect_LL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).performClick();
        TestBackend.idleUntil(() -> "골드가 부족합니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The backend checks its own balance, refuses the gift and leaves it unchanged.
        assertEquals(20, backendGold(me));
    }

    @Test
    public void aVodWithoutAStreamClosesWithANotice() throws Exception {
        // A VOD with only a key, so it has no stream.
        VIDEO_DATA v = new VIDEO_DATA();
        v.key = "2001";
        for (Class<?> c : new Class<?>[]{PortraitReplayVideoActivity.class, NewReplayVideoActivity.class}) {
            Activity a = start(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("VIDEO_DATA", v));
            // Both replay screens finish at once and show the no-VOD toast.
            assertTrue(a.isFinishing());
            assertEquals(a.getString(R.string.no_vod_alert_text), ShadowToast.getTextOfLatestToast());
        }
    }
}
