// Part of the backend stand-in: REST endpoints for the playback gate, VOD purchases, fan tickets, gifts, sticons,
// missions, dusan, likes, broadcast settings and VOD replay (chat lines, other VODs). Gold is only ever taken here.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static backend.RestAccounts.me;
import static backend.RestAccounts.no;
import static backend.RestAccounts.now;
import static backend.RestAccounts.ok;

public class RestLive {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dusan");
        t.setDaemon(true);
        return t;
    });
    /** Running dusans by "liveKey:userKey". */
    private static final Map<String, Dusan> DUSANS = new ConcurrentHashMap<>();

    static boolean yes(JSONObject row, String field) {
        Object o = row.opt(field);
        return Boolean.TRUE.equals(o) || "Y".equals(o) || "true".equals(o) || "1".equals(String.valueOf(o));
    }

    static long gold(JSONObject u) {
        try {
            return Long.parseLong(String.valueOf(u.opt("gold")).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Takes gold (keeping the row's number or string form); false, and nothing taken, when short. */
    static boolean pay(JSONObject u, long amount) throws Exception {
        if (amount <= 0 || gold(u) < amount) return false;
        long left = gold(u) - amount;
        u.put("gold", u.opt("gold") instanceof String ? String.valueOf(left) : (Object) left);
        u.put("spentGold", u.optLong("spentGold") + amount);
        return true;
    }

    static JSONObject paid(JSONObject u, String msg) throws Exception {
        return RestServer.reply(1, msg).put("gold", gold(u));
    }

    static JSONObject settings(Store store) {
        return store.object("live_settings");
    }

    static JSONObject video(Store store, JSONObject p) {
        return store.find("videos", "key", p.optString("vod_key"));
    }

    static boolean open(JSONObject v) {
        return v != null && RestAccounts.isLive(v) && !"closed".equals(v.optString("state"));
    }

    static JSONObject find(Store store, String table, String f1, Object v1, String f2, Object v2) {
        for (JSONObject r : store.where(table, f1, v1)) if (String.valueOf(v2).equals(r.optString(f2))) return r;
        return null;
    }

    /** Sends a chat event (the JSON the app parses: json_str holds the message's JSON) to a live's room. */
    static void event(Store store, String liveKey, JSONObject msg) throws Exception {
        store.roomEvent(liveKey, "pang.chat.event.MSG", new JSONObject().put("json_str", msg.toString()).toString());
    }

    /** After spending: a new grade (by total gold spent) leaves a level-up notice until the app confirms it; returns the new notice or "". */
    static String levelUp(Store store, JSONObject u) throws Exception {
        JSONObject grade = null, next = null;
        for (JSONObject g : store.where("grades", "ug_grade", null)) {
            if (g.optLong("need") <= u.optLong("spentGold")) grade = g;
            else if (next == null) next = g;
        }
        if (grade == null || grade.optInt("ug_grade") <= u.optInt("userLevel")) return "";
        JSONObject c = new JSONObject(grade.toString());
        c.remove("need");
        JSONObject info = new JSONObject().put("key", "L" + System.currentTimeMillis()).put("u_nick", u.optString("nickName")).put("c_grade", c);
        if (next != null) info.put("n_grade", new JSONObject().put("ug_name", next.optString("ug_name"))
                .put("remain_gold", String.valueOf(next.optLong("need") - u.optLong("spentGold"))));
        u.put("userLevel", String.valueOf(grade.optInt("ug_grade")));
        u.put("levelup", new JSONObject().put("de_levelup", true).put("de_grade_info", info).toString());
        return u.optString("levelup");
    }

    static int fanLevel(Store store, JSONObject me, int bjKey) {
        JSONObject f = me == null ? null : find(store, "fans", "userKey", me.optInt("key"), "bjKey", bjKey);
        return f == null ? 0 : f.optInt("level", 1);
    }

    static String fanLevelName(Store store, int level) throws Exception {
        JSONArray levels = store.object("room_settings").optJSONArray("fanLevels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (levels.getJSONObject(i).optInt("id") == level) return levels.getJSONObject(i).optString("name");
        }
        return "";
    }

    /** The BJ's ticket setting (the base ticket while none is saved). */
    static JSONObject ticket(Store store, int bjKey) throws Exception {
        JSONObject t = store.find("ticket_settings", "bjKey", bjKey);
        if (t != null) return t;
        JSONObject base = settings(store).optJSONObject("baseTicket");
        return new JSONObject(base == null ? "{}" : base.toString()).put("bjKey", bjKey);
    }

    static int tickets(Store store, JSONObject me, int bjKey) {
        JSONObject t = find(store, "user_tickets", "userKey", me.optInt("key"), "bjKey", bjKey);
        return t == null ? 0 : t.optInt("count");
    }

    static void addTickets(Store store, JSONObject me, int bjKey, int n) throws Exception {
        JSONObject t = find(store, "user_tickets", "userKey", me.optInt("key"), "bjKey", bjKey);
        if (t == null) t = store.insert("user_tickets", new JSONObject().put("userKey", me.optInt("key")).put("bjKey", bjKey).put("count", 0));
        t.put("count", t.optInt("count") + n);
    }

    static int buyers(Store store, int bjKey, String liveKey) {
        List<Integer> users = new ArrayList<>();
        for (JSONObject b : store.where("ticket_purchases", "bjKey", bjKey)) {
            if ((liveKey == null || liveKey.equals(b.optString("liveKey"))) && !users.contains(b.optInt("userKey"))) users.add(b.optInt("userKey"));
        }
        return users.size();
    }

    static JSONObject purchase(Store store, JSONObject me, String vodKey) {
        String today = now();
        for (JSONObject b : store.where("purchases", "userKey", me == null ? -1 : me.optInt("key"))) {
            if (b.optString("vodKey").equals(vodKey) && b.optString("limitDate").compareTo(today) > 0) return b;
        }
        return null;
    }

    static int likes(Store store, String vodKey) {
        return store.where("likes", "videoKey", vodKey).size();
    }

    /** The playback gate: arg1 2 with the room state when every check passes, else 1 with the checks (AUTH_DATA). */
    static JSONObject join(Store store, JSONObject p) throws Exception {
        JSONObject v = video(store, p);
        if (v == null) return no("영상 정보가 없습니다.");
        JSONObject me = me(store, p);
        boolean live = RestAccounts.isLive(v), own = me != null && me.optInt("key") == v.optInt("bjKey");
        if (live && !open(v)) return no("종료된 방송입니다.");
        boolean adultRoom = yes(v, "adult"), fanRoom = live && yes(v, "isFanRoom"), priced = !live && v.optInt("price") > 0;
        boolean isAdult = me != null && "true".equals(me.optString("isAdult"));
        String birth = me == null ? "" : me.optString("birth");
        boolean oldEnough = !adultRoom || !birth.matches("\\d{4}.*")
                || Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4)) >= 19;
        String password = v.optString("password");
        boolean pwOk = password.isEmpty() || own || password.equals(p.optString("password"));
        int roomLevel = Math.max(1, v.optInt("fanLevel", 1));
        boolean fanOk = !fanRoom || own || (roomLevel != 127 && fanLevel(store, me, v.optInt("bjKey")) >= roomLevel)
                || (me != null && find(store, "live_passes", "userKey", me.optInt("key"), "liveKey", v.optString("key")) != null);
        boolean manager = me != null && find(store, "managers", "userKey", me.optInt("key"), "bjKey", v.optInt("bjKey")) != null;
        JSONObject a = new JSONObject()
                .put("login", me != null || !(adultRoom || priced || fanRoom))
                .put("server", !"Y".equals(store.object("app_data").optString("inspectyn")))
                .put("password", pwOk)
                .put("fanLevel", fanOk).put("haveTicket", fanOk)
                .put("joinCount", !live || !((SocketServer) store.rooms).full(v))
                .put("adult", !adultRoom || isAdult).put("adult_age", oldEnough)
                .put("purchase", !priced || own || purchase(store, me, v.optString("key")) != null)
                .put("isManager", manager)
                .put("blackList", me == null || find(store, "blacklist", "userKey", me.optInt("key"), "bjKey", v.optInt("bjKey")) == null)
                .put("isRestriction", me == null || !me.optBoolean("restricted"));
        boolean pass = true;
        for (String f : new String[]{"login", "server", "password", "fanLevel", "joinCount", "adult", "adult_age", "purchase", "blackList", "isRestriction"}) {
            pass &= a.getBoolean(f);
        }
        a.put("chatHost", SocketServer.HOST).put("isFanRoom", fanRoom).put("isFreeze", yes(v, "isFreeze"))
                .put("isPurchaseTicket", live && !own && store.find("ticket_settings", "bjKey", v.optInt("bjKey")) != null)
                .put("dragonSendUsers", v.optJSONArray("dragonSendUsers") == null ? new JSONArray() : v.optJSONArray("dragonSendUsers"))
                .put("loveSendUsers", v.optJSONArray("loveSendUsers") == null ? new JSONArray() : v.optJSONArray("loveSendUsers"))
                .put("hotTime", v.optLong("hotTime")).put("screenType", v.optInt("screenType", 1))
                .put("jsonUserLevelupInfo", me == null ? "" : me.optString("levelup")).put("reCommendCount", likes(store, v.optString("key")))
                .put("userCount", v.optString("viewCount", "0")).put("isQuiz", yes(v, "isQuiz")).put("isAdultSticon", adultRoom && isAdult);
        if (pass) RestAccounts.recordView(store, p.optInt("user_key"), v);
        String msg = pwOk || p.optString("password").isEmpty() ? "" : "비밀번호가 일치하지 않습니다.";
        return RestServer.reply(pass ? 2 : 1, msg).put("auth", a).put("manager", manager ? 1 : 0);
    }

    /** A gift of gold (type 0, key = amount) or of an item: takes the gold, shows its effect to the live's room. */
    static JSONObject send(Store store, JSONObject p, boolean live) throws Exception {
        JSONObject me = me(store, p), v = video(store, p);
        if (me == null) return no("로그인이 필요합니다.");
        if (v == null || (live && !open(v))) return no("종료된 방송입니다.");
        int type = p.optInt("type"), key = p.optInt("item_key");
        JSONObject item = find(store, "live_items", "key", key, "type", type);
        if (type == 3 && !"true".equals(me.optString("isAdult"))) return no("성인 인증이 필요합니다.");
        if (type != 0 && item == null) return no("아이템 정보가 없습니다.");
        long amount = type == 0 ? key : item.optLong("gold");
        synchronized (store) {
            if (!pay(me, amount)) return no("골드가 부족합니다.");
            String levelup = levelUp(store, me);
            store.insert("gifts", new JSONObject().put("fromKey", me.optInt("key")).put("toKey", v.optInt("bjKey")).put("videoKey", v.optString("key"))
                    .put("type", type).put("itemKey", key).put("gold", amount).put("isGift", p.optBoolean("is_gift")).put("message", p.optString("message")).put("date", now()));
            JSONObject e = new JSONObject().put("n_msg_type", 1).put("user_key", me.optInt("key")).put("nick", me.optString("nickName"))
                    .put("send_gold", amount).put("sg_effect_name", item == null ? "CoinEffect" : item.optString("sg_effect_name", "CoinEffect"))
                    .put("sg_effect_num", item == null ? 1 : item.optInt("sg_effect_num", 1))
                    .put("msg", me.optString("nickName") + "님이 " + (item == null ? amount + "골드" : item.optString("name")) + "를 선물했습니다.");
            if (item != null && item.has("sge_key")) {
                e.put("sge_key", item.optInt("sge_key"));
                String list = item.optInt("sge_key") == 65 ? "loveSendUsers" : "dragonSendUsers";
                if (v.optJSONArray(list) == null) v.put(list, new JSONArray());
                v.getJSONArray(list).put(me.optString("nickName"));
            }
            if (live && item != null && item.has("sg_key")) {
                e.put("sg_key", item.optInt("sg_key")).put("vod_key", v.optString("key")).put("bj_nick", v.optString("bjNick"));
                if (item.optInt("sg_key") == 48) {
                    for (JSONObject other : store.where("videos", "type", "1")) if (open(other) && other != v) event(store, other.optString("key"), e);
                }
            }
            if (live) event(store, v.optString("key"), e);
            return paid(me, type == 0 ? amount + "골드를 선물했습니다." : item.optString("name") + "을(를) 선물했습니다.")
                    .put("result_MSG", "").put("jsonUserLevelupInfo", levelup).put("chat", new JSONObject().put("jsonSTR", new JSONObject().put("json_str", e.toString()).toString()));
        }
    }

    static JSONObject like(Store store, JSONObject p) throws Exception {
        JSONObject me = me(store, p), v = video(store, p);
        if (me == null) return no("로그인이 필요합니다.");
        if (v == null) return no("영상 정보가 없습니다.");
        synchronized (store) {
            if (find(store, "likes", "userKey", me.optInt("key"), "videoKey", v.optString("key")) != null) return no("이미 추천했습니다.");
            store.insert("likes", new JSONObject().put("userKey", me.optInt("key")).put("videoKey", v.optString("key")).put("date", now()));
            int n = likes(store, v.optString("key"));
            v.put("likeCount", String.valueOf(n)).put("reCommendCount", n);
            JSONObject bj = store.find("users", "key", v.optInt("bjKey"));
            if (bj != null) bj.put("likeCount", bj.optInt("likeCount") + 1);
            if (open(v)) event(store, v.optString("key"), new JSONObject().put("n_msg_type", 6).put("vod_recommend_cnt", n));
        }
        return RestServer.reply(1, "추천했습니다.");
    }

    static JSONArray missions(Store store, int bjKey) {
        return new JSONArray(store.where("missions", "bjKey", bjKey));
    }

    static JSONObject missionData(Store store, int bjKey) throws Exception {
        JSONObject bj = store.find("users", "key", bjKey);
        return ok().put("missionData", new JSONObject().put("missions", missions(store, bjKey)).put("isUse", bj != null && bj.optBoolean("missionUse")));
    }

    /** A running dusan: every tick climbs one step and sends that many gold (1 + 2 + … + endGold), until held, stopped or short. */
    static final class Dusan {
        String live, title;
        JSONObject user;
        int endGold, step;
        volatile boolean running = true;
        ScheduledFuture<?> future;

        void tick(Store store) throws Exception {
            if (!running) return;
            synchronized (store) {
                boolean ok = open(store.find("videos", "key", live)) && pay(user, step + 1);
                if (ok) {
                    step++;
                    levelUp(store, user);
                    JSONObject v = store.find("videos", "key", live);
                    store.insert("gifts", new JSONObject().put("fromKey", user.optInt("key")).put("toKey", v.optInt("bjKey")).put("videoKey", live)
                            .put("type", 0).put("gold", step).put("dusan", title).put("date", now()));
                    event(store, live, new JSONObject().put("n_msg_type", 1).put("user_key", user.optInt("key")).put("nick", user.optString("nickName"))
                            .put("send_gold", step).put("sg_effect_name", "CoinEffect").put("sg_effect_num", 1));
                }
                boolean done = !ok || step >= endGold; // umc_state "1": the climb has ended (the app then shows it idle)
                event(store, live, new JSONObject().put("n_msg_type", 80).put("user_key", user.optInt("key"))
                        .put("climbing_info", new JSONObject().put("umc_state", done ? "1" : "0").put("current", step).put("endGold", endGold)));
                if (done) stop();
            }
        }

        void stop() {
            running = false;
            if (future != null) future.cancel(false);
            DUSANS.remove(live + ":" + user.optInt("key"));
        }
    }

    static Dusan dusan(JSONObject p) {
        return DUSANS.get(p.optString("vod_key") + ":" + p.optInt("user_key"));
    }

    public static void register(RestServer rest, Store store) {
        // 입장 확인, VOD 구매
        rest.on("/Live/Join", p -> join(store, p));
        rest.on("/Vod/PurchaseDetail", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (v == null) return no("영상 정보가 없습니다.");
            return ok().put("video", RestAccounts.video(store, v, me).put("userGold", gold(me))
                    .put("viewPeriod", String.valueOf(settings(store).optInt("vodViewPeriod", 7))).put("newViewPeriod", "")
                    .put("vodInfo", v.optString("vodInfo", v.optString("title"))));
        });
        rest.on("/Item/Process", p -> {
            JSONObject me = me(store, p), v = store.find("videos", "key", p.optString("target_key"));
            if (me == null) return no("로그인이 필요합니다.");
            if (!"VOD".equals(p.optString("category")) || v == null) return no("구매할 수 없는 상품입니다.");
            synchronized (store) {
                if (me.optInt("key") == v.optInt("bjKey") || purchase(store, me, v.optString("key")) != null) return no("이미 구매한 영상입니다.");
                if (!pay(me, v.optInt("price"))) return no("골드가 부족합니다.");
                levelUp(store, me);
                Calendar until = Calendar.getInstance();
                until.add(Calendar.DATE, settings(store).optInt("vodViewPeriod", 7));
                store.insert("purchases", new JSONObject().put("userKey", me.optInt("key")).put("vodKey", v.optString("key")).put("gold", v.optInt("price"))
                        .put("date", now()).put("limitDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(until.getTime())));
                return paid(me, "구매가 완료되었습니다.");
            }
        });
        rest.on("/Vod/PurchaseList", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : RestAccounts.newestFirst(store.where("purchases", "userKey", me.optInt("key")))) {
                JSONObject v = store.find("videos", "key", b.optString("vodKey"));
                if (v != null) rows.add(RestAccounts.video(store, v, me).put("limitDate", b.optString("limitDate")));
            }
            return ok().put("list", RestAccounts.page(rows, p));
        });

        // 팬, 팬방 티켓
        rest.on("/Fan/Add", p -> {
            JSONObject me = me(store, p);
            int bjKey = p.optInt("bjKey");
            if (me == null) return no("로그인이 필요합니다.");
            if (store.find("users", "key", bjKey) == null || bjKey == me.optInt("key")) return no("팬이 될 수 없습니다.");
            synchronized (store) {
                if (fanLevel(store, me, bjKey) > 0) return no("이미 팬입니다.");
                if (!pay(me, settings(store).optInt("fanJoinGold", 100))) return no("골드가 부족합니다.");
                store.insert("fans", new JSONObject().put("userKey", me.optInt("key")).put("bjKey", bjKey).put("level", 1).put("date", now()));
                return paid(me, "팬이 되었습니다.");
            }
        });
        rest.on("/Fan/RoomTicket", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (v == null) return no("영상 정보가 없습니다.");
            int bjKey = v.optInt("bjKey");
            JSONObject t = ticket(store, bjKey);
            int joinLevel = yes(v, "isFanRoom") ? v.optInt("fanLevel", 1) : t.optInt("fanLevel", 1), myLevel = fanLevel(store, me, bjKey);
            return ok().put("fanRoom", new JSONObject().put("vodKey", v.optString("key")).put("bjNick", v.optString("bjNick"))
                    .put("joinTicketCount", t.optInt("count")).put("myTicketCount", tickets(store, me, bjKey))
                    .put("saleTicketCount", t.optInt("count")).put("broadcastCount", t.optInt("startCount"))
                    .put("saleGold", t.optInt("count") * t.optInt("startCount") * settings(store).optInt("ticketGold", 10)).put("haveGold", gold(me))
                    .put("joinLevel", joinLevel).put("joinLevelName", fanLevelName(store, joinLevel))
                    .put("myLevel", myLevel).put("myLevelName", fanLevelName(store, myLevel)));
        });
        rest.on("/Fan/TicketProcess", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            String mode = p.optString("mode");
            if (me == null) return no("로그인이 필요합니다.");
            if (v == null) return no("영상 정보가 없습니다.");
            int bjKey = v.optInt("bjKey");
            JSONObject t = ticket(store, bjKey);
            synchronized (store) {
                if (mode.startsWith("buy")) {
                    if (!pay(me, (long) t.optInt("count") * t.optInt("startCount") * settings(store).optInt("ticketGold", 10))) return no("골드가 부족합니다.");
                    levelUp(store, me);
                    addTickets(store, me, bjKey, t.optInt("count") * t.optInt("startCount"));
                    store.insert("ticket_purchases", new JSONObject().put("userKey", me.optInt("key")).put("bjKey", bjKey).put("liveKey", v.optString("key")).put("date", now()));
                }
                if (mode.endsWith("use")) {
                    if (tickets(store, me, bjKey) < t.optInt("count")) return no("티켓이 부족합니다.");
                    addTickets(store, me, bjKey, -t.optInt("count"));
                    store.insert("live_passes", new JSONObject().put("userKey", me.optInt("key")).put("liveKey", v.optString("key")).put("date", now()));
                }
                return paid(me, mode.endsWith("use") ? "티켓을 사용했습니다." : "티켓을 구매했습니다.");
            }
        });
        rest.on("/Ticket/Data", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            JSONObject t = ticket(store, me.optInt("key")), live = RestAccounts.openLive(store, me.optInt("key"));
            int liveBuyers = live == null ? 0 : buyers(store, me.optInt("key"), live.optString("key"));
            return ok().put("ticket", new JSONObject(t.toString()).put("set", t.optInt("startCount"))
                    .put("countGold", t.optInt("count") * settings(store).optInt("ticketGold", 10))
                    .put("purchaseUserCount", buyers(store, me.optInt("key"), null)).put("live_purchaseUserCount", liveBuyers)
                    .put("isChangeTicket", !(live != null && yes(live, "isFanRoom") && liveBuyers > 0)));
        });
        rest.on("/Ticket/Update", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (p.optInt("count") <= 0 || p.optInt("set") <= 0) return no("티켓 수와 방송 횟수를 입력해 주세요.");
            synchronized (store) {
                JSONObject live = RestAccounts.openLive(store, me.optInt("key"));
                if (live != null && yes(live, "isFanRoom") && buyers(store, me.optInt("key"), live.optString("key")) > 0) return no("티켓을 구매한 시청자가 있어 바꿀 수 없습니다.");
                JSONObject t = store.find("ticket_settings", "bjKey", me.optInt("key"));
                if (t == null) t = store.insert("ticket_settings", new JSONObject().put("bjKey", me.optInt("key")));
                t.put("count", p.optInt("count")).put("startCount", p.optInt("set")).put("enterCount", p.optInt("set")).put("fanLevel", p.optInt("fanLevel", 1));
                if (live != null) event(store, live.optString("key"), new JSONObject().put("n_msg_type", 15));
            }
            return ok();
        });

        // 라이브: 아이템, 스티콘, 선물
        rest.on("/Live/ItemList", p -> {
            JSONObject me = me(store, p);
            JSONObject r = ok();
            String[] lists = {"goldcons", "", "sticons", "adultSticons", "items"};
            for (int type : new int[]{0, 2, 3, 4}) r.put(lists[type], new JSONArray());
            for (JSONObject i : store.where("live_items", "key", null)) {
                int type = i.optInt("type");
                if ((type == 3 && (me == null || !"true".equals(me.optString("isAdult")))) || (type == 4 && !p.optBoolean("is_live"))) continue;
                if (type >= 0 && type < lists.length && !lists[type].isEmpty()) r.getJSONArray(lists[type]).put(i);
            }
            return r;
        });
        rest.on("/Live/SticonList", p -> ok().put("list", store.table("sticons")));
        rest.on("/Live/PlayerItemList", p -> {
            JSONObject me = me(store, p);
            if (me == null) return RestServer.reply(-1, "로그인이 필요합니다.");
            JSONArray list = new JSONArray();
            for (JSONObject i : store.where("store_items", "key", null)) {
                JSONObject own = find(store, "user_items", "userKey", me.optInt("key"), "itemKey", i.optInt("key"));
                if (yes(i, "isViewerUse")) list.put(new JSONObject(i.toString()).put("storeCount", own == null ? 0 : own.optInt("count")));
            }
            return ok().put("list", list);
        });
        rest.on("/Live/GiftSticonList", p -> {
            JSONObject me = me(store, p);
            if (me == null) return RestServer.reply(-1, "로그인이 필요합니다.");
            JSONArray list = new JSONArray();
            for (JSONObject s : store.where("gift_sticons", "key", null)) {
                JSONObject own = find(store, "user_items", "userKey", me.optInt("key"), "itemKey", s.optString("key"));
                list.put(new JSONObject(s.toString()).put("count", own == null ? 0 : own.optInt("count")));
            }
            return ok().put("list", list);
        });
        rest.on("/Live/SendItem", p -> send(store, p, true));
        rest.on("/Vod/SendItem", p -> send(store, p, false));
        rest.on("/Live/SendSticon", p -> {
            JSONObject me = me(store, p), v = video(store, p), s = store.find("sticons", "img_thum", p.optString("img_thum"));
            if (me == null) return no("로그인이 필요합니다.");
            if (!open(v)) return no("종료된 방송입니다.");
            if (s == null) return no("스티콘 정보가 없습니다.");
            synchronized (store) {
                if (!pay(me, s.optInt("gold", 3))) return no("골드가 부족합니다.");
                levelUp(store, me);
                store.insert("gifts", new JSONObject().put("fromKey", me.optInt("key")).put("toKey", v.optInt("bjKey")).put("videoKey", v.optString("key"))
                        .put("type", 2).put("sticon", s.optString("img_thum")).put("gold", s.optInt("gold", 3)).put("date", now()));
                event(store, v.optString("key"), new JSONObject().put("n_msg_type", 3).put("user_key", me.optInt("key")).put("nick", me.optString("nickName"))
                        .put("img_path", s.optString("img_path")).put("img_thum", s.optString("img_thum")).put("send_gold", s.optInt("gold", 3)));
                return paid(me, "");
            }
        });

        // 좋아요, 즐겨찾기, 관심 없음, 공지, 종료 메시지
        rest.on("/Live/Like", p -> like(store, p));
        rest.on("/Vod/Like", p -> like(store, p));
        rest.on("/Live/LikeState", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            return ok().put("state", find(store, "likes", "userKey", me.optInt("key"), "videoKey", p.optString("vod_key")) == null ? "0" : "1");
        });
        rest.on("/Live/FavoriteUpdate", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (store.find("users", "key", p.optInt("bjKey")) == null) return no("회원 정보가 없습니다.");
            synchronized (store) {
                JSONObject f = RestAccounts.favorite(store, me, "bj", p.optInt("bjKey"));
                if (f != null) {
                    store.remove("favorites", f);
                    return RestServer.reply(1, "즐겨찾기를 해제했습니다.");
                }
                store.insert("favorites", new JSONObject().put("userKey", me.optInt("key")).put("kind", "bj").put("targetKey", String.valueOf(p.optInt("bjKey"))).put("date", now()));
            }
            return RestServer.reply(1, "즐겨찾기에 추가했습니다.");
        });
        rest.on("/Vod/FavoriteUpdate", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (v == null) return no("영상 정보가 없습니다.");
            synchronized (store) {
                if (RestAccounts.favorite(store, me, "vod", v.optString("key")) != null) return no("이미 즐겨찾기한 영상입니다.");
                store.insert("favorites", new JSONObject().put("userKey", me.optInt("key")).put("kind", "vod").put("targetKey", v.optString("key")).put("date", now()));
            }
            return RestServer.reply(1, "즐겨찾기에 추가했습니다.");
        });
        rest.on("/Vod/FavoriteData", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            JSONObject bj = v == null ? null : store.find("users", "key", v.optInt("bjKey"));
            if (bj == null) return no("영상 정보가 없습니다.");
            JSONObject f = RestAccounts.favorite(store, me, "vod", v.optString("key"));
            return ok().put("bj", RestAccounts.bj(store, bj, me).put("uf_key", f == null ? "" : f.optString("key")));
        });
        rest.on("/Live/NotInterested", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            store.insert("not_interested", new JSONObject().put("userKey", me.optInt("key")).put("bjKey", p.optInt("bjKey")).put("videoKey", p.optString("vod_key")).put("date", now()));
            return ok();
        });
        rest.on("/Live/Notice", p -> {
            JSONObject v = video(store, p);
            return v == null ? no("영상 정보가 없습니다.") : ok().put("notice", v.optString("notice"));
        });
        rest.on("/Live/SetNotice", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            String text = p.optString("notice");
            if (me == null || !open(v) || v.optInt("bjKey") != me.optInt("key")) return no("방송 중인 BJ만 공지를 쓸 수 있습니다.");
            if (text.length() > 255) return no("공지는 255자까지 쓸 수 있습니다.");
            v.put("notice", text);
            event(store, v.optString("key"), new JSONObject().put("n_msg_type", 92));
            return RestServer.reply(1, "공지를 등록했습니다.");
        });
        rest.on("/Live/FinishMessage", p -> {
            JSONObject bj = store.find("users", "key", p.optInt("bjKey"));
            if (bj == null) return no("회원 정보가 없습니다.");
            String text = bj.optString("finishMSG");
            return ok().put("finishMessage", new JSONObject().put("message", text.isEmpty() ? settings(store).optString("finishMessage") : text));
        });
        rest.on("/User/LevelUpDone", p -> {
            JSONObject me = me(store, p);
            if (me != null && me.optString("levelup").contains("\"" + p.optString("levelup_key") + "\"")) me.remove("levelup");
            return ok();
        });
        rest.on("/Live/RtcListRemove", p -> {
            synchronized (store) {
                for (JSONObject r : store.where("rtc_users", "vodKey", p.optString("vod_key"))) {
                    if (r.optString("userKey").equals(p.optString("target_key"))) store.remove("rtc_users", r);
                }
            }
            return ok();
        });

        // 미션
        rest.on("/Mission/LiveList", p -> {
            JSONObject v = video(store, p);
            return v == null ? no("영상 정보가 없습니다.") : missionData(store, v.optInt("bjKey"));
        });
        rest.on("/Mission/List", p -> missionData(store, p.optInt("bjKey")));
        rest.on("/Mission/Count", p -> ok().put("count", store.where("missions", "bjKey", p.optInt("user_key")).size()));
        rest.on("/Mission/ListHideUse", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            me.put("missionUse", !store.where("missions", "bjKey", me.optInt("key")).isEmpty());
            return ok();
        });
        rest.on("/Mission/Gift", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (!open(v)) return no("종료된 방송입니다.");
            JSONObject m = find(store, "missions", "bjKey", v.optInt("bjKey"), "id", p.optString("mission_id"));
            if (m == null) return no("미션 정보가 없습니다.");
            synchronized (store) {
                if (!pay(me, p.optInt("gold"))) return no("골드가 부족합니다.");
                levelUp(store, me);
                m.put("gathered", m.optLong("gathered") + p.optInt("gold"));
                store.insert("gifts", new JSONObject().put("fromKey", me.optInt("key")).put("toKey", v.optInt("bjKey")).put("videoKey", v.optString("key"))
                        .put("mission", m.optString("id")).put("gold", p.optInt("gold")).put("date", now()));
                event(store, v.optString("key"), new JSONObject().put("n_msg_type", 70).put("updated_mission_list", missions(store, v.optInt("bjKey"))));
                return paid(me, "미션에 골드를 보냈습니다.");
            }
        });
        rest.on("/Mission/Reset", p -> {
            JSONObject me = me(store, p);
            String mode = p.optString("mode");
            if (me == null) return no("로그인이 필요합니다.");
            synchronized (store) {
                if (mode.equals("reset")) for (JSONObject m : store.where("missions", "bjKey", me.optInt("key"))) m.put("gathered", 0);
                else me.put("missionUse", true);
            }
            JSONObject v = video(store, p);
            if (open(v) && v.optInt("bjKey") == me.optInt("key")) event(store, v.optString("key"), new JSONObject().put("n_msg_type", 70).put("updated_mission_list", missions(store, me.optInt("key"))));
            return ok().put("mode", mode);
        });

        // 퀴즈 진행: 운영 도구 (테스트나 실행이) 문제(800)를 내고, 정답(801, 답별 인원과 각자의 답)과 당첨자(803)를 알린다
        rest.on("/Setup/Quiz", p -> {
            String live = p.optString("vod_key");
            JSONObject v = store.find("videos", "key", live);
            int type = p.optInt("n_msg_type");
            if (v != null && (type == 800 || type == 801)) v.put("quizOpen", type == 800); // 문제(800)부터 정답(801)까지 열려 있다
            JSONObject e = new JSONObject(p.toString());
            e.remove("vod_key");
            e.remove("user_key");
            List<JSONObject> answers = new ArrayList<>();
            for (JSONObject a : store.where("quiz_answers", "room", live)) if (a.optInt("quiz") == e.optInt("qi_num")) answers.add(a);
            JSONArray winners = new JSONArray();
            int[] count = new int[5];
            for (JSONObject a : answers) {
                count[Math.max(0, Math.min(4, a.optInt("answer")))]++;
                JSONObject u = store.find("users", "key", a.optInt("user_key"));
                if (a.optInt("answer") == e.optInt("right_a") && u != null) winners.put(u.optString("nickName"));
            }
            for (int i = 1; i <= 4; i++) e.put("a" + i + "_cnt", count[i]);
            e.put("join_cnt", answers.size()).put("winner_cnt", winners.length()).put("winner_user", winners)
                    .put("winner_money", winners.length() == 0 ? 0 : e.optInt("prize_money") / winners.length());
            ((SocketServer) store.rooms).sendEach(live, "pang.chat.event.MSG", key -> {
                JSONObject mine = Store.put(new JSONObject(), "my_a", 0);
                for (JSONObject a : answers) if (a.optInt("user_key") == key) Store.put(mine, "my_a", a.optInt("answer"));
                for (java.util.Iterator<String> it = e.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!mine.has(k)) Store.put(mine, k, e.opt(k));
                }
                return Store.put(new JSONObject(), "json_str", mine.toString()).toString();
            });
            return ok();
        });

        // 두산
        rest.on("/Dusan/List", p -> ok().put("list", store.table("dusans")));
        rest.on("/Dusan/Start", p -> {
            JSONObject me = me(store, p), v = video(store, p);
            int end = p.optInt("endGold");
            if (me == null) return no("로그인이 필요합니다.");
            if (!open(v)) return no("종료된 방송입니다.");
            if (end <= 0) return no("두산 단계를 골라 주세요.");
            if (dusan(p) != null) return no("이미 두산이 진행 중입니다.");
            if (gold(me) < (long) end * (end + 1) / 2) return no("골드가 부족합니다.");
            Dusan d = new Dusan();
            d.live = v.optString("key");
            d.user = me;
            d.endGold = end;
            JSONObject row = find(store, "dusans", "endGold", end, "isAuto", p.optString("isAuto"));
            d.title = row == null ? end + "두산" : row.optString("title");
            long tick = settings(store).optLong("dusanTickMs", 1000) * (row == null ? 1 : Math.max(1, row.optInt("goldCycle", 1)));
            DUSANS.put(d.live + ":" + me.optInt("key"), d);
            d.future = TIMER.scheduleAtFixedRate(() -> {
                try {
                    d.tick(store);
                } catch (Exception e) {
                    d.stop();
                }
            }, tick, tick, TimeUnit.MILLISECONDS);
            return ok();
        });
        rest.on("/Dusan/Hold", p -> {
            Dusan d = dusan(p);
            if (d == null) return no("진행 중인 두산이 없습니다.");
            d.running = !"Y".equals(p.optString("hold"));
            return ok().put("title", d.title).put("current", d.step);
        });
        rest.on("/Dusan/Stop", p -> {
            Dusan d = dusan(p);
            if (d == null) return no("진행 중인 두산이 없습니다.");
            d.stop();
            return RestServer.reply(1, d.step + "골드까지 보냈습니다.");
        });

        // 방송 준비와 설정
        rest.on("/Broadcast/Categories", p -> ok().put("list", store.table("categories")));
        rest.on("/Broadcast/CanFanRoom", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            int need = settings(store).optInt("pcastMinFans", 1);
            boolean can = store.where("fans", "bjKey", me.optInt("key")).size() >= need;
            return ok().put("isPCAST_MAKE", can).put("msg", can ? "" : "팬이 " + need + "명 이상이어야 팬방송을 할 수 있습니다.");
        });
        rest.on("/Broadcast/OtherPlatform", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            if (p.optInt("mode") == 0 && p.optString("key").isEmpty()) return no("스트림 키를 입력해 주세요.");
            me.put("relay" + p.optInt("type"), p.optInt("mode") == 0 ? p.optString("key") : "");
            return ok();
        });
        rest.on("/Broadcast/JoinMessage", p -> {
            JSONObject me = me(store, p);
            if (me == null) return no("로그인이 필요합니다.");
            me.put("joinMSG", p.optString("joinMSG")).put("finishMSG", p.optString("finishMSG"));
            return RestServer.reply(1, "저장되었습니다.");
        });
        rest.on("/Item/ListUp", p -> {
            JSONObject me = me(store, p), i = store.find("store_items", "key", settings(store).optInt("listUpItemKey", 8));
            if (me == null || i == null) return no("아이템 정보가 없습니다.");
            JSONObject own = find(store, "user_items", "userKey", me.optInt("key"), "itemKey", i.optInt("key"));
            return ok().put("item", new JSONObject(i.toString()).put("groupCount", own == null ? 0 : own.optInt("count")));
        });
        rest.on("/Item/UseListUp", p -> {
            JSONObject me = me(store, p), v = video(store, p), i = store.find("store_items", "key", p.optInt("item_key"));
            if (me == null) return no("로그인이 필요합니다.");
            if (!open(v) || v.optInt("bjKey") != me.optInt("key")) return no("방송 중에만 쓸 수 있습니다.");
            if (i == null) return no("아이템 정보가 없습니다.");
            synchronized (store) {
                JSONObject own = find(store, "user_items", "userKey", me.optInt("key"), "itemKey", i.optInt("key"));
                if ("Y".equals(p.optString("buy"))) {
                    if (!pay(me, i.optInt("goldValue"))) return no("골드가 부족합니다.");
                    levelUp(store, me);
                } else if (own == null || own.optInt("count") <= 0) {
                    return no("가진 아이템이 없습니다.");
                } else {
                    own.put("count", own.optInt("count") - 1);
                }
                v.put("isUseListUpItem", true);
                return paid(me, "리스트업 아이템을 사용했습니다.");
            }
        });

        // 다시보기
        rest.on("/Vod/Chat", p -> {
            long at = p.optLong("timeStamp");
            List<JSONObject> before = new ArrayList<>(), after = new ArrayList<>();
            List<JSONObject> lines = new ArrayList<>(store.where("vod_chats", "vodKey", p.optString("vod_key")));
            lines.sort((a, b) -> Long.compare(a.optLong("timeStamp"), b.optLong("timeStamp")));
            for (JSONObject l : lines) (l.optLong("timeStamp") <= at ? before : after).add(l);
            JSONArray list = new JSONArray();
            for (JSONObject l : before.subList(Math.max(0, before.size() - p.optInt("preCount")), before.size())) list.put(l);
            for (JSONObject l : after.subList(0, Math.min(after.size(), p.optInt("limit", 30)))) list.put(l);
            return ok().put("list", list);
        });
        rest.on("/Setup/VodChat", p -> ok().put("line", store.insert("vod_chats", p)));
        rest.on("/Vod/ReplayList", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : store.where("videos", "bjKey", p.optInt("bjKey"))) {
                if (!RestAccounts.isLive(v) && !v.optString("key").equals(p.optString("vod_key"))) rows.add(v);
            }
            return ok().put("list", RestAccounts.videos(store, RestAccounts.newestFirst(rows), me(store, p)));
        });
    }
}
