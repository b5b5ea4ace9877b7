package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.view.Custom_Dialog_Finish_Message;
import com.obvolio.tv.view.Dialog_DragonView;
import com.obvolio.tv.view.Dialog_LevelupView;
import com.obvolio.tv.view.NewLiveView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Watching lives: the screens MoveViewController opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    Activity live;
    final List<ActivityController<Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppController.getInstance().getInfo(TestBackend.start());
        AppController.getInstance().setAppData(new APP_DATA());
        AppController.getInstance().getAppData().isStore = true;
        AppController.getInstance().setUserData(new USER_DATA());
    }

    /** The test's screen goes the way the app ends it (its connection, player, timers), quietly. */
    @After
    public void tearDown() {
        CHAT chat = AppController.getInstance().getChat();
        if (chat != null) chat.setHandler(new Handler(Looper.getMainLooper()));
        if (live instanceof NewLiveActivity || live instanceof PortraitLiveActivity) view(live).finishActivity();
        if (live instanceof QuizLiveActivity) ((QuizLiveActivity) live).liveView.finishActivity();
        if (AppController.getInstance().getChat() != null) AppController.getInstance().getChat().unConnet();
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<Activity> c : screens) c.pause().stop().destroy();
        AppController.getInstance().setCurrentLiveData(null);
    }

    /** A test's own call to the stand-in with the given name, value pairs. */
    static JSONObject rest(String path, Object... pairs) {
        try {
            JSONObject p = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], pairs[i + 1]);
            return TestBackend.call(path, p);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A member of the test's own (created with that gold through the setup call), logged in on the app. */
    static void user(int key, int gold) {
        rest("/Setup/User", "key", key, "id", "live" + key, "nickName", "시청" + key, "gold", gold, "userCI", "true", "userLevel", "1");
        USER_DATA u = new USER_DATA();
        u.key = key;
        u.nickName = "시청" + key;
        u.gold = gold;
        u.userCI = "true";
        AppController.getInstance().setUserData(u);
    }

    /** The member as the backend holds it. */
    static JSONObject held(int key) {
        return rest("/Setup/User", "key", key).optJSONObject("user");
    }

    @SuppressWarnings("unchecked")
    ActivityController<Activity> screen(Intent intent) throws Exception {
        screens.add(Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent));
        return screens.get(screens.size() - 1);
    }

    Activity open(String key) throws Exception {
        return live = screen(TestBackend.moveIntent(key)).setup().get();
    }

    static NewLiveView view(Activity a) {
        return a instanceof NewLiveActivity ? ((NewLiveActivity) a).liveView : ((PortraitLiveActivity) a).liveView;
    }

    /** Opens the live and waits until it plays (the room joined) and its first loading is over (the item list came). */
    Activity watch(String key) throws Exception {
        Activity a = open(key);
        TestBackend.idleUntil(() -> view(a).getLiveLayout() != null && view(a).getLiveLayout().isPlaying()
                && ((RecyclerView) a.findViewById(R.id.recycler_view_land)).getAdapter() != null);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the last view showing that text (a dialog's button after its title). */
    static void tap(View root, String text) {
        View[] hit = new View[1];
        find(root, text, hit);
        assertTrue(text, hit[0] != null);
        hit[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void find(View v, String text, View[] hit) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) hit[0] = v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, hit);
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialog() {
        return latest().getWindow().getDecorView();
    }

    /** A view in any window the app shows (a popup's too). */
    @SuppressWarnings("unchecked")
    static View window(int id) {
        for (View root : (java.util.List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

    /** A finger tapping the row of that position. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a web page does through the app's JavaScript bridge (the WebView here runs no script). */
    static void page(WebView w, String method, Object... args) throws Exception {
        Object bridge = shadowOf(w).getJavascriptInterface(AppController.JAVASCRIPT_INTERFACE_NAME);
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String js(WebView w) {
        return shadowOf(w).getLastLoadedUrl() + " " + shadowOf(w).getLastEvaluatedJavascript();
    }

    /** Another client of the socket stand-in (the broadcaster or a second viewer), speaking its frames. */
    static final class Peer implements AutoCloseable {
        final Socket socket;
        final DataOutputStream out;
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        int taken;

        Peer() throws IOException {
            socket = new Socket("127.0.0.1", Integer.getInteger("obvolio.lookup.port"));
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        frames.add(body);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        Peer send(String name, Object... fields) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(body);
            str(d, name);
            for (Object f : fields) {
                if (f instanceof Integer) d.writeInt((Integer) f);
                else str(d, (String) f);
            }
            out.writeInt(body.size());
            body.writeTo(out);
            out.flush();
            return this;
        }

        /** The next frame whose name holds part and whose text holds text (the app running meanwhile); its fields follow. */
        DataInputStream until(String part, String text) throws Exception {
            DataInputStream[] hit = new DataInputStream[1];
            TestBackend.idleUntil(() -> {
                for (int i = taken; i < frames.size() && hit[0] == null; i++) {
                    DataInputStream f = new DataInputStream(new ByteArrayInputStream(frames.get(i)));
                    if (str(f).contains(part) && new String(frames.get(i), StandardCharsets.UTF_8).contains(text)) {
                        hit[0] = f;
                        taken = i + 1;
                    }
                }
                return hit[0] != null;
            });
            return hit[0];
        }

        /** The message (json_str) of the next chat event whose name holds part and whose text holds text. */
        JSONObject event(String part, String text) throws Exception {
            return new JSONObject(new JSONObject(str(until(part, text))).getString("json_str"));
        }

        /** The broadcaster going live: ROOM_MAKE as the broadcast screen sends it; returns the room key. */
        String make(int bjKey, int maxUsers) throws Exception {
            send("pang.chat.ROOM_MAKE:8", 0, bjKey, 0, 0, "", "테스트 방송", "", 1, 0, 1, maxUsers, 1, 0, 1, 1, 1, 2, "test", 1280, 720, 1);
            DataInputStream r = until("ROOM_MAKE", "");
            assertEquals(1, r.readInt());
            return str(r);
        }

        static String str(DataInputStream f) {
            try {
                byte[] b = new byte[f.readInt()];
                f.readFully(b);
                return new String(b, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        static void str(DataOutputStream d, String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            d.writeInt(b.length);
            d.write(b);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    // ---- 1. watching ----

    @Test
    public void watchLandscapeLive() throws Exception {
        try (Peer bj = new Peer()) {
            String room = bj.make(1, 100);
            user(1501, 0);
            Activity a = watch(room);
            assertTrue(a instanceof NewLiveActivity);
            assertEquals("rtmp://127.0.0.1/live/stream_" + room, AppController.getInstance().getCurrentLiveData().vod_url);
            String chat = shadowOf(view(a).chat_WV).getLastLoadedUrl();
            assertTrue(chat, chat.contains("/webview/chat?key=" + room + "&user_key=1501"));
            assertTrue(CookieManager.getInstance().getCookie(chat).contains("userInfo=1501|"));
            assertEquals("2", ((TextView) a.findViewById(R.id.liveview_menu_top_users_count_TV)).getText().toString());
            assertFalse(latest().isShowing()); // the loading dialog
            chatOnScreen(a);
            int[] at = new int[2]; // the video at the top, the chat under it
            ((View) view(a).chat_WV.getParent()).getLocationInWindow(at);
            assertTrue(at[1] >= a.findViewById(R.id.gamePanel).getBottom());
        }
    }

    /** The chat (its WebView's frame) and the chat/gold/emoticon bar lie on the screen, with height. */
    static void chatOnScreen(Activity a) {
        for (View v : new View[] {(View) view(a).chat_WV.getParent(), a.findViewById(R.id.bottomBar3_LL)}) {
            Rect r = new Rect();
            assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && r.height() > 0);
        }
    }

    /** Portrait live; a line sent reaches the other viewer and the sender's page, a second one too fast is refused. */
    @Test
    public void portraitLiveChat() throws Exception {
        try (Peer other = new Peer()) {
            other.send("pang.chat.ROOM_JOIN:3", "1002", 1502, 0, 2, "test");
            assertEquals(1, other.until("ROOM_JOIN", "").readInt());
            user(1503, 0);
            Activity a = watch("1002");
            assertTrue(a instanceof PortraitLiveActivity);
            chatOnScreen(a); // over the video's lower part
            click(a, R.id.chatOpen_IB);
            EditText input = a.findViewById(R.id.chat_ET);
            input.setText("안녕하세요 '반가워요'");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertEquals("안녕하세요 &#39;반가워요&#39;", other.event("event.MSG", "안녕하세요").getString("msg"));
            TestBackend.idleUntil(() -> js(view(a).chat_WV).contains("안녕하세요"));
            input.setText("또 보내요");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            TestBackend.idleUntil(() -> js(view(a).chat_WV).contains("appendSystemMsg"));
            assertTrue(js(view(a).chat_WV).contains(a.getString(R.string.chat_too_fast)));
        }
    }

    /** A full room refuses the join; a room that ended, or a chat server that can't be reached, leaves no loading dialog. */
    @Test
    public void fullClosedOrUnreachableRoom() throws Exception {
        user(1504, 0);
        try (Peer bj = new Peer(); Peer other = new Peer()) {
            String room = bj.make(1, 2);
            Intent full = TestBackend.moveIntent(room);
            other.send("pang.chat.ROOM_JOIN:3", room, 1505, 0, 2, "test").until("ROOM_JOIN", ""); // the last place goes between the gate and the join
            Activity a = live = screen(full).setup().get();
            TestBackend.idleUntil(a::isFinishing);
            assertEquals(a.getResources().getStringArray(R.array.chat_error)[2], ShadowToast.getTextOfLatestToast());
            Intent ended = TestBackend.moveIntent(bj.make(1, 100));
            bj.send("pang.chat.ROOM_BYE");
            ShadowToast.reset();
            Activity b = screen(ended).setup().get();
            TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(b.getString(R.string.alert_user_handler_error_1), ShadowToast.getTextOfLatestToast());
            assertFalse(latest().isShowing());
        }
        try (Peer bj = new Peer()) {
            ActivityController<Activity> c = screen(TestBackend.moveIntent(bj.make(1, 100)));
            AppController.getInstance().ROOM_MAKE_HOST = "";
            ShadowToast.reset();
            c.create();
            for (int i = 0; i < 500 && !"127.0.0.1".equals(AppController.getInstance().ROOM_MAKE_HOST); i++) Thread.sleep(10);
            AppController.getInstance().ROOM_MAKE_HOST = "127.0.0.2"; // the chat host the lookup named is down
            TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(c.get().getString(R.string.alert_user_handler_error_1), ShadowToast.getTextOfLatestToast());
            assertFalse(latest().isShowing());
        }
    }

    /** A guest who taps a gift is asked to log in; logging in from the live rejoins the room and keeps the screen. */
    @Test
    public void guestLogsInFromTheLive() throws Exception {
        try (Peer bj = new Peer()) {
            Activity a = watch(bj.make(1, 100));
            click(a, R.id.goldOpen_IB);
            tap(dialog(), a.getString(R.string.form_title_login)); // the button that opens the login says so
            ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(New_LoginSignupActivity.class.getName(), login.intent.getComponent().getClassName());
            user(1508, 0);
            shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
            bj.event("event.JOIN", "1508");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(a.isFinishing());
            assertTrue(shadowOf(view(a).chat_WV).getLastLoadedUrl().contains("user_key=1508"));
        }
    }

    // ---- 3. gifts ----

    /** Gold by amount: the backend takes it, the room gets the effect and it shows; then too little gold offers the store. */
    @Test
    public void goldGift() throws Exception {
        try (Peer bj = new Peer()) {
            String room = bj.make(1, 100);
            user(1506, 3);
            Activity a = watch(room);
            click(a, R.id.goldOpen_IB);
            tap(a.findViewById(R.id.bottomBar2_LL), "+");
            tap(a.findViewById(R.id.bottomBar2_LL), "+");
            assertEquals("3", ((TextView) a.findViewById(R.id.amount_TV)).getText().toString());
            click(a, R.id.bottomBar2_LL);
            assertEquals(3, bj.event("event.MSG", "CoinEffect").getInt("send_gold"));
            assertEquals(0, held(1506).optInt("gold"));
            TestBackend.idleUntil(() -> view(a).getLiveLayout().getEffectView().getChildCount() > 0);
            click(a, R.id.bottomBar2_LL);
            tap(dialog(), a.getString(R.string.go_store));
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), store.getComponent().getClassName());
            assertEquals("AA", store.getStringExtra("WEB_KEY"));
        }
    }

    /** An item from the send list: 취소 in its dialog takes nothing, 보내기 sends it, the backend takes its gold once. */
    @Test
    public void itemGift() throws Exception {
        user(1509, 1100);
        Activity a = watch("1001");
        click(a, R.id.goldOpen_IB);
        int love = AppController.getInstance().getSendItemDatas().size() - 2; // 러브, then 드래곤
        tapRow(a.findViewById(R.id.recycler_view_land), love);
        dialog().findViewById(R.id.itemCancel).performClick();
        tapRow(a.findViewById(R.id.recycler_view_land), love);
        dialog().findViewById(R.id.itemSend).performClick();
        TestBackend.idleUntil(() -> AppController.getInstance().getUserData().gold == 600);
        Thread.sleep(500); // time for a second charge to arrive
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, AppController.getInstance().getUserData().gold);
        assertEquals(600, held(1509).optInt("gold"));
    }

    /** Sticons: sent from the emoticon panel for 3 gold, a second tap before the reset waits, under 3 gold offers the store. */
    @Test
    public void sticons() throws Exception {
        user(1507, 7);
        Activity a = watch("1001");
        click(a, R.id.emo_IB);
        TestBackend.idleUntil(() -> window(R.id.emoticons_grid) != null && window(R.id.emoticons_grid).isShown());
        GridView grid = (GridView) window(R.id.emoticons_grid);
        View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
        cell.performClick();
        TestBackend.idleUntil(() -> AppController.getInstance().getUserData().gold == 4);
        cell.performClick();
        assertEquals(a.getString(R.string.sticon_send_fail), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppController.STICON_RESET_TIME));
        cell.performClick();
        TestBackend.idleUntil(() -> AppController.getInstance().getUserData().gold == 1);
        assertEquals(1, held(1507).optInt("gold"));
        cell.performClick();
        tap(dialog(), a.getString(R.string.go_store));
        assertEquals(WebActivity.class, TestBackend.next(a));
    }

    /** Mission gold sent from the mission page: confirmed, the backend takes it and the page gets the new list. */
    @Test
    public void missionGold() throws Exception {
        user(1510, 600);
        Activity a = watch("1001");
        TestBackend.idleUntil(() -> a.findViewById(R.id.mission_bar_LL).getVisibility() == View.VISIBLE);
        click(a, R.id.mission_bar_LL);
        WebView mission = view(a).missionWV.getWebView();
        assertTrue(shadowOf(mission).getLastLoadedUrl().contains("/webview/mission_info_list/"));
        page(mission, "sendMissionGold", "m1", 500, "노래 한 곡");
        tap(dialog(), a.getString(R.string.dialog_confirm));
        TestBackend.idleUntil(() -> js(mission).contains("renderMissionInfoList"));
        assertEquals(100, held(1510).optInt("gold"));
        page(mission, "sendMissionGold", "m2", 1000, "댄스");
        tap(dialog(), a.getString(R.string.go_store));
        assertEquals(WebActivity.class, TestBackend.next(a));
    }

    /** The climbing gift: started from the gold bar in climbing mode, held, then finished from the pause dialog. */
    @Test
    public void dusan() throws Exception {
        user(1511, 100);
        Activity a = watch("1001");
        click(a, R.id.goldOpen_IB);
        click(a, R.id.back2_IB);
        assertEquals("10", ((TextView) a.findViewById(R.id.amount_TV)).getText().toString());
        click(a, R.id.bottomBar2_LL);
        dialog().findViewById(R.id.dialog_dusan_start).performClick();
        TextView state = a.findViewById(R.id.count3_TV);
        TestBackend.idleUntil(() -> "HOLD".contentEquals(state.getText()));
        TestBackend.idleUntil(() -> held(1511).optInt("gold") < 100); // a step climbed
        click(a, R.id.bottomBar2_LL);
        TestBackend.idleUntil(() -> latest().findViewById(R.id.dialog_dusan_finish) != null);
        dialog().findViewById(R.id.dialog_dusan_finish).performClick();
        TestBackend.idleUntil(() -> a.getString(R.string.dusan_state_stopped).contentEquals(state.getText()));
        int left = held(1511).optInt("gold");
        Thread.sleep(1500);
        assertEquals(left, held(1511).optInt("gold")); // no more steps
    }

    // ---- 4. the live menu ----

    /** Like, favourite and not interested change what the backend holds. */
    @Test
    public void menuLikeFavouriteNotInterested() throws Exception {
        user(1512, 0);
        Activity a = watch("1001");
        view(a).getLiveLayout().performClick();
        click(a, R.id.liveview_menu_top_like_IB);
        TestBackend.idleUntil(() -> a.findViewById(R.id.liveview_menu_top_like_IB).getVisibility() == View.GONE);
        assertEquals("1", rest("/Live/LikeState", "user_key", 1512, "vod_key", "1001").getString("state"));
        click(a, R.id.liveview_menu_top_favorite_IB);
        TestBackend.idleUntil(() -> a.findViewById(R.id.liveview_menu_top_favorite_IB).getVisibility() == View.GONE);
        assertFalse(rest("/Favorite/BJData", "user_key", 1512, "bjKey", 1).getJSONObject("bj").getString("uf_key").isEmpty());
        click(a, R.id.liveview_menu_bottom_gift_LL);
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, TestBackend.next(a));
    }

    /** Share, the report and BJ pages, chat and effect toggles, font size, 16:9 / 4:3 and rotation. */
    @Test
    public void menuPagesAndViewSettings() throws Exception {
        user(1513, 0);
        Activity a = watch("1001");
        NewLiveView v = view(a);
        v.getLiveLayout().performClick();
        click(a, R.id.liveview_menu_bottom_share_IB);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.liveview_menu_bottom_report_LL);
        TestBackend.idleUntil(() -> js(a.findViewById(R.id.side_web_view)).contains("code=N&type=9&no=1001"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.side_web_LL).getVisibility());
        click(a, R.id.liveview_menu_top_avatar_IV);
        TestBackend.idleUntil(() -> js(a.findViewById(R.id.side_web_view)).contains("code=P&type=0&no=1"));
        click(a, R.id.liveview_menu_top_more_IB);
        click(a, R.id.liveview_menu_top_chat_LL);
        assertEquals(View.GONE, v.chat_WV.getVisibility());
        click(a, R.id.liveview_menu_top_effects_LL);
        assertEquals("OFF", ((TextView) a.findViewById(R.id.liveview_menu_top_effects_TV)).getText().toString());
        click(a, R.id.liveview_menu_top_text_size_IB);
        click(a, R.id.liveview_menu_text_size_up_IB);
        assertTrue(js(v.chat_WV).contains("inc_font_size"));
        int wide = a.findViewById(R.id.gamePanel).getLayoutParams().height;
        click(a, R.id.liveview_menu_bottom_ratio_IB);
        assertEquals(wide * 4 / 3, a.findViewById(R.id.gamePanel).getLayoutParams().height, 2);
        click(a, R.id.liveview_menu_bottom_full_IB);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        turn("+land");
        View video = a.findViewById(R.id.gamePanel), screen = a.getWindow().getDecorView();
        assertEquals(screen.getHeight(), video.getHeight()); // the video covers the landscape screen
        assertTrue(video.getWidth() >= screen.getWidth() && video.getWidth() < screen.getWidth() * 2);
        chatOnScreen(a); // the menu closed: the chat over the video, the bar at the bottom
        menu(a);
        click(a, R.id.liveview_menu_bottom_effects_IB); // the landscape menu's own controls
        click(a, R.id.liveview_menu_bottom_effect_bottom_LL);
        View effects = a.findViewById(R.id.liveview_menu_bottom_effect_bottom_LL);
        assertTrue(effects.isShown() && effects.getHeight() > 0);
        assertEquals("ON", ((TextView) a.findViewById(R.id.liveview_menu_bottom_effect_TV)).getText().toString());
        a.onBackPressed(); // back closes the BJ page first, then returns to portrait
        assertEquals(View.GONE, a.findViewById(R.id.side_web_LL).getVisibility());
        a.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        turn("+port");
        // portrait again: the video at the top, the chat under it with room, and the menu's controls
        assertEquals(0, video.getTop());
        v.getLiveLayout().performClick(); // the menu opened in landscape closes
        shadowOf(Looper.getMainLooper()).idle();
        chatOnScreen(a);
        View chat = (View) v.chat_WV.getParent();
        int[] at = new int[2];
        chat.getLocationInWindow(at);
        assertTrue(at[1] >= video.getBottom() && chat.getHeight() > video.getHeight() / 2);
        menu(a);
        for (int id : new int[] {R.id.liveview_menu_bottom_ratio_IB, R.id.liveview_menu_bottom_full_IB, R.id.liveview_menu_bottom_window_IB,
                R.id.liveview_menu_bottom_share_IB, R.id.liveview_menu_bottom_gift_LL}) {
            View control = a.findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0);
        }
        assertFalse(a.findViewById(R.id.liveview_menu_bottom_effects_IB).isShown());
    }

    /** The screen turns as the app asked (Robolectric turns it only when told). */
    void turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        screens.get(screens.size() - 1).configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on the video brings up the live menu (a first tap may only close the chat input). */
    static void menu(Activity a) {
        for (int i = 0; i < 2 && !a.findViewById(R.id.liveview_menu_bottom_full_IB).isShown(); i++) {
            view(a).getLiveLayout().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    // ---- 5. viewers and the room ----

    /** The viewer list page and what it asks for: mute, kick, manager on and off, a whisper through the chat page. */
    @Test
    public void viewerList() throws Exception {
        user(1514, 0);
        Activity a = watch("1001");
        NewLiveView v = view(a);
        click(a, R.id.liveview_menu_top_quality_IB);
        WebView list = v.userListWebView.getWebView();
        assertTrue(shadowOf(list).getLastLoadedUrl().contains("/webview/user_list?type=viewer&key=1001"));
        // the list's own pages load in it; a link to another site opens in the browser, away from the bridge
        assertFalse(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, shadowOf(list).getLastLoadedUrl() + "&page=2"));
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(a).getNextStartedActivity().getDataString());
        page(list, "muteUser", 77);
        assertTrue(js(v.chat_WV).contains("userMute('1001','1514','77','1')"));
        page(list, "kickOutUser", 77);
        assertTrue(js(v.chat_WV).contains("userRoomOut('1001','1514','77','1')"));
        page(list, "appointManager", 77);
        assertTrue(js(v.chat_WV).contains("userManager('1001','1514','77','1514')"));
        page(list, "dismissManager", 77);
        assertTrue(js(v.chat_WV).contains("userManagerOut('1001','1514','77','1514')"));
        page(list, "whisperUser", 77, "친구");
        EditText input = a.findViewById(R.id.chat_ET);
        assertEquals("@친구 ", input.getText().toString());
        input.append("비밀이야");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(js(v.chat_WV).contains("secretChat('1001','1514','77','비밀이야')"));
    }

    /** The mission bar shows the BJ's missions, and the notice once the BJ posts one. */
    @Test
    public void noticeAndMissionBar() throws Exception {
        user(1515, 0);
        Activity a = watch("1001");
        TestBackend.idleUntil(() -> a.findViewById(R.id.mission_bar_LL).getVisibility() == View.VISIBLE);
        rest("/Live/SetNotice", "user_key", 1, "vod_key", "1001", "notice", "오늘은 노래 방송");
        TestBackend.idleUntil(() -> hasText(a.findViewById(R.id.mission_bar_LL), "오늘은 노래 방송"));
    }

    /** A gift that reaches a new grade shows the level-up dialog, which tells the backend it was seen. */
    @Test
    public void levelUpDialog() throws Exception {
        user(1516, 1000);
        Activity a = watch("1001");
        click(a, R.id.goldOpen_IB);
        click(a, R.id.amount_LL);
        for (int i = 0; i < 3; i++) click(a, R.id.dusan_key_0);
        click(a, R.id.point_confirm);
        assertEquals("1000", ((TextView) a.findViewById(R.id.amount_TV)).getText().toString());
        click(a, R.id.bottomBar2_LL);
        TestBackend.idleUntil(() -> latest() instanceof Dialog_LevelupView);
        assertTrue(latest().isShowing());
        TestBackend.idleUntil(() -> !held(1516).has("levelup"));
    }

    /** A dragon sent in another room asks to move there; moving leaves this room and hands that room to the main screen. */
    @Test
    public void dragonMovesToItsRoom() throws Exception {
        Message[] moved = new Message[1];
        AppController.getInstance().setMainHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                moved[0] = Message.obtain(msg);
            }
        });
        try (Peer bj = new Peer()) {
            user(1517, 0);
            Activity a = watch(bj.make(1, 100));
            rest("/Setup/User", "key", 1518, "nickName", "용사", "gold", 10000);
            rest("/Live/SendItem", "user_key", 1518, "type", 4, "item_key", 48, "vod_key", "1002"); // a dragon in room 1002
            TestBackend.idleUntil(() -> latest() instanceof Dialog_DragonView);
            dialog().findViewById(R.id.dialog_dragon_move).performClick();
            TestBackend.idleUntil(() -> moved[0] != null);
            assertEquals(7059, moved[0].what);
            assertEquals("1002", moved[0].obj);
            assertTrue(a.isFinishing());
        }
    }

    /** The broadcast's end: a member sees the end view with the BJ's message; a guest's screen closes. */
    @Test
    public void broadcastEnd() throws Exception {
        try (Peer bj = new Peer()) {
            user(1519, 0);
            Activity a = watch(bj.make(1, 100));
            bj.send("pang.chat.ROOM_BYE");
            TestBackend.idleUntil(() -> latest() instanceof Custom_Dialog_Finish_Message);
            TextView message = latest().findViewById(R.id.dialog_message);
            TestBackend.idleUntil(() -> message.getText().toString().contains("시청1519"));
            latest().findViewById(R.id.dialog_close_button).performClick();
            TestBackend.idleUntil(a::isFinishing);
        }
        try (Peer bj = new Peer()) {
            AppController.getInstance().setUserData(new USER_DATA());
            Activity a = watch(bj.make(1, 100));
            bj.send("pang.chat.ROOM_BYE");
            TestBackend.idleUntil(a::isFinishing);
        }
    }

    /** Leaving with back says bye to the room (the others see the viewer go) and closes the screen. */
    @Test
    public void leaving() throws Exception {
        try (Peer bj = new Peer()) {
            user(1520, 0);
            Activity a = watch(bj.make(1, 100));
            a.onBackPressed();
            bj.event("event.OUT", "1520");
            TestBackend.idleUntil(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
    }

    // ---- 6. quiz live ----

    /** The quiz operator (the stand-in's setup call) sends a quiz event of that type to room 1003: question 1, 2 is right. */
    static void quiz(int type) {
        rest("/Setup/Quiz", "vod_key", "1003", "n_msg_type", type, "qi_num", 1, "qz_num", 1, "q_str", "1+1?", "a1_str", "1", "a2_str", "2",
                "a3_str", "3", "a4_str", "4", "heart_yn", "Y", "event_yn", "N", "join_yn", "Y", "heart", 1, "right_a", 2, "end_yn", "N", "prize_money", 1000);
    }

    /** A question, a wrong answer, a heart used to stay in, the result and the winners. */
    @Test
    public void quizLive() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0)); // the quiz's sounds
        user(1531, 0);
        rest("/Setup/User", "key", 1531, "quizHeart", 1);
        rest("/Setup/User", "key", 1532, "nickName", "정답왕");
        QuizLiveActivity a = (QuizLiveActivity) (live = screen(TestBackend.moveIntent("1003")).setup().get());
        TestBackend.idleUntil(() -> a.liveView != null && a.liveView.getLiveLayout() != null && a.liveView.getLiveLayout().isPlaying()
                && AppController.getInstance().getChat() != null);
        assertFalse(latest().isShowing()); // no question open yet: no "time is up" on entering
        try (Peer other = new Peer()) {
            other.send("pang.chat.ROOM_JOIN:3", "1003", 1532, 0, 2, "test");
            quiz(800);
            TestBackend.idleUntil(() -> "1+1?".contentEquals(((TextView) a.findViewById(R.id.qiz_view_question_text)).getText()));
            View[] three = new View[1];
            find(a.findViewById(R.id.qiz_view_answer_container), "3", three);
            ((View) three[0].getParent().getParent()).performClick(); // a wrong answer
            other.send("pang.chat.ROOM_QZ_ANSWER", 1, 2).until("ROOM_QZ_ANSWER", "");
            rest("/Setup/User", "key", 1531, "quizHeart", 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // time is up: the answer goes
            TestBackend.idleUntil(() -> AppController.getInstance().getUserData().quizHeart == 2); // its reply: the hearts held
            quiz(801);
            TestBackend.idleUntil(() -> ((TextView) a.findViewById(R.id.qiz_view_timer_text)).length() == 0); // the result shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the result, then the offer to use a heart
            View spend = latest().findViewById(R.id.buttonCancelLayout);
            assertTrue(hasText(spend, "하트 사용"));
            spend.performClick();
            TestBackend.idleUntil(() -> AppController.getInstance().getUserData().quizHeart == 1);
            assertEquals(1, held(1531).optInt("quizHeart"));
            assertEquals(a.getString(2131690044), ShadowToast.getTextOfLatestToast());
            quiz(803);
            TestBackend.idleUntil(() -> a.findViewById(R.id.quiz_view_result_main).isShown());
            assertEquals("정답왕", ((ListView) a.findViewById(R.id.qiz_view_result_gold_listView)).getAdapter().getItem(0));
        }
    }

    // ---- 7. 1:1 call and mini-player ----

    /** The broadcaster's call request shows its dialog; accepting starts the call view and answers, ending tells the server. */
    @Test
    public void callFromTheBroadcaster() throws Exception {
        try (Peer bj = new Peer()) {
            String room = bj.make(1, 100);
            user(1521, 0);
            Activity a = watch(room);
            bj.send("pang.rtc.RTC_CALL_REQ", 2, 1521);
            TestBackend.idleUntil(() -> latest() != null && hasText(dialog(), a.getString(R.string.rtc_accept)));
            tap(dialog(), a.getString(R.string.rtc_accept));
            DataInputStream answer = bj.until("event.RTC_CALL_RES", "");
            answer.readInt();
            assertEquals(1, answer.readInt());
            assertEquals(1521, answer.readInt());
            assertEquals(View.VISIBLE, a.findViewById(R.id.rtc_container_FL).getVisibility());
            click(a, R.id.liveview_menu_top_rct_IB);
            ((android.app.AlertDialog) latest()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            bj.until("event.RTC_CALL_CLOSE", "");
            TestBackend.idleUntil(() -> a.findViewById(R.id.rtc_container_FL).getVisibility() == View.GONE);
        }
    }

    /** The mini-player asks for the overlay permission first, then floats the video in its own window, whose close button ends it. */
    @Test
    public void miniPlayer() throws Exception {
        user(1522, 0);
        Activity a = watch("1001");
        click(a, R.id.liveview_menu_bottom_window_IB);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(a).getLiveLayout().isWindow());
        View close = window(R.id.window_close_btn);
        assertTrue(close != null && close.isAttachedToWindow());
        close.performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertTrue(window(R.id.window_close_btn) == null);
    }

    static boolean hasText(View root, String text) {
        View[] hit = new View[1];
        find(root, text, hit);
        return hit[0] != null;
    }
}
