/*
 * Drives the broadcaster's side of live streaming end to end under Robolectric against a local
 * TestBackend. Each test seeds users and rows through /Setup calls, walks from MainActivity's
 * drawer into NewMakeBroadcastActivity and then into PortraitBroadcastActivity or
 * BroadcastActivity, and checks both the screens and what the backend stored. A second CHAT joined
 * through viewer() stands in for a watching device, and what it receives is copied into viewerGot
 * for got() to search. The AppController singleton holds shared state (user, chat, MAKE_ROOM,
 * current live data), so setUp resets app data and tearDown disconnects every chat. Replies arrive
 * on real threads, so most waits go through TestBackend.idleUntil.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.RTC_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Custom_Dialog_Broadcast;
import com.obvolio.tv.view.Custom_Dialog_MakeBroadcast;
import com.obvolio.tv.view.Custom_Dialog_Web;

import app.net2.SocketPacketStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Robolectric shadows the activities, dialogs, WebViews and main looper, so the test thread can
 * drive and inspect them.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * Every CHAT opened for a viewer, kept so that tearDown can disconnect each one even when an
     * assertion fails partway through a test.
     */
    final List<CHAT> chats = new ArrayList<>();
    /**
     * Copies of what the viewer's CHAT delivered, in arrival order; got() reads it from the end so
     * that the newest message of a code wins.
     */
    final List<Message> viewerGot = new ArrayList<>();
    /**
     * Bound to the main looper, so viewer messages land in viewerGot only when that looper is
     * idled, which idleUntil and settle() do.
     */
    final Handler viewerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original after handleMessage
            // returns, which would reset the fields of a stored reference.
            viewerGot.add(Message.obtain(msg));
        }
    };

    /**
     * The app's own listener, saved so that the wrapper installed in setUp can forward to it and
     * tearDown can put it back.
     */
    PhoneStateListener phone;

    @Before
    public void setUp() throws Exception {
        // Hands the TestBackend.start() result to AppController.getInfo before any screen is
        // built, then gives each test fresh APP_DATA.
        AppController.getInstance().getInfo(TestBackend.start());
        AppController.getInstance().setAppData(new APP_DATA());
        // A device reports call states through the main looper, the first one after listen() returns;
        // Robolectric calls the listener inside listen(), before the screen has built its views.
        phone = AppController.getInstance().phoneStateListener;
        AppController.getInstance().phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String number) {
                // The lambda captures state and number and runs only when the main looper next
                // runs; phone still holds the saved listener at that point.
                new Handler(Looper.getMainLooper()).post(() -> phone.onCallStateChanged(state, number));
            }
        };
    }

    /** Frees the socket workers: each chat left open holds one of WSocketManager's two. */
    @After
    public void tearDown() {
        // The broadcaster's own chat is never added to chats, so it is picked up here and
        // disconnected together with the viewers' chats.
        if (AppController.getInstance().getChat() != null) chats.add(AppController.getInstance().getChat());
        for (CHAT c : chats) {
            // A plain Handler ignores whatever the disconnect produces, so nothing more reaches
            // viewerHandler or an activity's handler after the test.
            c.setHandler(new Handler(Looper.getMainLooper()));
            c.unConnet();
        }
        // Clears the live data that viewer() set, so the next test starts with no current room.
        AppController.getInstance().setCurrentLiveData(null);
        AppController.getInstance().phoneStateListener = phone;
    }

    /**
     * A viewer on another device: the app's own CHAT joins the room as that user (the one AppController
     * of this process stands for both devices meanwhile); what reaches it lands in viewerGot.
     */
    CHAT viewer(int key, String room) throws Exception {
        // Joining as the viewer replaces the singleton's user and chat, so the broadcaster's are
        // stashed here and restored before returning; the broadcast screen then goes on acting as
        // the broadcaster.
        CHAT bjChat = AppController.getInstance().getChat();
        USER_DATA bj = AppController.getInstance().getUserData();
        VIDEO_DATA v = new VIDEO_DATA();
        v.key = room;
        // With no chat in the singleton and the current live data pointing at the room key, the
        // CHAT created below joins while the singleton describes a viewer of that room.
        AppController.getInstance().setChat(null);
        AppController.getInstance().setCurrentLiveData(v);
        // The nickname is built from the key, so key 1606 gives "시청자1606"; moderateViewers seeds
        // the backend user with this same name.
        login(key, "시청자" + key);
        CHAT c = new CHAT();
        chats.add(c);
        // Joining with viewerHandler sends everything this connection receives into viewerGot.
        c.join(viewerHandler, v);
        // The broadcaster's identity is restored only after code 8008 arrives, so the join
        // completes while the viewer identity is still in place; goLive then checks that this
        // message's arg1 is 1.
        TestBackend.idleUntil(() -> got(8008) != null);
        AppController.getInstance().setUserData(bj);
        AppController.getInstance().setChat(bjChat);
        return c;
    }

    /** The last message of that code the viewer got, or null. */
    Message got(int what) {
        // Because the scan runs backwards, a repeated code returns its newest copy; null means
        // nothing arrived yet, and callers poll for that.
        for (int i = viewerGot.size() - 1; i >= 0; i--) if (viewerGot.get(i).what == what) return viewerGot.get(i);
        return null;
    }

    /**
     * The intent MainActivity started for the live screen, saved by onAir so that runItAndEnd can
     * return a result to MainActivity for that same request.
     */
    Intent liveIntent;

    /**
     * A hook that onAir runs on the set-up screen after the title is typed and before Start, so a
     * test can pick options that Play must then carry to the backend.
     */
    interface Step {
        void on(NewMakeBroadcastActivity a) throws Exception;
    }

    PortraitBroadcastActivity onAir(MainActivity main, String title) throws Exception {
        // The default step does nothing, which leaves every set-up option as the screen built it.
        return onAir(main, title, a -> { });
    }

    /** From MainActivity's drawer to a portrait room on air: set-up (options), start, PortraitBroadcastActivity, Play, countdown. */
    PortraitBroadcastActivity onAir(MainActivity main, String title, Step options) throws Exception {
        // Dating the agreement one day back keeps it inside the seven days that entryGates checks,
        // so the drawer goes straight to the set-up screen instead of asking again.
        agreedDaysAgo(main, 1);
        Intent setUp = drawerToSetUp(main);
        NewMakeBroadcastActivity a = setUpScreen(setUp);
        ((EditText) a.findViewById(R.id.titleEdit)).setText(title);
        // The step runs before Start so that the options it picks are part of what Start saves in
        // MAKE_ROOM.
        options.on(a);
        a.findViewById(R.id.startButton).performClick();
        // The set-up screen finishes only after its start request returns, so once it is finishing
        // MAKE_ROOM holds the room being made.
        TestBackend.idleUntil(a::isFinishing);
        // MainActivity opens the live screen only from the set-up result, and Robolectric does not
        // deliver that result itself, so RESULT_OK is fed back for the same intent.
        shadowOf(main).receiveResult(setUp, Activity.RESULT_OK, null);
        liveIntent = shadowOf(main).getNextStartedActivity();
        // The live screen is built with the intent MainActivity started, so it sees exactly what
        // MainActivity passed to it.
        PortraitBroadcastActivity b = Robolectric.buildActivity(PortraitBroadcastActivity.class, liveIntent).setup().get();
        ImageView play = b.findViewById(R.id.play_IV);
        // performClick fires even on a hidden view, so Play is checked to be shown and drawn
        // before it is tapped.
        assertTrue(play.isShown() && play.getDrawable() != null);
        play.performClick();
        // The chat page's URL is only set once the room has been made, so a loaded URL marks the
        // point where Play has gone through.
        TestBackend.idleUntil(() -> shadowOf(b.chatWebView).getLastLoadedUrl() != null);
        // Moves the main looper's clock four seconds ahead so the countdown after Play runs out;
        // later checks on broadcasting and the hidden cover expect it to be over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return b;
    }

    /**
     * Builds a user who passes the identity and age gates (userCI "true", born 1990) and sets it
     * in the singleton only; bj() also seeds the same user in the backend.
     */
    static USER_DATA login(int key, String nick) {
        USER_DATA u = new USER_DATA();
        u.key = key;
        u.nickName = nick;
        u.userCI = "true";
        u.isAdult = "true";
        u.birth = "19900101";
        AppController.getInstance().setUserData(u);
        return u;
    }

    /** A broadcaster of the test's own (a verified adult), logged in; a fan level but no ticket set (its reply ends the set-up). */
    static USER_DATA bj(int key, String nick) throws Exception {
        // The backend user comes first, then a ticket_settings row with fanLevel 1; setUpScreen
        // waits for MAKE_ROOM's ticket.fanLevel to become positive, and that needs this row.
        TestBackend.call("/Setup/User", new JSONObject().put("key", key).put("id", "bj" + key).put("nickName", nick)
                .put("userCI", "true").put("isAdult", "true").put("birth", "19900101"));
        TestBackend.call("/Setup/Row", new JSONObject().put("table", "ticket_settings").put("key", key).put("bjKey", key).put("fanLevel", 1));
        return login(key, nick);
    }

    static void row(String table, Object... keyValues) throws Exception {
        JSONObject r = new JSONObject().put("table", table);
        // keyValues alternate column and value, so row("fans", "userKey", 2, "bjKey", 1604,
        // "level", 1) sends table fans with userKey 2, bjKey 1604 and level 1; an odd count makes
        // keyValues[i + 1] go out of bounds.
        for (int i = 0; i < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        TestBackend.call("/Setup/Row", r);
    }

    static JSONObject video(String key) throws Exception {
        // Returns the "video" object of the backend's detail reply, the stored record of the room
        // with that key.
        return TestBackend.call("/Video/Detail", new JSONObject().put("key", key)).getJSONObject("video");
    }

    static JSONObject user(int key) throws Exception {
        return TestBackend.call("/Setup/User", new JSONObject().put("key", key)).getJSONObject("user");
    }

    static boolean listed(String room) throws Exception {
        // Searches the compact text that JSONObject.toString writes, so any object in the reply
        // whose key equals the room counts, wherever it sits.
        return TestBackend.call("/List/Live", new JSONObject()).toString().contains("\"key\":\"" + room + "\"");
    }

    static String room() {
        // The chat key of the room being made. It changes when switchToFanRoom moves the stream,
        // so callers read it again after a switch.
        return AppController.getInstance().getMAKE_ROOM().chatKey;
    }

    static MainActivity main() {
        // Runs MainActivity through its full start-up with whatever user the singleton holds at
        // that moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets replies still on their way (real time) arrive. */
    static void settle() throws Exception {
        // The real sleep lets backend threads reply, and idle then runs what they posted;
        // roomOptionsOnAir relies on this to show that no extra 8018 message follows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog latest(Class<? extends Dialog> type) throws Exception {
        // Waits until the newest dialog is of that type and showing. An older dialog of the same
        // type still on top also passes, so callers open the next dialog before calling this.
        TestBackend.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void camera() {
        // Registers camera ids 0 and 1, each facing value equal to its id and orientation 90; the
        // set-up screen's camera field is asserted non-null once it is built.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** NewMakeBroadcastActivity as MainActivity opens it, once its set-up replies have built the screen. */
    static NewMakeBroadcastActivity setUpScreen(Intent from) throws Exception {
        // Cameras are registered before the activity is built, so the screen can find them.
        camera();
        NewMakeBroadcastActivity a = Robolectric.buildActivity(NewMakeBroadcastActivity.class, from).setup().get();
        // The screen counts as ready only when the settings panel exists and the ticket reply has
        // set fanLevel above 0; callers use settingButtonView and MAKE_ROOM right after this
        // returns.
        TestBackend.idleUntil(() -> a.settingButtonView != null && AppController.getInstance().getMAKE_ROOM().ticket.fanLevel > 0);
        return a;
    }

    /** Drawer → broadcast page → its start link → agreement → the set-up screen. */
    @Test
    public void entryFromDrawer() throws Exception {
        // A local login only, with no backend user, because this test stops at the intent for the
        // set-up screen.
        login(1, "별빛BJ");
        MainActivity main = main();
        // Removing the stored agreement time forces the agreement dialog that this test goes
        // through.
        main.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).edit().remove("MAKE_BROADCAST_AGREE").commit();
        main.findViewById(R.id.makeBroadCast_LL).performClick();
        WebView page = latest(Custom_Dialog_Web.class).findViewById(R.id.web);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("broadcast_popup"));
        // The page's start link is passed straight to its WebViewClient, the same way the page
        // would navigate to it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ppappcall://app?type=wv_exit_start_broadcast");
        Dialog agree = latest(Custom_Dialog_Broadcast.class);
        ((CheckBox) agree.findViewById(R.id.broadcast_agree)).setChecked(true);
        View ok = agree.findViewById(R.id.dialog_ok);
        // at receives the button's window coordinates; the check needs its bottom edge (top plus
        // height) inside the dialog's decor view, so OK is not pushed below the window.
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        assertTrue(ok.isShown() && ok.getHeight() > 0 && at[1] + ok.getHeight() <= agree.getWindow().getDecorView().getHeight());
        ok.performClick();
        TestBackend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewMakeBroadcastActivity.class.getName(), next.intent.getComponent().getClassName());
        // The set-up screen is started for a result with request code 1033.
        assertEquals(1033, next.requestCode);
    }

    /** The drawer's button with the broadcast page's start link followed; MainActivity's next activity for result. */
    static Intent drawerToSetUp(MainActivity main) throws Exception {
        main.findViewById(R.id.makeBroadCast_LL).performClick();
        WebView page = latest(Custom_Dialog_Web.class).findViewById(R.id.web);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ppappcall://app?type=wv_exit_start_broadcast");
        // Stops waiting on either outcome: a started activity, or the agreement dialog when the
        // stored agreement is missing or stale. In the second case the method returns null, which
        // entryGates relies on.
        TestBackend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof Custom_Dialog_Broadcast);
        return shadowOf(main).getNextStartedActivity();
    }

    static void agreedDaysAgo(Context c, int days) {
        // Stores a time days × 86,400,000 ms back plus one more minute, so the age is clearly past
        // the day count: days 8 gives 691,260,000 ms ago, and days 1 gives 86,460,000 ms.
        c.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).edit()
                .putLong("MAKE_BROADCAST_AGREE", System.currentTimeMillis() - days * 86400000L - 60000).commit();
    }

    /** Set up a landscape room (camera, switch, title, screen type); MainActivity then opens BroadcastActivity, whose Play starts and ends it. */
    @Test
    public void setUpAndStartLandscape() throws Exception {
        bj(1601, "가로방송BJ");
        MainActivity main = main();
        agreedDaysAgo(main, 1);
        Intent setUp = drawerToSetUp(main);
        assertEquals(NewMakeBroadcastActivity.class.getName(), setUp.getComponent().getClassName());
        NewMakeBroadcastActivity a = setUpScreen(setUp);
        assertNotNull(a.camera);
        // isCameraType starts at 1 on this screen, and turnButton switches it to 0.
        assertEquals(1, AppController.getInstance().getMAKE_ROOM().isCameraType);
        a.findViewById(R.id.turnButton).performClick();
        assertEquals(0, AppController.getInstance().getMAKE_ROOM().isCameraType);
        // A checked screenTypeCheckBox means portrait. Unchecking it makes MainActivity start
        // BroadcastActivity rather than PortraitBroadcastActivity, and the backend then stores
        // screenType "1".
        CheckBox portrait = a.findViewById(R.id.screenTypeCheckBox);
        assertTrue(portrait.isChecked());
        portrait.setChecked(false);
        ((EditText) a.findViewById(R.id.titleEdit)).setText("가로 방송 시험");
        a.findViewById(R.id.startButton).performClick();
        TestBackend.idleUntil(a::isFinishing);
        // Start returns RESULT_OK and leaves the typed title in MAKE_ROOM.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("가로 방송 시험", AppController.getInstance().getMAKE_ROOM().title);
        shadowOf(main).receiveResult(setUp, Activity.RESULT_OK, null);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), live.getComponent().getClassName());

        BroadcastActivity b = Robolectric.buildActivity(BroadcastActivity.class, live).setup().get();
        ImageView play = b.findViewById(R.id.play_IV);
        assertTrue(play.isShown() && play.getDrawable() != null);
        play.performClick();
        TestBackend.idleUntil(() -> shadowOf(b.chatWebView).getLastLoadedUrl() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // isStarted together with the hidden cover shows that the countdown ended and the room is
        // live.
        assertTrue(b.isStarted && b.broadcastView.findViewById(R.id.cover_IV).getVisibility() == View.GONE);
        assertEquals("1", video(room()).getString("screenType"));
        // While live, a second tap on Play opens the dialog that ends the broadcast; confirming it
        // finishes the screen with RESULT_OK.
        b.findViewById(R.id.play_IV).performClick();
        act(latest(Custom_Dialog_MakeBroadcast.class));
        TestBackend.idleUntil(b::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }

    /** Gates on the drawer's button: login, identity, age 14; an agreement older than 7 days is asked again. */
    @Test
    public void entryGates() throws Exception {
        // An empty USER_DATA counts as logged out, so the drawer shows the login toast and opens
        // the login screen.
        AppController.getInstance().setUserData(new USER_DATA());
        MainActivity main = main();
        main.findViewById(R.id.makeBroadCast_LL).performClick();
        assertEquals(main.getString(R.string.toast_msg_login), ShadowToast.getTextOfLatestToast());
        assertEquals(New_LoginSignupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // userCI "false" sends the user to WebActivity with WEB_SUB_KEY "BROADCAST" instead.
        login(4, "미인증회원").userCI = "false";
        main.findViewById(R.id.makeBroadCast_LL).performClick();
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("BROADCAST", auth.getStringExtra("WEB_SUB_KEY"));

        // A birth year ten years before the current one makes the user 10, under 14, so an alert
        // built from alert_14_user and the broadcaster string is shown.
        login(1602, "어린이").birth = (Calendar.getInstance().get(Calendar.YEAR) - 10) + "0101";
        main.findViewById(R.id.makeBroadCast_LL).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(String.format(main.getString(R.string.alert_14_user), main.getString(R.string.broadcaster)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A verified adult whose agreement is eight days old, more than seven, gets no started
        // activity (null) and sees the agreement dialog again.
        bj(1603, "오래된동의");
        agreedDaysAgo(main, 8);
        assertTrue(drawerToSetUp(main) == null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Start refuses a short title and a fan room without a ticket; a second tap while the first is on its way sends nothing. */
    @Test
    public void setUpRefusals() throws Exception {
        bj(1604, "팬방BJ");
        // A fans row at level 1 for this broadcaster, seeded before the screen loads its set-up
        // data.
        row("fans", "userKey", 2, "bjKey", 1604, "level", 1);
        // A null intent builds the screen without MainActivity, so it is not opened for a result.
        NewMakeBroadcastActivity a = setUpScreen(null);
        EditText title = a.findViewById(R.id.titleEdit);
        // A two-character title is refused with error_message_five_title, and nothing is sent.
        title.setText("짧은");
        a.findViewById(R.id.startButton).performClick();
        assertEquals(a.getString(R.string.error_message_five_title), ShadowToast.getTextOfLatestToast());

        title.setText("팬방송 시험입니다");
        a.findViewById(R.id.panRoomButton).performClick();
        // Switching to a fan room completes asynchronously, so Start waits until MAKE_ROOM's type
        // is TYPE_FAN; otherwise it would still test a normal room.
        TestBackend.idleUntil(() -> AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN);
        a.findViewById(R.id.startButton).performClick();
        // bj() sets no ticket, so a fan room is refused with error_message_knock_ticket.
        assertEquals(a.getString(R.string.error_message_knock_ticket), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.nomalButton).performClick();
        // The shown-dialog count is taken before two quick taps. The second tap only toasts
        // make_broadcast_try, so exactly one new dialog appears, and the test waits for the first
        // request to finish the screen.
        int shown = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.startButton).performClick();
        a.findViewById(R.id.startButton).performClick();
        assertEquals(a.getString(R.string.make_broadcast_try), ShadowToast.getTextOfLatestToast());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        TestBackend.idleUntil(a::isFinishing);
    }

    /** Play: ROOM_MAKE makes a live the backend lists and a viewer joins; countdown; the streamer streams; the chat page loads. */
    @Test
    public void goLive() throws Exception {
        bj(1605, "라이브BJ");
        MainActivity main = main();
        PortraitBroadcastActivity b = onAir(main, "라이브 시험 방송");
        String room = room();
        // The chat page loads the URL that getChatURL builds from this room, the broadcaster's key
        // 1605 and true.
        assertEquals(AppController.getInstance().getChatURL(room, 1605, true), shadowOf(b.chatWebView).getLastLoadedUrl());
        assertTrue(b.broadcasting);
        assertEquals(View.GONE, b.broadcastView.findViewById(R.id.cover_IV).getVisibility());
        // The room is both in the backend's live list and stored with the typed title.
        assertTrue(listed(room) && video(room).getString("title").equals("라이브 시험 방송"));
        viewer(1606, room);
        assertEquals(1, got(8008).arg1);
    }

    /** On air: chat both ways, a notice for the room; then finish: ROOM_BYE, the viewer gets ROOM_CLOSE, the close page on MainActivity. */
    @Test
    public void runItAndEnd() throws Exception {
        bj(1607, "운영BJ");
        MainActivity main = main();
        PortraitBroadcastActivity b = onAir(main, "운영 시험 방송");
        String room = room();
        CHAT v = viewer(1608, room);

        // A viewer's line reaches the broadcaster as part of the URL last loaded into the chat
        // page, so contains() on that URL shows its arrival.
        v.sendMSG("안녕하세요 BJ님");
        TestBackend.idleUntil(() -> shadowOf(b.chatWebView).getLastLoadedUrl().contains("안녕하세요 BJ님"));
        // The toggle reveals the portrait chat input before the text is typed and sent.
        b.findViewById(R.id.chat_toggle_IB).performClick();
        ((EditText) b.findViewById(R.id.chat_input_port_ET)).setText("반가워요");
        b.findViewById(R.id.chat_send_port_TV).performClick();
        // The broadcaster's line reaches the viewer as code 8015, with the text in obj.
        TestBackend.idleUntil(() -> got(8015) != null && ((String) got(8015).obj).contains("반가워요"));

        b.findViewById(R.id.menu_open_IB).performClick();
        ((EditText) b.findViewById(R.id.notice_ET)).setText("오늘은 노래 방송");
        b.findViewById(R.id.notice_save_TV).performClick();
        TestBackend.idleUntil(() -> b.findViewById(R.id.notice_bar_LL).getVisibility() == View.VISIBLE);
        assertEquals("오늘은 노래 방송", ((TextView) b.findViewById(R.id.notice_TV)).getText().toString());
        // The notice also reaches the viewer as 8015; the Java escape matches a literal backslash
        // before the quote, as in JSON text nested inside a string.
        TestBackend.idleUntil(() -> ((String) got(8015).obj).contains("n_msg_type\\\":92"));

        b.findViewById(R.id.broadcast_finish_IV).performClick();
        act(latest(Custom_Dialog_MakeBroadcast.class));
        // The viewer receives 8016 and the live screen finishes with RESULT_OK; the room then
        // drops out of the live list.
        TestBackend.idleUntil(() -> got(8016) != null && b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(!listed(room));
        // Returning the live screen's result for liveIntent makes MainActivity open a web dialog
        // whose URL ends with broadcast_close?key=<room>.
        shadowOf(main).receiveResult(liveIntent, Activity.RESULT_OK, null);
        WebView close = latest(Custom_Dialog_Web.class).findViewById(R.id.web);
        assertTrue(shadowOf(close).getLastLoadedUrl().endsWith("broadcast_close?key=" + room));
    }

    /** A dialog's action button (confirm/save), as the user tells it from its other button, 취소, which only closes it; the text the code puts in the dialog can be seen. */
    static Dialog act(Dialog d) {
        // On these dialogs the secondary button carries the action and the primary one says "취소";
        // the assertions pin this, so a test cannot press the wrong button without failing.
        TextView action = d.findViewById(R.id.dialog_make_broadcast_secondary_button);
        assertEquals("취소", ((TextView) d.findViewById(R.id.dialog_make_broadcast_primary_button)).getText().toString());
        assertTrue(action.isShown() && action.length() > 0 && !"취소".contentEquals(action.getText()));
        View text = d.findViewById(R.id.dialog_make_broadcast_content_text);
        // The content text is either not set visible or actually shown on screen, never set
        // visible but hidden by a parent.
        assertTrue(text.getVisibility() != View.VISIBLE || text.isShown());
        action.performClick();
        // The same dialog is returned, so callers can check whether a refused value kept it open.
        return d;
    }

    /** Set-up options: adult, a PIN (an empty one refused, kept open), max viewers (an 11-digit one refused, kept open), join/thanks messages, a relay key; Play sends them. */
    @Test
    public void roomOptionsBeforeAir() throws Exception {
        bj(1609, "설정BJ");
        MainActivity main = main();
        onAir(main, "설정 시험 방송", a -> {
            // This runs on the set-up screen as onAir's Step, before Start.
            View panel = a.settingButtonView;
            panel.findViewById(R.id.adult_button_linear).performClick();
            panel.findViewById(R.id.password_button_linear).performClick();
            // Confirming an empty PIN gives error_blank_complete_password and keeps the dialog
            // open; with "4321" the same action closes it.
            Dialog pin = act(latest(Custom_Dialog_MakeBroadcast.class));
            assertEquals(a.getString(R.string.error_blank_complete_password), ShadowToast.getTextOfLatestToast());
            assertTrue(pin.isShowing());
            ((EditText) pin.findViewById(R.id.dialog_make_broadcast_password_edit)).setText("4321");
            assertTrue(!act(pin).isShowing());
            panel.findViewById(R.id.max_user_button_linear).performClick();
            Dialog max = latest(Custom_Dialog_MakeBroadcast.class);
            EditText count = max.findViewById(R.id.dialog_make_broadcast_room_usercount_edit_phone);
            // The eleven-digit count is refused with error_blank_complete_usercount while the
            // dialog stays open; the text8 preset is accepted, and the backend later reports 1000
            // for it.
            count.requestFocus();
            count.setText("99999999999");
            act(max);
            assertEquals(a.getString(R.string.error_blank_complete_usercount), ShadowToast.getTextOfLatestToast());
            assertTrue(max.isShowing());
            max.findViewById(R.id.dialog_make_broadcast_room_usercount_text8_phone).performClick();
            act(max);
            panel.findViewById(R.id.title_button_linear).performClick();
            Dialog msgs = latest(Custom_Dialog_MakeBroadcast.class);
            ((EditText) msgs.findViewById(R.id.dialog_make_broadcast_room_message_edit)).setText("어서 오세요");
            // The first text is taken as the join message; after the finish tab the same edit
            // holds the thanks message, and both are saved with one action, confirmed by the
            // "저장되었습니다." toast.
            msgs.findViewById(R.id.dialog_make_broadcast_room_message_finish_tab).performClick();
            ((EditText) msgs.findViewById(R.id.dialog_make_broadcast_room_message_edit)).setText("고맙습니다");
            act(msgs);
            TestBackend.idleUntil(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
            panel.findViewById(R.id.streaming_button_linear).performClick();
            Dialog relay = latest(Custom_Dialog_MakeBroadcast.class);
            relay.findViewById(R.id.dialog_make_broadcast_platform_youtube_button).performClick();
            ((EditText) relay.findViewById(R.id.dialog_make_broadcast_platform_key_edit)).setText("yt-1609");
            // The relay key is saved to the preferences under YOUTUBE_KEY, checked after air
            // against "yt-1609".
            relay.findViewById(R.id.dialog_make_broadcast_platform_key_save_button).performClick();
        });
        // After onAir returns, the backend must show the PIN flag, the adult flag, 1000 viewers,
        // and the user's join and thanks messages.
        JSONObject live = video(room());
        assertEquals("Y", live.getString("isPassword"));
        assertEquals("Y", live.getString("adult"));
        assertEquals(1000, live.getInt("maxUserCount"));
        JSONObject me = user(1609);
        assertEquals("어서 오세요", me.getString("joinMSG"));
        assertEquals("고맙습니다", me.getString("finishMSG"));
        assertEquals("yt-1609", main.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).getString("YOUTUBE_KEY", ""));
    }

    /** On air a PIN and max viewers go out once each through ROOM_MAKE_UPDATE (the viewer is told of each); a relay key goes to the backend. */
    @Test
    public void roomOptionsOnAir() throws Exception {
        bj(1611, "변경BJ");
        PortraitBroadcastActivity b = onAir(main(), "변경 시험 방송");
        String room = room();
        // The viewer is joined so the updates sent through the room can be counted as 8018
        // messages.
        viewer(1612, room);
        b.settingButtonView.findViewById(R.id.password_button_linear).performClick();
        Dialog pin = latest(Custom_Dialog_MakeBroadcast.class);
        ((EditText) pin.findViewById(R.id.dialog_make_broadcast_password_edit)).setText("1234");
        act(pin);
        // Waits for the toast holding that string resource before moving on to the viewer limit.
        TestBackend.idleUntil(() -> b.getString(2131690146).equals(ShadowToast.getTextOfLatestToast()));
        // The current limit is kept to check the rollback after a refused change below.
        int before = AppController.getInstance().getMAKE_ROOM().maxUserCount;
        b.settingButtonView.findViewById(R.id.max_user_button_linear).performClick();
        Dialog max = latest(Custom_Dialog_MakeBroadcast.class);
        // The text5 preset gives 500, the value the backend then reports.
        max.findViewById(R.id.dialog_make_broadcast_room_usercount_text5_phone).performClick();
        act(max);
        // One 8018 for the PIN and one for the limit; settle() and the exact count of 2 show that
        // neither was sent twice.
        TestBackend.idleUntil(() -> viewerGot.stream().filter(m -> m.what == 8018).count() >= 2);
        settle();
        assertEquals(2, viewerGot.stream().filter(m -> m.what == 8018).count());
        JSONObject live = video(room);
        assertEquals("Y", live.getString("isPassword"));
        assertEquals(500, live.getInt("maxUserCount"));
        // had the server refused the change, the screen goes back to the limit from before it
        ((Handler) ReflectionHelpers.getField(b, "handler")).obtainMessage(8005, 0, 0, null).sendToTarget();
        settle();
        assertEquals(before, AppController.getInstance().getMAKE_ROOM().maxUserCount);

        b.settingButtonView.findViewById(R.id.streaming_button_linear).performClick();
        Dialog relay = latest(Custom_Dialog_MakeBroadcast.class);
        relay.findViewById(R.id.dialog_make_broadcast_platform_youtube_button).performClick();
        ((EditText) relay.findViewById(R.id.dialog_make_broadcast_platform_key_edit)).setText("yt-live-1611");
        relay.findViewById(R.id.dialog_make_broadcast_platform_key_save_button).performClick();
        // Saving the key is asynchronous; once the preferences hold it, the backend user's relay1
        // must match.
        TestBackend.idleUntil(() -> "yt-live-1611".equals(b.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).getString("YOUTUBE_KEY", "")));
        assertEquals("yt-live-1611", user(1611).getString("relay1"));
    }

    /** List-up on air: an owned item is used; without one it is bought with gold; short of gold, the store opens. */
    @Test
    public void listUpItem() throws Exception {
        // The broadcaster gets 300 gold both locally and in the backend, and owns one of item "8".
        bj(1613, "리스트업BJ").gold = 300;
        row("user_items", "userKey", 1613, "itemKey", "8", "count", 1);
        TestBackend.call("/Setup/User", new JSONObject().put("key", 1613).put("gold", 300));
        PortraitBroadcastActivity b = onAir(main(), "리스트업 시험 방송");
        String room = room();
        View listUp = b.settingButtonView.findViewById(R.id.list_up_button_linear);
        listUp.performClick();
        // The first use consumes the owned item: list_up_txt turns that color, the backend sets
        // isUseListUpItem, and gold stays 300.
        act(latest(Custom_Dialog_MakeBroadcast.class));
        TextView row = b.settingButtonView.findViewById(R.id.list_up_txt);
        TestBackend.idleUntil(() -> row.getCurrentTextColor() == b.getColor(2131099703));
        assertTrue(video(room).getBoolean("isUseListUpItem"));
        assertEquals(300, AppController.getInstance().getUserData().gold);

        listUp.performClick();
        Dialog owned = act(latest(Custom_Dialog_MakeBroadcast.class));
        // Waits for a dialog other than the one just confirmed, because latest() would still match
        // the old one.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != owned && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_make_broadcast_ticket_button).performClick();
        // With no item left, the purchase spends the 300 gold, which becomes 0 locally and in the
        // backend.
        TestBackend.idleUntil(() -> AppController.getInstance().getUserData().gold == 0);
        // The value is compared as text, so the numeric type in the backend reply does not matter.
        assertEquals("0", user(1613).get("gold").toString());

        listUp.performClick();
        Dialog none = act(latest(Custom_Dialog_MakeBroadcast.class));
        // With 0 gold, the follow-up dialog shows its content text, and its ticket button opens
        // WebActivity.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != none && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_make_broadcast_content_text).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_make_broadcast_ticket_button).performClick();
        TestBackend.idleUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(WebActivity.class, TestBackend.next(b));
    }

    /** The button of that text in a dialog built without ids. */
    static View button(View v, String text) {
        // A depth-first search that returns the first TextView, buttons included, whose text
        // equals text exactly, or null when there is none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The loop also checks for ViewGroup, so the search stops at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = button(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** On air to a fan room (ROOM_MAKE_FAN): the stream moves to the new room, the ticket is set, the room is then hidden. */
    @Test
    public void switchToFanRoom() throws Exception {
        bj(1614, "팬전환BJ");
        row("fans", "userKey", 2, "bjKey", 1614, "level", 1);
        PortraitBroadcastActivity b = onAir(main(), "팬전환 시험 방송");
        String normal = room();
        b.findViewById(R.id.broadcast_type_fan_TV).performClick();
        act(latest(Custom_Dialog_MakeBroadcast.class));
        // Waits for the toast of that string resource after the switch is confirmed.
        TestBackend.idleUntil(() -> b.getString(2131690144).equals(ShadowToast.getTextOfLatestToast()));
        // room() is read again after the switch: the new key differs, the stream goes on, the new
        // room is a fan room, and the old one is no longer listed.
        String fan = room();
        assertTrue(!fan.equals(normal) && b.broadcasting);
        assertTrue(video(fan).getBoolean("isFanRoom"));
        assertTrue(!listed(normal));
        Dialog ticket = latest(Custom_Dialog_MakeBroadcast.class);
        assertTrue(ticket.findViewById(R.id.view_ticket_setting_count_edit).isShown());
        // The ticket dialog opens after the switch; after its primary button, MAKE_ROOM's
        // ticket.count must become 1.
        ticket.findViewById(R.id.dialog_make_broadcast_primary_button).performClick();
        TestBackend.idleUntil(() -> AppController.getInstance().getMAKE_ROOM().ticket.count == 1);
        // Hiding is confirmed by the same toast resource, and the backend then stores visible 0
        // for the fan room.
        b.settingButtonView.findViewById(R.id.hide_button_linear).performClick();
        TestBackend.idleUntil(() -> b.getString(2131690146).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, video(fan).getInt("visible"));
    }

    /** A viewer asks for a 1:1 call, the broadcaster accepts and hangs up; a phone call covers the camera until it ends. */
    @Test
    public void callsOnAir() throws Exception {
        bj(1615, "통화BJ");
        PortraitBroadcastActivity b = onAir(main(), "통화 시험 방송");
        CHAT v = viewer(1616, room());
        // The viewer asks in RTC_MODE_UtoB; the request dialog has no ids, so its button is found
        // by the text of a string resource.
        v.RTC_call(CHAT.RTC_MODE_UtoB, 0);
        Dialog ask = latest(Custom_Dialog.class);
        button(ask.getWindow().getDecorView(), b.getString(2131690068)).performClick();
        // The viewer gets 8024 carrying RTC_DATA with resultCode 1, and broadcastView enters its
        // call state.
        TestBackend.idleUntil(() -> got(8024) != null);
        assertEquals(1, ((RTC_DATA) got(8024).obj).resultCode);
        assertTrue(b.broadcastView.isRTC);
        // Closing and confirming sends 8025 to the viewer and clears isRTC.
        b.findViewById(R.id.rtc_close_TV).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> got(8025) != null);
        assertTrue(!b.broadcastView.isRTC);

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) b.getSystemService(Context.TELEPHONY_SERVICE));
        View cover = b.broadcastView.findViewById(R.id.call_overlay_FL);
        // Call states reach the app through the wrapper from setUp and take effect on a later
        // looper run, so each change is waited for: ringing shows the overlay and mutes, and idle
        // hides it and unmutes.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestBackend.idleUntil(() -> cover.getVisibility() == View.VISIBLE);
        assertTrue(b.broadcastView.isMute());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestBackend.idleUntil(() -> cover.getVisibility() == View.GONE);
        assertTrue(!b.broadcastView.isMute());
    }

    /** A dropped chat connection is made again (ROOM_MAKE_RE): the viewer's next line still reaches the broadcaster. */
    @Test
    public void reconnectAfterDrop() throws Exception {
        bj(1617, "재접속BJ");
        PortraitBroadcastActivity b = onAir(main(), "재접속 시험 방송");
        CHAT v = viewer(1618, room());
        // The broadcaster's private connection field is read by reflection and closed directly, as
        // a dropped link would be.
        Field connection = CHAT.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Object dropped = connection.get(AppController.getInstance().getChat());
        ((SocketPacketStream) dropped).close();
        // A reconnect shows up as a different object in that field; the lambda cannot throw a
        // checked exception, so IllegalAccessException is wrapped.
        TestBackend.idleUntil(() -> {
            try {
                return connection.get(AppController.getInstance().getChat()) != dropped;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        settle();
        // After settling, a viewer line must still reach the chat page while the screen stays
        // live.
        v.sendMSG("다시 연결됐나요");
        TestBackend.idleUntil(() -> shadowOf(b.chatWebView).getLastLoadedUrl().contains("다시 연결됐나요"));
        assertTrue(b.broadcasting && !b.isFinishing());
    }

    /** The viewer-list page asks to kick and mute a viewer (passed to the chat page) and to send a note to viewers (the backend delivers it). */
    @Test
    public void moderateViewers() throws Exception {
        bj(1619, "관리BJ");
        // The viewer exists in the backend before the list page and the message delivery look for
        // them.
        TestBackend.call("/Setup/User", new JSONObject().put("key", 1620).put("nickName", "시청자1620"));
        PortraitBroadcastActivity b = onAir(main(), "관리 시험 방송");
        String room = room();
        viewer(1620, room);
        b.findViewById(R.id.user_list_button_LL).performClick();
        WebView list = b.userListView.getWebView();
        assertTrue(shadowOf(list).getLastLoadedUrl().contains("user_list?"));
        // The object the page script calls, registered on the list WebView under the app's
        // interface name.
        Object page = shadowOf(list).getJavascriptInterface(AppController.JAVASCRIPT_INTERFACE_NAME);
        // The chat page is expected to receive these arguments: room, broadcaster key, viewer key,
        // broadcaster key, for example ('<room>','1619','1620','1619').
        String args = "('" + room + "','1619','1620','1619')";
        pageCalls(page, "kickOutUser", 1620);
        TestBackend.idleUntil(() -> ("javascript:userRoomOut" + args).equals(shadowOf(b.chatWebView).getLastLoadedUrl()));
        pageCalls(page, "muteUser", 1620);
        TestBackend.idleUntil(() -> ("javascript:userMute" + args).equals(shadowOf(b.chatWebView).getLastLoadedUrl()));
        // The note goes to the viewer keys given as array text; the list page gets
        // completeSendMessage(true…), and the backend's received messages for 1620 contain the
        // note.
        pageCalls(page, "sendMessage", "[1620]", "오늘 와 주셔서 고마워요");
        TestBackend.idleUntil(() -> shadowOf(list).getLastLoadedUrl().startsWith("javascript:completeSendMessage(true"));
        assertTrue(TestBackend.call("/Message/Received", new JSONObject().put("user_key", 1620)).toString().contains("오늘 와 주셔서 고마워요"));
    }

    /** A page's call into the app's JavaScript interface, the way the page script makes it. */
    static void pageCalls(Object page, String method, Object... args) throws Exception {
        // Invokes every public method with that name, inherited ones included, so each overload is
        // tried; one whose parameters do not fit args throws IllegalArgumentException.
        for (java.lang.reflect.Method m : page.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible allows the call when the interface class itself is not public.
                m.setAccessible(true);
                m.invoke(page, args);
            }
        }
    }

    /** Missions on air: the mission panel opens the room's mission page; a viewer's mission gold updates it; after a page link it opens that page again. */
    @Test
    public void missionsOnAir() throws Exception {
        bj(1621, "미션BJ");
        // One mission worth 500 points with nothing gathered, so MAKE_ROOM reports missionCount 1
        // once live.
        row("missions", "id", "m1621", "bjKey", 1621, "type", 1, "title", "노래 한 곡", "point", 500, "gathered", 0);
        TestBackend.call("/Setup/User", new JSONObject().put("key", 1622).put("nickName", "후원자").put("gold", 100));
        PortraitBroadcastActivity b = onAir(main(), "미션 시험 방송");
        String room = room();
        assertEquals(1, AppController.getInstance().getMAKE_ROOM().missionCount);
        b.findViewById(R.id.mission_toggle_LL).performClick();
        WebView missions = b.missionWebView.getWebView();
        assertTrue(shadowOf(missions).getLastLoadedUrl(), shadowOf(missions).getLastLoadedUrl().contains(room));
        // A 100-gold gift to the mission makes the page receive renderMissionInfoList with
        // gathered 100.
        TestBackend.call("/Mission/Gift", new JSONObject().put("user_key", 1622).put("vod_key", room).put("mission_id", "m1621").put("gold", 100));
        TestBackend.idleUntil(() -> shadowOf(missions).getLastLoadedUrl().startsWith("javascript:renderMissionInfoList("));
        assertTrue(shadowOf(missions).getLastLoadedUrl().contains("\"gathered\":100"));
        // After the page hands over a webview link with an encoded target, toggling the panel
        // loads the room's mission_info_list URL from MAIN_URL again.
        shadowOf(missions).getWebViewClient().shouldOverrideUrlLoading(missions, "ppappcall://app?type=webview&target=http%3A%2F%2F127.0.0.1%2Fa");
        shadowOf(Looper.getMainLooper()).idle();
        b.findViewById(R.id.mission_toggle_LL).performClick();
        assertEquals(AppController.getInstance().MAIN_URL + "/webview/mission_info_list/" + room, shadowOf(missions).getLastLoadedUrl());
    }

    /** Pausing, resuming and leaving the set-up screen before its replies have built it; the replies then finish building it. */
    @Test
    public void leaveSetUpBeforeReplies() throws Exception {
        bj(1623, "성급한BJ");
        camera();
        // setup() returns before the replies arrive, so the panel is still null. Pause, resume and
        // back finish the screen, and the later replies must still build the panel and camera.
        ActivityController<NewMakeBroadcastActivity> c = Robolectric.buildActivity(NewMakeBroadcastActivity.class).setup();
        NewMakeBroadcastActivity a = c.get();
        assertTrue(a.settingButtonView == null);
        c.pause().resume();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        TestBackend.idleUntil(() -> a.settingButtonView != null && a.camera != null);
    }

    /** Play while the chat server can't be reached: a message, and the screen closes without a room. */
    @Test
    public void chatServerUnreachable() throws Exception {
        bj(1624, "불통BJ");
        NewMakeBroadcastActivity a = setUpScreen(null);
        // Start is tapped without a typed title, and the screen is left to finish before the live
        // screen is built.
        a.findViewById(R.id.startButton).performClick();
        TestBackend.idleUntil(a::isFinishing);
        PortraitBroadcastActivity b = Robolectric.buildActivity(PortraitBroadcastActivity.class).setup().get();
        // The host is changed after the live screen is built and before Play, so the room-making
        // connection goes to an address with no chat server.
        AppController.getInstance().ROOM_MAKE_HOST = "127.0.0.2";
        b.findViewById(R.id.play_IV).performClick();
        TestBackend.idleUntil(b::isFinishing);
        // The screen toasts that string resource and finishes with RESULT_CANCELED.
        assertEquals(b.getString(2131689744), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
