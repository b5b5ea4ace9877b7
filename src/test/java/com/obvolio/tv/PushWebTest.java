package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Web_PopUp_View;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** push token, a push arriving / tapped / dismissed, the in-app browser, deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushWebTest.PostingWebView.class)
public class PushWebTest {
    /** Robolectric's WebView drops postUrl; this keeps what the page would be sent. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the last post can be read from the test without reaching the shadow instance;
         * tests reset body to null before waiting for a new one.
         */
        static String url, body;

        @Implementation
        protected void postUrl(String u, byte[] b) {
            url = u;
            body = new String(b);
        }
    }

    Application app;
    SharedPreferences prefs;
    NotificationManager nm;
    /**
     * Zero means not yet created; static so it outlives the separate instance JUnit makes for each
     * test.
     */
    static int me; // this test's own member (verified), so the views it records touch no one else's

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        // The same preferences file the app writes under AppController.TAG, so PUSH_TOKEN,
        // PUSH_TYPE, PUSH_KEY and NOTI_KEY can be read back here.
        prefs = app.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first test of the run creates the member; later tests reuse its key.
        if (me == 0) {
            me = TestBackend.call("/Setup/User", new JSONObject().put("id", "pushweb").put("passWord", "Push!2024pw")
                    .put("nickName", "푸시웹").put("userCI", "true")).getJSONObject("user").getInt("key");
        }
        // The reset must come first, so that the login and APP_DATA set below are the state each
        // test starts from.
        AppController.destroy();
        login(me);
        // A non-null APP_DATA lets MainActivity route directly; deepLink_whileRunning sets it to
        // null to force the start-up path instead.
        AppController.getInstance().setAppData(new APP_DATA());
    }

    /**
     * Signs in without the backend by placing a USER_DATA with the given key; key 0 is the
     * logged-out state, as the logout and sign-up checks show.
     */
    static void login(int key) {
        USER_DATA u = new USER_DATA();
        u.key = key;
        u.userCI = "true";
        AppController.getInstance().setUserData(u);
    }

    // ---- push ----

    static RemoteMessage push(String... keyValues) {
        // keyValues alternate key and value, e.g. push("msg","Hi","title","T") gives {msg=Hi,
        // title=T}; a repeated key keeps the later value and an odd count throws on the last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A null notification part makes the message data-only, unlike the notification-only
        // messages built in push_soundPicture.
        return new RemoteMessage(data, null);
    }

    static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * The most recently posted notification; throws when none has been posted.
     */
    Notification last() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /**
     * The Intent inside the notification's content PendingIntent, i.e. what a tap would launch.
     */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void newToken_isKeptAndStoredByTheBackend() throws Exception {
        // nanoTime keeps the token unique across runs against the same backend, so the lookup
        // below cannot match an older device row.
        String token = "tok-" + System.nanoTime();
        service().onNewToken(token);
        assertEquals(token, prefs.getString("PUSH_TOKEN", ""));
        JSONObject ask = new JSONObject().put("device_id", token);
        // The token reaches the backend asynchronously; Setup/Device is polled until it reports a
        // device for this token.
        TestBackend.idleUntil(() -> {
            try {
                return TestBackend.call("/Setup/Device", ask).has("device");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void push_showsNotification_andTapOpensTheVideo() throws Exception {
        // Routing data goes under extra as JSON: mode selects the target screen and seq_key the
        // item.
        service().onMessageReceived(push("msg", "New VOD", "title", "Hello", "extra", "{\"mode\":\"VOD\",\"seq_key\":\"2001\"}"));
        Notification n = last();
        assertEquals("fcm_default_channel", n.getChannelId());
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New VOD", n.extras.getString(Notification.EXTRA_TEXT));
        // Launches MainActivity with the tapped intent, as the system would on a tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(n)).setup().get();
        // The video screen opens only after a backend round trip, so the test waits until
        // something was started.
        TestBackend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PortraitReplayVideoActivity.class, TestBackend.next(main));
    }

    @Test
    public void push_soundPicture_andNoEarlierRouting() throws Exception {
        // Image bytes served by the local server below for the push's img field.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Port 0 picks a free loopback port; the img URL reads the real port back from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/p.png", x -> {
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        http.start();
        MyFirebaseMessagingService service = service();
        try {
            service.onMessageReceived(push("msg", "<p>Live now</p>", "deepLink", "{\"mode\":\"LIVE_START\",\"seq_key\":\"1001\"}",
                    "img", "http://127.0.0.1:" + http.getAddress().getPort() + "/p.png"));
            // The picture is fetched off the main thread, so the notification appears only after
            // idling; stopping the server in finally frees the port even if the wait fails.
            TestBackend.idleUntil(() -> shadowOf(nm).size() == 1);
        } finally {
            http.stop(0);
        }
        Notification n = last();
        // HTML tags are stripped from the shown text; trim drops whitespace the conversion leaves
        // around it.
        assertEquals("Live now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
        // An image yields BigPictureStyle; the template value is a full class name, so only its
        // suffix is compared.
        assertTrue(n.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        // deepLink is read like extra: its mode and seq_key become the PUSH_TYPE and PUSH_KEY
        // extras of the tap intent.
        assertEquals("LIVE_START", tap(n).getStringExtra("PUSH_TYPE"));
        assertEquals("1001", tap(n).getStringExtra("PUSH_KEY"));

        // a titled text push: no picture and no routing of the push before it
        service.onMessageReceived(push("msg", "Plain news", "title", "News"));
        n = last();
        // A count of two shows the titled push was posted as a new notification rather than
        // replacing the first.
        assertEquals(2, shadowOf(nm).size());
        assertTrue(n.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigTextStyle"));
        // This push has no extra, so its tap carries only PUSH_CLICK, with no PUSH_TYPE carried
        // over from the previous push.
        assertFalse(tap(n).hasExtra("PUSH_TYPE"));
        assertTrue(tap(n).getBooleanExtra("PUSH_CLICK", false));

        // a body already shown is dropped; a notification-only push is shown without routing
        service.onMessageReceived(push("msg", "Plain news", "title", "News"));
        // Same msg as the last push, so nothing new is posted.
        assertEquals(2, shadowOf(nm).size());
        // GOLD is shown (three), then the notification-only message makes four.
        service.onMessageReceived(push("msg", "Gold", "extra", "{\"mode\":\"GOLD\"}"));
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Hi", "Note only")));
        assertEquals(4, shadowOf(nm).size());
        // With an empty data map, the body of the notification part becomes the text.
        assertEquals("Note only", last().extras.getString(Notification.EXTRA_TEXT));
        assertFalse(tap(last()).hasExtra("PUSH_TYPE"));
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Hi", null))); // no body: nothing to show
        assertEquals(4, shadowOf(nm).size());
    }

    @Test
    public void pushDismissed_resetsTheStoredPushState() throws Exception {
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(push("msg", "Event", "extra", "{\"mode\":\"EVENT\",\"seq_key\":\"7\"}"));
        service.onMessageReceived(push("msg", "Event", "extra", "{\"mode\":\"EVENT\",\"seq_key\":\"7\"}"));
        // Two identical EVENT pushes post a single notification, while the type is still stored in
        // preferences.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("EVENT", prefs.getString("PUSH_TYPE", ""));

        // Read before cancelAll, since this delete intent is what the system would broadcast on a
        // swipe.
        Intent deleted = shadowOf(last().deleteIntent).getSavedIntent();
        nm.cancelAll(); // the user swipes it away
        // The receiver is called directly with that intent, as the broadcast would.
        new NotiDeleteBroadcastReceiver().onReceive(app, deleted);
        assertEquals("", prefs.getString("PUSH_TYPE", ""));
        assertEquals("", prefs.getString("PUSH_KEY", ""));
        // NOTI_KEY is read with default 0, so a key the receiver never wrote would fail here.
        assertEquals(1, prefs.getInt("NOTI_KEY", 0));
        // Same msg as the dismissed push: after the reset it is shown again, giving one
        // notification in the now-empty manager.
        service.onMessageReceived(push("msg", "Event", "title", "Again"));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void pushTap_routesByType_toTheirPages() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        MyFirebaseMessagingService service = service();
        // Each row is push mode, seq_key and the WEB_KEY the tap must open WebActivity with; e.g.
        // PANBOOK with key 3 must give WEB_KEY P.
        String[][] cases = {{"NOTICE", "", "G"}, {"EVENT", "", "H"}, {"GOLD", "", "D"}, {"ASK", "", "L"}, {"PANBOOK", "3", "P"}};
        for (String[] k : cases) {
            service.onMessageReceived(push("msg", "to " + k[0], "extra", "{\"mode\":\"" + k[0] + "\",\"seq_key\":\"" + k[1] + "\"}"));
            // Delivers the tap as a new intent to the running activity; pause and resume mirror
            // bringing it to the front, and the checks rely on routing at resume.
            c.pause().newIntent(tap(last())).resume();
            // Runs posted main-thread work so the routed start is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(k[2], next.getStringExtra("WEB_KEY"));
        }
        // LIVE_START needs a backend reply before NewLiveActivity opens, so this case waits
        // instead of idling once.
        service.onMessageReceived(push("msg", "live", "extra", "{\"mode\":\"LIVE_START\",\"seq_key\":\"1001\"}"));
        c.pause().newIntent(tap(last())).resume();
        TestBackend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NewLiveActivity.class, TestBackend.next(main));
        // once routed, the state is cleared: resuming again opens nothing
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Discards any other start the resume made, then expects nothing more.
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Default x tells an emptied value from a missing key: the key must exist and be empty.
        assertEquals("", prefs.getString("PUSH_TYPE", "x"));
    }

    // ---- in-app browser ----

    static String page(String name) {
        // Pages on the backend's own host, taken from the obvolio.api.url system property; the
        // obvolioLink and deepLink tests show that other hosts are refused.
        return System.getProperty("obvolio.api.url") + "/webview/" + name;
    }

    static String enc(String s) throws Exception {
        // Encodes values so a URL or non-ASCII nickname survives as one ppappcall parameter.
        return URLEncoder.encode(s, "UTF-8");
    }

    static WebActivity web(Intent intent) {
        // setup runs create, start and resume, so the initial load has already been requested on
        // return.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    WebActivity web(String url) {
        return web(new Intent(app, WebActivity.class).putExtra("URL", url));
    }

    static WebView view(Activity w) {
        // The main WebView of WebActivity; pop-ups use separate WebViews.
        return w.findViewById(R.id.web_webView);
    }

    static String loaded(Activity w) {
        // The last URL handed to loadUrl, which also includes the javascript: calls the activity
        // makes into the page.
        return shadowOf(view(w)).getLastLoadedUrl();
    }

    /** The page navigates to a ppappcall link. */
    static boolean call(Activity w, String query) {
        // Feeds the URL straight to the WebViewClient, as a navigation from the page would; true
        // means the app consumed it.
        return shadowOf(view(w)).getWebViewClient().shouldOverrideUrlLoading(view(w), "ppappcall://app?" + query);
    }

    /**
     * Pops the next started activity and checks its class; throws a NullPointerException when
     * nothing was started.
     */
    static Intent started(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void webActivity_opensUrlOrPageKey_withTheUserCookie() throws Exception {
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("URL", page("notice"))).setup();
        assertEquals(page("notice"), loaded(c.get()));
        // The cookie value starts with the member key, A, AppController.VERSION and 1, joined by
        // |.
        assertTrue(CookieManager.getInstance().getCookie(page("notice")).contains("userInfo=" + me + "|A|" + AppController.VERSION + "|1|"));
        c.recreate(); // rotated: the new screen shows the page again
        assertEquals(page("notice"), loaded(c.get()));

        // Without URL, WEB_KEY G is turned into a page address asynchronously, hence the wait.
        WebActivity byKey = web(new Intent(app, WebActivity.class).putExtra("WEB_KEY", "G"));
        TestBackend.idleUntil(() -> loaded(byKey) != null);
        assertTrue(loaded(byKey).contains("page?code=G"));
    }

    @Test
    public void webActivity_ppappcall_opensScreens() throws Exception {
        // Logged out with key 0: sign_up and login open the login screen only in this state; the
        // end of the test covers the logged-in case.
        login(0);
        WebActivity w = web(page("home"));
        assertTrue(call(w, "type=sign_up"));
        assertTrue(started(w, New_LoginSignupActivity.class).getBooleanExtra("SIGNUP", false));
        call(w, "type=login");
        Intent loginScreen = started(w, New_LoginSignupActivity.class);
        login(3); // the login screen signs bjmoon in; the page reloads with bjmoon's cookie
        shadowOf(w).receiveResult(loginScreen, Activity.RESULT_OK, null);
        // The reload after RESULT_OK is asynchronous; String.valueOf turns a null cookie into
        // "null", so the check keeps polling instead of throwing.
        TestBackend.idleUntil(() -> String.valueOf(CookieManager.getInstance().getCookie(page("home"))).contains("userInfo=3|"));
        call(w, "type=memo&nick=" + enc("달빛"));
        Intent memo = started(w, MessageSendActivity.class);
        // memo opens the single-receiver send screen with TYPE 4; multi_memo below uses TYPE 5.
        assertEquals(4, memo.getIntExtra("TYPE", 0));
        assertEquals("달빛", memo.getStringExtra("USER_NICK"));
        call(w, "type=my_dropbox");
        started(w, MessageActivity.class);
        call(w, "type=url&target=" + enc("https://example.org/a"));
        // url opens an outside view intent whose data is the decoded target.
        assertEquals("https://example.org/a", shadowOf(w).getNextStartedActivity().getDataString());
        call(w, "type=share&title=Hi&url=" + enc("http://x/y"));
        // The started intent wraps another in EXTRA_INTENT; its text is the title, a blank line,
        // then the url.
        Intent share = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi\n\nhttp://x/y", share.getStringExtra(Intent.EXTRA_TEXT));

        // several receivers: the send screen's result goes back to the page
        call(w, "type=multi_memo&to_user_keys=3%2C4&to_user_nick=bjmoon%2Cnewbie");
        // multi_memo is started for a result, with the comma lists passed on decoded.
        ShadowActivity.IntentForResult multi = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(5, multi.intent.getIntExtra("TYPE", 0));
        assertEquals("3,4", multi.intent.getStringExtra("USER_KEYS"));
        // Takes the same start off the plain started list too, so later started() calls do not see
        // it.
        shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(multi.intent, Activity.RESULT_OK, new Intent().putExtra("isResult", true).putExtra("resultMSG", "sent"));
        // The result extras become a JavaScript call loaded into the page, isResult and resultMSG
        // as its arguments.
        assertEquals("javascript:completeSendMessage(true,'sent')", loaded(w));

        call(w, "type=show_bj_layer&bj_user_key=3&vod_key=1001");
        // show_bj_layer opens a Custom_Dialog over the page.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Custom_Dialog);
        login(me);
        // Logged in again, sign_up only shows the already-logged-in toast, starts nothing and
        // leaves the page open.
        call(w, "type=sign_up");
        assertEquals(app.getString(R.string.msg_login_normal), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(w.isFinishing());
    }

    @Test
    public void webActivity_ppappcall_inPageRoutes() throws Exception {
        WebActivity w = web(page("home"));
        // webview with view_type reloads this same WebActivity with the page for that code,
        // resolved asynchronously.
        call(w, "type=webview&view_type=H");
        TestBackend.idleUntil(() -> loaded(w).contains("code=H"));
        call(w, "type=webview&view_type=P&no=3");
        // For P the no parameter is passed on, with type=0 added before it.
        TestBackend.idleUntil(() -> loaded(w).contains("code=P&type=0&no=3"));
        call(w, "type=webview&target=" + enc(page("faq")));
        // A target on the own host is loaded directly, with no wait needed.
        assertEquals(page("faq"), loaded(w));
        int reloads = shadowOf(view(w)).getReloadInvocations();
        call(w, "type=wv_refresh");
        // wv_refresh reloads exactly once.
        assertEquals(reloads + 1, shadowOf(view(w)).getReloadInvocations());
        // identity verification in progress: the page's callback is called with what the partner page sent
        call(w, "type=userauth_ing&fn=launchPlayReturn&platform=naver&data=ok");
        assertEquals("javascript:launchPlayReturn('naver','ok');", loaded(w));
        call(w, "type=userauth_ing&fn=launchBroadcastReturn&platform=kakao&data=ok&c_type=B");
        assertEquals("javascript:launchBroadcastReturn('B','kakao','ok');", loaded(w));
        call(w, "type=live&target=1001");
        TestBackend.idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        // live with a target opens the live screen after a backend lookup, leaving the browser
        // open.
        assertEquals(NewLiveActivity.class, TestBackend.next(w));
        assertFalse(w.isFinishing());
    }

    @Test
    public void webActivity_ppappcall_closingRoutes() throws Exception {
        WebActivity w = web(page("home"));
        call(w, "type=wv_exit");
        // wv_exit finishes with RESULT_CANCELED; with after=go_main it also starts MainActivity
        // asking for a reload.
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());

        WebActivity home = web(page("home"));
        call(home, "type=wv_exit&after=go_main");
        assertTrue(started(home, MainActivity.class).getBooleanExtra("INTENT_EXTRA_RELOAD", false));

        // identity verification started / finished
        WebActivity auth = web(page("auth"));
        // userauth_start closes the page with RESULT_OK.
        call(auth, "type=userauth_start");
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        WebActivity result = web(page("auth"));
        // userauth_partner_ing stores data in AppController.partnerAuthResult and closes with
        // RESULT_OK.
        call(result, "type=userauth_partner_ing&data=CI-77");
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals("CI-77", AppController.getInstance().partnerAuthResult);

        List<Integer> toMain = new ArrayList<>();
        // Records the what of every message sent to the main handler; logout must post 3003.
        AppController.getInstance().setMainHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                toMain.add(m.what);
            }
        });
        WebActivity out = web(page("home"));
        call(out, "type=logout");
        // Idles so the handler messages posted by logout are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppController.getInstance().getUserData().key);
        assertTrue(toMain.contains(3003));
        assertTrue(out.isFinishing());
    }

    @Test
    public void webActivity_popupAndFilePicker() throws Exception {
        WebActivity w = web(page("home"));
        // window.open arrives as onCreateWindow with a WebViewTransport in the Message; true means
        // a pop-up was made.
        Message m = Message.obtain(new Handler(Looper.getMainLooper()));
        m.obj = view(w).new WebViewTransport();
        assertTrue(shadowOf(view(w)).getWebChromeClient().onCreateWindow(view(w), false, true, m));
        ViewGroup box = w.findViewById(R.id.web_vg_popupcontainer);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The pop-up view's second child is its WebView, and the transport must hand that same
        // WebView back.
        WebView popup = (WebView) ((Web_PopUp_View) box.getChildAt(0)).getChildAt(1);
        assertTrue(((WebView.WebViewTransport) m.obj).getWebView() == popup);

        // a file input in the popup: the picked image goes to the popup's page
        Uri[][] got = new Uri[1][];
        shadowOf(popup).getWebChromeClient().onShowFileChooser(popup, r -> got[0] = r, null);
        // Idling lets any posted start of the picker run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Uri img = Uri.parse("content://media/external/images/media/1");
        // The activity result goes to the callback of the WebView that asked, here the pop-up.
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(img));
        assertEquals(img, got[0][0]);
        // Back closes the open pop-up rather than the page, hiding the container.
        w.onBackPressed();
        assertEquals(View.GONE, box.getVisibility());

        // and in the page itself
        shadowOf(view(w)).getWebChromeClient().onShowFileChooser(view(w), r -> got[0] = r, null);
        Uri img2 = Uri.parse("content://media/external/images/media/2");
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(img2));
        assertEquals(img2, got[0][0]);

        // pop-ups A and B; A is closed, then C is opened and closed: B stays
        Web_PopUp_View a = openWindow(view(w), box);
        Web_PopUp_View b = openWindow(view(w), box);
        closeWindow(a);
        closeWindow(openWindow(view(w), box));
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) == b);
    }

    /** The page opens a window (window.open): the new pop-up, last in its container. */
    static Web_PopUp_View openWindow(WebView page, ViewGroup box) {
        // Mirrors the first pop-up creation; the new pop-up is appended, so it is the container's
        // last child.
        Message m = Message.obtain(new Handler(Looper.getMainLooper()));
        m.obj = page.new WebViewTransport();
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, m);
        shadowOf(Looper.getMainLooper()).idle();
        return (Web_PopUp_View) box.getChildAt(box.getChildCount() - 1);
    }

    /** The pop-up's close button. */
    static void closeWindow(Web_PopUp_View popUp) {
        ((ViewGroup) popUp.getChildAt(0)).getChildAt(1).performClick();
        // Idling lets any posted removal finish before the caller checks the container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void verificationPages_getTheirPostBody() throws Exception {
        // userAuthPartner starts WebActivity from the application context, so the started intent
        // is taken from the app's shadow and replayed.
        AppController.getInstance().userAuthPartner(app, "U", "MEMBER", "pid-7");
        // Reset after the start but before the page is built, so the wait below sees only this
        // page's post.
        PostingWebView.body = null;
        WebActivity member = web(shadowOf(app).getNextStartedActivity());
        TestBackend.idleUntil(() -> PostingWebView.body != null);
        // The page is posted with auth_type and, for partner checks, user_pid as form fields,
        // while code=U stays in the URL.
        assertEquals("auth_type=MEMBER&user_pid=pid-7", PostingWebView.body);
        assertTrue(PostingWebView.url.contains("code=U"));

        // Plain userAuth posts auth_type alone.
        AppController.userAuth(app, "U", "PLAY");
        PostingWebView.body = null;
        web(shadowOf(app).getNextStartedActivity());
        TestBackend.idleUntil(() -> PostingWebView.body != null);
        assertEquals("auth_type=PLAY", PostingWebView.body);
    }

    // ---- deep links ----

    static Intent link(String query) {
        // The same scheme WebActivity handles in-page, here as a VIEW intent from outside the app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ppappcall://app?" + query));
    }

    static List<Intent> allStarted(Activity a) {
        List<Intent> all = new ArrayList<>();
        // Drains every start; Robolectric returns null once none are left.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    @Test
    public void deepLink_coldStart_routesOnce() throws Exception {
        // Cold start with a link: exactly one WebActivity must open, however often start-up
        // routing runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link("type=webview&target=" + enc(page("event")))).setup().get();
        List<Intent> webs = new ArrayList<>();
        for (Intent i : allStarted(main)) if (i.getComponent().getClassName().equals(WebActivity.class.getName())) webs.add(i);
        assertEquals(1, webs.size());
        assertEquals(page("event"), webs.get(0).getStringExtra("URL"));
        // a link to another site's page opens nothing
        main = Robolectric.buildActivity(MainActivity.class, link("type=webview&target=" + enc("https://example.com/event"))).setup().get();
        // Only own-host targets open; the outside link starts no WebActivity.
        for (Intent i : allStarted(main)) assertTrue(!i.getComponent().getClassName().equals(WebActivity.class.getName()));

        // a recommender's link: the member is logged out and sign-up opens with the recommender kept
        main = Robolectric.buildActivity(MainActivity.class, link("type=recom&recom_id=friend01")).setup().get();
        assertEquals(0, AppController.getInstance().getUserData().key);
        assertEquals("friend01", AppController.getInstance().recommenderID);
        List<Intent> all = allStarted(main);
        // Only the sign-up screen is started.
        assertEquals(1, all.size());
        assertTrue(all.get(0).getBooleanExtra("SIGNUP", false));
    }

    @Test
    public void deepLink_whileRunning_andWhenTheAppWasNotRunning() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the starts made at setup.
        allStarted(c.get());
        c.pause().newIntent(link("type=memo&nick=bjmoon")).resume();
        List<Intent> all = allStarted(c.get());
        assertEquals(1, all.size());
        assertEquals("bjmoon", all.get(0).getStringExtra("USER_NICK"));
        c.pause().newIntent(link("type=login")).resume();
        started(c.get(), New_LoginSignupActivity.class);
        c.pause().newIntent(link("type=url&target=" + enc("https://example.org/a"))).resume();
        assertEquals("https://example.org/a", shadowOf(c.get()).getNextStartedActivity().getDataString());
        c.pause().newIntent(link("type=live")).resume(); // no target: nothing opens
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().newIntent(link("type=live&target=1001")).resume();
        TestBackend.idleUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        assertEquals(NewLiveActivity.class, TestBackend.next(c.get()));

        // not running: start-up first (PermissionActivity), which opens MainActivity again, which routes
        AppController.getInstance().setAppData(null);
        // Only create is run, and the redirect to PermissionActivity already happens there.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, link("type=memo&nick=bjstar")).create().get();
        assertEquals(PermissionActivity.class, TestBackend.next(first));
        assertTrue(first.isFinishing());
        login(me);
        AppController.getInstance().setAppData(new APP_DATA());
        // This plain intent carries no link, so the memo start below proves the link was stored in
        // between.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals("bjstar", started(again, MessageSendActivity.class).getStringExtra("USER_NICK"));
        // The stored link is cleared after routing, leaving outURL empty.
        assertEquals("", AppController.getInstance().outURL);
    }

    @Test
    public void obvolioLink_opensInWebActivity_coldAndRunning() throws Exception {
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obvolio://" + page("a")))).setup();
        assertEquals(page("a"), loaded(c.get()));
        // newIntent on a running WebActivity loads the new page in place.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("obvolio://" + page("b"))));
        assertEquals(page("b"), loaded(c.get()));
        // a link to another site gets neither the page bridge nor the user cookie
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("obvolio://https://example.com/c")));
        // The outside link is ignored and page b stays; started cold with one, WebActivity
        // finishes at once.
        assertEquals(page("b"), loaded(c.get()));
        assertTrue(Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obvolio://https://example.com/a"))).setup().get().isFinishing());
    }
}
