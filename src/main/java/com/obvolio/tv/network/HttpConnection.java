/*
 * Sends every backend request through post, which builds one JSON parameter object, posts it
 * asynchronously and turns the reply into a single Message for the caller's Handler. Each request
 * method picks a path, a message code and a Reply. The Reply decides what arg1, arg2 and obj
 * carry, and it often writes parsed results into AppController's shared lists and user record.
 * Response bodies become data objects through the reflective parse, parseList and value, which
 * match public field names to JSON keys. Parameters collect in one static JSONObject, so
 * getParams, addJSONParams and encrypt must run in that order for each request.
 */
package com.obvolio.tv.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.obvolio.tv.BuildConfig;
import com.obvolio.tv.Global;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.AUTH_DATA;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.CATEGORY_DATA;
import com.obvolio.tv.data.CHAT_DATA;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.data.FINISH_MESSAGE_DATA;
import com.obvolio.tv.data.ITEM_DATA;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.data.LIVE_ITEM_DATA;
import com.obvolio.tv.data.MISSION_DATAS;
import com.obvolio.tv.data.SEND_GOLD_RESULT;
import com.obvolio.tv.data.STICON_DATA;
import com.obvolio.tv.data.THEME_DATA;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.BANNER_DATA;
import com.obvolio.tv.data.COMING_SOON_DATA;
import com.obvolio.tv.data.COUNTRY_DATA;
import com.obvolio.tv.data.MESSAGE_DATA;
import com.obvolio.tv.data.NOTI_DATA;
import com.obvolio.tv.data.SEARCH_DATAS;
import com.obvolio.tv.data.TOP_MENU_DATA;
import com.obvolio.tv.data.USER_DATA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

// 앱의 REST 백엔드 클라이언트: 각 호출은 JSON 파라미터를 "params" 폼 값으로
// API_URLS[AppController.apiTypePosition] + "/Controller/Action" 에 보내고, 호출한 Handler 에 Message 하나를 보낸다.
public class HttpConnection {
    // 시스템 속성 obvolio.api.url 이 있으면 그 주소 (실행과 테스트가 이 기기를 가리킬 때)
    public static final String[] API_URLS = System.getProperty("obvolio.api.url") == null ? BuildConfig.API_URLS
            : new String[]{System.getProperty("obvolio.api.url"), System.getProperty("obvolio.api.url")};

    // 요청마다 자기 HttpContext (공유 컨텍스트의 자식): 동시에 도는 요청이 서로의 연결을 읽고 끊긴 연결로 실패하지 않도록
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A child context reads attributes from the shared parent, but attributes a request
            // sets stay in its own child.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    /**
     * getParams replaces this with an empty object, so keys from an earlier request do not carry
     * into the next one built after that call.
     */
    private static JSONObject jsonParams = new JSONObject();

    /**
     * Returns a new blocking client on each call; it shares no state with the asynchronous client
     * that post uses.
     */
    public static AsyncHttpClient getSyncClient() {
        return new SyncHttpClient();
    }

    /**
     * Call this first when building a request. It discards the previous JSON parameters and
     * returns empty form parameters, into which the caller later puts encrypt()'s text.
     */
    public static RequestParams getParams() {
        jsonParams = new JSONObject();
        return new RequestParams();
    }

    /**
     * JSONObject.put replaces an existing key and removes the key when value is null. A
     * JSONException, for example from a non-finite double, is only logged, so the request still
     * goes out without that value.
     */
    public static void addJSONParams(String key, Object value) {
        try {
            jsonParams.put(key, value);
        } catch (JSONException e) {
            AppController.Debug("HttpConnection - addJSONParams : " + e.getMessage());
        }
    }

    /**
     * Returns the pending parameters as compact JSON text, which becomes the whole params form
     * value.
     */
    public static String encrypt() {
        return jsonParams.toString();
    }

    /** 응답 하나: ok() 가 백엔드의 JSON 을 Message 에 옮기고, fail() 은 호출이 실패했을 때. */
    abstract static class Reply {
        /**
         * Runs after post has set arg1 from result and obj from msg, and may overwrite what, arg1,
         * arg2 or obj. Any exception it throws turns the message into a failure through fail.
         */
        abstract void ok(JSONObject json, Message msg) throws Exception;

        /**
         * Runs on a transport failure or when decoding or ok throws. arg1 is already 0 and obj
         * holds the error text, and the default leaves both as they are.
         */
        void fail(Message msg) {
        }
    }

    /** keyValues (이름, 값 …) 와 로그인한 사용자의 키를 path 로 보내고, 응답을 reply 로 읽어 what 으로 handler 에 보낸다. */
    static void post(final Handler handler, String path, final int what, final Reply reply, Object... keyValues) {
        // Resets the shared JSON parameters, so no other request may start building its parameters
        // before encrypt runs below.
        RequestParams params = getParams();
        // Every request carries user_key, which is 0 when no user record is set.
        addJSONParams("user_key", AppController.getInstance().getUserData() == null ? 0 : AppController.getInstance().getUserData().key);
        // keyValues alternates name and value. The i + 1 bound drops a trailing name that has no
        // value, and a name that is not a String throws ClassCastException before anything is
        // sent. Example: ("kind", 1, "x") sends only kind.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            addJSONParams((String) keyValues[i], keyValues[i + 1]);
        }
        // The whole JSON object travels as the single form field named params.
        params.put("params", encrypt());
        AppController.Debug("HttpConnection - post(" + path + ") : " + jsonParams);

        // The base URL is looked up at call time with AppController.apiTypePosition, which must be
        // a valid index into API_URLS. The array built from the system property has two equal
        // entries, so index 0 and index 1 give the same URL.
        client.post(API_URLS[AppController.apiTypePosition] + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A fresh Message is made for every reply; what stays the caller's code unless a
                // Reply changes it.
                Message msg = Message.obtain();
                msg.what = what;
                try {
                    // After decoding as UTF-8, a missing result gives arg1 0 and a missing msg
                    // gives obj "". Reply.ok may overwrite both.
                    JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                    msg.arg1 = json.optInt("result");
                    msg.obj = json.optString("msg");
                    reply.ok(json, msg);
                } catch (Exception e) {
                    // Body decoding errors and exceptions from ok both end up here. arg1 becomes 0
                    // and obj the exception text, which may be null. Values ok already set, such
                    // as arg2, remain, and fail may then adjust the message.
                    AppController.Debug("HttpConnection - " + what + " : " + e);
                    msg.arg1 = 0;
                    msg.obj = e.getMessage();
                    reply.fail(msg);
                }
                // With a null handler the call is fire-and-forget: the Reply still runs and may
                // change shared state, but nothing is reported.
                if (handler != null) handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only arg1 0 and the error's message reach the handler; the HTTP status goes to
                // the debug log alone.
                AppController.Debug("HttpConnection - " + what + " onFailure : " + statusCode);
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = 0;
                msg.obj = error == null ? "" : error.getMessage();
                reply.fail(msg);
                if (handler != null) handler.sendMessage(msg);
            }
        });
    }

    /** target 의 public 필드를 같은 이름의 JSON 값으로 채운다 (문자열, 숫자, boolean, 데이터 객체, 그 ArrayList). */
    static <T> T parse(JSONObject json, T target) {
        // optJSONObject gives null for an absent or non-object key. In that case target comes back
        // unchanged, so callers get a default-filled object rather than null.
        if (json == null) return target;
        // getFields lists public fields, inherited ones included. Static and final fields, and
        // fields whose key is absent from the JSON, are skipped and keep their initial values.
        for (Field f : target.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !json.has(f.getName())) continue;
            try {
                // A value that fails to convert is logged and skipped, leaving the field as it
                // was, and the remaining fields are still filled. Example: {"gold":"abc"} or
                // {"gold":null} leaves an int gold at 0.
                f.set(target, value(json.get(f.getName()), f.getType(), f));
            } catch (Exception e) {
                AppController.Debug("HttpConnection - parse(" + f.getName() + ") : " + e);
            }
        }
        return target;
    }

    /**
     * A null array gives an empty list, because the loop condition checks for null before reading
     * the length.
     */
    static <T> ArrayList<T> parseList(JSONArray array, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // Elements that fail to convert or cast, such as an unparsable number or a
                // non-object for a data class, are logged and dropped. The list can therefore be
                // shorter than the array.
                list.add(type.cast(value(array.get(i), type, null)));
            } catch (Exception e) {
                AppController.Debug("HttpConnection - parseList : " + e);
            }
        }
        return list;
    }

    /**
     * Converts one JSON value to a declared type. Numbers are narrowed with Number's conversions,
     * so 3.9 becomes int 3; numeric strings are parsed; other types fall through the chain below.
     */
    private static Object value(Object v, Class<?> type, Field field) throws Exception {
        // JSON null becomes "" for strings, in line with the empty-string defaults of the data
        // classes. Any other value, a number or a nested object included, becomes its text.
        if (type == String.class) return v == JSONObject.NULL ? "" : String.valueOf(v);
        // A value that is not a Number goes through parseInt, so "12" works, while "12.5" or JSON
        // null throws and the field is skipped.
        if (type == int.class || type == Integer.class) return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
        if (type == long.class || type == Long.class) return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v));
        if (type == double.class || type == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        if (type == float.class || type == Float.class) return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(String.valueOf(v));
        // Accepts a JSON boolean, the strings "true" or "1", and the number 1, whose text is "1".
        // Everything else, including "Y" or 1.0, becomes false.
        if (type == boolean.class || type == Boolean.class) return v instanceof Boolean ? v : "true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v));
        if (type == ArrayList.class && field != null) {
            // The element class comes from the field's generic declaration. A raw or wildcard
            // declaration fails this cast, and a JSON value that is not an array fails the cast
            // below; either way parse skips the field.
            Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return parseList((JSONArray) v, item);
        }
        // Nested objects are built with the type's no-argument constructor and filled recursively.
        // A type without an accessible constructor of that kind throws, and the field is skipped.
        if (v instanceof JSONObject) return parse((JSONObject) v, type.getDeclaredConstructor().newInstance());
        // Any other value is returned as it is and is checked only when Field.set assigns it.
        return v;
    }

    // ---- start-up, accounts, home lists, search, favourites, messages, notices, settings, web pages ----
    /** 목록 응답: offset 0 이면 target 을 비우고 json 의 list 를 붙인다 (arg1 1 = 받은 행이 있음, arg2 = offset). */
    static <T> Reply listInto(final ArrayList<T> target, final Class<T> type, final int offset) {
        // Example: offset 20 with 10 rows appends them after the existing rows and sends arg1 1,
        // arg2 20. Offset 0 with no rows clears target and sends arg1 0.
        return new Reply() {
            void ok(JSONObject json, Message msg) {
                ArrayList<T> rows = parseList(json.optJSONArray("list"), type);
                if (offset == 0) target.clear();
                target.addAll(rows);
                // The server's result code is replaced: arg1 reports only whether rows arrived, so
                // a failure reply without a list reads like an empty page.
                msg.arg1 = rows.isEmpty() ? 0 : 1;
                msg.arg2 = offset;
            }

            // On failure target is left as it was; arg2 still carries offset, so the caller knows
            // which page did not load.
            void fail(Message msg) {
                msg.arg2 = offset;
            }
        };
    }

    /** 성공하면 응답의 user 가 로그인한 사용자 정보가 된다 (password 가 있으면 currentPassword 로 남긴다). */
    static Reply userInto(final String password) {
        return new Reply() {
            void ok(JSONObject json, Message msg) {
                // Only result 1 replaces the user; any other result keeps the current record, with
                // the server's text in obj.
                if (msg.arg1 != 1) return;
                // The record is built from scratch, so fields the response leaves out revert to
                // USER_DATA defaults. A missing user object yields a user with only default
                // values.
                USER_DATA user = parse(json.optJSONObject("user"), new USER_DATA());
                // currentPassword is kept on the client. The given password wins; otherwise the
                // previous user's value carries over; with no previous user the parsed value
                // stays.
                user.currentPassword = password != null ? password : AppController.getInstance().getUserData() == null ? user.currentPassword
                        : AppController.getInstance().getUserData().currentPassword;
                AppController.getInstance().setUserData(user);
            }
        };
    }

    /** 성공하면 obj 를 value 로 바꾼다 (실패하면 서버 문구). */
    static Reply okObj(final Object value) {
        return new Reply() {
            void ok(JSONObject json, Message msg) {
                // With a null value, obj keeps the server's msg text even on success. On failure
                // obj is never replaced.
                if (msg.arg1 == 1 && value != null) msg.obj = value;
            }
        };
    }

    /** 성공하면 obj = json 의 name 값 (Boolean 또는 String). */
    static Reply okValue(final String name) {
        return new Reply() {
            void ok(JSONObject json, Message msg) throws Exception {
                // json.get throws when name is absent, which post turns into arg1 0. The value
                // keeps its JSON type, so a caller casting obj to Boolean needs a real JSON
                // boolean.
                if (msg.arg1 == 1) msg.obj = json.get(name);
            }
        };
    }

    /** 데이터 객체의 public 필드를 JSON 으로 (회원가입 정보를 보낼 때). */
    static JSONObject fieldsJSON(Object data) {
        JSONObject json = new JSONObject();
        // Includes every public instance field, final ones too, with the object's current values.
        // A null String field drops its key, because JSONObject.put removes null values.
        for (Field f : data.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                json.put(f.getName(), f.get(data));
            } catch (Exception e) {
                AppController.Debug("HttpConnection - fieldsJSON(" + f.getName() + ") : " + e);
            }
        }
        return json;
    }

    public static void timeSync(Handler handler, Context context) {
        // okObj(null) leaves the server's msg text in obj whatever the result.
        post(handler, "/App/TimeSync", 810, okObj(null));
    }

    // 앱 설정, 시작 팝업, 상단 메뉴, 로그인 배너
    public static void appData(Handler handler, Context context) {
        post(handler, "/App/Data", 800, new Reply() { // APP_DATA
            void ok(JSONObject json, Message msg) {
                // On any result other than 1, none of the shared app data changes.
                if (msg.arg1 != 1) return;
                // The app data is replaced with a new object, but the popup is parsed into the
                // existing popup object, so popup fields missing from the response keep their old
                // values.
                AppController.getInstance().setAppData(parse(json.optJSONObject("app_data"), new APP_DATA()));
                parse(json.optJSONObject("popup"), AppController.getInstance().getPopupData());
                // Menus and login banners are cleared and refilled in place, so anyone holding
                // these lists sees the update. A missing array leaves them empty.
                AppController.getInstance().getTopMenus().clear();
                AppController.getInstance().getTopMenus().addAll(parseList(json.optJSONArray("top_menus"), TOP_MENU_DATA.class));
                AppController.getInstance().getLoginBannerData().clear();
                AppController.getInstance().getLoginBannerData().addAll(parseList(json.optJSONArray("login_banners"), BANNER_DATA.class));
            }
        });
    }

    // kind 0 라이브, 1 VOD: 테마 목록을 새 목록으로 바꾸고 arg2 = kind
    public static void getTheme(Context context, Handler handler, final int kind) {
        post(handler, "/App/Theme", 805, new Reply() {
            void ok(JSONObject json, Message msg) {
                // arg2 is set before the result check, so the caller can tell which kind answered
                // even on a server failure.
                msg.arg2 = kind;
                if (msg.arg1 != 1) return;
                ArrayList<THEME_DATA> themes = parseList(json.optJSONArray("themes"), THEME_DATA.class);
                // The list object is replaced, not refilled, so references to the old list no
                // longer follow it. Any kind other than 0 counts as VOD.
                if (kind == 0) AppController.getInstance().getThemeDatas().liveThemes = themes;
                else AppController.getInstance().getThemeDatas().vodThemes = themes;
            }

            void fail(Message msg) {
                msg.arg2 = kind;
            }
        }, "kind", kind);
    }

    public static void autoLogin() {
        // There is no handler and okObj(null) changes no local state, so nothing comes back to the
        // app.
        post(null, "/User/AutoLogin", 0, okObj(null));
    }

    public static void userDetailInfo(Handler handler) {
        // userInto(null) keeps the current password on the refreshed user record.
        post(handler, "/User/Detail", 7020, userInto(null)); // HANDLER_MSG_USER_DETAIL_INFO
    }

    public static void getUserInfo(Handler handler) {
        post(handler, "/User/Info", 3021, userInto(null)); // CONNECT_NETWORK_LIVE_USER
    }

    public static void setDeviceKey(Handler handler) {
        // Sends the static PUSH_TOKEN and IMEI values as they stand at the time of the call.
        post(handler, "/User/DeviceKey", 807, okObj(null), "device_id", AppController.PUSH_TOKEN, "imei", AppController.IMEI);
    }

    public static void updatePush(Handler handler) {
        // Requires a user record, since u is read directly. The push flags must be set on that
        // record before this call, because they are sent from it.
        USER_DATA u = AppController.getInstance().getUserData();
        post(handler, "/User/Push", 7045, okObj(null), "isPush_event", u.isPush_event, "isPush_favorite", u.isPush_favorite,
                "isPush_fan", u.isPush_fan, "isPush_time", u.isPush_time, "push_time_start", u.push_time_start, "push_time_finish", u.push_time_finish);
    }

    // 3062: 처리하는 곳 없음
    public static void profileImageUpdate(Handler handler, final String path) {
        post(handler, "/User/ProfileImage", 3062, new Reply() {
            void ok(JSONObject json, Message msg) {
                // The local profile path changes only after the server confirms with result 1.
                if (msg.arg1 == 1) AppController.getInstance().getUserData().profilePath = path;
            }
        }, "path", path);
    }

    public static void getWebURL(Context context, Handler handler, String code, int type, String no) {
        // obj becomes the url value on result 1. A reply without url throws inside okValue and
        // arrives with arg1 0.
        post(handler, "/Web/URL", 3044, okValue("url"), "code", code, "type", type, "no", no); // CONNECT_NETWORK_GET_WEB_URL
    }

    public static void getBroadcastPopupURL(Handler handler) {
        post(handler, "/Web/BroadcastPopup", 3049, okValue("url")); // CONNECT_NETWORK_GET_BROADCAST_URL
    }

    public static void getVideoDetailData(Handler handler, String key) {
        post(handler, "/Video/Detail", 3007, new Reply() { // CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA
            void ok(JSONObject json, Message msg) throws Exception {
                // getJSONObject throws when video is missing, which turns even a result-1 reply
                // into arg1 0 with the exception text.
                if (msg.arg1 == 1) msg.obj = parse(json.getJSONObject("video"), new VIDEO_DATA());
            }
        }, "key", key);
    }

    public static void login(Context context, Handler handler, USER_DATA userData) {
        // The typed password goes to userInto, so it survives as currentPassword on the new user
        // record.
        post(handler, "/User/Login", 7018, userInto(userData.passWord), "id", userData.id, "passWord", userData.passWord, "joinType", userData.joinType);
    }

    // 회원가입은 본인인증 결과 (AppController.partnerAuthResult) 와 함께 보낸다
    public static void signup(Handler handler, USER_DATA userData) {
        // The whole USER_DATA is sent as a nested object under user. partnerAuthResult and
        // user_PID are read from AppController when the call is made.
        post(handler, "/User/Signup", 7017, userInto(userData.passWord), "user", fieldsJSON(userData), // HANDLER_MSG_SIGNUP
                "partnerAuth", AppController.getInstance().partnerAuthResult, "pid", AppController.getInstance().user_PID);
    }

    public static void globalSignup(Handler handler, USER_DATA userData) {
        post(handler, "/User/GlobalSignup", 7017, userInto(userData.passWord), "user", fieldsJSON(userData), // HANDLER_MSG_SIGNUP
                "pid", AppController.getInstance().user_PID);
    }

    public static void socialLogin(Handler handler, USER_DATA userData) {
        // Social logins pass no password to userInto, so currentPassword carries over from any
        // previous record.
        post(handler, "/User/SocialLogin", 7032, userInto(null), "user", fieldsJSON(userData), // HANDLER_MSG_SOCIAL_LOGIN
                "partnerAuth", AppController.getInstance().partnerAuthResult, "pid", AppController.getInstance().user_PID);
    }

    public static void globalSocialLogin(Handler handler, USER_DATA userData) {
        post(handler, "/User/GlobalSocialLogin", 7032, userInto(null), "user", fieldsJSON(userData), // HANDLER_MSG_SOCIAL_LOGIN
                "pid", AppController.getInstance().user_PID);
    }

    // arg1 1 가입된 회원 (로그인), 2 새 회원 (obj = id, joinType 이 든 USER_DATA); 본인인증 결과가 있으면 함께 보낸다
    public static void socialLoginCheck(Context context, Handler handler, String id, String joinType, String email) {
        post(handler, "/User/SocialCheck", 7031, new Reply() { // HANDLER_MSG_SOCIAL_LOGIN_CHECK
            void ok(JSONObject json, Message msg) throws Exception {
                // Result 2 parses the user into obj but does not store it. Every other result goes
                // through userInto, which stores the user only on result 1.
                if (msg.arg1 == 2) msg.obj = parse(json.optJSONObject("user"), new USER_DATA());
                else userInto(null).ok(json, msg);
            }
        }, "id", id, "joinType", joinType, "email", email, "partnerAuth", AppController.getInstance().partnerAuthResult);
    }

    // obj Boolean: true = 이미 있는 아이디
    public static void idCheck(Handler handler, String id) {
        // obj is the exists value only on result 1; otherwise it is the server's message text.
        post(handler, "/User/IdCheck", 3330, okValue("exists"), "id", id); // LOGIN_SIGNUP_ID_CHECK
    }

    // obj Boolean: true = 이미 있는 닉네임
    public static void nickCheck(Handler handler, String nick) {
        post(handler, "/User/NickCheck", 3331, okValue("exists"), "nickName", nick); // LOGIN_SIGNUP_NICK_CHECK
    }

    // obj Boolean: true = 있는 추천인
    public static void reCommenderCheck(Handler handler, String nick) {
        post(handler, "/User/RecommenderCheck", 3334, okValue("exists"), "nickName", nick);
    }

    public static void getCountryList(Handler handler) {
        post(handler, "/Country/List", 7300, new Reply() {
            void ok(JSONObject json, Message msg) {
                if (msg.arg1 != 1) return;
                AppController.getInstance().getCountryData().clear();
                AppController.getInstance().getCountryData().addAll(parseList(json.optJSONArray("list"), COUNTRY_DATA.class));
                // arg1 is recomputed from the stored list, so a successful reply with an empty or
                // missing list still reports 0.
                msg.arg1 = AppController.getInstance().getCountryData().isEmpty() ? 0 : 1;
            }
        });
    }

    /** 휴대폰 인증 응답: 호출한 곳은 arg1 0 을 성공으로 읽는다. */
    static Reply authNumberReply() {
        return new Reply() {
            void ok(JSONObject json, Message msg) {
                // Example: result 1 becomes arg1 0, and result 0 or 2 becomes -1. Transport
                // failures also give -1, so only 0 means success.
                msg.arg1 = msg.arg1 == 1 ? 0 : -1;
            }

            void fail(Message msg) {
                msg.arg1 = -1;
            }
        };
    }

    public static void setRequestAuthNumber(Handler handler, String countryCode, String phoneNumber) {
        post(handler, "/Auth/RequestNumber", 7301, authNumberReply(), "countryCode", countryCode, "phoneNumber", phoneNumber); // HANDLER_MSG_REQUEST_AUTH_NUMBER
    }

    public static void setCheckAuthNumber(Handler handler, String countryCode, String phoneNumber, String authNumber) {
        post(handler, "/Auth/CheckNumber", 7302, authNumberReply(), "countryCode", countryCode, "phoneNumber", phoneNumber, "code", authNumber);
    }

    // 본인인증 결과로 찾은 계정들: obj ArrayList<USER_DATA>
    public static void getIDs(Handler handler) {
        post(handler, "/User/FindIds", 3332, new Reply() { // LOGIN_GET_IDS
            void ok(JSONObject json, Message msg) {
                // On failure obj is still the server's message text, so callers check arg1 before
                // treating it as a list.
                if (msg.arg1 == 1) msg.obj = parseList(json.optJSONArray("list"), USER_DATA.class);
            }
        }, "partnerAuth", AppController.getInstance().partnerAuthResult);
    }

    // 비밀번호 찾기: 본인인증한 계정의 비밀번호를 바꾼다
    public static void changePassword(Handler handler, int userKey, String newPassword) {
        // The account to change is the explicit key; user_key is still sent as well, 0 when no
        // user is set.
        post(handler, "/User/ResetPassword", 3333, okObj(null), "key", userKey, "newPassword", newPassword,
                "partnerAuth", AppController.getInstance().partnerAuthResult);
    }

    public static void changePassword(Handler handler, String currentPassword, final String newPassword) {
        post(handler, "/User/ChangePassword", 3060, new Reply() {
            void ok(JSONObject json, Message msg) {
                // Only a result-1 reply updates the stored currentPassword, so a rejected change
                // keeps the old one for later calls.
                if (msg.arg1 == 1) AppController.getInstance().getUserData().currentPassword = newPassword;
            }
        }, "currentPassword", currentPassword, "newPassword", newPassword);
    }

    public static void updateProfile(Handler handler, String nick, String currentPassword, String email, String eventAgree, String phone, String address) {
        // The local user record is not changed here; callers get only the result and the message.
        post(handler, "/User/Profile", 3065, okObj(null), "nickName", nick, "currentPassword", currentPassword, "email", email,
                "eventAgree", eventAgree, "phoneNumber", phone, "address", address);
    }

    public static void userOut(Handler handler) {
        post(handler, "/User/Out", 3061, okObj(null));
    }

    public static void sendOutLoginUser_returnNumber(Handler handler) {
        post(handler, "/User/SendReturnNumber", 3035, okObj(null));
    }

    // ≤ 5 행씩과 전체 개수를 검색 결과에 채운다
    public static void searchAllData(Handler handler, String word) {
        post(handler, "/Search/All", Global.CONNECT_NETWORK_SEARCH_ALL, new Reply() { // CONNECT_NETWORK_SEARCH_ALL
            void ok(JSONObject json, Message msg) {
                SEARCH_DATAS search = AppController.getInstance().getSearch_datas();
                // The shared results are reset before the result is checked, so a failed search
                // leaves them empty rather than showing the previous search.
                search.reSet();
                if (msg.arg1 != 1) return;
                search.searchLiveDatas.addAll(parseList(json.optJSONArray("lives"), VIDEO_DATA.class));
                search.searchVodDatas.addAll(parseList(json.optJSONArray("vods"), VIDEO_DATA.class));
                search.searchBJDatas.addAll(parseList(json.optJSONArray("bjs"), BJ_DATA.class));
                // The counts default to 0 when absent. They are totals, while the lists hold only
                // the rows the server returned.
                search.liveListCount = json.optInt("liveCount");
                search.vodListCount = json.optInt("vodCount");
                search.bjListCount = json.optInt("bjCount");
            }
        }, "word", word);
    }

    // type "live" | "vod" | "bj"
    public static void searchSelectData(Handler handler, String word, String type, int offset, int limit) {
        SEARCH_DATAS search = AppController.getInstance().getSearch_datas();
        // The target list is chosen by type: "bj" uses the BJ results, "live" the live list, and
        // any other string the VOD list. type must not be null.
        post(handler, "/Search/Select", 3051, type.equals("bj") ? listInto(search.searchBJDatas, BJ_DATA.class, offset) // CONNECT_NETWORK_SEARCH_SELECT
                : listInto(type.equals("live") ? search.searchLiveDatas : search.searchVodDatas, VIDEO_DATA.class, offset),
                "word", word, "type", type, "offset", offset, "limit", limit);
    }

    public static void alarmList(Handler handler, int offset, int limit) {
        // An offset of 0 clears the shared notification list before the rows are added.
        post(handler, "/Alarm/List", 3052, listInto(AppController.getInstance().getNotiDatas(), NOTI_DATA.class, offset), // CONNECT_NETWORK_NOTI
                "offset", offset, "limit", limit);
    }

    public static void alarmDelete(Handler handler) {
        post(handler, "/Alarm/Delete", 3053, new Reply() { // CONNECT_NETWORK_NOTI_DEL
            void ok(JSONObject json, Message msg) {
                // Local notifications are cleared only after result 1.
                if (msg.arg1 == 1) AppController.getInstance().getNotiDatas().clear();
            }
        });
    }

    public static void favoriteBJ(Handler handler, int offset, int limit) {
        post(handler, "/Favorite/BJ", 3010, listInto(AppController.getInstance().getFavorite_BJ_Datas(), BJ_DATA.class, offset),
                "offset", offset, "limit", limit);
    }

    public static void favoriteVOD(Handler handler, int offset, int limit, String sort, String type) {
        post(handler, "/Favorite/VOD", 3011, listInto(AppController.getInstance().getFavorite_VOD_Datas(), VIDEO_DATA.class, offset),
                "offset", offset, "limit", limit, "sort", sort, "type", type);
    }

    // mode "add" (targetKey = BJ) | "del" (keys = uf_key 들); 성공하면 obj = mode
    public static void favoriteUpdate(Handler handler, String mode, String keys, int type, int targetKey) {
        // On success obj becomes mode, so one handler can tell adds from deletes; on failure it is
        // the server text.
        post(handler, "/Favorite/Update", 3045, okObj(mode), "mode", mode, "keys", keys, "type", type, "targetKey", targetKey);
    }

    // obj BJ_DATA (uf_key = 로그인한 사용자의 즐겨찾기 키)
    // 3046: obj BJ_DATA, null when it failed (the live screens read obj without arg1)
    public static void favorite_PB_Data(Handler handler, int bjKey) {
        // A new BJ_DATA is created for each call, so each reply fills an object of its own.
        post(handler, "/Favorite/BJData", 3046, data("bj", new BJ_DATA(), true), "bjKey", bjKey);
    }

    public static void lastViewBJ(Handler handler) {
        // The offset is fixed at 0, so each reply clears the whole last-view list and replaces it.
        post(handler, "/LastView/BJ", 3031, listInto(AppController.getInstance().getLast_BJ_Datas(), BJ_DATA.class, 0));
    }

    public static void lastViewVOD(Handler handler, String type) {
        post(handler, "/LastView/VOD", 3033, listInto(AppController.getInstance().getLast_VOD_Datas(), VIDEO_DATA.class, 0), "type", type);
    }

    // mode "del_bj" | "del_vod", keys = lastViewKey 들; 성공하면 obj = mode
    public static void lastDataDel(Handler handler, String mode, String keys) {
        // On success obj becomes mode, which tells the handler whether BJ or VOD entries were
        // removed.
        post(handler, "/LastView/Delete", 3034, okObj(mode), "mode", mode, "keys", keys);
    }

    // obj ArrayList<BANNER_DATA>; kind "live" | "vod"
    public static void getThemeBanner(Handler handler, int cate, String kind) {
        post(handler, "/Theme/Banner", 806, new Reply() {
            void ok(JSONObject json, Message msg) {
                // The banners are not stored anywhere; obj carries a new list only on result 1.
                if (msg.arg1 == 1) msg.obj = parseList(json.optJSONArray("list"), BANNER_DATA.class);
            }
        }, "cate", cate, "kind", kind);
    }

    public static void listLiveData(Handler handler, int cate, int offset, int limit, String sort) {
        // getLiveData(cate) is looked up when the call is made, so the reply fills that category's
        // list even if another category is shown by the time it arrives.
        post(handler, "/List/Live", 3002, listInto(AppController.getInstance().getLiveData(cate), VIDEO_DATA.class, offset), // CONNECT_NETWORK_LIST_LIVE
                "cate", cate, "offset", offset, "limit", limit, "sort", sort);
    }

    public static void listVodData(Handler handler, int cate, int offset, int limit, String sort, String type) {
        post(handler, "/List/Vod", 3003, listInto(AppController.getInstance().getVodData(cate), VIDEO_DATA.class, offset), // CONNECT_NETWORK_LIST_VOD
                "cate", cate, "offset", offset, "limit", limit, "sort", sort, "type", type);
    }

    public static void listComingSoonData(Handler handler, int cate, int offset, int limit, String sort) {
        post(handler, "/List/ComingSoon", 3008, listInto(AppController.getInstance().getComingSoonData(cate), COMING_SOON_DATA.class, offset), // CONNECT_NETWORK_LIST_COMING_SOON
                "cate", cate, "offset", offset, "limit", limit, "sort", sort);
    }

    // 받은 / 보낸 / 신고·차단 쪽지: 세 탭이 같은 목록을 쓴다
    public static void getReceiveMessage(Handler handler, int offset, int limit) {
        // With one shared list, whichever reply arrives last decides its contents; an offset-0
        // reply from any of these calls clears rows loaded by the others.
        post(handler, "/Message/Received", 3070, listInto(AppController.getInstance().getMessageDatas(), MESSAGE_DATA.class, offset),
                "offset", offset, "limit", limit);
    }

    public static void getSentMessage(Handler handler, int offset, int limit) {
        post(handler, "/Message/Sent", 3071, listInto(AppController.getInstance().getMessageDatas(), MESSAGE_DATA.class, offset),
                "offset", offset, "limit", limit);
    }

    public static void getBlockMessage(Handler handler, int offset, int limit) {
        post(handler, "/Message/Blocked", 3072, listInto(AppController.getInstance().getMessageDatas(), MESSAGE_DATA.class, offset),
                "offset", offset, "limit", limit);
    }

    // action "insert" | "read" | "delete" | "report" | "block" | "blockout"; 성공하면 obj = action
    public static void sendMSG(Handler handler, String action, String keys, int type, String nick, int userKey, String text) {
        // On success obj becomes action, so one handler can branch on it. Null arguments drop
        // their keys from the JSON, while empty strings are sent.
        post(handler, "/Message/Send", AppController.CONNECT_NETWORK_SEND_MESSAGE, okObj(action), "action", action, "keys", keys,
                "type", type, "nick", nick, "targetKey", userKey, "msg", text);
    }

    // keys: 쉼표로 나눈 회원 키 또는 닉네임
    public static void sendMultiMSG(Handler handler, String keys, String text) {
        post(handler, "/Message/SendMulti", 3075, okObj(null), "keys", keys, "msg", text);
    }

    // obj ArrayList<String>: word 로 시작하는 닉네임들
    public static void getUsers(Handler handler, String word) {
        post(handler, "/User/Search", AppController.CONNECT_NETWORK_GET_USER, new Reply() {
            void ok(JSONObject json, Message msg) {
                // The result code is ignored: a decoded reply always gives a list, empty when list
                // is missing. obj is null only when the call fails.
                msg.obj = parseList(json.optJSONArray("list"), String.class);
            }

            void fail(Message msg) {
                msg.obj = null;
            }
        }, "word", word);
    }

    // ---- playback gate, purchases, tickets, lives, gifts, missions, broadcasting, VOD ----

    /** 결과와 메시지만 쓰는 응답 */
    static final Reply PLAIN = new Reply() {
        // Leaves arg1 and obj as the server's result and msg.
        void ok(JSONObject json, Message msg) {
        }
    };

    /** 골드가 드는 호출: 남은 골드(json "gold")를 로그인한 사용자에게 옮긴다. */
    static final Reply GOLD = new Reply() {
        void ok(JSONObject json, Message msg) {
            // Updates the balance whenever the response carries gold, whatever the result code, so
            // a failed purchase that reports gold still changes it.
            if (json.has("gold") && AppController.getInstance().getUserData() != null)
                AppController.getInstance().getUserData().gold = json.optInt("gold");
        }
    };

    /** 입장 확인 (3076 / 3077): arg1 1 = 남은 조건이 있음, 2 = 입장; obj AUTH_DATA, arg2 1 = 매니저 */
    static final Reply AUTH = new Reply() {
        void ok(JSONObject json, Message msg) {
            // Any other result leaves obj as the server's message text and arg2 at 0.
            if (msg.arg1 != 1 && msg.arg1 != 2) return;
            // arg2 is the manager value taken directly from the response, 0 when it is absent.
            msg.arg2 = json.optInt("manager");
            msg.obj = parse(json.optJSONObject("auth"), new AUTH_DATA());
        }
    };

    /** 선물 결과 (3023): obj 는 언제나 SEND_GOLD_RESULT */
    static final Reply SEND = new Reply() {
        void ok(JSONObject json, Message msg) throws Exception {
            // GOLD runs first, so the balance is updated before obj is replaced.
            GOLD.ok(json, msg);
            // The result is parsed from the top-level response, not from a nested object.
            SEND_GOLD_RESULT result = parse(json, new SEND_GOLD_RESULT());
            // On any result other than 1, the server's message text becomes result_MSG, so callers
            // always read a message from the result object.
            if (msg.arg1 != 1) result.result_MSG = (String) msg.obj;
            msg.obj = result;
        }

        void fail(Message msg) {
            // Transport and decoding failures, and exceptions thrown in ok, still produce a
            // SEND_GOLD_RESULT carrying the error text, so the handler can cast obj directly.
            SEND_GOLD_RESULT result = new SEND_GOLD_RESULT();
            result.result_MSG = (String) msg.obj;
            msg.obj = result;
        }
    };

    /** obj 가 데이터 객체인 응답: 성공이면 json[name] 으로 채운 target, 실패면 서버 메시지 (nullOnFail 이면 null) */
    static Reply data(final String name, final Object target, final boolean nullOnFail) {
        return new Reply() {
            void ok(JSONObject json, Message msg) {
                // target is created by the caller for each request and filled in place. On result
                // 1 a missing named object still returns the unfilled target, because parse
                // returns target for null JSON.
                if (msg.arg1 == 1) msg.obj = parse(json.optJSONObject(name), target);
                else if (nullOnFail) msg.obj = null;
            }

            void fail(Message msg) {
                // With nullOnFail false, a failure leaves obj as the error text.
                if (nullOnFail) msg.obj = null;
            }
        };
    }

    /** list 의 내용을 array 의 항목으로 바꾼다. */
    @SuppressWarnings("unchecked")
    static void fill(ArrayList list, JSONArray array, Class<?> type) {
        // The list is modified in place, so holders of the same list see the new contents, and a
        // missing array empties it.
        list.clear();
        list.addAll(parseList(array, type));
    }

    public static void join_vod(Context context, Handler handler, String key, String password) {
        // Both join calls share one path; the message code tells the handler which one answered,
        // and the purchase variant sends an empty password.
        post(handler, "/Live/Join", 3076, AUTH, "vod_key", key, "password", password);
    }

    public static void join_purchaseVOD(Handler handler, String key) {
        post(handler, "/Live/Join", 3077, AUTH, "vod_key", key, "password", "");
    }

    public static void getPurchaseVideoDetailData(Handler handler, String key) {
        post(handler, "/Vod/PurchaseDetail", 3009, data("video", new VIDEO_DATA(), false), "vod_key", key);
    }

    public static void itemProcess(Handler handler, String itemType, String mode, int itemKey, int count, String payType,
                                   String category, String targetKey, int option) {
        // Any gold in the reply becomes the user's balance; the result and message stay as the
        // server sent them.
        post(handler, "/Item/Process", 3081, GOLD, "item_type", itemType, "mode", mode, "item_key", itemKey, "count", count,
                "pay_type", payType, "category", category, "target_key", targetKey, "option", option);
    }

    public static void purchaseVodData(Handler handler, final int offset, int limit, String listType) {
        // Pages are handled as in listInto: arg1 reports only whether rows came, not the server
        // result, and offset 0 clears the purchased list first.
        post(handler, "/Vod/PurchaseList", 3042, new Reply() {
            void ok(JSONObject json, Message msg) {
                ArrayList<VIDEO_DATA> list = parseList(json.optJSONArray("list"), VIDEO_DATA.class);
                if (offset == 0) AppController.getInstance().getPurchase_VOD_Datas().clear();
                AppController.getInstance().getPurchase_VOD_Datas().addAll(list);
                msg.arg1 = list.isEmpty() ? 0 : 1;
                msg.arg2 = offset;
            }

            void fail(Message msg) {
                msg.arg2 = offset;
            }
        }, "offset", offset, "limit", limit, "list_type", listType);
    }

    public static void addFan(Handler handler, String mode, int bjKey) {
        post(handler, "/Fan/Add", 3320, GOLD, "mode", mode, "bjKey", bjKey);
    }

    public static void joinFanRoomPurchaseTicket(Context context, Handler handler, String key) {
        post(handler, "/Fan/RoomTicket", 3321, data("fanRoom", new JOIN_FAN_ROOM_DATA(), false), "vod_key", key);
    }

    /** mode: "use" 티켓 사용, "buy" 구매, "buyuse" 구매 후 사용 */
    public static void joinFanRoomTicketProcess(Handler handler, String mode, String key) {
        post(handler, "/Fan/TicketProcess", 3322, GOLD, "mode", mode, "vod_key", key);
    }

    /** 보내기 목록 (3029, 실패 3030): 골드콘, 스티콘, 성인 스티콘(isAdultSticon), 아이템 순으로 getSendItemDatas 를 채운다. */
    public static void liveItemList(Handler handler, String key, final boolean isAdultSticon, boolean isLive) {
        post(handler, "/Live/ItemList", 3029, new Reply() {
            void ok(JSONObject json, Message msg) {
                // A result other than 1 switches what to 3030, so the handler reaches its failure
                // branch, and the shared lists stay as they were.
                if (msg.arg1 != 1) {
                    msg.what = 3030;
                    return;
                }
                AppController ac = AppController.getInstance();
                // Adult sticons are stored even when isAdultSticon is false; they are only left
                // out of the send list. Items are parsed straight into the send list and not kept
                // in a list of their own.
                fill(ac.getLiveGoldconDatas(), json.optJSONArray("goldcons"), LIVE_ITEM_DATA.class);
                fill(ac.getLiveSticonDatas(), json.optJSONArray("sticons"), LIVE_ITEM_DATA.class);
                fill(ac.getLiveSticonAdultDatas(), json.optJSONArray("adultSticons"), LIVE_ITEM_DATA.class);
                ac.getSendItemDatas().clear();
                ac.getSendItemDatas().addAll(ac.getLiveGoldconDatas());
                ac.getSendItemDatas().addAll(ac.getLiveSticonDatas());
                if (isAdultSticon) ac.getSendItemDatas().addAll(ac.getLiveSticonAdultDatas());
                ac.getSendItemDatas().addAll(parseList(json.optJSONArray("items"), LIVE_ITEM_DATA.class));
            }

            // Transport and decoding failures also report 3030.
            void fail(Message msg) {
                msg.what = 3030;
            }
        }, "vod_key", key, "is_live", isLive);
    }

    /** 가진 아이템 (3024): getItemDatas().giftItemData */
    public static void livePlayerItemList(Handler handler, String category) {
        post(handler, "/Live/PlayerItemList", 3024, new Reply() {
            void ok(JSONObject json, Message msg) {
                // The gift item list is refilled in place only on result 1.
                if (msg.arg1 == 1) fill(AppController.getInstance().getItemDatas().giftItemData, json.optJSONArray("list"), ITEM_DATA.class);
            }
        }, "category", category);
    }

    /** 이모티콘 (3028): getSticonDatas() */
    public static void liveSticonList(Handler handler, String key) {
        post(handler, "/Live/SticonList", 3028, new Reply() {
            void ok(JSONObject json, Message msg) {
                if (msg.arg1 == 1) fill(AppController.getInstance().getSticonDatas(), json.optJSONArray("list"), STICON_DATA.class);
            }
        }, "vod_key", key);
    }

    /** 가진 선물 스티콘 (3024): getItemDatas().giftSticonData */
    public static void liveGiftSticonList(Handler handler) {
        // This call and livePlayerItemList both report 3024, so the code alone does not tell the
        // handler which list changed.
        post(handler, "/Live/GiftSticonList", 3024, new Reply() {
            void ok(JSONObject json, Message msg) {
                if (msg.arg1 == 1) fill(AppController.getInstance().getItemDatas().giftSticonData, json.optJSONArray("list"), STICON_DATA.class);
            }
        });
    }

    /** 두산 목록 (3405): 현재 라이브의 dusanData */
    public static void getDusanList(Handler handler) {
        post(handler, "/Dusan/List", 3405, new Reply() {
            void ok(JSONObject json, Message msg) {
                // With no current live the parsed list is dropped, but the handler still gets the
                // message.
                if (msg.arg1 == 1 && AppController.getInstance().getCurrentLiveData() != null)
                    fill(AppController.getInstance().getCurrentLiveData().dusanData, json.optJSONArray("list"), DUSAN_DATA.class);
            }
        });
    }

    /** type 0 (SEND_TYPE_NONE) 이면 key 가 보낼 골드, 아니면 아이템 키 */
    public static void sendLiveItem(Context context, Handler handler, int type, int key, String liveKey, boolean isGift) {
        post(handler, "/Live/SendItem", 3023, SEND, "type", type, "item_key", key, "vod_key", liveKey, "is_gift", isGift);
    }

    public static void sendSticon(Handler handler, STICON_DATA sticon, String key) {
        post(handler, "/Live/SendSticon", 3025, GOLD, "img_thum", sticon.img_thum, "vod_key", key);
    }

    public static void liveLike(Handler handler, String key, int bjKey) {
        post(handler, "/Live/Like", 3080, PLAIN, "vod_key", key, "bjKey", bjKey);
    }

    /** 3047: obj "1" = 좋아요 함 */
    public static void getLikeState(Handler handler, String key) {
        post(handler, "/Live/LikeState", 3047, new Reply() {
            void ok(JSONObject json, Message msg) {
                // optString turns a numeric 1 into "1" and a missing state into "".
                if (msg.arg1 == 1) msg.obj = json.optString("state");
            }
        }, "vod_key", key);
    }

    public static void liveFavoriteUpdate(Handler handler, int bjKey) {
        post(handler, "/Live/FavoriteUpdate", 3108, PLAIN, "bjKey", bjKey);
    }

    public static void addNotInterested(Handler handler, int bjKey, String key) {
        post(handler, "/Live/NotInterested", 7233, PLAIN, "bjKey", bjKey, "vod_key", key);
    }

    /** 7070: obj 공지 */
    public static void getLiveNoti(Handler handler, String key) {
        post(handler, "/Live/Notice", 7070, new Reply() {
            void ok(JSONObject json, Message msg) {
                // A missing notice gives an empty string rather than a failure.
                if (msg.arg1 == 1) msg.obj = json.optString("notice");
            }
        }, "vod_key", key);
    }

    public static void getLiveMissionList(Handler handler, String key) {
        post(handler, "/Mission/LiveList", 3090, data("missionData", new MISSION_DATAS(), true), "vod_key", key);
    }

    public static void giftMission(Handler handler, String key, String missionId, int gold) {
        post(handler, "/Mission/Gift", 3092, GOLD, "vod_key", key, "mission_id", missionId, "gold", gold);
    }

    public static void dusan_start(Handler handler, String key, int endGold, String isAuto) {
        post(handler, "/Dusan/Start", 3400, PLAIN, "vod_key", key, "endGold", endGold, "isAuto", isAuto);
    }

    /** hold "Y" 멈춤 (obj 두산 이름, arg2 현재 단계), "N" 다시 오르기 */
    public static void dusan_hold(Handler handler, int what, String key, String hold) {
        // The caller supplies what, so the hold and release replies can arrive under different
        // codes.
        post(handler, "/Dusan/Hold", what, new Reply() {
            void ok(JSONObject json, Message msg) {
                if (msg.arg1 != 1) return;
                // title and current default to "" and 0 when they are missing.
                msg.obj = json.optString("title");
                msg.arg2 = json.optInt("current");
            }
        }, "vod_key", key, "hold", hold);
    }

    public static void dusan_stop(Handler handler, String key) {
        post(handler, "/Dusan/Stop", 3402, PLAIN, "vod_key", key);
    }

    public static void getFinishMessage(Handler handler, int bjKey) {
        post(handler, "/Live/FinishMessage", 3301, data("finishMessage", new FINISH_MESSAGE_DATA(), true), "bjKey", bjKey);
    }

    public static void completeLevelUpNoti(String key, String levelupKey) {
        // There is no handler, so nothing is reported back.
        post(null, "/User/LevelUpDone", 0, PLAIN, "vod_key", key, "levelup_key", levelupKey);
    }

    public static void removeUserAtRtcList(String key, String userKey) {
        post(null, "/Live/RtcListRemove", 0, PLAIN, "vod_key", key, "target_key", userKey);
    }

    /** 3312: MAKE_ROOM 의 분류 목록 (부모별 CATEGORY_DATA, 펼친 THEME_DATA, 부모 구간) */
    public static void getCategoryList(Handler handler) {
        post(handler, "/Broadcast/Categories", 3312, new Reply() {
            void ok(JSONObject json, Message msg) {
                BROADCAST_DATA room = AppController.getInstance().getMAKE_ROOM();
                // The result code is not checked. A failed reply has no list, so fill empties
                // newCategoryDatas and both derived lists end up empty.
                fill(room.newCategoryDatas, json.optJSONArray("list"), CATEGORY_DATA.class);
                room.categoryDatas.clear();
                room.categoryParentDatas.clear();
                // Flattens the children into categoryDatas and records where each parent's slice
                // starts. Example: parents with 3 and 2 children get startPosition 0 and 3,
                // listCount 3 and 2, and categoryDatas ends with 5 entries.
                for (CATEGORY_DATA c : room.newCategoryDatas) {
                    THEME_DATA parent = new THEME_DATA();
                    parent.key = c.key;
                    parent.name = c.name;
                    parent.listCount = c.childCategoryDatas.size();
                    parent.startPosition = room.categoryDatas.size();
                    room.categoryParentDatas.add(parent);
                    room.categoryDatas.addAll(c.childCategoryDatas);
                }
            }
        });
    }

    /** 3313: obj 내 티켓 설정 TICKET_DATA (실패면 null) */
    public static void ticketData(Handler handler, boolean detail) {
        post(handler, "/Ticket/Data", 3313, data("ticket", new TICKET_DATA(), true), "detail", detail);
    }

    public static void isMakePCASTRoom(Handler handler) {
        post(handler, "/Broadcast/CanFanRoom", 3314, new Reply() {
            void ok(JSONObject json, Message msg) {
                // optBoolean gives false when the key is missing, so any decoded reply without it
                // clears the flag. This needs a user record to be set.
                AppController.getInstance().getUserData().isPCAST_MAKE = json.optBoolean("isPCAST_MAKE");
            }
        });
    }

    public static void setMission_listHide_use(Handler handler) {
        post(handler, "/Mission/ListHideUse", 3315, PLAIN);
    }

    /** mode 0 켜기 / 1 끄기, type 1 YouTube, 3 Twitch, 5 Pandora; 3317: arg2 type, obj Integer mode */
    public static void otherPratformSetting(Handler handler, final int mode, final int type, String key) {
        post(handler, "/Broadcast/OtherPlatform", 3317, new Reply() {
            void ok(JSONObject json, Message msg) {
                // arg2 is set before the check, so failures still name the platform.
                msg.arg2 = type;
                if (msg.arg1 == 1) msg.obj = mode;
            }
        }, "mode", mode, "type", type, "key", key);
    }

    public static void getMissionCount(Handler handler) {
        post(handler, "/Mission/Count", 3318, new Reply() {
            void ok(JSONObject json, Message msg) {
                // count is written even on a failure reply, where it defaults to 0.
                AppController.getInstance().getMAKE_ROOM().missionCount = json.optInt("count");
            }
        });
    }

    /** 3303: 성공이면 arg1 count, arg2 set */
    public static void updateTicket(Handler handler, final int count, final int set, int fanLevel) {
        post(handler, "/Ticket/Update", 3303, new Reply() {
            void ok(JSONObject json, Message msg) {
                if (msg.arg1 != 1) return;
                // Example: count 5 and set 2 arrive as arg1 5 and arg2 2. A failure sends arg1 0,
                // as does a successful count of 0.
                msg.arg1 = count;
                msg.arg2 = set;
            }
        }, "count", count, "set", set, "fanLevel", fanLevel);
    }

    /** 3026: MAKE_ROOM.listUpItem (groupCount = 가진 개수) */
    public static void getListUpItem(Handler handler, String chatKey) {
        post(handler, "/Item/ListUp", 3026, new Reply() {
            void ok(JSONObject json, Message msg) {
                // A new ITEM_DATA replaces the room's listUpItem only on result 1.
                if (msg.arg1 == 1) AppController.getInstance().getMAKE_ROOM().listUpItem = parse(json.optJSONObject("item"), new ITEM_DATA());
            }
        }, "vod_key", chatKey);
    }

    /** buy "Y" 골드로 사서 쓰기, "N" 가진 것 쓰기 */
    public static void useListUpItem(Handler handler, String chatKey, String itemKey, String buy) {
        // Shares what 3081 with itemProcess, and GOLD updates the balance from the reply.
        post(handler, "/Item/UseListUp", 3081, GOLD, "vod_key", chatKey, "item_key", itemKey, "buy", buy);
    }

    public static void setJoinMSG(Handler handler, final String joinMessage, final String finishMessage) {
        post(handler, "/Broadcast/JoinMessage", 3096, new Reply() {
            void ok(JSONObject json, Message msg) {
                // The local join and finish messages change only after the server accepts them.
                if (msg.arg1 != 1) return;
                AppController.getInstance().getUserData().joinMSG = joinMessage;
                AppController.getInstance().getUserData().finishMSG = finishMessage;
            }
        }, "joinMSG", joinMessage, "finishMSG", finishMessage);
    }

    public static void setNotice(Handler handler, String chatKey, String notice) {
        post(handler, "/Live/SetNotice", 3097, PLAIN, "vod_key", chatKey, "notice", notice);
    }

    public static void getMissionList(Handler handler, String chatKey, int userKey) {
        post(handler, "/Mission/List", 3300, data("missionData", new MISSION_DATAS(), true), "vod_key", chatKey, "bjKey", userKey);
    }

    /** mode "reset" 모은 골드 비우기, "act" 이 방송에 쓰기; 3091: obj mode */
    public static void missionReset(Handler handler, String mode, String chatKey) {
        post(handler, "/Mission/Reset", 3091, new Reply() {
            void ok(JSONObject json, Message msg) {
                // obj takes mode from the reply, not from the argument sent.
                if (msg.arg1 == 1) msg.obj = json.optString("mode");
            }
        }, "mode", mode, "vod_key", chatKey);
    }

    /** 다시보기 채팅 (3107): timeStamp 뒤 limit 줄과 앞 preCount 줄을 getVodChatDatas 에 덧붙인다; arg2 = 줄 수 */
    public static void getVodChat(Handler handler, String key, long timeStamp, int limit, int preCount, String chatHost) {
        post(handler, "/Vod/Chat", 3107, new Reply() {
            void ok(JSONObject json, Message msg) {
                // Lines are appended whatever the result code, and arg2 counts them, 0 when the
                // list is missing; this call never clears the list.
                ArrayList<CHAT_DATA> lines = parseList(json.optJSONArray("list"), CHAT_DATA.class);
                AppController.getInstance().getVodChatDatas().addAll(lines);
                msg.arg2 = lines.size();
            }
        }, "vod_key", key, "timeStamp", timeStamp, "limit", limit, "preCount", preCount);
    }

    /** 3046: obj BJ_DATA (uf_key = 이 VOD 의 즐겨찾기 키; 실패면 null) */
    public static void favorite_VOD_Data(Handler handler, String key) {
        post(handler, "/Vod/FavoriteData", 3046, data("bj", new BJ_DATA(), true), "vod_key", key);
    }

    public static void vodLike(Handler handler, String key, int bjKey) {
        post(handler, "/Vod/Like", 3106, PLAIN, "vod_key", key, "bjKey", bjKey);
    }

    public static void vodFavoriteUpdate(Handler handler, String key) {
        post(handler, "/Vod/FavoriteUpdate", 3105, PLAIN, "vod_key", key);
    }

    public static void sendReplayItem(Handler handler, int type, int key, String vodKey, String message) {
        post(handler, "/Vod/SendItem", 3023, new Reply() {
            // 3023 (SEND_GOLD_RESULT); 보낸 선물은 채팅 한 줄(chat)로 와서 getVodChatDatas 맨 앞에 들어간다
            void ok(JSONObject json, Message msg) throws Exception {
                // SEND puts the SEND_GOLD_RESULT into obj before the chat line is handled.
                SEND.ok(json, msg);
                // The chat line is added only on result 1 and only when the reply contains it.
                // Index 0 puts it ahead of the lines loaded by getVodChat.
                if (msg.arg1 == 1 && json.has("chat"))
                    AppController.getInstance().getVodChatDatas().add(0, parse(json.getJSONObject("chat"), new CHAT_DATA()));
            }

            void fail(Message msg) {
                // Delegating to SEND keeps obj a SEND_GOLD_RESULT on failures too.
                SEND.fail(msg);
            }
        }, "type", type, "item_key", key, "vod_key", vodKey, "message", message);
    }

    /** 3006: 같은 BJ 의 다른 VOD 를 getRePlayVodDatas 에 */
    public static void replayVodList(Handler handler, int bjKey, String key) {
        post(handler, "/Vod/ReplayList", 3006, new Reply() {
            void ok(JSONObject json, Message msg) {
                // There is no result check: a failed reply has no list and so empties the shared
                // replay list.
                fill(AppController.getInstance().getRePlayVodDatas(), json.optJSONArray("list"), VIDEO_DATA.class);
            }
        }, "bjKey", bjKey, "vod_key", key);
    }
}
