/*
 * Robolectric tests drive the app's start gates, app lock, start popup, home page, drawer,
 * notices, settings and push screens against the backend reached through TestBackend, checking
 * what each screen shows, which activity it starts next and what lands in shared preferences or
 * the backend. setUp resets AppController and captures the backend's app data and popup, and
 * tearDown writes them back, so a test may rewrite app data through setAppData without touching
 * later tests. Where a signed-in home screen is needed, login runs before main(), so USER_KEY and
 * the loaded user exist before MainActivity is built. Activities started by a screen are not
 * launched by Robolectric; each test builds the next one itself from the recorded intent and feeds
 * results back with receiveResult.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.MoveViewController;
import com.obvolio.tv.data.POPUP_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Web_PopUp_View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Start-up gates, app lock, start popup, home and drawer, notices, settings and push preferences. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Built from the obvolio.api.url system property; if that property is unset the concatenation
     * yields "null/webview/main" and every home URL and cookie assertion compares against that.
     */
    static final String HOME = System.getProperty("obvolio.api.url") + "/webview/main";
    Application app;
    SharedPreferences prefs;
    /**
     * Filled from the reply to an empty /Setup/AppData call; tearDown reads its app_data and popup
     * keys with get, which throws if either key is absent from that reply.
     */
    JSONObject saved; // the stand-in's app data and popup, put back after each test

    @Before
    public void setUp() throws Exception {
        // destroy clears AppController state left by an earlier test before a fresh
        // MoveViewController is installed, so no screen sees the previous test's user or data.
        app = TestBackend.start();
        AppController.destroy();
        AppController.mvController = new MoveViewController();
        // Opened under AppController.TAG in private mode; the tests read and write APP_LOCK,
        // USER_KEY, POPUP_<key>, NETWORK_ALARM and SCALE_TYPE directly through this object to set
        // up and check what the screens keep.
        prefs = app.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
        // The empty body is used only to capture the current reply, which tearDown sends back.
        saved = TestBackend.call("/Setup/AppData", new JSONObject());
    }

    @After
    public void tearDown() throws Exception {
        // Restores both captured parts, then clears AppController again so the singleton does not
        // carry this test's state into the next one.
        TestBackend.call("/Setup/AppData", new JSONObject().put("app_data", saved.get("app_data")).put("popup", saved.get("popup")));
        AppController.destroy();
    }

    static void setAppData(String json) throws Exception {
        // The JSON parser accepts single quotes and unquoted keys, which is why the test literals
        // passed here are not strict JSON.
        TestBackend.call("/Setup/AppData", new JSONObject(json));
    }

    /** The app data, popup and menus as the start loads them. */
    void loadAppData() throws Exception {
        // Clearing first makes the wait below meaningful: otherwise app data from an earlier load
        // would satisfy the condition before the new request has answered.
        AppController.getInstance().setAppData(null);
        HttpConnection.appData(null, app);
        // The load is judged finished only by getAppData becoming non-null again; the popup and
        // menus are expected to be ready by then.
        TestBackend.idleUntil(() -> AppController.getInstance().getAppData() != null);
    }

    /** A new account of this test's own, signed in as the app keeps a login, with its details loaded. */
    int login(String fields) throws Exception {
        // The id is "sh" plus the clock's nanoseconds taken modulo one billion, e.g. 1234567890123
        // becomes "sh567890123", so it has at most nine digits and varies from call to call.
        String id = "sh" + System.nanoTime() % 1000000000L;
        // The caller's fields come first and put replaces same-named keys, so id, nickName and
        // userCI always take these values; the new account's key is read from the reply's user
        // object.
        int key = TestBackend.call("/Setup/User", new JSONObject(fields).put("id", id).put("nickName", "닉" + id)
                .put("userCI", "true")).getJSONObject("user").getInt("key");
        // commit returns only after the write, so the app reads this USER_KEY as its kept login
        // when a screen is built next.
        prefs.edit().putInt("USER_KEY", key).commit();
        reloadUser(key);
        return key;
    }

    void reloadUser(int key) throws Exception {
        // Only the key is set; userDetailInfo fills in the rest, and completion is taken as the
        // user's id becoming non-empty.
        USER_DATA u = new USER_DATA();
        u.key = key;
        AppController.getInstance().setUserData(u);
        HttpConnection.userDetailInfo(null);
        TestBackend.idleUntil(() -> AppController.getInstance().getUserData().id.length() > 0);
    }

    static JSONObject user(int key) throws Exception {
        // Reads the backend's own record rather than the app's copy, so tests can check what the
        // app actually sent.
        return TestBackend.call("/User/Detail", new JSONObject().put("user_key", key)).getJSONObject("user");
    }

    /** MainActivity with the app data loaded, the start popup already hidden. */
    MainActivity main() throws Exception {
        loadAppData();
        // The popup test shows this key holds a hide-until time in milliseconds, so Long.MAX_VALUE
        // keeps the start popup hidden and MainActivity starts no PopUpActivity, leaving next()
        // free for the intents under test.
        prefs.edit().putLong("POPUP_" + AppController.getInstance().getPopupData().key, Long.MAX_VALUE).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper; anything posted with a delay stays
        // queued until a test advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) throws Exception {
        // peek waits without consuming; get then removes the intent, so the following call to next
        // returns the activity started after it.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String shown(Intent i) {
        // Explicit intents reduce to the class name relative to the package, e.g. ".WebActivity";
        // implicit ones to action plus data, so a chooser with no data shows
        // "android.intent.action.CHOOSER null".
        return i.getComponent() == null ? i.getAction() + " " + i.getDataString() : i.getComponent().getShortClassName();
    }

    static List<String> texts(Dialog d) {
        return StartTest.texts((ViewGroup) d.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The button (a view with a click listener) that shows text. */
    static TextView labelled(View root, String text) {
        // findViewsWithText matches case-insensitively on text containing the search string, so a
        // longer label containing the text also counts.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Dropping views without click listeners leaves only buttons; if none remain, get below
        // throws IndexOutOfBoundsException.
        found.removeIf(v -> !v.hasOnClickListeners());
        // With several matches the last one in traversal order wins, and the cast fails if that
        // view is not a TextView.
        return (TextView) found.get(found.size() - 1);
    }

    /** Clicks the button (a view with a click listener) that shows text. */
    static void click(View root, String text) {
        labelled(root, text).performClick();
        // Idling after the click lets dialog dismissals, toasts and started activities settle
        // before the caller asserts.
        idle();
    }

    /** The PIN screen shows its prompt, and each key (prefix + digit, and delete) shows its label. */
    static void pinScreenShown(Activity a, int promptView, int prompt, String prefix, int delete) {
        assertEquals(a.getString(prompt), ((TextView) a.findViewById(promptView)).getText().toString());
        for (char c : "0123456789".toCharArray()) {
            // Each key id is looked up by name, e.g. prefix "key" and digit 7 give "key7"; a
            // missing name gives id 0, findViewById returns null and the test errors.
            assertNotNull(((ImageView) a.findViewById(a.getResources().getIdentifier(prefix + c, "id", a.getPackageName()))).getDrawable());
        }
        assertNotNull(((ImageView) a.findViewById(delete)).getDrawable());
    }

    static void type(Activity a, String prefix, String digits) {
        // All digits are clicked before one idle, so any check the screen makes once enough digits
        // are entered runs after the whole PIN has gone in.
        for (char c : digits.toCharArray()) a.findViewById(a.getResources().getIdentifier(prefix + c, "id", a.getPackageName())).performClick();
        idle();
    }

    static EditText find(View v) {
        // Depth-first: the first EditText met in child order is returned, and null when the tree
        // holds none.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static int drawable(Activity a, int imageId) {
        // getCreatedFromResId gives the drawable resource id the image was loaded from, letting
        // toggles and checkboxes be compared with R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startGates_maintenanceStopsTheStart_andAnOlderVersionMustUpdate() throws Exception {
        // The notice URL is percent-encoded here; the expected VIEW intent below carries the plain
        // https form, so the app decodes it before starting the browser.
        setAppData("{app_data:{inspectyn:'Y',inspectTitle:'점검 안내',inspectmsg:'02시까지 점검합니다.',inspectBtnName:'공지 보기',"
                + "inspectURL:'https%3A%2F%2Fwww.videoapp.example%2Fnotice',inspectForceFinish:true}}");
        PermissionActivity start = StartTest.launch(app);
        // The maintenance dialog appears only after the app data request answers, hence the wait
        // rather than a single idle.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog maintenance = ShadowDialog.getLatestDialog();
        assertTrue(texts(maintenance).containsAll(List.of("점검 안내", "02시까지 점검합니다.", "공지 보기")));
        click(maintenance.getWindow().getDecorView(), "공지 보기");
        assertEquals("android.intent.action.VIEW https://www.videoapp.example/notice", shown(shadowOf(start).getNextStartedActivity()));
        // Finishing with no permission requested shows maintenance stops the start before the
        // permission step.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getLastRequestedPermission());

        // Maintenance is off and the version is marked essential; the assertions below show 5.10.0
        // is treated as newer than the installed app.
        setAppData("{app_data:{inspectyn:'N',essential:'Y',version:'5.10.0'}}");
        PermissionActivity old = StartTest.launch(app);
        // getLatestDialog would still return the maintenance dialog, so the wait is for a
        // different dialog to appear.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != maintenance);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update).contains(app.getString(R.string.ALERT_MSG_UPDATE_VERSION)));
        for (String label : List.of(app.getString(R.string.ADD_CANCEL), app.getString(R.string.ALERT_TITLE_UPDATE))) {
            TextView button = labelled(update.getWindow().getDecorView(), label);
            // A button at least one text line tall proves its label is not clipped; the failure
            // message carries the label and measured height.
            assertTrue(label + " " + button.getHeight(), button.getHeight() >= button.getLineHeight());
        }
        click(update.getWindow().getDecorView(), app.getString(R.string.ALERT_TITLE_UPDATE));
        // The update button opens the store page for this package and closes the start.
        assertEquals("android.intent.action.VIEW market://details?id=com.obvolio.tv", shown(shadowOf(old).getNextStartedActivity()));
        assertTrue(old.isFinishing());
    }

    @Test
    public void appLock_theRightPinContinuesTheStart_aWrongOneIsRefused() throws Exception {
        // A stored PIN makes the start open AppLockActivity for a result before anything else
        // runs.
        prefs.edit().putString("APP_LOCK", "2580").commit();
        PermissionActivity start = StartTest.launch(app);
        Intent lockIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        // Robolectric records but does not launch the lock screen, so it is built from the
        // recorded intent.
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, lockIntent).setup().get();
        pinScreenShown(lock, R.id.tv_lock_message, R.string.lock_entered_pin_code, "ib_lock_digit_", R.id.ib_lock_delete);
        assertNotNull(((ImageView) lock.findViewById(R.id.iv_lock_back)).getDrawable());
        assertFalse(((TextView) lock.findViewById(R.id.tv_lock_forgot)).getText().toString().isEmpty());
        // 2581 differs from the stored 2580 in its last digit only; the refusal toast shows the
        // whole PIN is compared.
        type(lock, "ib_lock_digit_", "2581");
        assertEquals(app.getString(R.string.msg_sign_in_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // App data is still null, so nothing after the lock has run yet.
        assertNull(AppController.getInstance().getAppData());

        type(lock, "ib_lock_digit_", "2580");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The lock's RESULT_OK is handed back by hand, after which the start continues to its
        // permission request.
        shadowOf(start).receiveResult(lockIntent, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> shadowOf(start).getLastRequestedPermission() != null);

        // the lock screen's back: the start closes too
        PermissionActivity again = StartTest.launch(app);
        Intent lockAgain = shadowOf(again).getNextStartedActivityForResult().intent;
        AppLockActivity back = Robolectric.buildActivity(AppLockActivity.class, lockAgain).setup().get();
        back.findViewById(R.id.iv_lock_back).performClick();
        // Whatever result code the back press set is passed on, and the start is expected to
        // finish on it.
        shadowOf(again).receiveResult(lockAgain, shadowOf(back).getResultCode(), null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void appLock_isSetInSettingsWithThePinTypedTwice_andTurnedOff() throws Exception {
        loadAppData();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no PIN kept, the lock row starts PasswordActivity to set one.
        settings.findViewById(R.id.btnAppLock).performClick();
        Intent setPin = shadowOf(settings).getNextStartedActivity();
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, setPin).setup().get();
        pinScreenShown(pin, R.id.messageTextView, R.string.desc_setup_password, "key", R.id.keyDelete);
        assertNotNull(((ImageView) pin.findViewById(R.id.closeButton)).getDrawable());
        type(pin, "key", "1111");
        // A second entry that differs from the first is refused with the diff_number toast and
        // nothing is stored.
        type(pin, "key", "2222");
        assertEquals(app.getString(R.string.diff_number), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("APP_LOCK", ""));

        type(pin, "key", "4321");
        // The same PIN twice is kept as the plain string "4321" and the PIN screen closes.
        type(pin, "key", "4321");
        assertTrue(pin.isFinishing());
        assertEquals("4321", prefs.getString("APP_LOCK", ""));
        // Settings redraws its lock toggle only once it gets the PIN screen's result back.
        shadowOf(settings).receiveResult(setPin, Activity.RESULT_OK, null);
        assertEquals(R.drawable.toggle_on_new, drawable(settings, R.id.imgLockOnOff));

        settings.findViewById(R.id.btnAppLock).performClick();
        // The default "x" tells an empty stored value apart from a removed key: turning the lock
        // off writes "" rather than removing APP_LOCK, and needs no PIN screen.
        assertEquals("", prefs.getString("APP_LOCK", "x"));
        assertEquals(R.drawable.toggle_off_new, drawable(settings, R.id.imgLockOnOff));
    }

    @Test
    public void startPopup_isShownWhileActive_untilHiddenForItsDays() throws Exception {
        loadAppData();
        POPUP_DATA popup = AppController.getInstance().getPopupData();
        Intent shownIntent = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        // No hide time is stored yet, so the active popup opens PopUpActivity as the first thing
        // MainActivity starts.
        assertEquals(".PopUpActivity", shown(shownIntent));
        PopUpActivity pop = Robolectric.buildActivity(PopUpActivity.class, shownIntent).setup().get();
        TextView hide = pop.findViewById(R.id.check_day);
        // The label is built from popup.day, so a popup with a different day count shows a
        // different number.
        assertEquals(popup.day + "일 동안 보지 않기", hide.getText().toString());
        long before = System.currentTimeMillis();
        hide.performClick();
        assertTrue(pop.isFinishing());
        // The stored value is click time plus day times 86400000 ms; for day 3 that adds
        // 259200000, and subtracting it back must give a time between before and now.
        long until = prefs.getLong("POPUP_" + popup.key, 0) - popup.day * 86400000L;
        assertTrue(until >= before && until <= System.currentTimeMillis());
        // With the hide time in the future, a new MainActivity starts nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());

        setAppData("{popup:{isUse:false}}");
        loadAppData();
        // After isUse is set false and the data reloaded, a new MainActivity again starts no
        // popup.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void startPopup_linksGoWhereTheySay() throws Exception {
        loadAppData();
        POPUP_DATA popup = AppController.getInstance().getPopupData();
        // Built with no intent; the loop changes link on the same POPUP_DATA object from
        // getPopupData, so the test relies on the click reading the link when it happens.
        PopUpActivity pop = Robolectric.buildActivity(PopUpActivity.class).setup().get();
        View image = pop.findViewById(R.id.imageView);
        String[][] links = {
                {"type=login", ".New_LoginSignupActivity"},
                {"type=webview&view_type=H", ".WebActivity"},
                {"type=webview&view_type=notice", ".WebActivity"},
                {"type=url&target=https://www.videoapp.example/event", "android.intent.action.VIEW https://www.videoapp.example/event"},
                {"type=memo", ".MessageSendActivity"},
                {"type=live&target=1001", ".NewLiveActivity"}};
        for (String[] link : links) {
            popup.link = "ppappcall://app?" + link[0];
            image.performClick();
            Intent i = next(pop);
            assertEquals(link[0], link[1], shown(i));
            // For webview links the URL ends in page?code=<view_type>&type=0&no=, e.g. view_type=H
            // gives code=H.
            if (link[1].equals(".WebActivity")) assertTrue(i.getStringExtra("URL").endsWith("/webview/page?code=" + link[0].split("view_type=")[1] + "&type=0&no="));
        }
    }

    @Test
    public void home_loadsWithTheUserCookie_andThePagesLinksRoute() throws Exception {
        int key = login("{}");
        MainActivity main = main();
        WebView web = main.findViewById(R.id.web_view);
        // The home page loads from HOME once app data is loaded and the popup is hidden.
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.frame_layout_pop_up_container).getVisibility()); // taps reach the page
        // The cookie packs the user key, "A", the app version and 1 separated by bars, so the page
        // can tell who is signed in.
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("userInfo=" + key + "|A|" + AppController.VERSION + "|1|"));

        WebViewClient page = shadowOf(web).getWebViewClient();
        // loaded_main hides the loading view and makes the page call startMobileApp through a
        // javascript: URL.
        page.shouldOverrideUrlLoading(web, "ppappcall://app?type=loaded_main");
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        assertEquals("javascript:startMobileApp()", shadowOf(web).getLastLoadedUrl());
        // Moving to the main tab named mc loads HOME again.
        page.shouldOverrideUrlLoading(web, "ppappcall://app?type=move_main_tab&name=mc");
        idle();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        String[][] links = {
                {"type=webview&view_type=G", ".WebActivity"},
                {"type=live&target=1002", ".PortraitLiveActivity"},
                {"type=sign_up", ".New_LoginSignupActivity"},
                {"type=login", ".New_LoginSignupActivity"},
                {"type=memo&nick=%EB%B3%84%EB%B9%9BBJ", ".MessageSendActivity"},
                {"type=url&target=https%3A%2F%2Fwww.videoapp.example%2Fe", "android.intent.action.VIEW https://www.videoapp.example/e"},
                {"type=share&title=Live&url=https://www.videoapp.example/s", "android.intent.action.CHOOSER null"}};
        for (String[] link : links) {
            // true means the app handled the link itself and the WebView loads nothing for it.
            assertTrue(page.shouldOverrideUrlLoading(web, "ppappcall://app?" + link[0]));
            Intent i = next(main);
            assertEquals(link[0], link[1], shown(i));
            // Webview links go to WebActivity with code G, as the drawer's notice item does.
            if (link[0].startsWith("type=webview")) assertTrue(i.getStringExtra("URL").endsWith("page?code=G&type=0&no="));
            if (link[0].equals("type=sign_up")) assertTrue(i.getBooleanExtra("SIGNUP", false));
            // The nick arrives percent-encoded and the intent carries it decoded.
            if (link[0].startsWith("type=memo")) assertEquals("별빛BJ", i.getStringExtra("USER_NICK"));
            if (link[0].startsWith("type=share")) {
                // Sharing wraps a send intent in a chooser; its text is the title, a blank line,
                // then the URL.
                assertEquals("Live\n\nhttps://www.videoapp.example/s", i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        // a page's window.open gives a pop-up; its live link closes it and opens the video
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        // The transport is an inner class of the page's WebView and the message targets a
        // main-looper handler, as onCreateWindow expects when opening a new window.
        open.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        ViewGroup popups = main.findViewById(R.id.frame_layout_pop_up_container);
        // Each pop-up is a group in the container whose second child is its WebView.
        WebView popup = (WebView) ((ViewGroup) popups.getChildAt(0)).getChildAt(1);
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "ppappcall://app?type=live&target=1002");
        assertEquals(".PortraitLiveActivity", shown(next(main)));
        // Opening the live video from a pop-up closes it and hides the pop-up container.
        assertEquals(View.GONE, popups.getVisibility());

        // pop-ups 1 and 2, 1 closes itself, 3 opens: a file picked in 3 reaches 3, and closing 3 leaves 2
        WebView page1 = (WebView) PushWebTest.openWindow(web, popups).getChildAt(1);
        Web_PopUp_View popup2 = PushWebTest.openWindow(web, popups);
        // wv_exit closes the pop-up holding page1, leaving pop-up 2 as the only open window.
        shadowOf(page1).getWebViewClient().shouldOverrideUrlLoading(page1, "ppappcall://app?type=wv_exit");
        idle();
        Web_PopUp_View popup3 = PushWebTest.openWindow(web, popups);
        WebView page3 = (WebView) popup3.getChildAt(1);
        // A one-slot array lets the lambda below store the chosen files, since a lambda may not
        // assign a local variable.
        Uri[][] got = new Uri[1][];
        shadowOf(page3).getWebChromeClient().onShowFileChooser(page3, r -> got[0] = r, null);
        idle();
        AppController.getInstance().getMainHandler().sendEmptyMessage(7200); // opens the picker (MainWebView does not pass on the pop-up's own 7200)
        idle();
        Uri img = Uri.parse("content://media/external/images/media/3");
        // The picked image URI is handed back as the picker's result and must reach page3's
        // callback, the latest pop-up.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(img));
        assertEquals(img, got[0][0]);
        PushWebTest.closeWindow(popup3);
        assertEquals(1, popups.getChildCount());
        // After pop-up 3 closes, the remaining child must be the very object returned for pop-up
        // 2, compared by identity.
        assertTrue(popups.getChildAt(0) == popup2);
    }

    @Test
    public void drawer_showsTheUserAndTheAppDatasMenus_storeOnlyWhenAllowed_logoutClears() throws Exception {
        int key = login("{gold:12500}");
        MainActivity main = main();
        // Gold changes in the backend after login, so the drawer shows 13,000 only if opening it
        // fetches the user again.
        TestBackend.call("/Setup/User", new JSONObject().put("key", key).put("gold", 13000));
        main.findViewById(R.id.menuButton).performClick();
        // The amount is shown with thousands grouping, so 13000 appears as "13,000".
        TestBackend.idleUntil(() -> ((TextView) main.findViewById(R.id.gold_TV)).getText().toString().equals("13,000"));
        assertEquals(AppController.getInstance().getUserData().nickName, ((TextView) main.findViewById(R.id.nickname_TV)).getText().toString());
        assertEquals(user(key).getString("id"), ((TextView) main.findViewById(R.id.id_TV)).getText().toString());
        List<String> menus = StartTest.texts(main.findViewById(R.id.topMenuLayout), new ArrayList<>());
        assertTrue(menus.containsAll(List.of("공지사항", "1:1 문의")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.store_LL).getVisibility());
        main.findViewById(R.id.store_LL).performClick();
        // The store row opens the web page with key AA.
        assertEquals("AA", next(main).getStringExtra("WEB_KEY"));

        setAppData("{app_data:{isStore:false}}");
        // main() reloads app data, so the new isStore value applies to this second MainActivity.
        MainActivity noStore = main();
        assertEquals(View.GONE, noStore.findViewById(R.id.store_LL).getVisibility());

        Object appData = AppController.getInstance().getAppData();
        noStore.findViewById(R.id.logout_TV).performClick();
        // Logout is judged done when a new app data object replaces the one captured above.
        TestBackend.idleUntil(() -> AppController.getInstance().getAppData() != appData); // logout loads the app data again
        // Logout writes -1 to USER_KEY rather than removing it, which the default 0 distinguishes.
        assertEquals(-1, prefs.getInt("USER_KEY", 0));
        assertTrue(AppController.getInstance().getUserData().key <= 0);
        assertEquals(View.VISIBLE, noStore.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, noStore.findViewById(R.id.userLayout).getVisibility());
        // The cookie now carries key 0, so the page sees no signed-in user.
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("userInfo=0|A|"));
    }

    @Test
    public void drawer_webPagesOpenWebActivityWithTheCodesTheyAskFor() throws Exception {
        login("{}");
        MainActivity main = main();
        int[] items = {R.id.noti_TV, R.id.event_LL, R.id.question_TV, R.id.question_1_1, R.id.propose, R.id.report_TV};
        // codes[i] is the WEB_KEY expected from items[i]; both arrays must stay the same length
        // and order.
        String[] codes = {"G", "H", "J", "L", "M", "N"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent web = next(main);
            assertEquals(".WebActivity", shown(web));
            assertEquals(codes[i], web.getStringExtra("WEB_KEY"));
        }
        ((ViewGroup) main.findViewById(R.id.topMenuLayout)).getChildAt(0).performClick();
        // The first top menu entry opens the same G page as the notice item.
        assertEquals("G", next(main).getStringExtra("WEB_KEY"));
        main.findViewById(R.id.photo_IV).performClick();
        Intent photo = shadowOf(main).getNextStartedActivityForResult().intent;
        // The profile photo opens key AL for a result, unlike the other items.
        assertEquals("AL", photo.getStringExtra("WEB_KEY"));
        shadowOf(main).receiveResult(photo, Activity.RESULT_OK, null); // the page's own links close it without data
        main.findViewById(R.id.alarm_IV).performClick();
        // The alarm icon opens the notice list itself rather than a web page.
        assertEquals(".NoticeActivity", shown(next(main)));
    }

    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches land on the row's centre; the row must already be laid out, or
        // findViewByPosition returns null.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 50 ms between down and up stays well inside the long-press timeout, so the list sees
        // a plain tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void noti(int key, int linkType, String target, String content) throws Exception {
        // Every notice gets the same title and date, so only link type, target and content tell
        // them apart.
        TestBackend.call("/Setup/Noti", new JSONObject().put("userKey", key).put("linkType", linkType).put("targetKey", target)
                .put("content", content).put("typeTitle", "알림").put("date", "2024-04-01 10:00:00"));
    }

    @Test
    public void notices_listPages_tapsGoWhereTheLinkTypeSays_deleteAllEmptiesIt() throws Exception {
        int key = login("{}");
        // Twenty memo notices (link type 3) and three more make 23; the taps below show the list
        // is newest first, so positions 0 to 3 are the live, targetless, notice and last memo
        // entries.
        for (int i = 0; i < 20; i++) noti(key, 3, "", "쪽지 " + i);
        noti(key, 2, "", "공지");
        noti(key, 11, "", "대상 없는 알림");
        noti(key, 12, "1001", "방송 시작");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // Only 20 of the 23 arrive at first, so the first page holds 20 entries.
        TestBackend.idleUntil(() -> AppController.getInstance().getNotiDatas().size() == 20 && list.getChildCount() > 0);

        // Link type 11 with no target opens nothing, and later taps must still work.
        tap(list, 1); // no target: nothing opens, later taps still work
        assertNull(shadowOf(notices).getNextStartedActivity());
        tap(list, 2);
        assertEquals("G", next(notices).getStringExtra("WEB_KEY"));
        tap(list, 3);
        assertEquals(".MessageActivity", shown(next(notices)));
        tap(list, 0);
        // Link type 12 with target 1001 opens the live screen.
        assertEquals(".NewLiveActivity", shown(next(notices)));

        list.scrollToPosition(19);
        // Scrolling to row 19, the end of the first page, loads the remaining three.
        TestBackend.idleUntil(() -> AppController.getInstance().getNotiDatas().size() == 23);

        notices.findViewById(R.id.allDelete_button).performClick();
        // Delete-all asks for confirmation in a dialog before clearing.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.notice_all_delete));
        TestBackend.idleUntil(notices::isFinishing);
        // The backend's own list is checked, so the deletion must have reached it.
        assertEquals(0, TestBackend.call("/Alarm/List", new JSONObject().put("user_key", key)).getJSONArray("list").length());
    }

    @Test
    public void settings_pushNeedsLogin_switchesAreKept_anOlderVersionOffersTheUpdate() throws Exception {
        loadAppData();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btnAlarm).performClick();
        // With no user signed in, push settings are refused with a toast and nothing opens.
        assertEquals(app.getString(R.string.network_error_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.btnNetworkAlarm).performClick();
        settings.findViewById(R.id.rbRatio2).performClick();
        assertTrue(prefs.getBoolean("NETWORK_ALARM", false));
        // The second ratio button is kept as SCALE_TYPE 1.
        assertEquals(1, prefs.getInt("SCALE_TYPE", 0));
        assertEquals(app.getString(R.string.recent_version), ((TextView) settings.findViewById(R.id.tvUpdate)).getText().toString());
        settings.findViewById(R.id.tvUpdate).performClick();
        // When the version is current the update row does nothing.
        assertFalse(settings.isFinishing());

        login("{}");
        // The version 5.10.0 is treated as newer than the app's, so the update row offers the
        // update.
        setAppData("{app_data:{version:'5.10.0'}}");
        loadAppData();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.toggle_on_new, drawable(again, R.id.imgAlarmOnOff));
        // A new SettingActivity reads back the network alarm and ratio kept earlier.
        assertTrue(((RadioButton) again.findViewById(R.id.rbRatio2)).isChecked());
        again.findViewById(R.id.btnAlarm).performClick();
        assertEquals(".AlarmActivity", shown(next(again)));
        assertEquals(app.getString(R.string.update_now), ((TextView) again.findViewById(R.id.tvUpdate)).getText().toString());
        again.findViewById(R.id.tvUpdate).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=com.obvolio.tv", shown(next(again)));
        // Starting the update sets RESULT_OK and closes settings.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    static void pickTimer(SettingActivity settings, int option) {
        settings.findViewById(R.id.btnTimer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The option is chosen first and only the confirm button applies it.
        d.findViewById(option).performClick();
        d.findViewById(R.id.confirmButton).performClick();
        idle();
    }

    @Test
    public void settings_sleepTimerCountsDownFromTheChoice_andResetStopsIt() throws Exception {
        loadAppData();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView time = settings.findViewById(R.id.tvTimer);
        pickTimer(settings, R.id.option2);
        // Option 2 is fifteen minutes, shown as minutes and seconds.
        assertEquals("15:00", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One simulated second on the main looper moves the display down by one.
        assertEquals("14:59", time.getText().toString());
        pickTimer(settings, R.id.option3);
        assertEquals("30:00", time.getText().toString());
        pickTimer(settings, R.id.option1);
        // Option 1 turns the timer off and shows the unused label instead of a time.
        assertEquals("사용 안 함", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("사용 안 함", time.getText().toString());
        // Two more seconds leave the label unchanged, and isTimer is false, so the countdown
        // really stopped.
        assertFalse(AppController.getInstance().isTimer);
    }

    @Test
    public void settings_languageIsKept_andTheAppRestartsInIt() throws Exception {
        loadAppData();
        Locale before = Locale.getDefault();
        // These statics outlive the test, so the finally block below puts them back even if an
        // assertion fails.
        AppController.apiTypePosition = 1; // the language row shows only then
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.btnLanguage).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            idle();
            // List position 2 is Japanese, shown by its name in capitals.
            assertEquals("JAPANESE", ((TextView) settings.findViewById(R.id.tvLanguage)).getText().toString());
            assertEquals(app.getString(R.string.change_language_text), ShadowToast.getTextOfLatestToast());
            // Choosing a language toasts and closes settings so the app can restart in it.
            assertTrue(settings.isFinishing());

            SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // A new activity comes up with Japanese as its first locale, showing the choice is
            // kept.
            assertEquals("ja", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("JAPANESE", ((TextView) restarted.findViewById(R.id.tvLanguage)).getText().toString());
            PermissionActivity start = StartTest.launch(app);
            // The start also picks up the kept language.
            assertEquals("ja", AppController.getInstance().getLanguage());
            TestBackend.idleUntil(() -> shadowOf(start).getLastRequestedPermission() != null); // no reply left pending
        } finally {
            AppController.apiTypePosition = 0;
            Locale.setDefault(before);
        }
    }

    @Test
    public void settings_theHiddenSuperuserPasswordIsRefused() throws Exception {
        loadAppData();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Five taps on the version row open a password dialog.
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.tvVersion).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog's input is found by search rather than id.
        EditText input = find(ask.getWindow().getDecorView());
        input.setText("admin1234");
        click(ask.getWindow().getDecorView(), app.getString(R.string.ok));
        assertEquals("비밀번호가 뭘까요?", ShadowToast.getTextOfLatestToast());
        // A refused entry toasts and leaves isSuperUser false.
        assertFalse(AppController.isSuperUser);
    }

    @Test
    public void pushPreferences_areStoredInTheBackend_andShownAgainOnReopening() throws Exception {
        int key = login("{isPush_event:true,isPush_favorite:false,isPush_fan:true,isPush_time:false}");
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // The test shows a master click with any of the three on turns all off, and with all off
        // turns all on.
        alarm.findViewById(R.id.ll_push_alarm).performClick(); // one is on: the master turns all three off
        TestBackend.idleUntil(() -> drawable(alarm, R.id.iv_push_fan) == R.drawable.checkbox_list_unselect);
        JSONObject held = user(key);
        // The backend record, not the screen, proves the change was sent.
        assertFalse(held.getBoolean("isPush_event") || held.getBoolean("isPush_favorite") || held.getBoolean("isPush_fan"));
        alarm.findViewById(R.id.ll_push_alarm).performClick();
        TestBackend.idleUntil(() -> drawable(alarm, R.id.iv_push_favorite) == R.drawable.checkbox_list_select);
        held = user(key);
        assertTrue(held.getBoolean("isPush_event") && held.getBoolean("isPush_favorite") && held.getBoolean("isPush_fan"));

        // Turning on the time row reveals the start and finish pickers.
        alarm.findViewById(R.id.ll_push_time_info).performClick();
        TextView start = alarm.findViewById(R.id.tv_push_time_start);
        for (int minute : new int[]{59, 30}) {
            start.performClick();
            TimePickerDialog pick = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Minute 59 pairs with hour 23 and 30 with hour 22, so the first pass sets 23:59 and
            // the second 22:30.
            pick.updateTime(minute == 59 ? 23 : 22, minute); // 23:59 is the finish
            pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Only the 23:59 pass is refused; 22:30 is accepted and sent.
            if (minute == 59) assertEquals(app.getString(R.string.msg_start_finish_time_not_equal), ShadowToast.getTextOfLatestToast());
        }
        TestBackend.idleUntil(() -> {
            try {
                // The lambda cannot throw a checked exception, so backend errors are rethrown
                // unchecked; the start time is kept as hours, minutes and seconds, "223000".
                return user(key).optString("push_time_start").equals("223000");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Saving a start time also leaves the time setting switched on in the backend.
        assertTrue(user(key).getBoolean("isPush_time"));

        // Reloading the user from the backend before reopening shows the screen reads kept values,
        // not leftovers in memory.
        reloadUser(key);
        AlarmActivity reopened = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // The reopened screen shows the start time with spaces around the colon and keeps the time
        // details visible.
        assertEquals("22 : 30", ((TextView) reopened.findViewById(R.id.tv_push_time_start)).getText().toString());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ll_push_time_info_detail).getVisibility());
        assertEquals(R.drawable.checkbox_list_select, drawable(reopened, R.id.iv_push_event));
    }
}
