/*
 * Drives the app's path from a chosen video to its player. Each video's row is fetched from the
 * test backend and handed to AppController.mvController.moveCheck, and the intent that results is
 * checked for the right player, the login screen or the AuthCheckActivity gate. Gate tests build
 * the gate from that intent and click its panels: password, login, adult check, fan ticket and
 * purchase. Results are fed back with receiveResult, and the tests assert the next started
 * activity and the gold the backend holds afterwards. Setup is borrowed from ListsTest, so each
 * test starts with a fresh MoveViewController and no current live or VOD.
 */
package com.obvolio.tv;

import static com.obvolio.tv.ListsTest.assertStarted;
import static com.obvolio.tv.ListsTest.backendUser;
import static com.obvolio.tv.ListsTest.click;
import static com.obvolio.tv.ListsTest.dialog;
import static com.obvolio.tv.ListsTest.login;
import static com.obvolio.tv.ListsTest.main;
import static com.obvolio.tv.ListsTest.row;
import static com.obvolio.tv.ListsTest.settle;
import static com.obvolio.tv.ListsTest.shows;
import static com.obvolio.tv.ListsTest.started;
import static com.obvolio.tv.ListsTest.string;
import static com.obvolio.tv.ListsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The way to a video: MoveViewController, the playback gate, buying a VOD and fan-room tickets with gold. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    @Before
    public void setUp() throws Exception {
        // A new ListsTest instance is enough to run its setup, because that setup only touches
        // static and singleton state. Both classes then start each test from the same backend,
        // controller and toast state.
        new ListsTest().setUp();
    }

    /** Opens a video the way every list does (the list's row for it), and returns what the app started. */
    static Intent open(Activity host, String key) throws Exception {
        ask(host, key);
        // started polls until the move check's asynchronous decision has started something, so
        // open returns only after that decision.
        return started(host);
    }

    static void ask(Activity host, String key) throws Exception {
        // Builds the VIDEO_DATA from the backend's own detail row, so moveCheck sees the type, BJ
        // key and YouTube flag a list row would carry. Only these four fields are set.
        JSONObject row = TestBackend.call("/Video/Detail", new JSONObject().put("key", key)).getJSONObject("video");
        VIDEO_DATA video = new VIDEO_DATA();
        video.key = key;
        video.type = row.getString("type");
        video.bjKey = row.getInt("bjKey");
        video.isYoutube = row.optBoolean("isYoutube");
        // moveCheck chooses among a player, the gate, the login screen or a toast on its own; ask
        // returns without waiting for that choice.
        AppController.mvController.moveCheck(host, video);
    }

    /** The activity a started for a result (taken off the started list too). */
    static ShadowActivity.IntentForResult forResult(Activity a) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Robolectric keeps a separate queue for plain starts. Without this pop, the test's next
        // started() would return this same login or verification intent instead of the start that
        // follows the result.
        shadowOf(a).getNextStartedActivity();
        return next;
    }

    /** Opens a video that needs more, and starts the gate as the app asked. */
    static AuthCheckActivity gate(Activity host, String key) throws Exception {
        Intent intent = open(host, key);
        assertStarted(AuthCheckActivity.class, key, intent);
        // setup() runs create, start and resume, so the gate has already chosen which confirm
        // panel to show when the test looks.
        return Robolectric.buildActivity(AuthCheckActivity.class, intent).setup().get();
    }

    static boolean shown(Activity a, int id) {
        // isShown is false when the view or any ancestor is not visible, so a panel inside a
        // hidden container counts as not shown.
        return a.findViewById(id).isShown();
    }

    /** A toast the app shows instead of starting anything. */
    static String refused(Activity host, String key) throws Exception {
        ask(host, key);
        // The refusal arrives asynchronously, so this waits for a toast rather than for a start.
        // ShadowToast keeps the latest text until reset, so a test expecting two refusals must
        // reset between them.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refusal must start nothing at all.
        assertNull(shadowOf(host).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    static void enterPassword(AuthCheckActivity gate, String password) {
        // Opens the password dialog, types into its first shown EditText and confirms with the yes
        // option. The check's reply comes later, so callers wait with settle or started.
        gate.findViewById(R.id.auth_check_confirm_password_ok_button).performClick();
        views(dialog(), EditText.class).get(0).setText(password);
        click(dialog(), string(R.string.option_yes));
    }

    /** A fan room live (fan level 1) of a BJ whose ticket is 1 a room, sold 3 at a time for 30 gold. */
    static void fanRoom(String key) throws Exception {
        // Creates the BJ account under the same id on every call. Its key goes into both the
        // ticket setting and the video row.
        int bj = TestBackend.call("/Setup/User", new JSONObject("{id: 'gate_fanbj', nickName: 'gate_fanbj', userCI: 'true'}")).getJSONObject("user").getInt("key");
        row("ticket_settings", "{key: 'gate', bjKey: " + bj + ", count: 1, startCount: 3, enterCount: 3, fanLevel: 1}");
        // With isFanRoom 'Y', fanLevel 1 and price '0', the gate asks for a fan ticket rather than
        // a purchase, as the fan tests assert.
        row("videos", "{key: '" + key + "', type: '1', title: 'zqfan', bjKey: " + bj + ", bjNick: 'gate_fanbj', screenType: 1, isFanRoom: 'Y', fanLevel: 1, adult: 'N', price: '0'}");
    }

    static Purchase_VOD_Activity purchase(Intent intent) throws Exception {
        Purchase_VOD_Activity buy = Robolectric.buildActivity(Purchase_VOD_Activity.class, intent).setup().get();
        // The title is filled in from a backend reply after setup. The tests read the price and
        // gold texts right after this and rely on them having arrived with the title.
        TestBackend.idleUntil(() -> ((TextView) buy.findViewById(R.id.thumbnail_title)).getText().length() > 0);
        return buy;
    }

    @Test
    public void openingAVideoGoesToItsPlayerByTypeAndScreen() throws Exception {
        // No extra fields, so the user gets login's defaults: not adult, born 20000101, with
        // userCI set.
        login("gate_open", "");
        MainActivity host = main();
        // Type and screen choose the player. For example, 1003 goes to the quiz player, both 2002
        // and 2003 go to the landscape replay, and 2005 goes to the gate instead of a player.
        assertStarted(NewLiveActivity.class, "1001", open(host, "1001"));
        assertStarted(PortraitLiveActivity.class, "1002", open(host, "1002"));
        assertStarted(QuizLiveActivity.class, "1003", open(host, "1003"));
        assertStarted(PortraitReplayVideoActivity.class, "2001", open(host, "2001"));
        assertStarted(NewReplayVideoActivity.class, "2002", open(host, "2002"));
        assertStarted(NewReplayVideoActivity.class, "2003", open(host, "2003"));
        assertStarted(AuthCheckActivity.class, "2005", open(host, "2005"));
    }

    @Test
    public void openingLeavesWhatPlaysAndStopsWhomTheRulesStop() throws Exception {
        // A blank USER_DATA acts as a guest, so moveCheck sends to the login screen and no
        // VIDEO_DATA is checked.
        AppController.getInstance().setUserData(new USER_DATA());
        MainActivity host = main();
        assertStarted(New_LoginSignupActivity.class, null, open(host, "1003"));

        login("gate_leave", "");
        List<Integer> told = new ArrayList<>();
        Handler player = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        // With the chat cleared and both a current live and a current VOD set, opening another
        // video must message both handlers. The two handlers are the same recorder, so told keeps
        // the order of arrival.
        AppController.getInstance().setChat(null);
        AppController.getInstance().setCurrentLiveData(new VIDEO_DATA());
        AppController.getInstance().setLiveHandler(player);
        AppController.getInstance().setCurrentVodData(new VIDEO_DATA());
        AppController.getInstance().vodHandler = player;
        assertStarted(NewLiveActivity.class, "1001", open(host, "1001"));
        // Exactly two messages, in this order, arrive before the new live starts.
        assertEquals(Arrays.asList(7060, 2060), told);
        // Cleared so the state set up for the handler check does not reach the later steps of this
        // test.
        AppController.getInstance().setCurrentLiveData(null);
        AppController.getInstance().setCurrentVodData(null);

        // Gives a birth that makes the user underage, so the adult video 1005 is refused with the
        // age-limit toast.
        login("gate_young", ", birth: '20150101'");
        assertEquals(string(R.string.move_adult_age_limit), refused(host, "1005"));
        // Reset so the next refused() waits for a new toast instead of returning this one at once.
        ShadowToast.reset();
        login("gate_restricted", ", restricted: true");
        assertEquals(string(R.string.move_restricted_room), refused(main(), "1001"));
        // Besides the toast, the restricted refusal leaves the app holding a user whose key is 0.
        assertEquals(0, AppController.getInstance().getUserData().key);
    }

    @Test
    public void aFullRoomIsRefused() throws Exception {
        // Two chat peers from LiveTest: bj makes a room and viewer joins it, so no place is left
        // when the app's user tries.
        try (LiveTest.Peer bj = new LiveTest.Peer(); LiveTest.Peer viewer = new LiveTest.Peer()) {
            String room = bj.make(1, 2);
            viewer.send("pang.chat.ROOM_JOIN:3", room, 2, 0, 2, "test");
            assertEquals(1, viewer.until("ROOM_JOIN", "").readInt());
            login("gate_full", "");
            // With the room taken, moveCheck shows the auth-failure toast instead of starting the
            // live.
            assertEquals(string(R.string.move_auth_fail), refused(main(), room));
        }
    }

    @Test
    public void aPasswordRoomRefusesAWrongPasswordAndPlaysTheRightOne() throws Exception {
        login("gate_pw", "");
        AuthCheckActivity gate = gate(main(), "1004");
        assertTrue(shown(gate, R.id.auth_check_confirm_password));
        // A wrong password keeps the password panel up and starts nothing. Since nothing visible
        // changes, settle gives the rejecting reply time to arrive before the checks.
        enterPassword(gate, "1111");
        settle();
        assertTrue(shown(gate, R.id.auth_check_confirm_password));
        assertNull(shadowOf(gate).getNextStartedActivity());
        // The right password goes straight on to the live. The gate finishes after handing over,
        // which the next lines check.
        enterPassword(gate, "4321");
        assertStarted(NewLiveActivity.class, "1004", started(gate));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void theGateAsksAGuestToLogInThenSendsAPaidVodToPurchase() throws Exception {
        // A guest again, so the gate's first panel asks for a login.
        AppController.getInstance().setUserData(new USER_DATA());
        AuthCheckActivity gate = gate(main(), "2005");
        assertTrue(shown(gate, R.id.auth_check_confirm_login));
        gate.findViewById(R.id.auth_check_confirm_login_ok_button).performClick();
        ShadowActivity.IntentForResult login = forResult(gate);
        assertStarted(New_LoginSignupActivity.class, null, login.intent);
        // The gate starts the login screen for a result with request code 1002, and that same
        // intent is what gets fed back.
        assertEquals(1002, login.requestCode);

        // The login is done before the result is delivered, as the real login screen would do. The
        // gate's recheck then finds a member and moves on to the purchase screen.
        login("gate_login", "");
        shadowOf(gate).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent buy = started(gate);
        assertStarted(Purchase_VOD_Activity.class, null, buy);
        assertEquals("2005", buy.getStringExtra("VIDEO_KEY"));
        // The purchase screen is told to buy only, and it gets the key as a plain string extra
        // rather than a VIDEO_DATA.
        assertTrue(buy.getBooleanExtra("isOnlyPurchase", false));
    }

    @Test
    public void adultContentPlaysOnlyForAVerifiedAdult() throws Exception {
        login("gate_adult", "");
        AuthCheckActivity gate = gate(main(), "1005");
        assertTrue(shown(gate, R.id.auth_check_confirm_adult));
        gate.findViewById(R.id.auth_check_confirm_adult_ok_button).performClick();
        ShadowActivity.IntentForResult verify = forResult(gate);
        assertStarted(WebActivity.class, null, verify.intent);
        // The verification page is opened for a result with this sub key.
        assertEquals("PLAY", verify.intent.getStringExtra("WEB_SUB_KEY"));

        shadowOf(gate).receiveResult(verify.intent, Activity.RESULT_OK, null); // back without being verified
        // Gives the recheck time to come back. The panel stays up because the backend still holds
        // a non-adult.
        settle();
        assertTrue(shown(gate, R.id.auth_check_confirm_adult));
        assertNull(shadowOf(gate).getNextStartedActivity());

        TestBackend.call("/Setup/User", new JSONObject("{id: 'gate_adult', isAdult: 'true'}")); // the identity check found an adult
        // The same result delivered again now passes, since the backend user is adult, and the
        // live starts.
        shadowOf(gate).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertStarted(NewLiveActivity.class, "1005", started(gate));
    }

    @Test
    public void aFanRoomTicketIsBoughtWithGoldThenUsed() throws Exception {
        // Two rooms of one BJ. The first room's ticket purchase is made with gold; the second room
        // is then entered through the fan-join panel.
        fanRoom("13201");
        fanRoom("13202");
        // Exactly 30 gold, the price of one batch, so after buying the backend balance must be 0.
        int me = login("gate_fan", ", gold: 30");
        MainActivity host = main();
        AuthCheckActivity gate = gate(host, "13201");
        assertTrue(shown(gate, R.id.auth_check_confirm_ticket));
        gate.findViewById(R.id.auth_check_confirm_ticket_ok_button).performClick();
        // The ticket dialog is built from a backend reply, so the test waits for its first option
        // to appear before clicking it.
        TestBackend.idleUntil(() -> shows(dialog(), string(R.string.fan_room_join_1)));
        click(dialog(), string(R.string.fan_room_join_1));
        assertStarted(NewLiveActivity.class, "13201", started(gate));
        assertEquals(0, backendUser(me).getInt("gold"));

        AuthCheckActivity next = gate(host, "13202");
        // The second room shows the fan-join panel. Its confirm dialog is titled with
        // join_fan_title and is answered yes.
        next.findViewById(R.id.auth_check_confirm_fan_ok_button).performClick();
        TestBackend.idleUntil(() -> shows(dialog(), string(R.string.join_fan_title)));
        click(dialog(), string(R.string.option_yes));
        assertStarted(NewLiveActivity.class, "13202", started(next));
    }

    @Test
    public void withTooLittleGoldAFanRoomSendsToTheStoreAndFanJoinTakesGold() throws Exception {
        fanRoom("13203");
        // No gold field is given, and the dialog's second option (going to the store) is what this
        // user is offered.
        int me = login("gate_fan0", "");
        AuthCheckActivity gate = gate(main(), "13203");
        gate.findViewById(R.id.auth_check_confirm_ticket_ok_button).performClick();
        TestBackend.idleUntil(() -> shows(dialog(), string(R.string.fan_room_join_2)));
        click(dialog(), string(R.string.fan_room_join_2));
        Intent store = started(gate);
        assertStarted(WebActivity.class, null, store);
        // The same web key opens the store from the VOD purchase screen too.
        assertEquals("AA", store.getStringExtra("WEB_KEY"));

        // Fan join with too little gold shows the quiz error toast and opens the store once more
        // instead of the live.
        gate.findViewById(R.id.auth_check_confirm_extra_join_button).performClick();
        click(dialog(), string(R.string.option_yes));
        assertEquals(string(R.string.use_quiz_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("AA", started(gate).getStringExtra("WEB_KEY"));

        TestBackend.call("/Setup/User", new JSONObject("{id: 'gate_fan0', gold: 100}"));
        // Gold is raised on both sides: in the backend, which charges it, and in the app's cached
        // user, because login copied gold only once.
        AppController.getInstance().getUserData().gold = 100;
        gate.findViewById(R.id.auth_check_confirm_extra_join_button).performClick();
        click(dialog(), string(R.string.option_yes));
        assertStarted(NewLiveActivity.class, "13203", started(gate));
        // The 100 gold is charged, leaving the backend balance at 0.
        assertEquals(0, backendUser(me).getInt("gold"));
    }

    @Test
    public void buyingAVodTakesItsPriceAndPlaysIt() throws Exception {
        int me = login("gate_buy", ", gold: 300");
        // The gate forwards the paid VOD 2005 to the purchase screen, and purchase() builds that
        // screen from the forwarded intent.
        Purchase_VOD_Activity buy = purchase(started(gate(main(), "2005")));
        assertEquals("300", ((TextView) buy.findViewById(R.id.thumbnail_price)).getText().toString());
        assertEquals("300G", ((TextView) buy.findViewById(R.id.user_gold)).getText().toString());
        // With enough gold for the price, the store button stays hidden.
        assertFalse(shown(buy, R.id.purchase_btn));
        buy.findViewById(R.id.btn_vod).performClick();
        assertStarted(PortraitReplayVideoActivity.class, "2005", started(buy));
        // All 300 gold is charged for the 300-gold VOD.
        assertEquals(0, backendUser(me).getInt("gold"));
    }

    @Test
    public void withTooLittleGoldNothingIsBoughtAndTheStoreIsOffered() throws Exception {
        int me = login("gate_short", ", gold: 100");
        Purchase_VOD_Activity buy = purchase(started(gate(main(), "2005")));
        // 100 gold is short of the 300 price: the buy button only toasts the error, and the store
        // button opens the store.
        buy.findViewById(R.id.btn_vod).performClick();
        assertEquals(string(R.string.error_message_9), ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.purchase_btn).performClick();
        assertEquals("AA", started(buy).getStringExtra("WEB_KEY"));
        // Nothing is charged.
        assertEquals(100, backendUser(me).getInt("gold"));
    }

    @Test
    public void theGatesPurchasePanelBuysAndComesBackToTheRest() throws Exception {
        // A VOD that is both locked and paid: password '77' and price 50. The gate shows the
        // password panel together with a purchase panel.
        row("videos", "{key: '13301', type: '3', title: 'zqlocked', bjKey: 3, screenType: 2, adult: 'N', price: '50', password: '77'}");
        int me = login("gate_panel", ", gold: 50");
        AuthCheckActivity gate = gate(main(), "13301");
        assertTrue(shown(gate, R.id.auth_check_confirm_password));
        gate.findViewById(R.id.auth_check_confirm_purchase_join_button).performClick();
        ShadowActivity.IntentForResult buying = forResult(gate);
        // The gate starts the purchase screen for a result with request code 1021.
        assertEquals(1021, buying.requestCode);
        Purchase_VOD_Activity buy = purchase(buying.intent);
        buy.findViewById(R.id.btn_vod).performClick();
        // Started for a result, the purchase screen finishes with RESULT_OK instead of starting a
        // player.
        TestBackend.idleUntil(buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertEquals(0, backendUser(me).getInt("gold"));

        // Delivering that result hides the purchase panel, while the password panel stays for the
        // remaining check.
        shadowOf(gate).receiveResult(buying.intent, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> !shown(gate, R.id.auth_check_confirm_purchase));
        assertTrue(shown(gate, R.id.auth_check_confirm_password));
    }
}
