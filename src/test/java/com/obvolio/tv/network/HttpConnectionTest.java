/*
 * Tests HttpConnection against TestBackend's REST server. setUp creates a fresh sender and
 * receiver through /Setup/User and signs in as the sender. One test calls sendMSG directly and
 * reads the row back from /Message/Received to check that the text arrives unchanged. The other
 * two press send in MessageSendActivity and check that a refused call and an unreachable server
 * each end in a toast, with the screen still open.
 */
package com.obvolio.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.TestBackend;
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
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The REST client: what the server reads of the params, and failures reaching the caller's handler. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    String tag;
    int sender, receiver;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Up to eight digits of the clock, e.g. http12345678, so the users each test creates are
        // unlikely to share a nickname with earlier ones.
        tag = "http" + System.nanoTime() % 100000000;
        sender = user(tag + "s");
        receiver = user(tag + "r");
        USER_DATA u = new USER_DATA();
        u.key = sender;
        AppController.getInstance().setUserData(u);
        // Cleared so getLatestToast sees only this test's toasts.
        ShadowToast.reset();
    }

    static int user(String nick) throws Exception {
        // Creates the user on the server and returns the key the server gave it.
        return TestBackend.call("/Setup/User", new JSONObject().put("id", nick).put("passWord", "Http!2024pw").put("nickName", nick))
                .getJSONObject("user").getInt("key");
    }

    JSONArray received() throws Exception {
        return TestBackend.call("/Message/Received", new JSONObject().put("user_key", receiver)).getJSONArray("list");
    }

    /** The send screen as a web page's memo link opens it, with text typed and send pressed. */
    MessageSendActivity sendTo(String nick, String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class).putExtra("TYPE", 4).putExtra("USER_NICK", nick);
        MessageSendActivity screen = Robolectric.buildActivity(MessageSendActivity.class, i).setup().get();
        ((EditText) screen.findViewById(R.id.message_input)).setText(text);
        screen.findViewById(R.id.send_button).performClick();
        return screen;
    }

    @Test
    public void theServerReadsTheParamsAsTheyWereAdded() throws Exception {
        // Holds an ampersand, equals, plus, a percent escape, quotes, a backslash, a newline,
        // Hangul and an emoji. Each of these is special to form encoding, JSON or UTF-16, so any
        // encoding step that is not undone would change the stored text.
        String text = "a&b=c+d%20e \"따옴표\" 'x' \\ \n둘째 줄 😀";
        Message[] reply = new Message[1];
        HttpConnection.sendMSG(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        }, "insert", "", 0, tag + "r", 0, text);
        TestBackend.idleUntil(() -> reply[0] != null);

        assertEquals(AppController.CONNECT_NETWORK_SEND_MESSAGE, reply[0].what);
        assertEquals(1, reply[0].arg1);
        // The receiver was created in setUp, so its first row is this message.
        JSONObject row = received().getJSONObject(0);
        assertEquals(text, row.getString("msg"));
        // Matches the user setUp signed in as through AppController.
        assertEquals(sender, row.getInt("userKey"));
    }

    @Test
    public void aRefusedCallReachesTheScreenAsItsFailure() throws Exception {
        // No user has this nickname, so the server refuses the send. The screen shows the refusal
        // as a toast, stays open and keeps the typed text.
        MessageSendActivity screen = sendTo(tag + "없는회원", "안녕하세요");
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("받는 사람을 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("안녕하세요", ((EditText) screen.findViewById(R.id.message_input)).getText().toString());
    }

    @Test
    public void anUnreachableServerReachesTheScreenAsAFailure() throws Exception {
        // API_URLS is a static array shared by every test, so the current entry is saved here and
        // restored in finally.
        String api = HttpConnection.API_URLS[AppController.apiTypePosition];
        int closed;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpConnection.API_URLS[AppController.apiTypePosition] = "http://127.0.0.1:" + closed;
        try {
            MessageSendActivity screen = sendTo(tag + "r", "안녕하세요");
            TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertNotEquals(screen.getString(R.string.warning_string_013), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
            assertFalse(screen.isFinishing());
        } finally {
            HttpConnection.API_URLS[AppController.apiTypePosition] = api;
        }
        // With the entry restored, the receiver's empty list shows that the failed send stored
        // nothing.
        assertEquals(0, received().length());
    }
}
