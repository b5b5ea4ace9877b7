/*
 * Drives the chat client against TestBackend's socket server under Robolectric.
 * ROOM_INFO.ConnectServer looks up a live and sets AppController.ROOM_MAKE_HOST, and CHAT.join,
 * with a host set, joins that live's chat. Each step is checked through the message codes and arg1
 * values posted to a Screen handler. AppController holds static shared state, so setUp turns
 * super-user mode off and resets the live data and chat before each test. tearDown waits until no
 * WSocketManager writer thread is alive, so no test sees the previous one's connection.
 */
package com.obvolio.tv.network;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvolio.tv.TestBackend;
import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat client (WSocketManager, LookupManager, ROOM_INFO, CHAT) against the socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {
    /** A screen's handler: keeps what it is sent. */
    static class Screen extends Handler {
        /**
         * Copy-on-write, so await can iterate while the main looper appends, without a
         * ConcurrentModificationException.
         */
        final List<Message> got = new CopyOnWriteArrayList<>();

        Screen() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy, since the Looper recycles the delivered Message once handleMessage returns.
            got.add(Message.obtain(msg));
        }

        /** The first message of that code whose obj contains text (any obj when text is null). */
        Message await(int what, String text) throws Exception {
            // A one-slot array, because the lambda can only capture an effectively final local.
            Message[] found = new Message[1];
            TestBackend.idleUntil(() -> {
                for (Message m : got) {
                    // The loop has no break, so a later match replaces an earlier one;
                    // String.valueOf turns a null obj into the text "null".
                    if (m.what == what && (text == null || String.valueOf(m.obj).contains(text))) found[0] = m;
                }
                return found[0] != null;
            });
            return found[0];
        }
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        AppController.isSuperUser = false;
        // Keeps app data that a previous test set and only creates it when none exists yet.
        if (AppController.getInstance().getAppData() == null) AppController.getInstance().setAppData(new APP_DATA());
        AppController.getInstance().setCurrentLiveData(new VIDEO_DATA());
        AppController.getInstance().setChat(null);
    }

    /** Every joined chat of a test has ended: no worker of WSocketManager is left for the next test to wait on. */
    @After
    public void tearDown() throws Exception {
        TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().endsWith("WSocketManager$WriterThread")));
    }

    static void login(int key) {
        USER_DATA u = new USER_DATA();
        u.key = key;
        AppController.getInstance().setUserData(u);
    }

    static CHAT join(Screen screen, String liveKey, VIDEO_DATA video) {
        video.key = liveKey;
        CHAT chat = new CHAT();
        chat.join(screen, video);
        return chat;
    }

    @Test
    public void aViewerFindsTheLiveJoinsAndAnotherViewerGetsItsChatLine() throws Exception {
        login(2);
        Screen lookup = new Screen(), first = new Screen(), second = new Screen();
        // Blanked so that the assertion below shows the lookup itself set the host.
        AppController.getInstance().ROOM_MAKE_HOST = "";
        new ROOM_INFO().ConnectServer(lookup, "1001");
        // arg1 is 1 when the lookup finds live 1001; the unknown live in the next test gives 0.
        assertEquals(1, lookup.await(8017, null).arg1);
        assertEquals("127.0.0.1", AppController.getInstance().ROOM_MAKE_HOST);

        VIDEO_DATA video = new VIDEO_DATA();
        CHAT a = join(first, "1001", video);
        assertEquals(1, first.await(8008, null).arg1);
        assertEquals("rtmp://127.0.0.1/live/stream_1001", video.vod_url);

        AppController.getInstance().setChat(null); // the second viewer is another phone: its join leaves the first one's chat open
        login(3);
        CHAT b = join(second, "1001", new VIDEO_DATA());
        assertEquals(1, second.await(8008, null).arg1);
        first.await(8015, "달빛BJ");

        a.sendMSG("다들 안녕하세요");
        assertEquals(1, first.await(8007, null).arg1);
        // The event's obj is a JSON string whose json_str field holds a second JSON string, so it
        // is parsed twice.
        JSONObject event = new JSONObject(new JSONObject((String) second.await(8015, "다들 안녕하세요").obj).getString("json_str"));
        assertEquals("시청자01", event.getString("nick"));
        assertEquals("다들 안녕하세요", event.getString("msg"));

        a.unConnet();
        b.unConnet();
        assertEquals(8004, first.await(8000, null).arg1);
        assertEquals(8004, second.await(8000, null).arg1);
    }

    @Test
    public void anUnknownLiveIsRefusedByTheLookupAndTheJoin() throws Exception {
        login(2);
        Screen screen = new Screen();
        new ROOM_INFO().ConnectServer(screen, "999999");
        assertEquals(0, screen.await(8017, null).arg1);

        AppController.getInstance().ROOM_MAKE_HOST = "127.0.0.1"; // the chat host the lookup names for every live here
        join(screen, "999999", new VIDEO_DATA());
        assertEquals(0, screen.await(8008, null).arg1);
    }

    @Test
    public void theServerEndingTheConnectionReachesTheScreenAsAnError() throws Exception {
        login(2);
        Screen screen = new Screen();
        AppController.getInstance().ROOM_MAKE_HOST = "127.0.0.1";
        CHAT chat = join(screen, "1002", new VIDEO_DATA());
        assertEquals(1, screen.await(8008, null).arg1);

        // bye makes the server end the connection: the screen gets 8006 with arg1 1, then the same
        // 8000 with arg1 8004 that unConnet gives.
        chat.bye();
        assertEquals(1, screen.await(8006, null).arg1);
        assertEquals(8004, screen.await(8000, null).arg1);
    }
}
