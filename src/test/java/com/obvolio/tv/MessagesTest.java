/*
 * Drives the private-message screens end to end under Robolectric against a running test backend.
 * Each test creates fresh accounts and messages through the backend API, installs one account as
 * the logged-in user, then builds MessageActivity, MessageDetailActivity, MessageSendActivity or
 * WebActivity and works them with clicks, synthetic touches and dialog buttons. Outcomes are
 * checked on screen and also by querying the backend lists directly through rows. Backend and UI
 * work finish asynchronously, so most checks poll a condition through TestBackend.idleUntil
 * instead of asserting at once.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Private messages: the lists with edit mode, reading one, sending (reply, typed nick, given nick, many). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    String tag;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The nanoTime suffix (taken mod 100000000, so at most eight digits) gives each test a
        // fresh nickname prefix, keeping accounts from earlier tests out of its lists and nickname
        // suggestions.
        tag = "쪽" + System.nanoTime() % 100000000;
    }

    /** A new account with that nick; its key. */
    static int user(String nick) throws Exception {
        // Each account gets a new login id from System.nanoTime; the key read from the reply's
        // user object is what login, send and rows take.
        return TestBackend.call("/Setup/User", new JSONObject().put("id", "msg" + System.nanoTime()).put("passWord", "Msg!2024pw")
                .put("nickName", nick)).getJSONObject("user").getInt("key");
    }

    static void login(int key, String nick) {
        // Only key and nickName are set, and no backend call is made, so the account must already
        // exist.
        USER_DATA u = new USER_DATA();
        u.key = key;
        u.nickName = nick;
        AppController.getInstance().setUserData(u);
    }

    static void send(int from, String toNick, String text) throws Exception {
        // Asserting result 1 makes a failed send stop the test here instead of surfacing later as
        // a missing row.
        assertEquals(1, TestBackend.call("/Message/Send", new JSONObject().put("user_key", from).put("action", "insert")
                .put("nick", toNick).put("msg", text)).getInt("result"));
    }

    /** What the backend lists for that user: "Received", "Sent" or "Blocked", newest first. */
    static JSONArray rows(int key, String list) {
        try {
            // Offset 0 with limit 100 covers every message these tests create, at most 23 per
            // list. Checked exceptions become AssertionError so the method can run inside
            // idleUntil lambdas.
            return TestBackend.call("/Message/" + list, new JSONObject().put("user_key", key).put("offset", 0).put("limit", 100)).getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.messageList);
    }

    /** The text the row at pos shows, or null while it isn't laid out. */
    static String row(RecyclerView list, int pos, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // A null holder means the row is not laid out yet, which lets waitRows keep polling
        // instead of failing.
        return h == null ? null : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    static void waitRows(RecyclerView list, String... texts) throws Exception {
        TestBackend.idleUntil(() -> {
            // Passes only when the count matches and row i shows texts[i] for every i, in order;
            // with no texts it waits for an empty adapter.
            if (list.getAdapter().getItemCount() != texts.length) return false;
            for (int i = 0; i < texts.length; i++) if (!texts[i].equals(row(list, i, R.id.msg_TV))) return false;
            return true;
        });
    }

    static void waitEmpty(Activity a, int text) throws Exception {
        TextView empty = a.findViewById(R.id.message_no_data_TV);
        // Both visibility and the expected string are awaited, since after a menu switch the empty
        // view may still be showing another list's text.
        TestBackend.idleUntil(() -> empty.getVisibility() == View.VISIBLE && a.getString(text).equals(empty.getText().toString()));
    }

    /**
     * Static, so the count and the tap times built from it keep rising across every test in the
     * run.
     */
    static long taps;

    /** A finger's tap on the row at pos (a second apart from the one before, so no double tap). */
    static void tap(RecyclerView list, int pos) throws Exception {
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        View v = list.findViewHolderForAdapterPosition(pos).itemView;
        // The centre of the item view in the RecyclerView's own coordinates, from its position
        // plus half its size.
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        // The first tap lands at now plus 1000 ms and the second at now plus 2000 ms, so
        // consecutive taps stay at least a second apart; the up event follows its down by 50 ms.
        long t = SystemClock.uptimeMillis() + 1000 * ++taps;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses the button labelled text in the dialog shown last. */
    static void press(String text) {
        // The label is the failure message, so a missing button names itself.
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    static boolean clickText(View v, String text) {
        // Depth-first over the view tree: the first TextView, Button included as a subclass, whose
        // text matches exactly is clicked, and the search stops at the first click that reports
        // handled.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent, so a second call sees the following one; its target
        // class is checked before the activity is built from that same intent, so its extras reach
        // the new screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Types text and presses send; waits until the screen closes with the sent toast. */
    static void sendAs(Activity s, String text) throws Exception {
        ((EditText) s.findViewById(R.id.message_input)).setText(text);
        click(s, R.id.send_button);
        TestBackend.idleUntil(s::isFinishing);
        // Checked after the screen finishes, since the success toast is only expected once sending
        // is done.
        assertEquals(s.getString(R.string.warning_string_013), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsShowReceivedSentAndTheEmptyText() throws Exception {
        // Messages go both ways so the receiver's received and sent lists each hold exactly one
        // row.
        int s = user(tag + "보냄"), r = user(tag + "받음");
        send(s, tag + "받음", "안녕하세요");
        send(r, tag + "보냄", "반가워요");
        login(r, tag + "받음");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();

        waitRows(list(a), "안녕하세요");
        assertEquals(tag + "보냄", row(list(a), 0, R.id.nick_TV));
        View shown = list(a).findViewHolderForAdapterPosition(0).itemView; // unread: its texts stand out on the row
        for (int id : new int[]{R.id.nick_TV, R.id.msg_TV}) {
            // Each text colour must reach a contrast ratio of at least 4.5 against the row's
            // background colour; the cast expects the row background to be a plain ColorDrawable.
            assertTrue(ColorUtils.calculateContrast(((TextView) shown.findViewById(id)).getCurrentTextColor(), ((ColorDrawable) shown.getBackground()).getColor()) >= 4.5);
        }
        click(a, R.id.menu_sent_TV);
        waitRows(list(a), "반가워요");
        click(a, R.id.menu_report_TV);
        // The receiver has blocked nobody, so the report list stays empty and shows its empty
        // text.
        waitEmpty(a, 2131689727);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받음");
        // Twenty-three messages make one full page of 20 plus a second page of 3.
        for (int i = 1; i <= 23; i++) send(s, tag + "받음", "쪽지 " + i);
        login(r, tag + "받음");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Waiting for row 0 as well as the count ensures the first page is laid out before
        // scrolling.
        TestBackend.idleUntil(() -> list(a).getAdapter().getItemCount() == 20 && row(list(a), 0, R.id.msg_TV) != null);

        // Bringing the last row of the first page into view is what must trigger loading the
        // remaining 3.
        list(a).scrollToPosition(19);
        TestBackend.idleUntil(() -> list(a).getAdapter().getItemCount() == 23);
        list(a).scrollToPosition(22);
        // Lists are newest first, so the first message sent ends at position 22, the very end.
        TestBackend.idleUntil(() -> "쪽지 1".equals(row(list(a), 22, R.id.msg_TV)));
    }

    @Test
    public void editModeDeletesBlocksAndUnblocks() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받음");
        send(s, tag + "받음", "첫째");
        send(s, tag + "받음", "둘째");
        login(r, tag + "받음");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitRows(list(a), "둘째", "첫째");

        // In edit mode a tap selects the row instead of opening it.
        click(a, R.id.editButton);
        tap(list(a), 0);
        click(a, R.id.deleteButton);
        press("확인");
        waitRows(list(a), "첫째");
        // The backend list is checked too, so the deletion is not only a screen change.
        assertEquals(1, rows(r, "Received").length());

        click(a, R.id.editButton);
        tap(list(a), 0);
        click(a, R.id.blockButton);
        press("확인");
        // Blocking the only remaining row leaves the received list empty.
        waitEmpty(a, 2131689730);
        click(a, R.id.menu_report_TV);
        waitRows(list(a), "첫째");
        assertEquals("신고·차단", row(list(a), 0, R.id.report_defence_TV));
        send(s, tag + "받음", "차단 중에 보낸 쪽지");
        // A message sent while the block holds does not reach the receiver's received list.
        assertEquals(0, rows(r, "Received").length());

        click(a, R.id.editButton);
        tap(list(a), 0);
        // Here the selected row is in the report list; the waits below check what that list and
        // the received list show afterwards.
        click(a, R.id.actionButton);
        press("확인");
        waitRows(list(a), "차단 중에 보낸 쪽지");
        click(a, R.id.menu_receive_TV);
        waitRows(list(a), "첫째");
    }

    @Test
    public void readingOneMarksItReadAndMovesDeletesOrReports() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받음");
        send(s, tag + "받음", "먼저");
        send(s, tag + "받음", "나중");
        login(r, tag + "받음");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitRows(list(a), "나중", "먼저");

        // Outside edit mode a tap opens the message in the detail screen.
        tap(list(a), 0);
        MessageDetailActivity d = next(a, MessageDetailActivity.class);
        assertEquals("나중", ((TextView) d.findViewById(R.id.message_view)).getText().toString());
        assertEquals(tag + "보냄", ((TextView) d.findViewById(R.id.nick_view)).getText().toString());
        // Only the opened message becomes read; the older one at index 1 stays unread.
        TestBackend.idleUntil(() -> rows(r, "Received").optJSONObject(0).optBoolean("isRead"));
        assertFalse(rows(r, "Received").getJSONObject(1).getBoolean("isRead"));

        // At the newest message, previous has nowhere to go and shows a toast, while next moves to
        // the older one; next again at the oldest shows another toast.
        click(d, R.id.previous_button);
        assertEquals(d.getString(R.string.app_string_048), ShadowToast.getTextOfLatestToast());
        click(d, R.id.next_button);
        assertEquals("먼저", ((TextView) d.findViewById(R.id.message_view)).getText().toString());
        click(d, R.id.next_button);
        assertEquals(d.getString(R.string.app_string_047), ShadowToast.getTextOfLatestToast());

        // The detail now shows the older message, so report and delete below act on it, leaving
        // the newer one at the top of received.
        click(d, R.id.report_button);
        press("확인");
        TestBackend.idleUntil(() -> rows(r, "Blocked").length() == 1);
        assertTrue(rows(r, "Blocked").getJSONObject(0).getBoolean("isReport"));
        click(d, R.id.delete_button);
        press("확인");
        TestBackend.idleUntil(d::isFinishing);
        assertEquals(0, rows(r, "Blocked").length());
        assertEquals("나중", rows(r, "Received").getJSONObject(0).getString("msg"));
    }

    @Test
    public void aReplyFromTheMessageReachesItsSender() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받음");
        send(s, tag + "받음", "잘 지내요?");
        login(r, tag + "받음");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitRows(list(a), "잘 지내요?");
        tap(list(a), 0);
        MessageDetailActivity d = next(a, MessageDetailActivity.class);
        click(d, R.id.reply_button);
        MessageSendActivity m = next(d, MessageSendActivity.class);
        // Replying fills the recipient with the original sender's nickname.
        assertEquals(tag + "보냄", ((TextView) m.findViewById(R.id.nick_view)).getText().toString());

        sendAs(m, "네, 잘 지내요");
        assertEquals("네, 잘 지내요", rows(s, "Received").getJSONObject(0).getString("msg"));
        assertEquals(tag + "받음", rows(s, "Received").getJSONObject(0).getString("nick"));
        assertEquals("네, 잘 지내요", rows(r, "Sent").getJSONObject(0).getString("msg"));
    }

    @Test
    public void aTypedNickIsCompletedFromTheSuggestions() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받을회원");
        // A third account sharing the typed prefix makes the first query return two suggestions.
        user(tag + "받침");
        login(s, tag + "보냄");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        click(a, R.id.sendLayout);
        MessageSendActivity m = next(a, MessageSendActivity.class);

        AutoCompleteTextView search = m.findViewById(R.id.user_search_view);
        search.requestFocus();
        search.setText(tag + "받");
        TestBackend.idleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() == 2);
        // The first adapter is kept so the next wait requires both it and the adapter now set to
        // show one entry.
        ListAdapter shown = search.getAdapter();
        search.setText(tag + "받을");
        TestBackend.idleUntil(() -> shown.getCount() == 1 && search.getAdapter().getCount() == 1);
        search.showDropDown();
        // Choosing suggestion 0 must replace the typed prefix with the full nickname.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
        assertEquals(tag + "받을회원", search.getText().toString());

        sendAs(m, "검색해서 보냅니다");
        assertEquals("검색해서 보냅니다", rows(r, "Received").getJSONObject(0).getString("msg"));
        assertEquals(tag + "받을회원", rows(s, "Sent").getJSONObject(0).getString("nick"));
    }

    @Test
    public void aGivenNickGetsTheMessageButAnEmptyOneIsNotSent() throws Exception {
        int s = user(tag + "보냄"), r = user(tag + "받음");
        login(s, tag + "보냄");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class).putExtra("TYPE", 4).putExtra("USER_NICK", tag + "받음");
        MessageSendActivity m = Robolectric.buildActivity(MessageSendActivity.class, i).setup().get();
        assertEquals(tag + "받음", ((TextView) m.findViewById(R.id.nick_view)).getText().toString());

        // Reset so the toast count below counts only this test's toasts.
        ShadowToast.reset();
        click(m, R.id.send_button);
        // An empty message leaves the screen open.
        assertFalse(m.isFinishing());
        sendAs(m, "팬이에요");
        // One toast in total means the empty attempt showed none and only the success toast
        // appeared.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, rows(r, "Received").length());
    }

    @Test
    public void aPageSendsToManyAndGetsTheResultBack() throws Exception {
        int s = user(tag + "보냄"), r1 = user(tag + "하나"), r2 = user(tag + "둘");
        login(s, tag + "보냄");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("URL", "http://127.0.0.1:1/users");
        WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        WebView web = w.findViewById(R.id.web_webView);
        // The page's app-call URL is handed straight to the WebViewClient, with recipient keys and
        // nicknames each comma-separated.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "ppappcall://app?type=multi_memo&to_user_keys=" + r1 + "," + r2 + "&to_user_nick=" + tag + "하나," + tag + "둘");
        // The web screen starts the send screen for a result, and this intent is reused to build
        // it and to route the result back.
        Intent asked = shadowOf(w).getNextStartedActivityForResult().intent;
        MessageSendActivity m = Robolectric.buildActivity(MessageSendActivity.class, asked).setup().get();

        ((EditText) m.findViewById(R.id.message_input)).setText("모두에게");
        click(m, R.id.send_button);
        TestBackend.idleUntil(m::isFinishing);
        // The send screen's result is delivered by hand to the web screen, which then reports the
        // outcome to the page.
        shadowOf(w).receiveResult(asked, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // The page is told that sending succeeded, with a message carrying the count of two
        // recipients.
        assertEquals("javascript:completeSendMessage(true,'2명에게 쪽지를 보냈습니다.')", shadowOf(web).getLastLoadedUrl());
        assertEquals("모두에게", rows(r1, "Received").getJSONObject(0).getString("msg"));
        assertEquals("모두에게", rows(r2, "Received").getJSONObject(0).getString("msg"));
    }
}
