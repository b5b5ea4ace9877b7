/*
 * Keeps the app's shared state and helpers in one lazily created singleton, plus static settings
 * and lookup tables. Screens register themselves, their handlers and the current live or VOD item
 * here, then read the loaded lists back through getters. Map-backed lists are created on first
 * access and kept, so callers fill the same list they are handed. Navigation goes through start,
 * which picks startActivity or startActivityForResult and adds NEW_TASK for non-Activity contexts.
 * The sleep timer, banner rolling and call-state listener run on the main looper and act on
 * whatever activity, pager or TextView was registered last. destroy drops the instance, so the
 * next getInstance begins with empty state, while static fields keep their values.
 */
package com.obvolio.tv.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvolio.tv.BroadcastActivity;
import com.obvolio.tv.BuildConfig;
import com.obvolio.tv.MainActivity;
import com.obvolio.tv.New_GlobalLoginSignupActivity;
import com.obvolio.tv.New_LoginSignupActivity;
import com.obvolio.tv.PortraitBroadcastActivity;
import com.obvolio.tv.PortraitReplayVideoActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.WebActivity;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.MainComingSoonView;
import com.obvolio.tv.view.MainLiveView;
import com.obvolio.tv.view.MainVodView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

// 앱 전체가 쓰는 싱글톤: 설정값, 불러온 데이터, 화면 이동, 웹뷰/타이머 도우미
public class AppController {

    public static final String TAG = "LIVE_STAR"; // 로그 태그이자 SharedPreferences 이름
    public static final String PID_TAG = "USER_PID";
    /**
     * Read once when the class loads and also used in the web cookie and user agent.
     */
    public static String VERSION = BuildConfig.VERSION_NAME;
    public static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String IMEI = "";
    public static String PUSH_TOKEN = "";
    // 공개되지 않은 값: 어떤 입력과도 같지 않으므로 슈퍼유저 확인은 항상 거절된다
    public static final String SUPER_PASSWORD = null;
    public static final String JAVASCRIPT_INTERFACE_NAME = "AndroidApp";
    /**
     * Fixed to the first API address when the class loads. Unlike getMainURL, it does not follow
     * later changes to apiTypePosition.
     */
    public static String MAIN_RANK_URL = HttpConnection.API_URLS[0] + "/webview/rank";

    public static final int CONNECT_NETWORK_GET_USER = 3073;
    public static final int CONNECT_NETWORK_SEND_MESSAGE = 3074;
    public static final int CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE = 2005;
    public static final int CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK = 2006;
    public static final int CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT = 2007;
    public static final int CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT = 2008;

    public static final long STICON_RESET_TIME = 3000;
    public static final int BASE_TICKET_COUNT = 1;
    public static final int BASE_TICKET_SET = 1;

    // 회원 레벨 0~6 아이콘 (0 은 숨김)
    public static final int[] LOGIN_ID_LEVEL = {R.drawable.transparent, R.drawable.user_level_1, R.drawable.user_level_2,
            R.drawable.user_level_3, R.drawable.user_level_4, R.drawable.user_level_5, R.drawable.user_level_6};
    // 팬 등급 1~89 (0 = 등급 없음, 127 = 미지정): FAN_GRADES/FAN_GRADE_IMAGES 는 등급으로, LIST_GRADES(_COLOR) 는 등급-1 로 읽는다
    public static final ArrayList<String> FAN_GRADES = new ArrayList<String>();
    public static final int[] FAN_GRADE_IMAGES = new int[90];
    public static final int[] LIST_GRADES = new int[89];
    public static final int[] LIST_GRADES_COLOR = new int[89];
    static {
        // For grade 5, FAN_GRADE_IMAGES[5] and LIST_GRADES[4] hold the same image. Grade 0 fills
        // only FAN_GRADE_IMAGES, which is why the list arrays have 89 slots against 90.
        for (int i = 0; i < 90; i++) {
            FAN_GRADES.add(String.valueOf(i));
            FAN_GRADE_IMAGES[i] = i == 0 ? R.drawable.fangrade_none : R.drawable.fangrade;
            if (i > 0) {
                LIST_GRADES[i - 1] = R.drawable.fangrade;
                LIST_GRADES_COLOR[i - 1] = R.color.mainColor;
            }
        }
    }
    // 방송 팬 레벨 (USER_INIT_INFO 가 채운다)
    public static ArrayList<String> FAN_LEVEL_STRING_VALUES = new ArrayList<String>();
    public static ArrayList<String> FAN_LEVEL_ONLY_STRING = new ArrayList<String>();
    // ITEM_DATA.liveItemType 별 기본 이미지
    public static final int[] liveItemBaseImage = {R.drawable.nl_gold_icon_gold, R.drawable.nl_gold_icon_gold,
            R.drawable.nl_gold_icon_gold, R.drawable.nl_gold_icon_item, R.drawable.nl_gold_icon_gold};
    // 취침 타이머 (Custom_Dialog_Timer 의 option1~6)
    public static final String[] TIMER_TITLES = {"사용 안 함", "15분", "30분", "1시간", "1시간 30분", "2시간"};
    /**
     * Each entry is in ms and matches the TIMER_TITLES entry at the same index. For example, index
     * 3 is 60 × 60000 = 3600000 ms, and index 0 means off.
     */
    public static final long[] TIMER_TIMES = {0, 15 * 60000L, 30 * 60000L, 60 * 60000L, 90 * 60000L, 120 * 60000L};

    public static String BchatVisible = "/1";
    public static String LchatVisible = "/1";
    public static int apiTypePosition = 0;
    public static boolean isDebug = false;
    public static boolean isSuperUser = false;
    public static boolean isNetWorkAlarm = false;
    public static boolean isGoldItem_club = false;
    public static boolean isStoreResult = false;
    public static int timerType = 0;
    /**
     * One shared instance, so every screen goes through the same MoveViewController
     * (NewReplayVideoActivity uses it for moveCheck).
     */
    public static MoveViewController mvController = new MoveViewController();

    private static AppController instance;

    /**
     * Both addresses are computed when the instance is built, from apiTypePosition at that moment.
     * They change only when destroy lets a new instance be built.
     */
    public String HOME_MAIN_URL = getMainURL() + "/webview/main";
    public String MAIN_URL = getMainURL();
    public String PUSH_TYPE = "";
    public String PUSH_KEY = "";
    public String ROOM_MAKE_HOST = "";
    public int ROOM_MAKE_PORT = 0;
    public String deviceInfo = "";
    public String user_PID = "";
    public String outURL = "";
    public String recommenderID = "";
    public String partnerAuthResult = "";
    public VIDEO_DATA loginVideoData;
    public boolean isInvite = false;
    public boolean isTablet = false;
    public boolean isTimer = false;
    /**
     * Set by the replay screen to its own handler and cleared by its close.
     */
    public Handler vodHandler;

    /**
     * Activities registered with addActivity. finishActivities and requestKillProcess finish all
     * of them at once.
     */
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private Context context;
    private Handler handler;
    private MainActivity mainActivity;
    private Handler mainHandler, liveHandler, loginHandler;
    private Activity phoneStateActivity;
    private LinearLayout mainBack_LL;
    private ViewPager currentBannerPager;
    private ConnectDialog connectDialog;
    /**
     * Time of the last unconfirmed back press. 0 means the next press only shows the hint.
     */
    private long backPressTime = 0;

    /**
     * Starts as a fresh USER_DATA. The replay screen treats key > 0 as logged in.
     */
    private USER_DATA userData = new USER_DATA();
    private APP_DATA appData;
    private final THEME_DATAS themeDatas = new THEME_DATAS();
    private final HOME_DATAS homeDatas = new HOME_DATAS();
    private final POPUP_DATA popupData = new POPUP_DATA();
    private final ArrayList<TOP_MENU_DATA> topMenus = new ArrayList<TOP_MENU_DATA>();
    private final SEARCH_DATAS search_datas = new SEARCH_DATAS();
    private final ArrayList<NOTI_DATA> notiDatas = new ArrayList<NOTI_DATA>();
    private final ArrayList<MESSAGE_DATA> messageDatas = new ArrayList<MESSAGE_DATA>();
    private final ArrayList<BANNER_DATA> loginBannerData = new ArrayList<BANNER_DATA>();
    private final ArrayList<COUNTRY_DATA> countryData = new ArrayList<COUNTRY_DATA>();
    /**
     * Per-key lists. Reads go through listOf, so an unknown key gets an empty list rather than
     * null.
     */
    private final HashMap<Integer, ArrayList<VIDEO_DATA>> liveData = new HashMap<Integer, ArrayList<VIDEO_DATA>>();
    private final HashMap<Integer, ArrayList<VIDEO_DATA>> vodData = new HashMap<Integer, ArrayList<VIDEO_DATA>>();
    private final HashMap<Integer, ArrayList<COMING_SOON_DATA>> comingSoonData = new HashMap<Integer, ArrayList<COMING_SOON_DATA>>();
    private final HashMap<Integer, ArrayList<BANNER_DATA>> bannerLiveData = new HashMap<Integer, ArrayList<BANNER_DATA>>();
    private final HashMap<Integer, ArrayList<BANNER_DATA>> bannerVodData = new HashMap<Integer, ArrayList<BANNER_DATA>>();
    private final ArrayList<VIDEO_DATA> listLiveDatas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<VIDEO_DATA> listVodDatas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<BJ_DATA> favorite_BJ_Datas = new ArrayList<BJ_DATA>();
    private final ArrayList<VIDEO_DATA> favorite_VOD_Datas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<BJ_DATA> last_BJ_Datas = new ArrayList<BJ_DATA>();
    private final ArrayList<VIDEO_DATA> last_VOD_Datas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<VIDEO_DATA> purchase_VOD_Datas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<PROGRAM_DATA> channel_PROGRAM_Datas = new ArrayList<PROGRAM_DATA>();
    private final ArrayList<PROGRAM_DATA> favorite_PROGRAM_Datas = new ArrayList<PROGRAM_DATA>();
    private final ArrayList<PROGRAM_DATA> last_PROGRAM_Datas = new ArrayList<PROGRAM_DATA>();
    private final ArrayList<BJ_DATA> list_NewBJ_Datas = new ArrayList<BJ_DATA>();
    private final ArrayList<BJ_DATA> list_VeteranBJ_Datas = new ArrayList<BJ_DATA>();
    // 메인 페이지 뷰 (MainViewAdapter 가 등록)
    private final HashMap<Integer, MainLiveView> liveViews = new HashMap<Integer, MainLiveView>();
    private final ArrayList<MainVodView> vodViews = new ArrayList<MainVodView>();
    private final HashMap<Integer, MainComingSoonView> comingSoonViews = new HashMap<Integer, MainComingSoonView>();
    private VIDEO_DATA currentLiveData, currentVodData;
    private int currentMainType = 0;
    private BROADCAST_DATA MAKE_ROOM;
    private CHAT chat;
    private final ITEM_DATAS itemDatas = new ITEM_DATAS();
    private final ArrayList<LIVE_ITEM_DATA> sendItemDatas = new ArrayList<LIVE_ITEM_DATA>();
    private final ArrayList<LIVE_ITEM_DATA> liveGoldconDatas = new ArrayList<LIVE_ITEM_DATA>();
    private final ArrayList<LIVE_ITEM_DATA> liveSticonDatas = new ArrayList<LIVE_ITEM_DATA>();
    private final ArrayList<LIVE_ITEM_DATA> liveSticonAdultDatas = new ArrayList<LIVE_ITEM_DATA>();
    private final ArrayList<STICON_DATA> sticonDatas = new ArrayList<STICON_DATA>();
    private final ArrayList<VIDEO_DATA> rePlayVodDatas = new ArrayList<VIDEO_DATA>();
    private final ArrayList<CHAT_DATA> vodChatDatas = new ArrayList<CHAT_DATA>();
    private final ArrayList<COMMENT_DATA> vodCommentDatas = new ArrayList<COMMENT_DATA>();
    private int rtcUserKeyFromChatMsg = 0;
    private String closeUrl = "";

    /**
     * getInfo fills these only while either value is not positive, so a value set earlier with
     * setScreenSize is kept.
     */
    private final int[] screenSize = new int[2]; // 0 가로, 1 세로
    private int statusHeight = 0;
    private int scaleType = 0;
    private String language = Locale.getDefault().getLanguage();

    /**
     * Set by setTime and counted down 1000 ms per tick by timerTick.
     */
    private long time = 0; // 타이머 남은 시간 (ms)
    private TextView timer_TV;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Example: time 2000 shows 00:01 after the first tick. The second tick reaches 0 and
            // ends the app through requestKillProcess, using the context last passed to
            // setContext.
            time -= 1000;
            if (time <= 0) {
                // 시간이 다 되면 앱을 끝낸다
                stopTimer();
                requestKillProcess(context);
                return;
            }
            showTimer();
            timerHandler.postDelayed(this, 1000);
        }
    };

    // 메인 배너 자동 넘김 (2100)
    public Handler bannerRollingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returning without rescheduling ends the loop when no pager or adapter is registered.
            // Some code must send 2100 again to restart it.
            if (msg.what != 2100 || currentBannerPager == null || currentBannerPager.getAdapter() == null) return;
            int count = currentBannerPager.getAdapter().getCount();
            // Wraps to the first page: with 3 pages and page 2 showing, it moves to (2 + 1) % 3 =
            // 0. A single page is left alone but still rechecked every 3 s.
            if (count > 1) currentBannerPager.setCurrentItem((currentBannerPager.getCurrentItem() + 1) % count, true);
            sendEmptyMessageDelayed(2100, 3000);
        }
    };

    // 통화가 오면 등록된 화면에 알린다
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Any state other than idle, whether ringing or off-hook, counts as a call. Only the
            // four activity types below are told, and any other registered activity is ignored.
            boolean ring = state != TelephonyManager.CALL_STATE_IDLE;
            Debug("AppController - onCallStateChanged(state) : " + state);
            if (phoneStateActivity instanceof MainActivity) {
                if (ring) ((MainActivity) phoneStateActivity).phoneStateRing(); else ((MainActivity) phoneStateActivity).phoneStateClose();
            } else if (phoneStateActivity instanceof BroadcastActivity) {
                if (ring) ((BroadcastActivity) phoneStateActivity).phoneStateRing(); else ((BroadcastActivity) phoneStateActivity).phoneStateClose();
            } else if (phoneStateActivity instanceof PortraitBroadcastActivity) {
                if (ring) ((PortraitBroadcastActivity) phoneStateActivity).phoneStateRing(); else ((PortraitBroadcastActivity) phoneStateActivity).phoneStateClose();
            } else if (phoneStateActivity instanceof PortraitReplayVideoActivity) {
                if (ring) ((PortraitReplayVideoActivity) phoneStateActivity).phoneStateRing(); else ((PortraitReplayVideoActivity) phoneStateActivity).phoneStateClose();
            }
        }
    };

    /**
     * Synchronized, so threads calling at the same time share one instance.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) instance = new AppController();
        return instance;
    }

    /**
     * Stops the sleep timer before dropping the instance, because its pending tick would otherwise
     * still run.
     */
    public static synchronized void destroy() {
        if (instance != null) instance.stopTimer();
        instance = null;
    }

    /**
     * Logs only when isDebug is set, under TAG.
     */
    public static void Debug(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    // ---- 앱 / 화면 이동 ----

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public MainActivity getMainActivity() { return mainActivity; }
    public void setMainActivity(MainActivity mainActivity) { this.mainActivity = mainActivity; }
    public Handler getMainHandler() { return mainHandler; }
    public void setMainHandler(Handler mainHandler) { this.mainHandler = mainHandler; }
    public Handler getLiveHandler() { return liveHandler; }
    public void setLiveHandler(Handler liveHandler) { this.liveHandler = liveHandler; }
    public Handler getLoginHandler() { return loginHandler; }
    public void setLoginHandler(Handler loginHandler) { this.loginHandler = loginHandler; }
    public Activity getPhoneStateActivity() { return phoneStateActivity; }
    public void setPhoneStateActivity(Activity activity) { this.phoneStateActivity = activity; }
    public void setMainBack_LL(LinearLayout mainBack_LL) { this.mainBack_LL = mainBack_LL; }
    public void setCurrentBannerPager(ViewPager pager) { this.currentBannerPager = pager; }

    /**
     * Dismisses any earlier dialog first, so at most one is tracked. If show throws, the failure
     * is only logged and the dialog is still kept for removeConnectDialog.
     */
    public void setConnectDialog(ConnectDialog dialog) {
        removeConnectDialog();
        connectDialog = dialog;
        try {
            dialog.show();
        } catch (Exception e) {
            Debug("AppController - setConnectDialog : " + e);
        }
    }

    public void removeConnectDialog() {
        // Failures while removing are logged, and the reference is cleared anyway, so a later call
        // does nothing.
        if (connectDialog != null) {
            try {
                connectDialog.remove();
            } catch (Exception e) {
                Debug("AppController - removeConnectDialog : " + e);
            }
            connectDialog = null;
        }
    }

    // interval 안에 두 번 누르면 종료, 처음에는 안내만
    public void backPress(Activity activity, long interval) {
        long now = System.currentTimeMillis();
        // With interval 2000, a second press 1500 ms after the first exits. A press 2500 ms after
        // shows the hint again and starts a new window.
        if (now - backPressTime < interval) {
            // Reset to 0, so a later press after returning to this screen is treated as a first
            // press again.
            backPressTime = 0;
            finishActivities();
            activity.finish();
        } else {
            backPressTime = now;
            Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishActivities() {
        // Iterates a copy, so the list may change while activities are finished. Clearing
        // afterwards makes sure none stay tracked.
        for (Activity a : new ArrayList<Activity>(activities)) a.finish();
        activities.clear();
    }

    private static void start(Context ctx, Intent intent, int requestCode) {
        // Only an Activity can return a result. A positive request code uses
        // startActivityForResult, and 0 or less starts normally.
        if (ctx instanceof Activity) {
            if (requestCode > 0) ((Activity) ctx).startActivityForResult(intent, requestCode);
            else ctx.startActivity(intent);
        } else {
            // Android requires NEW_TASK when an activity is started from a non-Activity context.
            // Any request code is ignored on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public void goLogin(Context ctx, int requestCode) {
        // The global login screen is used only after appData has loaded and says the app is
        // global. Before that, the default screen is used.
        boolean global = appData != null && appData.isGlobal;
        start(ctx, new Intent(ctx, global ? New_GlobalLoginSignupActivity.class : New_LoginSignupActivity.class), requestCode);
    }

    public void goMainActivityWithReload(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity and finishes the screens
        // above it. The reload extra reaches it through the new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_EXTRA_RELOAD", true);
        start(ctx, intent, 0);
    }

    public void getInfo(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Takes the display size only once. Later calls just rebuild deviceInfo.
        if (screenSize[0] <= 0 || screenSize[1] <= 0) {
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }
        // Pipe-separated maker, model and OS release, for example "maker|model|14".
        deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
        Debug("AppController - getInfo(deviceInfo) : " + deviceInfo);
    }

    // ver 가 서버의 최신 버전(APP_DATA.version)보다 낮지 않으면 true
    public boolean versionCheck(Context ctx, String ver) throws android.content.pm.PackageManager.NameNotFoundException {
        // Compares part by part, and a missing part counts as 0. "1.2.10" against "1.2.9" is true
        // (10 > 9), and "1.2" against "1.2.1" is false (0 < 1). With appData still null, the
        // result is always true.
        String[] cur = ver == null ? new String[0] : ver.split("\\.");
        String[] last = appData == null ? new String[0] : appData.version.split("\\.");
        for (int i = 0; i < Math.max(cur.length, last.length); i++) {
            int a = versionNumber(cur, i), b = versionNumber(last, i);
            if (a != b) return a > b;
        }
        return true;
    }

    private static int versionNumber(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Only digits are kept, so "3b" counts as 3 and "beta" as 0. A part whose digits exceed
        // int range makes parseInt throw NumberFormatException.
        String digits = parts[i].replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    // 본인인증 페이지 (WebActivity: WEB_KEY, WEB_SUB_KEY, WEB_PID)
    public static void userAuth(Context ctx, String webKey, String authType) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("WEB_KEY", webKey);
        intent.putExtra("WEB_SUB_KEY", authType);
        start(ctx, intent, 1025);
    }

    /**
     * Same as userAuth, with the partner id added as WEB_PID and the same request code 1025.
     */
    public void userAuthPartner(Context ctx, String webKey, String authType, String pid) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("WEB_KEY", webKey);
        intent.putExtra("WEB_SUB_KEY", authType);
        intent.putExtra("WEB_PID", pid);
        start(ctx, intent, 1025);
    }

    public void setFireBaseLog(Context ctx, String event, String joinType) {
        // Analytics failures are only logged, so an analytics problem never interrupts the caller.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, joinType);
            FirebaseAnalytics.getInstance(ctx).logEvent(event, bundle);
        } catch (Exception e) {
            Debug("AppController - setFireBaseLog : " + e);
        }
    }

    public void share(Context ctx, VIDEO_DATA video) {
        // Shares the title and the share link as plain text. The chooser has no title, and request
        // code 0 means no result is expected.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.title);
        intent.putExtra(Intent.EXTRA_TEXT, video.title + "\n" + getShareURL(video));
        start(ctx, Intent.createChooser(intent, null), 0);
    }

    /**
     * Finishes the tracked activities and the caller's task stack, then kills this process, so
     * nothing after this call runs.
     */
    public static void requestKillProcess(Context ctx) {
        if (instance != null) instance.finishActivities();
        if (ctx instanceof Activity) ((Activity) ctx).finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---- 데이터 ----

    public USER_DATA getUserData() { return userData; }
    public void setUserData(USER_DATA userData) { this.userData = userData; }
    public APP_DATA getAppData() { return appData; }
    public void setAppData(APP_DATA appData) { this.appData = appData; }
    public THEME_DATAS getThemeDatas() { return themeDatas; }
    public HOME_DATAS getHomeDatas() { return homeDatas; }
    public POPUP_DATA getPopupData() { return popupData; }
    public ArrayList<TOP_MENU_DATA> getTopMenus() { return topMenus; }
    public SEARCH_DATAS getSearch_datas() { return search_datas; }
    public ArrayList<NOTI_DATA> getNotiDatas() { return notiDatas; }
    public ArrayList<MESSAGE_DATA> getMessageDatas() { return messageDatas; }
    public ArrayList<BANNER_DATA> getLoginBannerData() { return loginBannerData; }
    public ArrayList<COUNTRY_DATA> getCountryData() { return countryData; }

    /**
     * Creates and stores the list on first access, so later gets return the same object that
     * callers may fill.
     */
    private static <T> ArrayList<T> listOf(HashMap<Integer, ArrayList<T>> map, int key) {
        ArrayList<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(key, list);
        }
        return list;
    }

    public ArrayList<VIDEO_DATA> getLiveData(int key) { return listOf(liveData, key); }
    /**
     * Replaces the stored list. Lists handed out before are no longer linked to the key.
     */
    public void setLiveData(int key, ArrayList<VIDEO_DATA> list) { liveData.put(key, list); }
    public ArrayList<VIDEO_DATA> getVodData(int key) { return listOf(vodData, key); }
    public void setVodData(int key, ArrayList<VIDEO_DATA> list) { vodData.put(key, list); }
    public ArrayList<COMING_SOON_DATA> getComingSoonData(int key) { return listOf(comingSoonData, key); }
    public void setComingSoonData(int key, ArrayList<COMING_SOON_DATA> list) { comingSoonData.put(key, list); }
    public ArrayList<BANNER_DATA> getBannerLiveData(int key) { return listOf(bannerLiveData, key); }
    public void setBannerLiveData(int key, ArrayList<BANNER_DATA> list) { bannerLiveData.put(key, list); }
    public ArrayList<BANNER_DATA> getBannerVodData(int key) { return listOf(bannerVodData, key); }
    public void setBannerVodData(int key, ArrayList<BANNER_DATA> list) { bannerVodData.put(key, list); }
    public ArrayList<VIDEO_DATA> getListLiveDatas() { return listLiveDatas; }
    public ArrayList<VIDEO_DATA> getlistVodDatas() { return listVodDatas; }
    public ArrayList<BJ_DATA> getFavorite_BJ_Datas() { return favorite_BJ_Datas; }
    public ArrayList<VIDEO_DATA> getFavorite_VOD_Datas() { return favorite_VOD_Datas; }
    public ArrayList<BJ_DATA> getLast_BJ_Datas() { return last_BJ_Datas; }
    public ArrayList<VIDEO_DATA> getLast_VOD_Datas() { return last_VOD_Datas; }
    public ArrayList<VIDEO_DATA> getPurchase_VOD_Datas() { return purchase_VOD_Datas; }
    public ArrayList<PROGRAM_DATA> getChannel_PROGRAM_Datas() { return channel_PROGRAM_Datas; }
    public ArrayList<PROGRAM_DATA> getFavorite_PROGRAM_Datas() { return favorite_PROGRAM_Datas; }
    public ArrayList<PROGRAM_DATA> getLast_PROGRAM_Datas() { return last_PROGRAM_Datas; }
    public ArrayList<BJ_DATA> getList_NewBJ_Datas() { return list_NewBJ_Datas; }
    public ArrayList<BJ_DATA> getList_VeteranBJ_Datas() { return list_VeteranBJ_Datas; }

    public MainLiveView getLiveViews(int key) { return liveViews.get(key); }
    public void setLiveViews(int key, MainLiveView view) { liveViews.put(key, view); }
    public int getLiveViewsSize() { return liveViews.size(); }
    public ArrayList<MainVodView> getVodViews() { return vodViews; }
    public MainComingSoonView getComingSoonViews(int key) { return comingSoonViews.get(key); }
    public void setComingSoonViews(int key, MainComingSoonView view) { comingSoonViews.put(key, view); }
    public int getComingSoonViewsSize() { return comingSoonViews.size(); }

    public VIDEO_DATA getCurrentLiveData() { return currentLiveData; }
    public void setCurrentLiveData(VIDEO_DATA data) { this.currentLiveData = data; }
    public VIDEO_DATA getCurrentVodData() { return currentVodData; }
    public void setCurrentVodData(VIDEO_DATA data) { this.currentVodData = data; }
    public int getCurrentMainType() { return currentMainType; }
    public void setCurrentMainType(int type) { this.currentMainType = type; }
    public BROADCAST_DATA getMAKE_ROOM() { return MAKE_ROOM; }
    public void setMAKE_ROOM(BROADCAST_DATA makeRoom) { this.MAKE_ROOM = makeRoom; }
    public CHAT getChat() { return chat; }
    public void setChat(CHAT chat) { this.chat = chat; }
    public ITEM_DATAS getItemDatas() { return itemDatas; }
    public ArrayList<LIVE_ITEM_DATA> getSendItemDatas() { return sendItemDatas; }
    public ArrayList<LIVE_ITEM_DATA> getLiveGoldconDatas() { return liveGoldconDatas; }
    public ArrayList<LIVE_ITEM_DATA> getLiveSticonDatas() { return liveSticonDatas; }
    public ArrayList<LIVE_ITEM_DATA> getLiveSticonAdultDatas() { return liveSticonAdultDatas; }
    public ArrayList<STICON_DATA> getSticonDatas() { return sticonDatas; }
    public ArrayList<VIDEO_DATA> getRePlayVodDatas() { return rePlayVodDatas; }
    public ArrayList<CHAT_DATA> getVodChatDatas() { return vodChatDatas; }
    public ArrayList<COMMENT_DATA> getVodCommentDatas() { return vodCommentDatas; }
    public int getRtcUserKeyFromChatMsg() { return rtcUserKeyFromChatMsg; }
    public void setRtcUserKeyFromChatMsg(int userKey) { this.rtcUserKeyFromChatMsg = userKey; }
    public String getCloseUrl() { return closeUrl; }
    public void setCloseUrl(String closeUrl) { this.closeUrl = closeUrl; }

    // 방송 종료 후 보여 줄 페이지
    public void makeCloseUrl(String chatKey) {
        // Built from the current server address; the key is appended as given.
        closeUrl = getMainURL() + "/webview/broadcast_close?key=" + chatKey;
    }

    // ---- 화면 / 웹 ----

    public int getScreenSize(int type) { return screenSize[type]; }
    public void setScreenSize(int type, int px) { screenSize[type] = px; }
    public int getStatusHeight() { return statusHeight; }
    public void setStatusHeight(int statusHeight) { this.statusHeight = statusHeight; }

    /**
     * Reads the system navigation bar height in px, or 0 when the system defines no such
     * dimension.
     */
    public int getNavigationHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int dp2px(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public int getScaleType() { return scaleType; }
    public void setScaleType(int scaleType) { this.scaleType = scaleType; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    // 웹 페이지 주소는 HttpConnection 과 같은 서버를 쓴다
    public String getMainURL() {
        // Looked up on every call, so a change to apiTypePosition affects all web addresses built
        // after it.
        return HttpConnection.API_URLS[apiTypePosition];
    }

    public String getChatURL(String key, int userKey, boolean isBroadcaster) {
        // Example: key "abc", user 12, viewer gives "…/webview/chat?key=abc&user_key=12&is_bj=N".
        // The values are joined as given.
        return getMainURL() + "/webview/chat?key=" + key + "&user_key=" + userKey + "&is_bj=" + (isBroadcaster ? "Y" : "N");
    }

    public String getUserListURL(String type, String key, int screenType) {
        return getMainURL() + "/webview/user_list?type=" + type + "&key=" + key + "&screen_type=" + screenType;
    }

    public String getShareURL(VIDEO_DATA video) {
        return getMainURL() + "/webview/share?key=" + video.key + "&type=" + video.type;
    }

    public String getMissionSettingURL() {
        return getMainURL() + "/webview/mission_setting";
    }

    public String getBaseImgPath() {
        return getMainURL() + "/profile/";
    }

    public void setCookie(Context ctx, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Guests and a missing user both send 0 as the key.
        int key = userData == null || userData.key <= 0 ? 0 : userData.key;
        // Cookie value is key|A|app version|1|language, for example
        // "userInfo=12|A|<version>|1|ko;". flush writes it to storage so the WebView sees it.
        cookieManager.setCookie(url, "userInfo=" + key + "|A|" + VERSION + "|1|" + language + ";");
        cookieManager.flush();
    }

    public void setUserAgent(Context ctx, WebSettings settings) {
        // Appends the package name and app version, keeping the WebView's default agent in front.
        settings.setUserAgentString(settings.getUserAgentString() + " " + ctx.getPackageName() + "/" + VERSION);
    }

    public void setWebViewWebSetting(WebView webView) {
        // Enables JavaScript, pop-up windows, DOM storage, autoplay without a tap, mixed content
        // and third-party cookies for this WebView.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    // 웹 페이지 열기 (WebActivity 가 WEB_KEY/TYPE/KEY 로 HttpConnection.getWebURL 을 부른다)
    public static void moveWebPage(Context ctx, String code) {
        // Request code 0 starts WebActivity without waiting for a result.
        moveWebPage(ctx, code, 0);
    }

    public static void moveWebPage(Context ctx, String code, int requestCode) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("WEB_KEY", code);
        start(ctx, intent, requestCode);
    }

    public static void moveWebPage(Context ctx, String code, BJ_DATA bjData) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("WEB_KEY", code);
        // Passes the BJ as the "USER_DATA" extra. NewReplayVideoActivity builds it from the VOD's
        // BJ key and nickname.
        intent.putExtra("USER_DATA", bjData);
        start(ctx, intent, 0);
    }

    public static void moveWebPage(Context ctx, String code, int type, String key) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("WEB_KEY", code);
        intent.putExtra("TYPE", type);
        intent.putExtra("KEY", key);
        start(ctx, intent, 0);
    }

    public static void moveWebPageResult(Activity activity, String code, int requestCode) {
        moveWebPage(activity, code, requestCode);
    }

    // 골드 충전 스토어 (웹)
    public static void moveStore(Context ctx, String code) {
        // Uses request code 1027, so an Activity caller can react when the store page returns.
        moveWebPage(ctx, code, 1027);
    }

    // 모바일 데이터로 연결되어 있으면 (설정의 네트워크 알림이 켜진 경우) 알린다
    public static boolean networkCheck(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No network, or one that is not connected, shows the failure toast and returns false, so
        // callers can stop before making a request.
        if (info == null || !info.isConnected()) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.toast_network_connect_state_fail), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The mobile-data warning is shown only when isNetWorkAlarm is on. The call still returns
        // true.
        if (isNetWorkAlarm && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(ctx, "모바일 데이터로 연결되어 있습니다. 데이터 요금이 발생할 수 있습니다.", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    // ---- 취침 타이머 ----

    public void setTime(long time) { this.time = time; }

    public void startTimer() {
        isTimer = true;
        // Removing a pending tick first keeps only one countdown running, even when startTimer is
        // called twice.
        timerHandler.removeCallbacks(timerTick);
        showTimer();
        // Shows the current time at once; the first second is taken off one second later. setTime
        // must be called beforehand, or the count starts from whatever is left.
        timerHandler.postDelayed(timerTick, 1000);
    }

    public void timerReset() {
        // Restarts the ticking from the remaining time. The countdown does not go back to a
        // TIMER_TIMES value.
        startTimer();
    }

    public void stopTimer() {
        isTimer = false;
        timerHandler.removeCallbacks(timerTick);
    }

    public TextView getTimer_TV() { return timer_TV; }

    public void setTimer_TV(TextView tv) {
        timer_TV = tv;
        // A TextView attached while the timer runs shows the remaining time at once instead of
        // after the next tick.
        if (isTimer) showTimer();
    }

    private void showTimer() {
        // Uses its own buffer each time, and does nothing until a TextView is attached.
        if (timer_TV != null) timer_TV.setText(getTimeString(new StringBuffer(), time));
    }

    // ---- 문자열 / 숫자 ----

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String makeStringComma(String number) {
        try {
            // "1234567" becomes "1,234,567". Text that is not a whole number, null included, comes
            // back unchanged because the exception is caught.
            return new DecimalFormat("#,###").format(Long.parseLong(number.trim()));
        } catch (Exception e) {
            return number;
        }
    }

    private static Date parseDate(String date) {
        try {
            // Expects "yyyy-MM-dd HH:mm:ss". Any failure, null included, returns null and callers
            // fall back.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    // 방송 시작(date)부터 지금까지, 읽을 수 없으면 ""
    public static String getLiveGapTime(String date) {
        Date start = parseDate(date);
        if (start == null) return "";
        // A start time in the future is clamped to 0, so it shows "00:00".
        return getTimeString(new StringBuffer(), Math.max(0, System.currentTimeMillis() - start.getTime()));
    }

    public static String getVodDate(String date) {
        Date d = parseDate(date);
        // Reformats to "yyyy.MM.dd". Input that cannot be parsed is returned unchanged.
        return d == null ? date : new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(d);
    }

    // ms -> "mm:ss" 또는 "h:mm:ss"
    public static String getTimeString(StringBuffer buffer, long ms) {
        // 65000 ms becomes "01:05". 3725000 ms is 3725 s, which becomes "1:02:05". The hour
        // appears only from one hour up and is not zero-padded.
        long sec = ms / 1000;
        // Clears the shared buffer before writing. The returned String is a copy, so reusing the
        // buffer does not change earlier results.
        buffer.setLength(0);
        if (sec >= 3600) buffer.append(sec / 3600).append(':');
        buffer.append(String.format(Locale.US, "%02d:%02d", (sec / 60) % 60, sec % 60));
        return buffer.toString();
    }

    // base 기준 크기(size)를 화면 크기(screen)에 맞춘다
    public static int reSize(float base, int screen, float size) {
        // Scales by screen / base: base 720, screen 1080 and size 100 give 150. Fractions are
        // dropped.
        return (int) (size * screen / base);
    }

    // 비회원이 방에 들어갈 때 쓰는 임시 키 (회원 키와 겹치지 않게 음수)
    public static int getRandomInt() {
        // nextInt gives 0 to MAX_VALUE − 2, and adding 1 gives 1 to MAX_VALUE − 1. The negation
        // therefore always yields a value from −(MAX_VALUE − 1) to −1.
        return -(new Random().nextInt(Integer.MAX_VALUE - 1) + 1);
    }
}
