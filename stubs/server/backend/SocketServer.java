// Part of the backend stand-in: the lookup and chat/room socket server (frames: int32 length + body;
// body = protocol name string, then int32 / length-prefixed UTF-8 strings), one port for every role.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts loopback connections on a daemon thread and runs each socket as a Session on its own
 * thread, reading length-prefixed frames whose body starts with a protocol name. ROOM_INFO,
 * ROOM_MAKE_INFO and USER_INIT_INFO are answered once and end the connection, while join, make and
 * ROOM_MAKE_RE add the session to a room list keyed by the live's key. Chat, RTC and quiz requests
 * then go to that room's sessions, using live and user rows from the shared Store, which the
 * constructor links back through store.rooms. Room closing, room creation and quiz answers change
 * the store while holding its lock.
 */
public class SocketServer implements Store.Rooms {
    static final String HOST = "127.0.0.1";
    private final Store store;
    private final ServerSocket server;
    private final Map<String, List<Session>> rooms = new ConcurrentHashMap<>();

    public SocketServer(Store store, int port) throws IOException {
        this.store = store;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        store.rooms = this;
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> new Session(s).run(), "chat-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void send(String roomKey, String protocolName, String json) {
        for (Session s : members(roomKey)) s.frame(protocolName, json);
    }

    /** A room event whose JSON differs per member (by user key), e.g. a quiz result with each one's own answer. */
    public void sendEach(String roomKey, String protocolName, java.util.function.IntFunction<String> json) {
        for (Session s : members(roomKey)) s.frame(protocolName, json.apply(s.userKey));
    }

    private List<Session> members(String roomKey) {
        return rooms.computeIfAbsent(roomKey, k -> new CopyOnWriteArrayList<>());
    }

    /** Whether a live's room has no place left: its members (the BJ too) against its maximum. */
    boolean full(JSONObject v) {
        return members(v.optString("key")).size() >= v.optInt("maxUserCount", 1000);
    }

    /** A frame's body being read: the protocol name first, then its fields in order. */
    static final class In {
        final DataInputStream in;

        In(byte[] body) {
            in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        }

        int i() throws Exception {
            return in.readInt();
        }

        String s() throws Exception {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        boolean more() throws Exception {
            return in.available() > 0;
        }
    }

    /** One client connection: a one-shot lookup request, or a chat session in a room. */
    final class Session {
        final Socket socket;
        DataOutputStream out;
        String room;
        int userKey;
        boolean broadcaster;
        long lastMessage;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void frame(String name, Object... fields) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(body);
                for (Object f : prepend(name, fields)) {
                    if (f instanceof Integer) {
                        d.writeInt((Integer) f);
                    } else {
                        byte[] b = String.valueOf(f).getBytes(StandardCharsets.UTF_8);
                        d.writeInt(b.length);
                        d.write(b);
                    }
                }
                out.writeInt(body.size());
                body.writeTo(out);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                boolean first = true;
                while (true) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    In p = new In(body);
                    if (!handle(p.s(), p, first)) break;
                    first = false;
                }
            } catch (EOFException ignored) {
            } catch (Exception e) {
                System.err.println("socket stand-in: " + e);
            }
            try {
                leave();
            } catch (Exception ignored) {
            }
            close();
        }

        /** Handles one request; false ends the connection. */
        boolean handle(String name, In p, boolean first) throws Exception {
            if (name.equals("pang.chat.ROOM_INFO")) {
                JSONObject v = live(p.s());
                if (v == null) frame(name, 0);
                else frame(name, 1, HOST, v.optString("key"), v.optString("title"));
                return false;
            } else if (name.equals("pang.chat.ROOM_MAKE_INFO")) {
                p.i();
                frame(name, 1, HOST, getPort());
                return false;
            } else if (name.startsWith("pang.user.USER_INIT_INFO")) {
                userInit(name);
                return false;
            } else if (name.equals("pang.user.USER_MAX_VIEWER_UP")) {
                maxViewerUp(name, first);
                return !first;
            } else if (name.startsWith("pang.chat.ROOM_JOIN")) {
                return join(name, p);
            } else if (name.startsWith("pang.chat.ROOM_MAKE:") || name.startsWith("pang.chat.ROOM_MAKE_FAN")) {
                return make(name, p);
            } else if (name.equals("pang.chat.ROOM_MAKE_RE")) {
                JSONObject v = live(p.s());
                int key = p.i();
                boolean ok = v != null && v.optInt("bjKey") == key;
                frame(name, ok ? 1 : 0);
                if (ok) enter(v.optString("key"), key, true);
                return ok;
            } else if (room == null) {
                return false;
            } else if (name.equals("pang.chat.ROOM_MSG_SEND")) {
                String text = p.s();
                long now = System.currentTimeMillis();
                if (now - lastMessage < 300) {
                    frame(name, -3);
                } else {
                    lastMessage = now;
                    frame(name, 1);
                    JSONObject msg = new JSONObject().put("n_msg_type", 0).put("user_key", userKey)
                            .put("nick", nick(userKey)).put("msg", text);
                    send(room, "pang.chat.event.MSG", event(room, msg));
                }
            } else if (name.equals("pang.chat.ROOM_BYE")) {
                frame(name, 1);
                if (broadcaster) {
                    synchronized (store) {
                        closeRoom();
                    }
                }
                return false;
            } else if (name.startsWith("pang.chat.ROOM_MAKE_UPDATE")) {
                update(live(room), p, false);
                frame(name, 1);
                for (Session s : members(room)) if (s != this) s.frame("pang.chat.event.ROOM_CHANGE", "방 설정이 변경되었습니다.");
            } else if (name.equals("pang.rtc.RTC_CALL_REQ")) {
                int mode = p.i();
                Session to = mode == 2 ? member(p.i()) : bj();
                frame(name, to == null ? 0 : 1);
                if (to != null) to.frame("pang.rtc.event.RTC_CALL_REQ", mode, userKey, nick(userKey), room);
            } else if (name.equals("pang.rtc.RTC_CALL_RES")) {
                int mode = p.i(), result = p.i();
                Session to = member(p.i());
                frame(name, to == null ? 0 : 1);
                if (to != null) to.frame("pang.rtc.event.RTC_CALL_RES", mode, result, userKey, room);
            } else if (name.equals("pang.rtc.RTC_CALL_CLOSE")) {
                frame(name, 1);
                for (Session s : members(room)) if (s != this && (broadcaster || s.broadcaster)) s.frame("pang.rtc.event.RTC_CALL_CLOSE");
            } else if (name.equals("pang.chat.ROOM_QZ_ANSWER")) {
                int quiz = p.i(), answer = p.i();
                synchronized (store) {
                    store.insert("quiz_answers", new JSONObject().put("room", room).put("quiz", quiz).put("user_key", userKey).put("answer", answer));
                }
                JSONObject u = store.find("users", "key", userKey);
                frame(name, 1, u == null ? 0 : u.optInt("quizHeart"));
            } else if (name.equals("pang.chat.ROOM_QZ_HEART_USE")) {
                p.i();
                synchronized (store) {
                    JSONObject u = store.find("users", "key", userKey);
                    int hearts = u == null ? 0 : u.optInt("quizHeart");
                    if (hearts > 0) u.put("quizHeart", hearts - 1);
                    if (hearts > 0) frame(name, 1, hearts - 1);
                    else frame(name, 0);
                }
            }
            return true;
        }

        private boolean join(String name, In p) throws Exception {
            JSONObject v = live(p.s());
            int key = p.i();
            if (v == null) {
                frame(name, 0);
                return false;
            }
            if (full(v)) {
                frame(name, -2);
                return false;
            }
            enter(v.optString("key"), key, false);
            frame(name, 1, "rtmp://" + HOST + "/live", v.optString("media", "stream_" + room),
                    new JSONObject().put("user_total_count", members(room).size()).toString(),
                    "Y".equals(v.optString("isQuiz")) && v.optBoolean("quizOpen") ? 1 : 0, 0);
            JSONObject msg = new JSONObject().put("user_key", userKey).put("nick", nick(userKey));
            for (Session s : members(room)) if (s != this) s.frame("pang.chat.event.JOIN", event(room, msg));
            return true;
        }

        /** ROOM_MAKE:8 and ROOM_MAKE_FAN:7 (the fan room replaces the broadcaster's current room). */
        private boolean make(String name, In p) throws Exception {
            p.i();
            int key = p.i();
            JSONObject user = store.find("users", "key", key);
            if (user == null) {
                frame(name, -1);
                return !name.contains("MAKE:");
            }
            JSONObject v;
            synchronized (store) {
                if (room != null) closeRoom();
                v = new JSONObject().put("key", String.valueOf(System.nanoTime() % 1000000000L)).put("type", "1")
                        .put("bjKey", key).put("bjNick", user.optString("nickName")).put("date", String.valueOf(System.currentTimeMillis()));
                v.put("media", "stream_" + v.getString("key"));
                update(v, p, true);
                store.insert("videos", v);
            }
            enter(v.getString("key"), key, true);
            frame(name, 1, room, "rtmp://" + HOST + "/live", v.getString("media"));
            return true;
        }

        /** Reads the room fields shared by ROOM_MAKE, ROOM_MAKE_FAN and ROOM_MAKE_UPDATE into the live's row. */
        private void update(JSONObject v, In p, boolean make) throws Exception {
            v.put("roomType", p.i()).put("isAdult", p.i());
            String password = p.s();
            v.put("password", password).put("isPassword", password.isEmpty() ? "N" : "Y").put("title", p.s());
            p.s();
            v.put("categoryKey", p.i()).put("childCategoryKey", p.i()).put("fanLevel", p.i()).put("maxUserCount", p.i())
                    .put("visible", p.i()).put("vodSave", p.i()).put("chatYN", p.i()).put("rtcYN", p.i()).put("vodShow", p.i());
            v.put("isFanRoom", v.optInt("roomType") == 1 ? "Y" : "N").put("adult", v.optInt("isAdult") == 1 ? "Y" : "N");
            if (make) {
                p.i();
                p.s();
            }
            List<Integer> rest = new ArrayList<>();
            while (p.more()) rest.add(p.i());
            if (make && !rest.isEmpty()) v.put("screenType", String.valueOf(rest.get(rest.size() - 1)));
            if (rest.size() >= 2) v.put("quality", rest.get(0) + "x" + rest.get(1));
        }

        private void userInit(String name) throws Exception {
            JSONObject s = store.object("room_settings");
            List<Object> f = new ArrayList<>();
            f.add(1);
            f.add(s.optInt("maxUserCount", 300));
            JSONArray levels = s.optJSONArray("fanLevels");
            f.add(levels == null ? 0 : levels.length());
            for (int i = 0; levels != null && i < levels.length(); i++) {
                f.add(levels.getJSONObject(i).getInt("id"));
                f.add(levels.getJSONObject(i).getString("name"));
            }
            JSONArray themes = s.optJSONArray("themes");
            f.add(themes == null ? 0 : themes.length());
            for (int i = 0; themes != null && i < themes.length(); i++) {
                JSONObject t = themes.getJSONObject(i);
                f.add(t.getInt("key"));
                f.add(t.getString("name"));
                f.add(t.getInt("childKey"));
                f.add(t.getString("childName"));
            }
            JSONArray stream = s.optJSONArray("stream");
            for (int i = 0; i < 8; i++) f.add(stream == null ? 0 : stream.getInt(i));
            frame(name, f.toArray());
        }

        private void maxViewerUp(String name, boolean oneShot) throws Exception {
            JSONObject v = room == null ? null : live(room);
            if (v == null) {
                frame(name, 0);
                return;
            }
            int max = Math.min(v.optInt("maxUserCount", 300) + 100, 1000);
            v.put("maxUserCount", max);
            if (oneShot) frame(name, 1, max, members(room).size());
            else frame(name, 1, max);
        }

        private void enter(String roomKey, int key, boolean bj) throws Exception {
            leave();
            room = roomKey;
            userKey = key;
            broadcaster = bj;
            members(roomKey).add(this);
        }

        /** Leaving: a viewer's leave sends OUT to the others; a broadcaster's room stays open for ROOM_MAKE_RE. */
        private void leave() throws Exception {
            if (room == null) return;
            members(room).remove(this);
            JSONObject msg = new JSONObject().put("user_key", userKey).put("nick", nick(userKey));
            if (!broadcaster) send(room, "pang.chat.event.OUT", event(room, msg));
            room = null;
        }

        private void closeRoom() throws Exception {
            JSONObject v = live(room);
            if (v != null) v.put("state", "closed");
            for (Session s : members(room)) {
                if (s != this) {
                    s.frame("pang.chat.event.ROOM_CLOSE", 1);
                    s.room = null;
                    s.close();
                }
            }
            rooms.remove(room);
            room = null;
        }

        private Session member(int key) {
            for (Session s : members(room)) if (s.userKey == key) return s;
            return null;
        }

        private Session bj() {
            for (Session s : members(room)) if (s.broadcaster) return s;
            return null;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The open live of that key, or null. */
    private JSONObject live(String key) {
        JSONObject v = store.find("videos", "key", key);
        return v != null && "1".equals(v.optString("type")) && !"closed".equals(v.optString("state")) ? v : null;
    }

    private String nick(int userKey) {
        JSONObject u = store.find("users", "key", userKey);
        return u == null ? "guest" + userKey : u.optString("nickName");
    }

    /** The chat JSON the app parses: json_str is a string holding the event's JSON. */
    private String event(String room, JSONObject msg) throws Exception {
        return new JSONObject().put("user_total_count", members(room).size()).put("json_str", msg.toString()).toString();
    }

    private static Object[] prepend(String name, Object[] fields) {
        Object[] all = new Object[fields.length + 1];
        all[0] = name;
        System.arraycopy(fields, 0, all, 1, fields.length);
        return all;
    }
}
