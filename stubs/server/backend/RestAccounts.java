// Part of the backend stand-in: REST endpoints for start-up, accounts, home lists, search, favourites, last viewed,
// messages, notices, settings, web page URLs and the push token, plus the setup calls tests and runs use.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RestAccounts {
    /** Fields of a "users" row the app never gets back. */
    static final String[] PRIVATE = {"passWord", "ci", "pushToken", "deviceId", "blocks", "lastLogin"};
    private static final Random RANDOM = new Random();

    static JSONObject ok() {
        return RestServer.reply(1, "");
    }

    static JSONObject no(String msg) {
        return RestServer.reply(0, msg);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject me(Store store, JSONObject p) {
        int key = p.optInt("user_key");
        return key > 0 ? store.find("users", "key", key) : null;
    }

    static JSONObject copy(JSONObject row, String... drop) throws Exception {
        JSONObject c = new JSONObject(row.toString());
        for (String d : drop) c.remove(d);
        return c;
    }

    static boolean has(String text, String word) {
        return text != null && text.toLowerCase().contains(word.toLowerCase());
    }

    /** The rows from p's "offset", at most p's "limit" (20) of them. */
    static JSONArray page(List<JSONObject> rows, JSONObject p) {
        JSONArray a = new JSONArray();
        int off = Math.max(0, p.optInt("offset")), lim = p.optInt("limit", 20);
        for (int i = off; i < rows.size() && i < off + lim; i++) a.put(rows.get(i));
        return a;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> r = new ArrayList<>(rows);
        Collections.reverse(r);
        return r;
    }

    static List<String> csv(String s) {
        List<String> r = new ArrayList<>();
        for (String k : s.split(",")) if (!k.trim().isEmpty()) r.add(k.trim());
        return r;
    }

    static JSONObject userByNickOrKey(Store store, String who) {
        return who.matches("\\d+") ? store.find("users", "key", Integer.parseInt(who)) : store.find("users", "nickName", who);
    }

    static JSONObject favorite(Store store, JSONObject me, String kind, Object target) {
        if (me == null) return null;
        for (JSONObject f : store.where("favorites", "userKey", me.optInt("key"))) {
            if (f.optString("kind").equals(kind) && f.optString("targetKey").equals(String.valueOf(target))) return f;
        }
        return null;
    }

    static JSONObject openLive(Store store, int bjKey) {
        for (JSONObject v : store.where("videos", "bjKey", bjKey)) {
            if ("1".equals(v.optString("type")) && !"closed".equals(v.optString("state"))) return v;
        }
        return null;
    }

    /** A user as BJ_DATA, with the asking user's favourite key. */
    static JSONObject bj(Store store, JSONObject user, JSONObject me) throws Exception {
        JSONObject live = openLive(store, user.optInt("key"));
        JSONObject fav = favorite(store, me, "bj", user.optInt("key"));
        return new JSONObject().put("bjKey", user.optInt("key")).put("id", user.optString("id"))
                .put("nickName", user.optString("nickName")).put("photo_url", user.optString("profilePath"))
                .put("msg", user.optString("bjMsg")).put("rankScore", user.optString("rankScore", "0"))
                .put("likeCount", user.optInt("likeCount")).put("joinType", user.optString("joinType"))
                .put("vodKey", live == null ? "" : live.optString("key")).put("pb_state", live == null ? "0" : "1")
                .put("uf_key", fav == null ? "" : fav.optString("key"));
    }

    /** A "videos" row as VIDEO_DATA: no room password, the BJ and the asking user's favourite key. */
    static JSONObject video(Store store, JSONObject v, JSONObject me) throws Exception {
        JSONObject c = copy(v, "password");
        for (String f : new String[]{"isFanRoom", "isQuiz"}) {
            if (c.opt(f) instanceof String) c.put(f, "Y".equals(c.optString(f)) || "true".equals(c.optString(f)));
        }
        JSONObject user = store.find("users", "key", v.optInt("bjKey"));
        if (user != null) c.put("bjData", bj(store, user, me)).put("bjNick", user.optString("nickName"));
        JSONObject fav = favorite(store, me, "vod", v.optString("key"));
        return c.put("uf_key", fav == null ? "" : fav.optString("key")).put("favoriteKey", fav == null ? "" : fav.optString("key"));
    }

    static JSONArray videos(Store store, List<JSONObject> rows, JSONObject me) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject v : rows) a.put(video(store, v, me));
        return a;
    }

    static boolean isLive(JSONObject v) {
        return "1".equals(v.optString("type"));
    }

    /** Open lives (cate 0 = all themes) or VODs of a type ("" or "0" = any). */
    static List<JSONObject> list(Store store, boolean live, int cate, String type, String word) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject v : store.where("videos", "key", null)) {
            if (isLive(v) != live || (live && "closed".equals(v.optString("state")))) continue;
            if (cate > 0 && v.optInt("categoryKey") != cate) continue;
            if (!live && !type.isEmpty() && !type.equals("0") && !type.equals(v.optString("type"))) continue;
            if (word != null && !has(v.optString("title"), word) && !has(v.optString("bjNick"), word)) continue;
            r.add(v);
        }
        return newestFirst(r);
    }

    static List<JSONObject> bjs(Store store, String word) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject u : store.where("users", "key", null)) {
            if (store.find("videos", "bjKey", u.optInt("key")) != null && (has(u.optString("nickName"), word) || has(u.optString("id"), word))) r.add(u);
        }
        return r;
    }

    /** Records that a logged-in user opened a video (last viewed BJ and video); the playback gate may call it too. */
    public static void recordView(Store store, int userKey, JSONObject v) throws Exception {
        if (userKey <= 0 || v == null) return;
        synchronized (store) {
            for (String[] kt : new String[][]{{"bj", v.optString("bjKey")}, {"vod", v.optString("key")}}) {
                JSONObject row = null;
                for (JSONObject r : store.where("last_views", "userKey", userKey)) {
                    if (r.optString("kind").equals(kt[0]) && r.optString("targetKey").equals(kt[1])) row = r;
                }
                if (row != null) store.remove("last_views", row);
                store.insert("last_views", new JSONObject().put("userKey", userKey).put("kind", kt[0]).put("targetKey", kt[1]).put("date", now()));
            }
        }
    }

    static List<JSONObject> lastViews(Store store, JSONObject me, String kind) {
        List<JSONObject> r = new ArrayList<>();
        if (me != null) for (JSONObject l : store.where("last_views", "userKey", me.optInt("key"))) if (l.optString("kind").equals(kind)) r.add(l);
        return newestFirst(r);
    }

    /** Message rows for the app: type 0 received, 1 sent, 2 reported or blocked; nick/userKey are the other side. */
    static JSONObject listMessages(Store store, JSONObject p, int type) throws Exception {
        JSONObject me = me(store, p);
        if (me == null) return no("로그인이 필요합니다.");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : newestFirst(store.where("messages", "key", null))) {
            boolean mine = m.optInt(type == 1 ? "fromKey" : "toKey") == me.optInt("key");
            boolean hidden = m.optBoolean("isBlock") || m.optBoolean("isReport");
            if (!mine || m.optBoolean(type == 1 ? "delFrom" : "delTo") || (type == 0 && hidden) || (type == 2 && !hidden)) continue;
            rows.add(new JSONObject().put("key", m.optInt("key")).put("type", type).put("date", m.optString("date"))
                    .put("msg", m.optString("msg")).put("isRead", m.optBoolean("isRead")).put("isBlock", m.optBoolean("isBlock"))
                    .put("isReport", m.optBoolean("isReport")).put("nick", m.optString(type == 1 ? "toNick" : "fromNick"))
                    .put("userKey", m.optInt(type == 1 ? "toKey" : "fromKey")));
        }
        return ok().put("list", page(rows, p));
    }

    static void sendMessage(Store store, JSONObject from, JSONObject to, String text) throws Exception {
        JSONArray blocks = to.optJSONArray("blocks");
        boolean blocked = blocks != null && blocks.toString().matches(".*[\\[,]" + from.optInt("key") + "[,\\]].*");
        store.insert("messages", new JSONObject().put("fromKey", from.optInt("key")).put("fromNick", from.optString("nickName"))
                .put("toKey", to.optInt("key")).put("toNick", to.optString("nickName")).put("msg", text).put("date", now())
                .put("isRead", false).put("isBlock", blocked).put("isReport", false).put("delFrom", false).put("delTo", false));
        if (!blocked) {
            store.insert("notis", new JSONObject().put("userKey", to.optInt("key")).put("type", 1).put("date", now())
                    .put("typeTitle", "쪽지").put("content", from.optString("nickName") + "님이 쪽지를 보냈습니다.").put("linkType", 3));
        }
    }

    static JSONObject userReply(JSONObject user, String msg) throws Exception {
        return RestServer.reply(1, msg).put("user", copy(user, PRIVATE));
    }

    /** Creates an account after the checks every sign-up shares. */
    static JSONObject signup(Store store, JSONObject u, JSONObject extra) throws Exception {
        String id = u.optString("id"), nick = u.optString("nickName");
        if (id.length() < 4) return no("아이디를 확인해 주세요.");
        if (store.find("users", "id", id) != null) return no("이미 사용 중인 아이디입니다.");
        if (nick.isEmpty() || store.find("users", "nickName", nick) != null) return no("이미 사용 중인 닉네임입니다.");
        if ("P".equals(u.optString("joinType", "P")) && u.optString("passWord").isEmpty()) return no("비밀번호를 입력해 주세요.");
        JSONObject row = new JSONObject();
        for (String f : new String[]{"id", "passWord", "joinType", "name", "email", "nickName", "recommender", "third_party_info",
                "birth", "gender", "countryCode", "phoneNumber", "eventAgree"}) row.put(f, u.optString(f));
        for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
            String k = it.next();
            row.put(k, extra.get(k));
        }
        row.put("userType", "0").put("userLevel", "1").put("gold", 0).put("isAdult", "false").put("date", now())
                .put("isPush_event", true).put("isPush_favorite", true).put("isPush_fan", true);
        return userReply(store.insert("users", row), "회원가입이 완료되었습니다.");
    }

    /** Domestic sign-ups carry the identity page's result, which must be an identity the setup registered. */
    static JSONObject identified(Store store, JSONObject p, JSONObject u) throws Exception {
        String ci = p.optString("partnerAuth");
        if (ci.isEmpty() || store.find("identities", "ci", ci) == null) return no("본인인증 정보를 확인할 수 없습니다.");
        return signup(store, u, new JSONObject().put("ci", ci).put("userCI", "true"));
    }

    /** Global sign-ups need the phone number checked with the stand-in's auth number. */
    static JSONObject phoneChecked(Store store, JSONObject u) throws Exception {
        JSONObject a = authNumber(store, u.optString("countryCode"), u.optString("phoneNumber"));
        boolean checked = a != null && a.optBoolean("verified") && a.optString("code").equals(u.optString("authNumber"));
        if ("P".equals(u.optString("joinType")) && !checked) return no("휴대폰 인증을 먼저 해 주세요.");
        return signup(store, u, new JSONObject().put("userCI", checked ? "true" : "false"));
    }

    static JSONObject authNumber(Store store, String country, String phone) {
        for (JSONObject a : store.where("auth_numbers", "phone", phone)) if (a.optString("countryCode").equals(country)) return a;
        return null;
    }

    static String webUrl(String path) {
        return System.getProperty("obvolio.api.url", "http://127.0.0.1:8180") + "/webview/" + path;
    }

    public static void register(RestServer rest, Store store) {
        // 시작
        rest.on("/App/TimeSync", p -> ok().put("time", System.currentTimeMillis()));
        rest.on("/App/Data", p -> store.object("setup").optBoolean("refuseAppData") ? no("") : ok().put("app_data", store.object("app_data")).put("popup", store.object("popup"))
                .put("top_menus", store.table("top_menus")).put("login_banners", store.table("login_banners")));
        rest.on("/App/Theme", p -> {
            JSONArray themes = new JSONArray();
            for (JSONObject t : store.where("themes", "kind", p.optInt("kind"))) {
                themes.put(copy(t).put("listCount", list(store, p.optInt("kind") == 0, t.optInt("key"), "", null).size()));
            }
            return ok().put("themes", themes);
        });
        rest.on("/Config/AppSetting", p -> {
            synchronized (store) {
                JSONObject d = store.find("devices", "device_id", p.optString("device_id"));
                if (d == null) d = store.insert("devices", new JSONObject().put("device_id", p.optString("device_id")));
                d.put("push_id", p.opt("push_id")).put("date", now());
            }
            return ok();
        });

        // 계정
        rest.on("/User/AutoLogin", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("");
            me.put("lastLogin", now());
            return ok();
        });
        RestServer.Endpoint detail = p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("회원 정보가 없습니다.");
            int unread = 0;
            for (JSONObject m : store.where("messages", "toKey", me.optInt("key"))) if (!m.optBoolean("isRead") && !m.optBoolean("delTo")) unread++;
            return userReply(me, "").put("user", copy(me, PRIVATE).put("newMessageCount", unread));
        };
        rest.on("/User/Detail", detail);
        rest.on("/User/Info", detail);
        rest.on("/User/Login", p -> {
            JSONObject u = store.find("users", "id", p.optString("id"));
            if (u == null || !"P".equals(u.optString("joinType")) || !u.optString("passWord").equals(p.optString("passWord"))) {
                return no("아이디 또는 비밀번호가 일치하지 않습니다.");
            }
            u.put("lastLogin", now());
            return userReply(u, "");
        });
        rest.on("/User/DeviceKey", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("");
            me.put("pushToken", p.optString("device_id")).put("deviceId", p.optString("imei"));
            return ok();
        });
        rest.on("/User/Push", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            for (String f : new String[]{"isPush_event", "isPush_favorite", "isPush_fan", "isPush_time"}) me.put(f, p.optBoolean(f));
            me.put("push_time_start", p.optString("push_time_start")).put("push_time_finish", p.optString("push_time_finish"));
            return ok();
        });
        rest.on("/User/ProfileImage", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            me.put("profilePath", p.optString("path"));
            return ok();
        });
        rest.on("/User/Signup", p -> {
            synchronized (store) {
                return identified(store, p, p.getJSONObject("user").put("joinType", "P"));
            }
        });
        rest.on("/User/SocialLogin", p -> {
            synchronized (store) {
                return identified(store, p, p.getJSONObject("user"));
            }
        });
        rest.on("/User/GlobalSignup", p -> {
            synchronized (store) {
                return phoneChecked(store, p.getJSONObject("user").put("joinType", "P"));
            }
        });
        rest.on("/User/GlobalSocialLogin", p -> {
            synchronized (store) {
                return phoneChecked(store, p.getJSONObject("user"));
            }
        });
        rest.on("/User/SocialCheck", p -> {
            JSONObject u = store.find("users", "id", p.optString("id"));
            String ci = p.optString("partnerAuth"); // 본인인증을 마치고 다시 확인하면 인증되지 않은 계정에 남긴다
            if (u != null && "false".equals(u.optString("userCI")) && !ci.isEmpty() && store.find("identities", "ci", ci) != null) u.put("ci", ci).put("userCI", "true");
            if (u != null && u.optString("joinType").equals(p.optString("joinType"))) return userReply(u, "");
            if (u != null) return no("이미 다른 방법으로 가입된 계정입니다.");
            return RestServer.reply(2, "").put("user", new JSONObject().put("id", p.optString("id"))
                    .put("joinType", p.optString("joinType")).put("email", p.optString("email")));
        });
        rest.on("/User/IdCheck", p -> ok().put("exists", store.find("users", "id", p.optString("id")) != null));
        rest.on("/User/NickCheck", p -> ok().put("exists", store.find("users", "nickName", p.optString("nickName")) != null));
        rest.on("/User/RecommenderCheck", p -> ok().put("exists", store.find("users", "nickName", p.optString("nickName")) != null
                || store.find("users", "id", p.optString("nickName")) != null));
        rest.on("/User/FindIds", p -> {
            JSONArray list = new JSONArray();
            String ci = p.optString("partnerAuth");
            if (!ci.isEmpty()) for (JSONObject u : store.where("users", "ci", ci)) list.put(copy(u, PRIVATE));
            return list.length() == 0 ? no("가입된 아이디가 없습니다.") : ok().put("list", list);
        });
        rest.on("/User/ResetPassword", p -> {
            JSONObject u = store.find("users", "key", p.optInt("key"));
            String ci = p.optString("partnerAuth");
            if (u == null || ci.isEmpty() || !ci.equals(u.optString("ci"))) return no("본인인증 정보가 일치하지 않습니다.");
            if (p.optString("newPassword").isEmpty()) return no("비밀번호를 입력해 주세요.");
            u.put("passWord", p.optString("newPassword"));
            return RestServer.reply(1, "비밀번호가 변경되었습니다.");
        });
        rest.on("/User/ChangePassword", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (!me.optString("passWord").equals(p.optString("currentPassword"))) return no("현재 비밀번호가 일치하지 않습니다.");
            if (p.optString("newPassword").isEmpty()) return no("비밀번호를 입력해 주세요.");
            me.put("passWord", p.optString("newPassword"));
            return RestServer.reply(1, "비밀번호가 변경되었습니다.");
        });
        rest.on("/User/Profile", p -> {
            synchronized (store) {
                JSONObject me = me(store, p);
                if (me == null) return no("로그인이 필요합니다.");
                if ("P".equals(me.optString("joinType")) && !me.optString("passWord").equals(p.optString("currentPassword"))) {
                    return no("현재 비밀번호가 일치하지 않습니다.");
                }
                JSONObject other = store.find("users", "nickName", p.optString("nickName"));
                if (p.optString("nickName").isEmpty() || (other != null && other != me)) return no("이미 사용 중인 닉네임입니다.");
                for (String f : new String[]{"nickName", "email", "eventAgree", "phoneNumber", "address"}) me.put(f, p.optString(f));
                return RestServer.reply(1, "수정되었습니다.");
            }
        });
        rest.on("/User/Out", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            store.remove("users", me);
            return RestServer.reply(1, "탈퇴되었습니다.");
        });
        rest.on("/User/SendReturnNumber", p -> {
            JSONObject me = me(store, p);
            if (me == null || me.optString("email").isEmpty()) return no("등록된 이메일이 없습니다.");
            store.insert("mails", new JSONObject().put("to", me.optString("email")).put("userKey", me.optInt("key")).put("date", now()));
            return RestServer.reply(1, me.optString("email") + " 으로 회원번호를 보냈습니다.");
        });
        rest.on("/User/Search", p -> {
            JSONArray nicks = new JSONArray();
            for (JSONObject u : store.where("users", "key", null)) {
                if (nicks.length() < 10 && u.optInt("key") != p.optInt("user_key") && u.optString("nickName").startsWith(p.optString("word"))) {
                    nicks.put(u.optString("nickName"));
                }
            }
            return ok().put("list", nicks);
        });
        rest.on("/Country/List", p -> ok().put("list", store.table("countries")));
        rest.on("/Auth/RequestNumber", p -> {
            String country = p.optString("countryCode"), phone = p.optString("phoneNumber");
            if (country.isEmpty() || !phone.matches("\\d{6,15}")) return no("휴대폰 번호를 확인해 주세요.");
            synchronized (store) {
                JSONObject a = authNumber(store, country, phone);
                if (a == null) a = store.insert("auth_numbers", new JSONObject().put("countryCode", country).put("phone", phone));
                a.put("code", String.format("%06d", RANDOM.nextInt(1000000))).put("verified", false);
            }
            return RestServer.reply(1, "인증번호를 보냈습니다.");
        });
        rest.on("/Auth/CheckNumber", p -> {
            JSONObject a = authNumber(store, p.optString("countryCode"), p.optString("phoneNumber"));
            if (a == null || p.optString("code").isEmpty() || !a.optString("code").equals(p.optString("code"))) {
                return no("인증번호가 일치하지 않습니다.");
            }
            a.put("verified", true);
            return RestServer.reply(1, "인증되었습니다.");
        });

        // 웹 페이지
        rest.on("/Web/URL", p -> ok().put("url", webUrl("page?code=" + p.optString("code") + "&type=" + p.optInt("type") + "&no=" + p.optString("no"))));
        rest.on("/Web/BroadcastPopup", p -> me(store, p) == null ? no("로그인이 필요합니다.") : ok().put("url", webUrl("broadcast_popup")));

        // 영상, 목록, 검색
        rest.on("/Video/Detail", p -> {
            JSONObject v = store.find("videos", "key", p.optString("key"));
            if (v == null) return no("영상 정보가 없습니다.");
            recordView(store, p.optInt("user_key"), v);
            return ok().put("video", video(store, v, me(store, p)));
        });
        rest.on("/Theme/Banner", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : store.where("banners", "kind", p.optString("kind"))) if (b.optInt("themeKey") == p.optInt("cate")) list.put(b);
            return ok().put("list", list);
        });
        rest.on("/List/Live", p -> ok().put("list",
                videos(store, toList(page(list(store, true, p.optInt("cate"), "", null), p)), me(store, p))));
        rest.on("/List/Vod", p -> ok().put("list",
                videos(store, toList(page(list(store, false, p.optInt("cate"), p.optString("type"), null), p)), me(store, p))));
        rest.on("/List/ComingSoon", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : store.where("coming_soon", "key", null)) if (p.optInt("cate") == 0 || c.optInt("themeKey") == p.optInt("cate")) rows.add(c);
            return ok().put("list", page(rows, p));
        });
        rest.on("/Search/All", p -> {
            String word = p.optString("word");
            JSONObject me = me(store, p);
            List<JSONObject> lives = list(store, true, 0, "", word), vods = list(store, false, 0, "", word), bjs = bjs(store, word);
            JSONArray bjRows = new JSONArray();
            for (JSONObject u : bjs.subList(0, Math.min(5, bjs.size()))) bjRows.put(bj(store, u, me));
            return ok().put("lives", videos(store, lives.subList(0, Math.min(5, lives.size())), me))
                    .put("vods", videos(store, vods.subList(0, Math.min(5, vods.size())), me)).put("bjs", bjRows)
                    .put("liveCount", lives.size()).put("vodCount", vods.size()).put("bjCount", bjs.size());
        });
        rest.on("/Search/Select", p -> {
            String word = p.optString("word"), type = p.optString("type");
            JSONObject me = me(store, p);
            if (type.equals("bj")) {
                JSONArray rows = new JSONArray();
                for (JSONObject u : toList(page(bjs(store, word), p))) rows.put(bj(store, u, me));
                return ok().put("list", rows);
            }
            return ok().put("list", videos(store, toList(page(list(store, type.equals("live"), 0, "", word), p)), me));
        });

        // 즐겨찾기, 최근 본
        rest.on("/Favorite/BJ", p -> {
            JSONObject me = me(store, p);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : favorites(store, me, "bj")) {
                JSONObject u = store.find("users", "key", f.optInt("targetKey"));
                if (u != null) rows.add(bj(store, u, me));
            }
            return ok().put("list", page(rows, p));
        });
        rest.on("/Favorite/VOD", p -> {
            JSONObject me = me(store, p);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : favorites(store, me, "vod")) {
                JSONObject v = store.find("videos", "key", f.optString("targetKey"));
                String type = p.optString("type");
                if (v != null && (type.isEmpty() || type.equals("0") || type.equals(v.optString("type")))) rows.add(video(store, v, me));
            }
            return ok().put("list", page(rows, p));
        });
        rest.on("/Favorite/Update", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            synchronized (store) {
                if (p.optString("mode").equals("add")) {
                    if (store.find("users", "key", p.optInt("targetKey")) == null) return no("회원 정보가 없습니다.");
                    if (favorite(store, me, "bj", p.optInt("targetKey")) == null) {
                        store.insert("favorites", new JSONObject().put("userKey", me.optInt("key")).put("kind", "bj")
                                .put("targetKey", String.valueOf(p.optInt("targetKey"))).put("date", now()));
                    }
                } else {
                    List<String> keys = csv(p.optString("keys"));
                    for (JSONObject f : store.where("favorites", "userKey", me.optInt("key"))) if (keys.contains(f.optString("key"))) store.remove("favorites", f);
                }
            }
            return ok();
        });
        rest.on("/Favorite/BJData", p -> {
            JSONObject u = store.find("users", "key", p.optInt("bjKey"));
            return u == null ? no("회원 정보가 없습니다.") : ok().put("bj", bj(store, u, me(store, p)));
        });
        rest.on("/LastView/BJ", p -> {
            JSONObject me = me(store, p);
            JSONArray rows = new JSONArray();
            for (JSONObject l : lastViews(store, me, "bj")) {
                JSONObject u = store.find("users", "key", l.optInt("targetKey"));
                if (u != null) rows.put(bj(store, u, me).put("lastViewKey", l.optInt("key")).put("lastViewDate", l.optString("date")));
            }
            return ok().put("list", rows);
        });
        rest.on("/LastView/VOD", p -> {
            JSONObject me = me(store, p);
            JSONArray rows = new JSONArray();
            for (JSONObject l : lastViews(store, me, "vod")) {
                JSONObject v = store.find("videos", "key", l.optString("targetKey"));
                String type = p.optString("type");
                if (v != null && !isLive(v) && (type.isEmpty() || type.equals(v.optString("type")))) {
                    rows.put(video(store, v, me).put("lastViewKey", l.optInt("key")));
                }
            }
            return ok().put("list", rows);
        });
        rest.on("/LastView/Delete", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            List<String> keys = csv(p.optString("keys"));
            synchronized (store) {
                for (JSONObject l : lastViews(store, me, p.optString("mode").equals("del_bj") ? "bj" : "vod")) {
                    if (keys.contains(l.optString("key"))) store.remove("last_views", l);
                }
            }
            return ok();
        });

        // 알림
        rest.on("/Alarm/List", p -> ok().put("list", page(newestFirst(store.where("notis", "userKey", p.optInt("user_key"))), p)));
        rest.on("/Alarm/Delete", p -> {
            if (me(store, p) == null) return no("로그인이 필요합니다.");
            synchronized (store) {
                for (JSONObject n : store.where("notis", "userKey", p.optInt("user_key"))) store.remove("notis", n);
            }
            return RestServer.reply(1, "알림을 모두 삭제했습니다.");
        });

        // 쪽지
        rest.on("/Message/Received", p -> listMessages(store, p, 0));
        rest.on("/Message/Sent", p -> listMessages(store, p, 1));
        rest.on("/Message/Blocked", p -> listMessages(store, p, 2));
        rest.on("/Message/Send", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            String action = p.optString("action");
            synchronized (store) {
                if (action.equals("insert")) {
                    JSONObject to = p.optInt("targetKey") > 0 ? store.find("users", "key", p.optInt("targetKey"))
                            : store.find("users", "nickName", p.optString("nick"));
                    if (to == null) return no("받는 사람을 찾을 수 없습니다.");
                    if (to == me) return no("자신에게는 보낼 수 없습니다.");
                    if (p.optString("msg").trim().isEmpty()) return no("내용을 입력해 주세요.");
                    sendMessage(store, me, to, p.optString("msg"));
                    return ok();
                }
                List<String> keys = csv(p.optString("keys"));
                JSONArray blocks = me.optJSONArray("blocks");
                if (blocks == null) me.put("blocks", blocks = new JSONArray());
                for (JSONObject m : store.where("messages", "key", null)) {
                    if (!keys.contains(m.optString("key"))) continue;
                    boolean received = m.optInt("toKey") == me.optInt("key"), sent = m.optInt("fromKey") == me.optInt("key");
                    if (action.equals("delete") && p.optInt("type") == 1 && sent) m.put("delFrom", true);
                    else if (action.equals("delete") && p.optInt("type") != 1 && received) m.put("delTo", true);
                    else if (!received) continue;
                    else if (action.equals("read")) m.put("isRead", true);
                    else if (action.equals("report")) m.put("isReport", true);
                    else if (action.equals("block") || action.equals("blockout")) {
                        m.put("isBlock", action.equals("block"));
                        for (int i = blocks.length() - 1; i >= 0; i--) if (blocks.optInt(i) == m.optInt("fromKey")) blocks.remove(i);
                        if (action.equals("block")) blocks.put(m.optInt("fromKey"));
                    }
                }
            }
            return ok();
        });
        rest.on("/Message/SendMulti", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (p.optString("msg").trim().isEmpty()) return no("내용을 입력해 주세요.");
            int sent = 0;
            synchronized (store) {
                for (String who : csv(p.optString("keys"))) {
                    JSONObject to = userByNickOrKey(store, who);
                    if (to != null && to != me) {
                        sendMessage(store, me, to, p.optString("msg"));
                        sent++;
                    }
                }
            }
            return sent == 0 ? no("받는 사람을 찾을 수 없습니다.") : RestServer.reply(1, sent + "명에게 쪽지를 보냈습니다.");
        });

        // 테스트와 실행 준비 (앱은 부르지 않는다)
        rest.on("/Setup/User", p -> {
            synchronized (store) {
                JSONObject u = p.has("key") ? store.find("users", "key", p.optInt("key")) : store.find("users", "id", p.optString("id"));
                if (u == null) u = store.insert("users", (p.has("key") ? new JSONObject().put("key", p.optInt("key")) : new JSONObject()).put("joinType", "P").put("userCI", "false").put("isAdult", "false")
                        .put("gold", 0).put("userType", "0").put("userLevel", "1").put("date", now()));
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("user_key")) u.put(k, p.get(k));
                }
                if (!u.optString("ci").isEmpty() && store.find("identities", "ci", u.optString("ci")) == null) {
                    store.insert("identities", new JSONObject().put("ci", u.optString("ci")));
                }
                return ok().put("user", u);
            }
        });
        rest.on("/Setup/Device", p -> ok().put("device", store.find("devices", "device_id", p.optString("device_id"))));
        rest.on("/Setup/AppData", p -> { // app_data / popup / setup ({"refuseAppData": true}) 의 값을 바꾼다
            synchronized (store) {
                for (String t : new String[]{"app_data", "popup", "setup"}) {
                    JSONObject o = p.optJSONObject(t);
                    for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
                        String k = it.next();
                        store.object(t).put(k, o.get(k));
                    }
                }
                return ok().put("app_data", copy(store.object("app_data"))).put("popup", copy(store.object("popup")));
            }
        });
        rest.on("/Setup/Noti", p -> ok().put("noti", store.insert("notis", copy(p, "user_key"))));
        rest.on("/Setup/Row", p -> { // table 의 행을 만들거나 (같은 key 가 있으면) 값을 바꾼다: 영상, 구매, 즐겨찾기 …
            synchronized (store) {
                JSONObject r = p.has("key") ? store.find(p.optString("table"), "key", p.opt("key")) : null;
                if (r == null) r = store.insert(p.optString("table"), new JSONObject());
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("user_key") && !k.equals("table")) r.put(k, p.get(k));
                }
                return ok().put("row", r);
            }
        });
        rest.on("/Setup/Identity", p -> p.optString("ci").isEmpty() ? no("ci") : ok().put("identity", store.insert("identities", new JSONObject().put("ci", p.optString("ci")))));
        rest.on("/Setup/AuthNumber", p -> {
            JSONObject a = authNumber(store, p.optString("countryCode"), p.optString("phoneNumber"));
            return a == null ? no("") : ok().put("code", a.optString("code"));
        });
    }

    static List<JSONObject> favorites(Store store, JSONObject me, String kind) {
        List<JSONObject> r = new ArrayList<>();
        if (me != null) for (JSONObject f : store.where("favorites", "userKey", me.optInt("key"))) if (f.optString("kind").equals(kind)) r.add(f);
        return newestFirst(r);
    }

    static List<JSONObject> toList(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.optJSONObject(i));
        return r;
    }
}
