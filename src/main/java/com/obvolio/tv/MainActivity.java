/*
 * Runs the app's home screen: a main web view, a side drawer, and search, favorites and
 * recent-view overlays. It also routes deep links, push clicks, activity results and asynchronous
 * replies into these views. Network replies and child views report back through mainHandler, where
 * the integer in msg.what picks the branch, and that branch updates login state, the drawer's
 * profile area or the web view. Login status lives in the AppController user data and in the
 * SharedPreferences keys USER_KEY and AUTO_LOGIN, and many paths reset them together. onCreate
 * must assign prefs, vrButton and context before initMainLayout, setLogin and storeResult use
 * them. onPause and onResume work together through pausedFlag and returnedFromActivity.
 */
package com.obvolio.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvolio.tv.data.APP_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog_Broadcast;
import com.obvolio.tv.view.Custom_Dialog_Web;
import com.obvolio.tv.view.MainFavoriteView;
import com.obvolio.tv.view.MainLastView;
import com.obvolio.tv.view.MainWebView;
import com.obvolio.tv.view.SearchView;
import com.obvolio.tv.view.Web_PopUp_View;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

public class MainActivity extends BaseActivity
{
    /**
     * Created in the constructor on the main looper, so every branch of handleMessage runs on the
     * UI thread and may touch views; the same instance is passed to AppController, to the child
     * views and to the HttpConnection calls.
     */
    private final Handler mainHandler;

    LinearLayout loadingLayout;

    TelephonyManager telephonyManager;

    /**
     * prefs stays null until onCreate reaches getSharedPreferences, which is why onNewIntent
     * checks it before handling a deep link.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Assigned to this activity in onCreate; the VR button and the drawer's login click use it as
     * their Context.
     */
    Context context;

    ImageView vrButton;

    //Drawer
    LinearLayout drawerMenu;

    LinearLayout loginLayout;
    LinearLayout userLayout;

    ImageView menuIcon;
    TextView menuLabel;

    TextView idText, nickNameText, goldText;

    ImageView profileImage;

    FrameLayout contentFrame, webContainer;
    DrawerLayout drawerLayout;

    MainWebView mainWebView;

    SearchView searchView;
    MainFavoriteView favoriteView;
    MainLastView lastView;

    LinearLayout topMenuLayout;

    InputMethodManager inputMethodManager;

    private FirebaseAnalytics analytics;

    LinearLayout makeBroadcastLayout;

    /**
     * Key under which onSaveInstanceState stores its nested bundle and under which onCreate looks
     * it up again after recreation.
     */
    String bundleKey = "MAIN";

    /**
     * Set when onCreate launches PopUpActivity; onResume then hides the loading overlay, because
     * the popup covered the first load.
     */
    boolean popupShown = false;

    boolean pendingFlag = false;

    /**
     * Starts at -1 and becomes 0 once the 7077 message hides the loading overlay.
     */
    private int loadingState = -1;

    // index of the web popup waiting for a file chooser result, -1 for the main web view
    int popupIndex = -1;

    /**
     * Set by a successful login or sign-up result (request codes 1002 and 1001). The next
     * successful 7020 message reloads the web view, switches the drawer to the logged-in layout
     * and clears the flag.
     */
    boolean loginResultPending = false;
    /**
     * Set by a successful 1024 result; the next successful 7020 message clears it and may open
     * Custom_Dialog_Broadcast.
     */
    boolean userInfoPending = false;

    /**
     * Set at the start of onActivityResult, which runs before the following onResume, so that
     * resume skips its extra appData request; onResume clears it again.
     */
    boolean returnedFromActivity = false;
    /**
     * File name of the cropped profile photo, written under AppController.SDCARD by the crop step
     * and uploaded from the 1019 result.
     */
    String profileImageName = "profile.jpg";

    /**
     * Set in onPause and cleared at the end of onResume, so the web view resume and refresh in
     * onResume run only after a real pause, not on the first resume after onCreate.
     */
    boolean pausedFlag = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; the picked image Uri, or null when the user backs out, goes to
     * onFileChooserResult.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onFileChooserResult(uri)
    );

    public MainActivity()
    {
        super();
        // Create the message handler for the activity.
        mainHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Dispatch is on msg.what; for the network replies below, arg1 == 1 marks success
                // and obj carries the payload with the type each branch casts to.
                int handleMessType = msg.what;

                // HANDLER_MSG_USER_DETAIL_INFO
                if (handleMessType == 7020)
                {
                    // A failed request and a reply whose user key is not positive both clear the
                    // login the same way: a fresh USER_DATA, USER_KEY set to -1, AUTO_LOGIN set to
                    // false, and the logged-out drawer.
                    if (msg.arg1 == 1)
                    {
                        if (AppController.getInstance().getUserData().key > 0)
                        {
                            if (loginResultPending)
                            {
                                if (mainWebView != null)
                                    mainWebView.reLoad();

                                setLogin(true, true);

                                loginResultPending = false;
                            }

                            // Passing false refreshes the gold, nickname and id text without
                            // reloading the photo.
                            setProfileData(false);

                            if (userInfoPending)
                            {
                                userInfoPending = false;

                                // The broadcast dialog opens only when userCI is exactly "true"
                                // and userType is neither "1" nor "0".
                                if (AppController.getInstance().getUserData().userCI != null && AppController.getInstance().getUserData().userCI.equals("true") && !AppController.getInstance().getUserData().userType.equals("1") && !AppController.getInstance().getUserData().userType.equals("0"))
                                {
                                    AppController.Debug("MainActivity - handler(HANDLER_MSG_USER_DETAIL_INFO)_Custom_Dialog_Broadcast_1111");
                                    new Custom_Dialog_Broadcast(MainActivity.this,mainHandler);
                                }
                            }
                        }
                        else
                        {
                            AppController.getInstance().setUserData(new USER_DATA());

                            prefsEditor.putInt("USER_KEY", -1);
                            prefsEditor.putBoolean("AUTO_LOGIN", false);

                            // commit writes synchronously, so the cleared key is stored before
                            // setLogin redraws the drawer.
                            prefsEditor.commit();

                            AppController.Debug("MainMyPageView - logOut_pref(AUTO_LOGIN)) : " + prefs.getBoolean("AUTO_LOGIN", false));

                            setLogin(false, false);
                        }
                    }

                    else
                    {
                        AppController.getInstance().setUserData(new USER_DATA());

                        prefsEditor.putInt("USER_KEY", -1);
                        prefsEditor.putBoolean("AUTO_LOGIN", false);

                        prefsEditor.commit();

                        AppController.Debug("MainActivity - logOut_pref(AUTO_LOGIN)) : " + prefs.getBoolean("AUTO_LOGIN", false));

                        setLogin(false, false);
                    }
                }

                // HANDLER_LOG_OUT
                else if (handleMessType == 3003)
                {
                    AppController.Debug("MainActivity - handler(HANDLER_LOG_OUT)");

                    // WebView cookies are removed before the reload, so the page is fetched
                    // without the previous user's cookies.
                    removeCookie();

                    prefsEditor.putInt("USER_KEY", -1);
                    prefsEditor.putBoolean("AUTO_LOGIN", false);

                    prefsEditor.commit();

                    mainWebView.reLoad();

                    // The logout paths reset the user data before sending 3003, so the key is
                    // normally not positive here and the logged-out drawer is shown.
                    if (AppController.getInstance().getUserData().key <= 0)
                        setLogin(false, false);

                    // Passing true also reloads the photo; with no profilePath left it falls back
                    // to the placeholder image.
                    setProfileData(true);

                    HttpConnection.appData(mainHandler, MainActivity.this);
                }

                // video detail data
                else if (handleMessType == 3007)
                {
                    // Any connect dialog opened for this request is closed first, whatever the
                    // outcome.
                    AppController.getInstance().removeConnectDialog();

                    if (msg.arg1 == 1)
                    {
                        VIDEO_DATA videoData = (VIDEO_DATA) msg.obj;

                        // A successful reply with a VIDEO_DATA payload goes to
                        // mvController.moveCheck and returns; a failed reply or a null payload
                        // both fall through to the not-found toast.
                        if (videoData != null)
                        {
                            AppController.mvController.moveCheck(MainActivity.this, videoData);
                            return;
                        }
                    }

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                }

                else if (handleMessType == 7028)
                {
                    int position = msg.arg1;

                    AppController.getInstance().getHomeDatas().bannerDatas.get(position).linkURL.contains("G");
                }

                else if (handleMessType == 7029)
                {
                    AppController.Debug("MainActivity - handler(HANDLER_MSG_REFRESH_END)_1111");

                    AppController.getInstance().removeConnectDialog();

                    AppController.Debug("MainActivity - handler(HANDLER_MSG_REFRESH_END)_2222");
                }

                // CONNECT_NETWORK_GET_WEB_URL
                else if (handleMessType == 3044)
                {
                    // On success obj is the URL to open in WebActivity under the extra "URL"; any
                    // other arg1 shows a generic error toast and opens nothing.
                    if (msg.arg1 == 1)
                    {
                        String url = (String)msg.obj;

                        AppController.Debug("MainLiveView - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + url);

                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    }

                    else
                    {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
                    }
                }

                else if (handleMessType == 4010)
                {
                    AppController.Debug("MainLiveView - handleMessage(MAIN_LIST_CHANGE_PAGE)");
                }

                else if (handleMessType == 7044)
                {
                    logSortType();
                }

                else if (handleMessType == 7047)
                {
                    // The store opens only for a logged-in user; otherwise checkLoginNeeded has
                    // already started login with request code 1002.
                    if (checkLoginNeeded()) return;

                    AppController.moveStore(MainActivity.this, "AA");
                }

                else if (handleMessType == 7057)
                {
                    // The result comes back as request code 1033 in onActivityResult, which then
                    // starts the actual broadcast screen.
                    startActivityForResult(new Intent(MainActivity.this,NewMakeBroadcastActivity.class), 1033);
                }

                else if (handleMessType == 7059)
                {
                    // obj carries the video key as a String and is passed unchanged to
                    // getVideoDetailData together with this handler.
                    String vodkey = (String)msg.obj;

                    AppController.Debug("MainActivity handler(HANDLER_MSG_MOVE_ROOM) vodkey : " + vodkey);

                    HttpConnection.getVideoDetailData(mainHandler, vodkey);
                }

                // CONNECT_NETWORK_GET_BROADCAST_URL
                else if (handleMessType == 3049)
                {
                    AppController.Debug("MainActivity handler(CONNECT_NETWORK_GET_BROADCAST_URL)");

                    int result = msg.arg1;

                    String url = (String)msg.obj;

                    // A successful reply with a non-empty URL opens it in Custom_Dialog_Web. On
                    // failure, obj, when present, is itself used as the toast text.
                    if (result == 1)
                    {
                        if (url != null && url.length() > 0)
                        {
                            Custom_Dialog_Web dialogWeb = new Custom_Dialog_Web(MainActivity.this, mainHandler, url);
                            dialogWeb.show();
                        }
                    }

                    else
                    {
                        if (url == null)
                            return;

                        Toast.makeText(MainActivity.this, url, Toast.LENGTH_SHORT).show();
                    }
                }

                // CONNECT_NETWORK_BROADCAST_AGREE
                else if (handleMessType == 3054)
                {
                    AppController.Debug("MainActivity handler(CONNECT_NETWORK_BROADCAST_AGREE)");

                    AppController.Debug("MainActivity - handler(HANDLER_MSG_USER_DETAIL_INFO)_Custom_Dialog_Broadcast_2222");
                    new Custom_Dialog_Broadcast(MainActivity.this,mainHandler);
                }

                else if (handleMessType == 7076)
                {
                    AppController.getInstance().backPress(MainActivity.this, 10000);
                }

                else if (handleMessType == 7077)
                {
                    AppController.Debug("MainActivity - handler(HANDLER_MSG_FIRST_LOADING)");

                    // Hides the first-load overlay; until then its empty click listener swallows
                    // taps on the screen.
                    loadingLayout.setVisibility(View.GONE);

                    loadingState = 0;
                }

                // SET_DEVICEKEY
                else if (handleMessType == 807)
                {
                    AppController.Debug("MyPageView - handleMessage(SET_DEVICEKEY) : " + msg.arg1);
                }

                else if (handleMessType == 7219)
                {
                    String name = (String)msg.obj;

                    AppController.Debug("MainActivity - handleMessage(HANDLER_MSG_HOME_MENU)_name : "+name);

                    // Only the name "mc" does anything, by reloading the main web view; null,
                    // empty and other names are ignored.
                    if (name == null || name.length() <= 0)
                        return;

                    if (name.equals("mc"))
                    {
                        moveHome();
                    }
                }

                // top menus changed
                else if (handleMessType == 800)
                {
                    rebuildTopMenu();
                }

                // file chooser opened by a web popup
                else if (handleMessType == 7102)
                {
                    // Records which web popup opened a file chooser, so the next
                    // onFileChooserResult delivers to that popup instead of the main web view.
                    popupIndex = msg.arg1;
                }

                // pick an image for the file chooser
                else if (handleMessType == 7200)
                {
                    // Opens the system photo picker limited to images; the choice arrives later,
                    // asynchronously, in onFileChooserResult.
                    imagePickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                }
            }
        };
    }

    /**
     * Returns true when there is no user data or the key is not positive, after showing a toast
     * and starting login with request code 1002. Callers return at once on true, so the guarded
     * action is dropped, not queued.
     */
    private boolean checkLoginNeeded()
    {
        if (AppController.getInstance().getUserData() == null || AppController.getInstance().getUserData().key <= 0)
        {
            String msgString = getResources().getString(R.string.toast_msg_login);
            Toast.makeText(MainActivity.this, msgString, Toast.LENGTH_SHORT).show();
            AppController.getInstance().goLogin(MainActivity.this, 1002);
            return true;
        }

        return false;
    }

    /**
     * Shows the favorites overlay and has it reload its content; onBackPressed hides it again.
     */
    private void resetFavoriteView()
    {
        favoriteView.setVisibility(View.VISIBLE);

        favoriteView.reSetting();
    }

    /**
     * Opens the "AL" web page with request code 1036; when that page returns OK with INVITE_MAIN
     * set to true, onActivityResult calls mainWebView.invite().
     */
    private void moveAlWebPageResult()
    {
        AppController.getInstance();
        AppController.moveWebPageResult(this, "AL", 1036);
    }

    /**
     * Writes the login cookie for the main URL in the form userInfo=key|A|version|language;, with
     * key 0 when logged out. For key 42 the cookie is "userInfo=42|A|", then VERSION, "|", the
     * language and ";".
     */
    private void syncLoginCookie()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(AppController.getInstance().getMainURL());

        String loginCookie = "";

        if (AppController.getInstance().getUserData().key <= 0)
            loginCookie = "userInfo=" + 0 + "|" + "A" + "|";
        else
            loginCookie = "userInfo=" + AppController.getInstance().getUserData().key + "|" + "A" + "|";

        loginCookie = loginCookie + AppController.VERSION + "|" + AppController.getInstance().getLanguage() + ";";

        cookieManager.setAcceptCookie(true);

        // The cookie is set only when no cookie exists yet or the stored one lacks the text
        // key|A|version, so a matching cookie is not written again; CookieSyncManager.sync then
        // pushes the change to storage.
        if (cookieStr == null || cookieStr.indexOf(AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION) < 0)
        {
            cookieManager.setCookie(AppController.getInstance().getMainURL(), loginCookie);
            CookieSyncManager.createInstance(MainActivity.this).sync();
        }
    }

    /**
     * Delivers the picker result to one WebView file-chooser callback: the main web view's when
     * popupIndex is negative, otherwise that of the popup at this index in
     * mainWebView.getPopUps().
     */
    private void onFileChooserResult(Uri resultUri)
    {
        String log;

        // A picked Uri is passed as a one-element array and a null Uri as null, so the page's
        // chooser ends either way. The callback is then cleared with nullFilePathCallbackLollipop
        // so it is not invoked twice.
        if (resultUri != null)
        {
            if (popupIndex < 0)
            {
                if (mainWebView.getFilePathCallbackLollipop() == null)
                    return;

                Uri[] results = new Uri[]{resultUri};

                mainWebView.getFilePathCallbackLollipop().onReceiveValue(results);
                mainWebView.nullFilePathCallbackLollipop();

                log = "FILECHOOSER_LOLLIPOP_REQ_CODE / MAIN: " + Arrays.toString(results);
                AppController.Debug(log);
            }

            else
            {
                Web_PopUp_View webPopUpView = mainWebView.getPopUps().get(popupIndex);

                if (webPopUpView.getFilePathCallbackLollipop() == null)
                    return;

                Uri[] results = new Uri[]{resultUri};

                webPopUpView.getFilePathCallbackLollipop().onReceiveValue(results);
                webPopUpView.nullFilePathCallbackLollipop();

                log = "FILECHOOSER_LOLLIPOP_REQ_CODE / POPUP: " + Arrays.toString(results);
                AppController.Debug(log);
            }
        }

        else {
            if (popupIndex < 0)
            {
                if (mainWebView.getFilePathCallbackLollipop() != null)
                {
                    mainWebView.getFilePathCallbackLollipop().onReceiveValue(null);
                    mainWebView.nullFilePathCallbackLollipop();

                }
            }

            else
            {
                Web_PopUp_View webPopUpView = mainWebView.getPopUps().get(popupIndex);

                if (webPopUpView.getFilePathCallbackLollipop() != null)
                {
                    webPopUpView.getFilePathCallbackLollipop().onReceiveValue(null);
                    webPopUpView.nullFilePathCallbackLollipop();

                }
            }
        }

        // Resets the target to the main web view, so a later chooser that is not preceded by a
        // 7102 message goes to mainWebView.
        popupIndex = -1;
    }

    /**
     * Reads the hide-until time stored under "POPUP_" plus the popup key. A value of 0 (nothing
     * stored) or a time already passed means the popup may show. With a stored value 5000 ms after
     * currentTimeMillis, it returns false until those 5 seconds pass.
     */
    private boolean isPopupVisible()
    {
        long inVisibleTime = 0;

        long currentTime = System.currentTimeMillis();

        inVisibleTime = prefs.getLong("POPUP_" + AppController.getInstance().getPopupData().key, 0L);

        if (inVisibleTime == 0)
        {
            AppController.Debug("MainActivity - getPopupVisible(inVisibleTime == 0)");
            return true;
        }

        else
        {
            if (currentTime > inVisibleTime)
            {
                AppController.Debug("MainActivity - getPopupVisible(currentTime > inVisibleTime)");
                return true;
            }

            else
            {
                AppController.Debug("MainActivity - getPopupVisible(false)");
                return false;
            }
        }
    }

    /**
     * Stores the default display's size in pixels as AppController screen size 0 (width) and 1
     * (height); the menu-key and back-key checks only feed the debug log.
     */
    private void readScreenSize()
    {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        AppController.getInstance().setScreenSize(0, point.x);
        AppController.getInstance().setScreenSize(1, point.y);

        AppController.Debug("MainActivity - getScreen(width) : " + AppController.getInstance().getScreenSize(0));
        AppController.Debug("MainActivity - getScreen(height) : " + AppController.getInstance().getScreenSize(1));

        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        AppController.Debug("MainActivity - getScreen(hasMenuKey) : " + hasMenuKey);
        AppController.Debug("MainActivity - getScreen(hasBackKey) : " + hasBackKey);

        if (hasMenuKey || hasBackKey)
        {
            AppController.Debug("MainActivity - getScreen(softKey)");
        }

        else
        {
            AppController.Debug("MainActivity - getScreen(no softKey)");
        }
    }

    /**
     * Only writes a log line for list types 4001 and 4003; any other current type returns without
     * output.
     */
    private void logSortType()
    {
        if (AppController.getInstance().getCurrentMainType() == 4001)
            AppController.Debug("MainActivity - getSort(MAIN_LIST_TYPE_LIVE)");

        else if (AppController.getInstance().getCurrentMainType() == 4003)
            AppController.Debug("MainActivity - getSort(MAIN_LIST_TYPE_VOD)");

        else return;
    }

    /**
     * Acts on the push type and key that onResume copied into AppController. The checks use
     * contains and run in this order, so a type holding several keywords takes the first match:
     * one containing both "VOD" and "LIVE" is handled as VOD.
     */
    private void handlePushData()
    {
        AppController.Debug("MainActivity - goPushData()");

        if (AppController.getInstance().PUSH_TYPE.contains("ASK"))
        {
            AppController.moveWebPage(MainActivity.this,"L");
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("PANBOOK"))
        {
            // PANBOOK keys go through Integer.parseInt, so here the key must be a decimal integer
            // string.
            if (AppController.getInstance().PUSH_KEY.length() > 0)
            {
                BJ_DATA bjData = new BJ_DATA();

                bjData.bjKey = Integer.parseInt(AppController.getInstance().PUSH_KEY);

                AppController.moveWebPage(MainActivity.this,"P",bjData);
            }
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("VOD"))
        {
            if (AppController.getInstance().PUSH_KEY.length() > 0)
            {
                HttpConnection.getVideoDetailData(mainHandler, AppController.getInstance().PUSH_KEY);
            }
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("LIVE"))
        {
            // Only LIVE pushes that also contain START open the video; END and RESERVE are
            // recognised but do nothing.
            if (AppController.getInstance().PUSH_TYPE.contains("START"))
            {
                if (AppController.getInstance().PUSH_KEY.length() > 0)
                {
                    HttpConnection.getVideoDetailData(mainHandler, AppController.getInstance().PUSH_KEY);
                }
            }

            else if (AppController.getInstance().PUSH_TYPE.contains("END"))
            {

            }

            else if (AppController.getInstance().PUSH_TYPE.contains("RESERVE"))
            {

            }
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("NOTICE"))
        {
            AppController.moveWebPage(MainActivity.this,"G");
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("EVENT"))
        {
            AppController.moveWebPage(MainActivity.this,"H");
        }

        else if (AppController.getInstance().PUSH_TYPE.contains("GOLD"))
        {
            // Gold pushes open page "D" only for a logged-in user, and never when the type also
            // contains "FAIL".
            if (AppController.getInstance().getUserData().key > 0 && !AppController.getInstance().PUSH_TYPE.contains("FAIL"))
                AppController.moveWebPage(MainActivity.this,"D");
        }

        // The push is cleared from memory and from prefs on every path, so the same push is not
        // handled again on the next resume.
        AppController.getInstance().PUSH_TYPE = "";
        AppController.getInstance().PUSH_KEY = "";

        prefsEditor.putString("PUSH_TYPE", "");
        prefsEditor.putString("PUSH_KEY", "");

        prefsEditor.commit();
    }

    /**
     * Finds the drawer's views and wires each entry. Every click closes the drawer first, and
     * entries that need an account go through checkLoginNeeded before acting.
     */
    private void initDrawerMenu()
    {
        AppController.Debug("MainActivity - initMenu()__________START");

        drawerMenu = findViewById(R.id.drawer);
        // The empty listener makes the drawer clickable, so taps on its blank areas are consumed
        // by the drawer instead of reaching the views behind it.
        drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        makeBroadcastLayout = findViewById(R.id.makeBroadCast_LL);

        LinearLayout event = findViewById(R.id.event_LL);
        LinearLayout al_LL = findViewById(R.id.al_LL);
        LinearLayout favorite_LL = findViewById(R.id.favorite_LL);
        LinearLayout lastView_LL = findViewById(R.id.lastView_LL);

        TextView setting = findViewById(R.id.setting_TV);
        TextView noti = findViewById(R.id.noti_TV);
        TextView question = findViewById(R.id.question_TV);
        TextView question_1_1 = findViewById(R.id.question_1_1);
        TextView propose = findViewById(R.id.propose);
        TextView report = findViewById(R.id.report_TV);

        menuIcon = findViewById(R.id.menuIcon);
        menuLabel = findViewById(R.id.menuLabel);

        buildTopMenus();

        TextView logoutTxt = findViewById(R.id.logout_TV);
        logoutTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.closeDrawers();

                // With no account, the logout entry only closes the drawer.
                if (AppController.getInstance().getUserData().key <= 0)
                    return;

                AppController.Debug("MainActivity - logOut()");

                // User data is reset before 3003 is sent, so the handler's key check sees a
                // logged-out user and switches the drawer to the login layout.
                AppController.getInstance().setUserData(new USER_DATA());

                prefsEditor.putInt("USER_KEY", -1);
                prefsEditor.putBoolean("AUTO_LOGIN", false);

                prefsEditor.commit();

                mainHandler.sendEmptyMessage(3003);
            }
        });

        lastView_LL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppController.Debug("MainActivity - onClick(lastView_LL)_ drawerLayout.closeDrawers()");

                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                lastView.setVisibility(View.VISIBLE);
                lastView.reset();
            }
        });

        makeBroadcastLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppController.Debug("MainActivity - onClick(makeBroadCast_LL)_drawerLayout");
                drawerLayout.closeDrawers();

                if (checkLoginNeeded())
                    return;

                // A userCI of exactly "false" sends the user to identity verification first; null
                // or any other value skips this step.
                if (AppController.getInstance().getUserData().userCI != null && AppController.getInstance().getUserData().userCI.equals("false"))
                {
                    AppController.userAuth(MainActivity.this,"U","BROADCAST");
                    return;
                }

                // Stops here when check_14 returns false: there is no birth value, or the user is
                // under 14, in which case check_14 has already shown its dialog.
                if (!check_14())
                    return;

                HttpConnection.getBroadcastPopupURL(mainHandler);
            }
        });

        event.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(event_LL)_drawerLayout");

                drawerLayout.closeDrawers();

                AppController.moveWebPage(MainActivity.this,"H");
            }
        });

        al_LL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                moveAlWebPageResult();
            }
        });

        favorite_LL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                resetFavoriteView();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(setting_TV)_drawerLayout");

                drawerLayout.closeDrawers();

                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivityForResult(intent, 1017);
            }
        });

        noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(noti_TV)_drawerLayout");

                drawerLayout.closeDrawers();

                AppController.moveWebPage(MainActivity.this,"G");
            }
        });

        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(question_TV)_drawerLayout");

                drawerLayout.closeDrawers();

                AppController.moveWebPage(MainActivity.this,"J");
            }
        });

        question_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("MainActivity - onClick(question_1_1)_drawerLayout");

                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                AppController.moveWebPage(MainActivity.this,"L");
            }
        });

        propose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(propose)_drawerLayout");

                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                AppController.moveWebPage(MainActivity.this,"M");
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.Debug("MainActivity - onClick(report_TV)_drawerLayout");

                drawerLayout.closeDrawers();

                if (checkLoginNeeded()) return;

                AppController.moveWebPage(MainActivity.this, "N", 1, "");
            }
        });

        // Hides the right-side menu frame for logged-out users; setLogin shows or hides the same
        // frame later whenever the login state changes.
        LinearLayout rightFrame = findViewById(R.id.menuFrame);
        rightFrame.setVisibility(AppController.getInstance().getUserData().key <= 0 ? View.GONE : View.VISIBLE);

        AppController.Debug("MainActivity - initMenu()__________END");
    }

    /**
     * Opens MessageActivity, but only for a logged-in user.
     */
    private void openMessage(View view)
    {
        if (checkLoginNeeded()) return;

        startActivity(new Intent(MainActivity.this, MessageActivity.class));
    }

    /**
     * Adds one row per AppController top menu to topMenuLayout, each with an icon, a label and,
     * between rows, a divider. The row's tag holds its list index, and the click listener uses it
     * to look the menu up again at click time.
     */
    private void buildTopMenus()
    {
        topMenuLayout = findViewById(R.id.topMenuLayout);

        for (int i=0;i<AppController.getInstance().getTopMenus().size();i++)
        {
            LinearLayout menuItemLayout = new LinearLayout(MainActivity.this);
            menuItemLayout.setTag(i);
            menuItemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    drawerLayout.closeDrawers();

                    // Menus marked isLogin are blocked for logged-out users; checkLoginNeeded then
                    // shows the toast and starts login, and its return value is not needed because
                    // the else branch is skipped.
                    if (AppController.getInstance().getTopMenus().get((int)v.getTag()).isLogin && AppController.getInstance().getUserData().key <= 0)
                    {
                        checkLoginNeeded();
                    }

                    else
                    {
                        // Only the part after "view_type=" is used, URL-decoded, as the page type
                        // for moveWebPage; a link ending in "view_type=a%20b" gives the page type
                        // "a b". Links without that marker do nothing.
                        String[] urls = AppController.getInstance().getTopMenus().get((int)v.getTag()).link.split("view_type=");

                        if (urls != null && urls.length > 1)
                        {
                            AppController.Debug("MainActivity - TopMenus(urls[0]) : "+urls[0]);
                            AppController.Debug("MainActivity - TopMenus(urls[1]) : "+urls[1]);

                            try {
                                AppController.moveWebPage(MainActivity.this, URLDecoder.decode(urls[1], "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            ImageView icon = new ImageView(this);
            // Each child is added before its layout params are read, because addView gives it
            // default LinearLayout.LayoutParams; the cast and the field writes depend on that, and
            // setLayoutParams applies them again.
            menuItemLayout.addView(icon);
            LinearLayout.LayoutParams icon_LP = (LinearLayout.LayoutParams) icon.getLayoutParams();
            icon_LP.width = getResources().getDimensionPixelSize(R.dimen.default_match);
            icon_LP.height = getResources().getDimensionPixelSize(R.dimen.default_match);
            icon_LP.gravity = Gravity.CENTER_VERTICAL;

            if (AppController.getInstance().getTopMenus().get(i).iconPath != null && AppController.getInstance().getTopMenus().get(i).iconPath.length() > 0)
            {
                // The NO_CACHE network and memory policies make Picasso fetch the icon again on
                // every rebuild instead of reusing a cached copy.
                Picasso.get().load(AppController.getInstance().getTopMenus().get(i).iconPath).resize(getResources().getDimensionPixelSize(R.dimen.default_match), getResources().getDimensionPixelSize(R.dimen.default_match)).centerCrop().networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(icon);
            }

            icon.setLayoutParams(icon_LP);

            TextView label = new TextView(this);
            menuItemLayout.addView(label);
            LinearLayout.LayoutParams label_LP = (LinearLayout.LayoutParams) label.getLayoutParams();

            label_LP.width = LinearLayout.LayoutParams.MATCH_PARENT;
            label_LP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            label_LP.gravity = Gravity.CENTER_VERTICAL;

            label.setLayoutParams(label_LP);
            label.setPadding(getResources().getDimensionPixelSize(R.dimen.settings_padding),getResources().getDimensionPixelSize(R.dimen.settings_padding),getResources().getDimensionPixelSize(R.dimen.settings_padding),getResources().getDimensionPixelSize(R.dimen.settings_padding));

            label.setTextColor(getResources().getColor(R.color.black));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            if (AppController.getInstance().getTopMenus().get(i).name != null && AppController.getInstance().getTopMenus().get(i).name.length() > 0)
            {
                label.setText(AppController.getInstance().getTopMenus().get(i).name);
            }

            topMenuLayout.addView(menuItemLayout);
            LinearLayout.LayoutParams menuItem_LP = (LinearLayout.LayoutParams) menuItemLayout.getLayoutParams();

            menuItem_LP.width = LinearLayout.LayoutParams.MATCH_PARENT;
            menuItem_LP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            menuItem_LP.gravity = Gravity.CENTER_VERTICAL;

            menuItemLayout.setLayoutParams(menuItem_LP);

            menuItemLayout.setOrientation(LinearLayout.HORIZONTAL);
            menuItemLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_middle_ex),0,0,0);
            menuItemLayout.setGravity(Gravity.CENTER);

            // Dividers go only between rows: three menus get two dividers, and a single menu gets
            // none.
            if ((AppController.getInstance().getTopMenus().size() - 1) != i)
                addMenuDivider(topMenuLayout);
        }
    }

    /**
     * The old rows are removed first, so rebuilding from an updated menu list does not append
     * duplicates.
     */
    private void rebuildTopMenu()
    {
        topMenuLayout.removeAllViews();
        buildTopMenus();
    }

    /**
     * Appends a full-width light grey line whose height comes from R.dimen.default_divide, inset
     * on both sides by settings_padding.
     */
    private void addMenuDivider(LinearLayout menuLayout)
    {
        TextView divider = new TextView(this);
        menuLayout.addView(divider);

        LinearLayout.LayoutParams divider_LP = (LinearLayout.LayoutParams) divider.getLayoutParams();
        divider_LP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        divider_LP.height = getResources().getDimensionPixelSize(R.dimen.default_divide);
        divider_LP.leftMargin = getResources().getDimensionPixelSize(R.dimen.settings_padding);
        divider_LP.rightMargin = getResources().getDimensionPixelSize(R.dimen.settings_padding);

        divider.setLayoutParams(divider_LP);
        divider.setBackgroundColor(Color.parseColor("#e1e1e1"));
    }

    private void storeResult(String url)
    {
        AppController.Debug("MainActivity - storeResult(url) : " + url);

        // The prefix is built from the uri_scheme and uri_host resources. replaceFirst treats it
        // as a regular expression and removes only the first occurrence.
        String appCallPrefix = getString(R.string.uri_scheme) + "://" + getString(R.string.uri_host);

        if (url.contains(appCallPrefix))
        {
            url = url.replaceFirst(appCallPrefix, "");
        }

        AppController.Debug("MainActivity - storeResult(url)_removed : " + url);

        if (url.contains("webview")) //웹
        {
            Intent intent = null;

            AppController.getInstance();
            // isStoreResult is true only on this branch; every other handled keyword sets it to
            // false.
            AppController.isStoreResult = true;

            String[] urls = url.split("target=");

            if (urls != null && urls.length > 1)
            {
                try {
                    // Only the app's own pages get the page bridge and the user cookie.
                    if (!URLDecoder.decode(urls[1], "UTF-8").startsWith(AppController.getInstance().getMainURL() + "/")) {
                        return;
                    }
                    intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("URL", URLDecoder.decode(urls[1], "UTF-8"));

                    startActivityForResult(intent, 1027);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // This branch returns before the loginVideoData check at the end of the method; that
            // check runs once the 1027 result comes back in onActivityResult.
            return;
        }

        else if (url.contains("wv_exit")) //종료
        {
            AppController.getInstance();
            AppController.isStoreResult = false;
        }

        else if (url.contains("live")) //라이브
        {
            AppController.getInstance();
            AppController.isStoreResult = false;

            String[] urls = url.split("target=");

            try {
                // Without a "target=" part no video is requested.
                if (urls.length > 1)
                    HttpConnection.getVideoDetailData(mainHandler, URLDecoder.decode(urls[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        else if (url.contains("sign_up")) //회원가입
        {
            AppController.getInstance();
            AppController.isStoreResult = false;

            Intent intent = null;

            // isGlobal selects the global sign-up activity; either way the screen opens in sign-up
            // mode with request code 1001.
            if (AppController.getInstance().getAppData().isGlobal)
                intent = new Intent(MainActivity.this, New_GlobalLoginSignupActivity.class);

            else
                intent = new Intent(MainActivity.this, New_LoginSignupActivity.class);

            intent.putExtra("SIGNUP", true);
            startActivityForResult(intent, 1001);
        }

        else if (url.contains("login")) //로그인
        {
            AppController.getInstance();
            AppController.isStoreResult = false;

            AppController.getInstance().goLogin(MainActivity.this, 1002);
        }

        else if (url.contains("url")) //URL 이동
        {
            AppController.getInstance();
            AppController.isStoreResult = false;

            String[] urls = url.split("target=");

            // Opens the decoded target with whichever browsable app handles it; without a target
            // the intent is never started.
            Intent wintent = new Intent(Intent.ACTION_VIEW);
            wintent.addCategory(Intent.CATEGORY_BROWSABLE);

            try {
                if (urls.length > 1)
                    wintent.setData(Uri.parse(URLDecoder.decode(urls[1], "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (urls.length > 1)
                startActivity(wintent);
        }

        else if (url.contains("memo"))
        {
            AppController.getInstance();
            AppController.isStoreResult = false;

            // The part after "nick=" is URL-decoded and passed as USER_NICK to MessageSendActivity
            // with TYPE 4; without it the screen opens with no nickname.
            String[] urls = url.split("nick=");

            Intent intent = new Intent(MainActivity.this, MessageSendActivity.class);
            intent.putExtra("TYPE", 4);

            try {
                if (urls.length > 1)
                    intent.putExtra("USER_NICK", URLDecoder.decode(urls[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            startActivity(intent);
        }

        else if (url.contains("fanbook")) //출석부 이동
        {

        }

        else if (url.contains("recom")) //추천인 아이디 등록
        {
            if (drawerLayout.isDrawerOpen(GravityCompat.END))
            {
                drawerLayout.closeDrawer(drawerMenu);
            }

            // A logged-in user is logged out first, so the recommender sign-up starts with no
            // account.
            if (AppController.getInstance().getUserData() != null && AppController.getInstance().getUserData().key > 0)
            {
                AppController.getInstance().setUserData(new USER_DATA());

                prefsEditor.putInt("USER_KEY", -1);
                prefsEditor.putBoolean("AUTO_LOGIN", false);

                prefsEditor.commit();

                AppController.Debug("MainActivity - logOut_pref(AUTO_LOGIN)) : " + prefs.getBoolean("AUTO_LOGIN", false));

                setLogin(false, false);
            }

            AppController.Debug("MainActivity - storeResult(recom)");

            // A non-empty decoded recom_id is stored in AppController.recommenderID before the
            // sign-up screen opens; an empty one leaves the earlier value in place.
            String[] urls = url.split("recom_id=");

            try {
                String idstring = urls.length > 1 ? URLDecoder.decode(urls[1], "UTF-8") : "";

                AppController.Debug("MainActivity - storeResult(recom)_id : " + idstring);

                if (idstring != null && idstring.length() > 0)
                    AppController.getInstance().recommenderID = idstring;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Intent intent = null;

            if (AppController.getInstance().getAppData().isGlobal)
            {
                intent = new Intent(MainActivity.this, New_GlobalLoginSignupActivity.class);
                intent.putExtra("SIGNUP", true);
                startActivityForResult(intent, 1001);
            }

            else
            {
                intent = new Intent(MainActivity.this, New_LoginSignupActivity.class);
                intent.putExtra("SIGNUP", true);
                startActivityForResult(intent, 1001);
            }
        }

        // Runs after every branch except "webview": if a video is waiting for login, it is opened
        // through moveCheck.
        if (AppController.getInstance().loginVideoData != null)
        {
            AppController.getInstance();
            AppController.mvController.moveCheck(MainActivity.this, AppController.getInstance().loginVideoData);
        }
    }

    /**
     * Builds the main screen. It needs vrButton and context already set by onCreate. It records
     * this activity for call-state changes, creates the main web view and the search, favorites
     * and recent-view overlays, then calls initDrawerMenu and setLogin, which rely on drawerLayout
     * being assigned first.
     */
    private void initMainLayout()
    {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        AppController.getInstance().setPhoneStateActivity(this);
        // The listener belongs to AppController; this activity is recorded as its owner first, and
        // onResume registers it again if another activity has taken it over.
        telephonyManager.listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        AppController.getInstance().setHandler(mainHandler);

        AppController.Debug("MainActivity - init()__________start");

        contentFrame = findViewById(R.id.contentFrame);

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.setScrimColor(Color.parseColor("#33000000"));
        // The drawer is locked closed so it cannot be swiped open; menuButton is the only way to
        // open it, and closeDrawers calls still work.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.setFocusableInTouchMode(false);

        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                AppController.Debug("MainActivity - onTouch(drawerLayout)");

                return false;
            }
        });

        // When the drawer opens, it is brought to the front and a new layout is requested so it
        // draws above the web view.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                AppController.Debug("MainActivity - drawerLayout(onDrawerClosed)");
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                AppController.Debug("MainActivity - drawerLayout(onDrawerOpened)");

                drawerView.bringToFront();
                drawerView.requestLayout();
            }
        });

        FrameLayout menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppController.Debug("MainActivity - onClick(menu_FL)_drawerLayout");

                // For a logged-in user, user detail info is requested as the drawer opens, so a
                // successful 7020 reply can refresh the gold, nickname and id shown in it.
                if (!drawerLayout.isDrawerOpen(GravityCompat.END))
                {
                    if (AppController.getInstance().getUserData().key > 0)
                            HttpConnection.userDetailInfo(mainHandler);

                    drawerLayout.openDrawer(drawerMenu);
                }
            }
        });

        webContainer = findViewById(R.id.webviewFrame);

        mainWebView = new MainWebView(MainActivity.this, mainHandler, 0);
        mainWebView.init();

        webContainer.addView(mainWebView);

        ImageView refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainWebView.reLoad();
            }
        });

        vrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpConnection.getWebURL(context, mainHandler, "BA", 0, "");
            }
        });

        FrameLayout searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search overlay opens only while the web container holds exactly one child.
                if (webContainer.getChildCount() == 1)
                    searchView.setVisibility(View.VISIBLE);
            }
        });

        FrameLayout messageButton = findViewById(R.id.messageButton);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage(v);
            }
        });

        loginLayout = findViewById(R.id.loginLayout);
        userLayout = findViewById(R.id.userLayout);

        initDrawerMenu();

        if (AppController.getInstance().getUserData().key <= 0)
        {
            setLogin(false, false);
        }

        else
        {
            setLogin(true, false);
        }

        FrameLayout searchContainer = findViewById(R.id.searchViewContainer);

        searchView = new SearchView(MainActivity.this, mainHandler);
        searchView.setVisibility(View.GONE);

        searchContainer.addView(searchView);

        // Empty listeners make each overlay clickable, so taps on it do not fall through to the
        // web view behind.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        FrameLayout favoriteContainer = findViewById(R.id.favoriteViewContainer);

        favoriteView = new MainFavoriteView(MainActivity.this, mainHandler);
        favoriteView.setVisibility(View.GONE);

        favoriteContainer.addView(favoriteView);

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        FrameLayout lastViewContainer = findViewById(R.id.lastViewContainer);

        lastView = new MainLastView(MainActivity.this, mainHandler);
        lastView.setVisibility(View.GONE);

        lastViewContainer.addView(lastView);

        lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        AppController.Debug("MainActivity - init()__________END");
    }

    /**
     * Age check that compares only years. It returns false when there is no user or the birth
     * string is empty. It shows a dialog and returns false when the current year minus the first
     * four characters of birth is under 14, and returns true otherwise. A difference of exactly 14
     * passes even if the birthday has not yet come that year.
     */
    public boolean check_14()
    {
        if (AppController.getInstance().getUserData() == null || AppController.getInstance().getUserData().birth.length() <= 0)
            return false;

        int year = 0;
        int birth_year = 0;

        GregorianCalendar gregorianCalendar = new GregorianCalendar(Locale.KOREA);
        year = gregorianCalendar.get(Calendar.YEAR);

        String birth = AppController.getInstance().getUserData().birth;
        String birth_year_str = birth.substring(0, 4);

        birth_year = Integer.parseInt(birth_year_str);

        AppController.Debug("MainActivity - check_14(year) : " + year);
        AppController.Debug("MainActivity - check_14(birth_year) : " + birth_year);
        AppController.Debug("MainActivity - check_14(year - birth_year) : " + (year - birth_year));

        if ((year - birth_year) < 14)
        {
            String userType = "";

            // The dialog names the user as a member for userType "1" and as a broadcaster for any
            // other type.
            if (AppController.getInstance().getUserData().userType.equals("1"))
                userType = getResources().getString(R.string.member);

            else
                userType = getResources().getString(R.string.broadcaster);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.alert_14_user), userType));

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

            return false;
        }

        return true;
    }

    public void moveHome()
    {
        mainWebView.reLoad();
    }

    /**
     * Picks the follow-up by request code, acting only on RESULT_OK and RESULT_CANCELED; the 1027
     * check at the end runs for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        returnedFromActivity = true;

        if (resultCode == RESULT_OK)
        {
            AppController.Debug("MainActivity - onActivityResult(RESULT_OK)");
            AppController.Debug("MainActivity - onActivityResult(requestCode) : "+requestCode);

            if (requestCode == 1002 || requestCode == 1001)
            {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_TYPE_LOGIN)");

                // The pending flag makes the later successful 7020 reply reload the web view and
                // show the logged-in drawer; the cookie sync gives the web pages the new key.
                loginResultPending = true;

                if (AppController.getInstance().getUserData().key > 0)
                    HttpConnection.userDetailInfo(mainHandler);

                HttpConnection.appData(mainHandler, this);

                syncLoginCookie();
            }

            else if (requestCode == 1025)
            {
                if (AppController.getInstance().getUserData().key > 0)
                {
                    HttpConnection.userDetailInfo(mainHandler);

                    if (AppController.getInstance().loginVideoData != null)
                        AppController.mvController.moveCheck(MainActivity.this, AppController.getInstance().loginVideoData);
                }
            }

            else if (requestCode == 1024)
            {
                userInfoPending = true;

                if (AppController.getInstance().getUserData().key > 0)
                    HttpConnection.userDetailInfo(mainHandler);
            }

            else if (requestCode == 1003)
            {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_TYPE_MYPAGE)");

                if (AppController.getInstance().getUserData().key <= 0)
                    setLogin(false, false);

                setProfileData(true);
            }

            else if (requestCode == 1017)
            {
                // An OK result from settings ends the app: AppController state is destroyed, this
                // activity finishes and a process kill is requested.
                preFinish();
                finish();

                AppController.requestKillProcess(MainActivity.this);
            }

            else if (requestCode == 1033)
            {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_MAKE_BROADCAST)");

                // A screenType of 2 selects the portrait broadcast screen and any other value uses
                // BroadcastActivity; both report back as 1034.
                startActivityForResult(AppController.getInstance().getMAKE_ROOM().screenType == 2 ? new Intent(MainActivity.this, PortraitBroadcastActivity.class) : new Intent(MainActivity.this, BroadcastActivity.class), 1034);
            }

            else if (requestCode == 1034)
            {
                AppController.Debug("MainActivity - onActivityResult(INTENT_RESULT_BROADCAST)");

                // After a broadcast ends, a non-empty close URL is shown in a web dialog.
                if (AppController.getInstance().getCloseUrl().length() > 0)
                {
                    Custom_Dialog_Web dialogWeb = new Custom_Dialog_Web(MainActivity.this, mainHandler, AppController.getInstance().getCloseUrl());
                    dialogWeb.show();
                }
            }

            else if (requestCode == 1028)
            {
                mainWebView.liveReFresh();
            }

            else if (requestCode == 1004)
            {
                // The picked image goes to the crop action for a 200 by 200, 1:1 JPEG saved as
                // profileImageName under AppController.SDCARD, and the crop reports back as 1019.
                // mkdir creates only the last folder of the path.
                Uri selectedImage = data.getData();

                String sdcardPath = AppController.SDCARD;
                File f = new File(sdcardPath + "/android/data/com.obvolio.tv/");
                if (!f.exists())
                    f.mkdir();

                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(selectedImage, "image/*");
                Uri savingUri = Uri.fromFile(new File(sdcardPath + "/android/data/com.obvolio.tv/" + profileImageName));
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, savingUri);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(cropIntent, 1019);
            }

            else if (requestCode == 1019)
            {
                // The upload starts only if the crop step actually wrote the file, and a connect
                // dialog is shown while it runs.
                File f = new File(AppController.SDCARD + "/android/data/com.obvolio.tv/" + profileImageName);

                if (f.exists())
                {
                    AppController.getInstance().setConnectDialog(new ConnectDialog(MainActivity.this));

                    HttpConnection.profileImageUpdate(mainHandler, f.getPath());
                }
            }

            else if (requestCode == 1036)
            {
                if (data != null && data.getBooleanExtra("INVITE_MAIN", false) == true)
                {
                    mainWebView.invite();
                }
            }

            else if (requestCode == 3062)
            {
                // Clears the stored user key, reports RESULT_OK to the caller, then tears down
                // AppController and ends the process.
                AppController.getInstance().setUserData(new USER_DATA());

                prefsEditor.putInt("USER_KEY", -1);
                prefsEditor.commit();

                setResult(RESULT_OK);

                preFinish();

                finish();

                AppController.requestKillProcess(MainActivity.this);
            }
        }

        else if (resultCode == RESULT_CANCELED)
        {
            AppController.Debug("MainActivity - onActivityResult(RESULT_CANCELED)");
            AppController.Debug("MainActivity - onActivityResult(requestCode) : "+requestCode);

            // A cancelled login or sign-up leaves a fresh, empty USER_DATA.
            if (requestCode == 1002 || requestCode == 1001)
            {
                AppController.getInstance().setUserData(new USER_DATA());
            }
        }

        if (requestCode == 1027 && AppController.getInstance().loginVideoData != null)
        {
            AppController.mvController.moveCheck(MainActivity.this, AppController.getInstance().loginVideoData);
        }
    }

    /**
     * Back goes to the web view first, and a false result from onBackPress ends handling there.
     * Next, the first visible item in the order search, favorites, recent views, drawer is closed.
     * With nothing left to close, the task moves to the background instead of finishing, so this
     * activity stays alive.
     */
    @Override
    public void onBackPressed()
    {
        AppController.Debug("MainActivity - onClick(backPress)");

        if (!mainWebView.onBackPress()) return;

        if (searchView.getVisibility() == View.VISIBLE)
        {
            searchView.destroyData();
            searchView.layoutReset();
            searchView.setVisibility(View.GONE);

            return;
        }

        if (favoriteView.getVisibility() == View.VISIBLE)
        {
            favoriteView.setVisibility(View.GONE);

            return;
        }

        if (lastView.getVisibility() == View.VISIBLE)
        {
            lastView.setVisibility(View.GONE);

            return;
        }

        if (drawerLayout.isDrawerOpen(drawerMenu))
        {
            drawerLayout.closeDrawer(drawerMenu);

            return;
        }

        // When auto-login is off, the stored key is cleared before leaving; a missing AUTO_LOGIN
        // preference counts as on and keeps the key.
        if (!prefs.getBoolean("AUTO_LOGIN", true))
        {
            prefsEditor.putInt("USER_KEY", -1);
            prefsEditor.putBoolean("AUTO_LOGIN", false);

            prefsEditor.commit();

            AppController.Debug("MainActivity - onDestroy(AUTO_LOGIN) : userKey : "+prefs.getInt("USER_KEY", -1));
        }

        moveTaskToBack(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab_main);

        // The launch intent's push extras are saved right away. A deep link is skipped at this
        // point because prefs is still null, and it is taken from the intent further below into
        // outURL instead.
        onNewIntent(getIntent());
        context = this;

        analytics = FirebaseAnalytics.getInstance(this);

        AppController.getInstance().setCurrentMainType(-1);

        // On recreation, the user data, app data and screen size saved by onSaveInstanceState are
        // restored from the bundle under bundleKey.
        if (savedInstanceState != null)
        {
            AppController.Debug("MainActivity - onCreate(savedInstanceState != null)");

            Bundle bundle = savedInstanceState.getBundle(bundleKey);

            if (bundle != null)
            {
                AppController.Debug("MainActivity - onCreate(bundle != null)");

                AppController.getInstance().setUserData((USER_DATA)bundle.getSerializable("USER_DATA"));
                AppController.getInstance().setAppData((APP_DATA)bundle.getSerializable("APP_DATA"));

                AppController.getInstance().setScreenSize(0, bundle.getInt("SCREEN_WIDTH"));
                AppController.getInstance().setScreenSize(1, bundle.getInt("SCREEN_HEIGHT"));

                AppController.Debug("MainActivity -  onCreate(savedInstanceState)_SCREEN_WIDTH :" + AppController.getInstance().getScreenSize(0));
                AppController.Debug("MainActivity -  onCreate(savedInstanceState)_SCREEN_HEIGHT :" + AppController.getInstance().getScreenSize(1));
            }

            else
            {
                AppController.Debug("MainActivity - onCreate(bundle == null)");

                AppController.getInstance().getInfo(this);

                USER_DATA userData = new USER_DATA();
                userData.key = prefs.getInt("USER_KEY", -1);

                AppController.getInstance().setUserData(userData);
            }
        }

        // Only URIs starting with "ppappcall" are kept in outURL, which is passed to storeResult
        // once the screen is built.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW))
        {
            AppController.Debug("MainActivity - onCreate(ACTION_VIEW)");

            Uri intentUri = getIntent().getData();

            AppController.Debug("MainActivity - onCreate(intentURI) : " + intentUri.toString());

            if (String.valueOf(intentUri).startsWith("ppappcall"))
            {
                AppController.getInstance().outURL = String.valueOf(intentUri);
            }
        }

        // Without user or app data, the app is restarted through PermissionActivity. A pending
        // outURL survives AppController.destroy by being copied out and written back; without one,
        // preFinish does the teardown.
        if (AppController.getInstance().getUserData() == null || AppController.getInstance().getAppData() == null)
        {
            if (AppController.getInstance().outURL.length() > 0)
            {
                String savedOutURL = AppController.getInstance().outURL;

                AppController.getInstance().bannerRollingHandler.removeMessages(2100);

                AppController.destroy();

                AppController.getInstance().outURL = String.valueOf(savedOutURL);
            }

            else
                preFinish();

            startActivity(new Intent(MainActivity.this, PermissionActivity.class));

            finish();
            return;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The screen is measured only when the stored width or height is zero or negative, which
        // leaves values restored from the bundle in place.
        if (AppController.getInstance().getScreenSize(0) <= 0 || AppController.getInstance().getScreenSize(1) <= 0)
            readScreenSize();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppController.getInstance().setMainActivity(this);

        prefs = getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AppController.getInstance().setMainHandler(mainHandler);

        // The start popup appears only when popup data exists, isUse is set and isPopupVisible
        // allows it; overridePendingTransition(0, 0) turns off the transition animation.
        if (AppController.getInstance().getPopupData() != null && AppController.getInstance().getPopupData().isUse)
        {
            if (isPopupVisible())
            {
                AppController.Debug("MainActivity - handler(APP_START)___AppController.getInstance().getPopupData().isUse : " + AppController.getInstance().getPopupData().isUse);

                startActivity(new Intent(MainActivity.this, PopUpActivity.class));
                overridePendingTransition(0,0);

                popupShown = true;
            }
        }

        if (AppController.getInstance().getUserData().key > 0)
        {
            // A logged-in user whose userCI is exactly "false" starts partner authentication,
            // using user_PID when present and AppController.TAG otherwise.
            if (AppController.getInstance().getUserData().userCI != null && AppController.getInstance().getUserData().userCI.equals("false"))
            {
                if (AppController.getInstance().user_PID != null && AppController.getInstance().user_PID.length() > 0)
                    AppController.getInstance().userAuthPartner(MainActivity.this,"U","MEMBER",AppController.getInstance().user_PID);

                else
                    AppController.getInstance().userAuthPartner(MainActivity.this,"U","MEMBER",AppController.TAG);
            }
        }

        loadingLayout = findViewById(R.id.loading);
        // The empty listener makes the loading overlay clickable, so it blocks taps until the 7077
        // message or onResume hides it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });

        vrButton = findViewById(R.id.vrButton);

        if (AppController.getInstance().getAppData().isVR)
            vrButton.setVisibility(View.VISIBLE);

        else
            vrButton.setVisibility(View.GONE);

        LinearLayout mainBack_LL = findViewById(R.id.mainBack_LL);
        // Returning true consumes every touch on mainBack_LL, the view that is also handed to
        // AppController below.
        mainBack_LL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                AppController.Debug("MainActivity - onTouch(mainBack_LL)");

                return true;
            }
        });

        AppController.getInstance().setMainBack_LL(mainBack_LL);

        // Must run after vrButton is found, because initMainLayout sets that button's listener.
        initMainLayout();

        // The deep link is handled only once the views exist, and outURL is then cleared so it is
        // not handled a second time.
        if (AppController.getInstance().outURL.length() > 0)
        {
            storeResult(AppController.getInstance().outURL);

            AppController.getInstance().outURL = "";
        }
    }

    @Override
    protected void onDestroy() {

        AppController.Debug("MainActivity - onDestroy()");

        super.onDestroy();
    }

    /**
     * Handles the launch intent and any intent delivered later. A ppappcall deep link goes to
     * storeResult, but only once prefs exists. Push-click extras are saved to prefs with
     * PUSH_CLICK set to true so that onResume can act on them.
     */
    @Override
    protected void onNewIntent(@NonNull Intent intent)
    {
        super.onNewIntent(intent);

        AppController.Debug("MainActivity = onNewIntent(intent) : "+intent.getAction());

        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            final Uri uri = intent.getData();
            AppController.Debug("uri : " + uri.toString());

            // onCreate 에서는 화면을 만든 뒤 outURL 로 한 번 처리한다
            if (String.valueOf(uri).startsWith("ppappcall") && prefs != null)
            {
                storeResult(String.valueOf(uri));
            }
        }

        setIntent(intent);

        String message;
        String type;

        if (intent.getBooleanExtra("PUSH_CLICK", false))
        {
            // A local editor is used because this method also runs from onCreate, before the
            // prefsEditor field is assigned.
            SharedPreferences.Editor prefsEditor = getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).edit();

            prefsEditor.putStringSet("NOTI_MSG", new HashSet<String>());

            type = intent.getStringExtra("PUSH_TYPE");
            AppController.Debug("MainActivity: onNewIntent: PUSH_TYPE: " + type);

            message = intent.getStringExtra("PUSH_KEY");
            AppController.Debug("MainActivity: onNewIntent: PUSH_KEY: " + message);

            // A push without a type stores an empty type and key, which onResume then ignores; a
            // type without a key keeps whatever PUSH_KEY was stored before.
            if (type != null && type.length() > 0)
            {
                prefsEditor.putString("PUSH_TYPE", type);

                if (message != null && message.length() > 0)
                {
                    prefsEditor.putString("PUSH_KEY", message);
                }
            }

            else
            {
                prefsEditor.putString("PUSH_TYPE", "");
                prefsEditor.putString("PUSH_KEY", "");
            }

            prefsEditor.putBoolean("PUSH_CLICK", true);
            prefsEditor.putInt("NOTI_KEY", 1);

            prefsEditor.commit();
        }
    }

    /**
     * Hides the soft keyboard, cancels the pending banner-rolling message 2100, pauses the main
     * WebView and marks the pause for onResume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        AppController.Debug("MainActivity - onPause()");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AppController.getInstance().bannerRollingHandler.removeMessages(2100);

        if (mainWebView != null)
            mainWebView.getWebView().onPause();

        pausedFlag = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppController.Debug("MainActivity - onResume()");

        if (popupShown)
            loadingLayout.setVisibility(View.GONE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Removing before sending leaves a single pending rolling message, which first fires 2000
        // ms later.
        AppController.getInstance().bannerRollingHandler.removeMessages(2100);
        AppController.getInstance().bannerRollingHandler.sendEmptyMessageDelayed(2100, 2000);

        if (contentFrame != null)
        {
            AppController.getInstance().setHandler(mainHandler);
            AppController.getInstance().setContext(this);
        }

        // A push click saved by onNewIntent is handled once: the flag is cleared and committed
        // before the push is copied into AppController and handled.
        if (prefs.getBoolean("PUSH_CLICK", false))
        {
            prefsEditor.putBoolean("PUSH_CLICK", false);
            prefsEditor.commit();

            AppController.Debug("MainActivity - onResume(PUSH_CLICK)");

            AppController.getInstance().PUSH_TYPE = prefs.getString("PUSH_TYPE", "");
            AppController.getInstance().PUSH_KEY = prefs.getString("PUSH_KEY", "");

            AppController.Debug("MainActivity - onResume(PUSH_TYPE) : "+AppController.getInstance().PUSH_TYPE);
            AppController.Debug("MainActivity - onResume(PUSH_KEY) : "+AppController.getInstance().PUSH_KEY);

            if (AppController.getInstance().PUSH_TYPE.length() > 0)
                handlePushData();
        }

        else
            AppController.Debug("MainActivity - onResume(!PUSH_CLICK)");

        // Takes the call-state listener back if another activity registered itself in the
        // meantime.
        if (!(AppController.getInstance().getPhoneStateActivity() instanceof MainActivity))
        {
            AppController.getInstance().setPhoneStateActivity(this);
            telephonyManager.listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // After a real pause, the WebView resumes and either reloads fully when the intent carries
        // INTENT_EXTRA_RELOAD or only refreshes its live data. App data is fetched again only when
        // this resume did not follow onActivityResult.
        if (pausedFlag)
        {
            mainWebView.getWebView().onResume();

            if (getIntent().getBooleanExtra("INTENT_EXTRA_RELOAD", false))
                mainWebView.reLoad();

            else
                mainWebView.liveReFresh();

            if (!returnedFromActivity)
                HttpConnection.appData(mainHandler, this);
        }

        pausedFlag = false;
        returnedFromActivity = false;
    }

    /**
     * Saves the user data, app data and screen size in a nested bundle under bundleKey, which
     * onCreate reads back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        AppController.Debug("MainActivity - onSaveInstanceState()");

        Bundle bundle = new Bundle();

        bundle.putSerializable("USER_DATA", AppController.getInstance().getUserData());
        bundle.putSerializable("APP_DATA", AppController.getInstance().getAppData());

        bundle.putInt("SCREEN_WIDTH", AppController.getInstance().getScreenSize(0));
        bundle.putInt("SCREEN_HEIGHT", AppController.getInstance().getScreenSize(1));

        AppController.Debug("MainActivity - onSaveInstanceState(SCREEN_WIDTH) :" + AppController.getInstance().getScreenSize(0));
        AppController.Debug("MainActivity - onSaveInstanceState(SCREEN_HEIGHT) :" + AppController.getInstance().getScreenSize(1));

        outstate.putBundle(bundleKey, bundle);

        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AppController.Debug("MainActivity - onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.Debug("MainActivity - onStop()");
    }

    /**
     * Calls onResume directly, but only while the lifecycle is at least STARTED; any exception is
     * caught and printed.
     */
    public void phoneStateClose(){
        try {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                onResume();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls onPause directly, which pauses the WebView and banner rolling; any exception is caught
     * and printed.
     */
    public void phoneStateRing(){
        try {
            onPause();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels banner rolling and destroys AppController state; the callers finish the activity
     * afterwards.
     */
    public void preFinish()
    {
        AppController.getInstance().bannerRollingHandler.removeMessages(2100);
        AppController.destroy();
    }

    /**
     * Removes session and persistent WebView cookies, then flushes the cookie store; the null
     * callbacks mean neither removal is awaited.
     */
    public void removeCookie()
    {
        try
        {
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);

            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches the drawer between the logged-in layout, filled from the AppController user data,
     * and the login and sign-up layout, and shows or hides the right menu frame and the message
     * button to match. isSignUp is only logged. The click listeners are attached again on each
     * call.
     */
    public void setLogin(boolean login, boolean isSignUp)
    {
        AppController.Debug("MainActivity - setLogin(isLogin) : "+login);
        AppController.Debug("MainActivity - setLogin(refresh) : "+isSignUp);

        if (login)
        {
            userLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);

            ImageView alarm = findViewById(R.id.alarm_IV);

            // The store entry is shown and wired only when the app data has isStore set.
            if (AppController.getInstance().getAppData().isStore)
            {
                LinearLayout store = findViewById(R.id.store_LL);
                store.setVisibility(View.VISIBLE);
                store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkLoginNeeded()) return;

                        drawerLayout.closeDrawers();

                        AppController.moveStore(MainActivity.this,"AA");
                    }
                });
            }

            alarm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppController.Debug("MainActivity - onClick(alarm_IV)_ drawerLayout.closeDrawers()");

                    drawerLayout.closeDrawers();

                    Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                    startActivity(intent);
                }
            });

            profileImage = findViewById(R.id.photo_IV);
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppController.Debug("MainActivity - onClick(photo_IV)_ drawerLayout.closeDrawers()");

                    drawerLayout.closeDrawers();

                    if (checkLoginNeeded()) return;

                    moveAlWebPageResult();
                }
            });

            // goldText, nickNameText, idText and profileImage are assigned only in this branch,
            // which is why setProfileData checks the text views for null.
            goldText = findViewById(R.id.gold_TV);

            if (AppController.getInstance().getUserData().profilePath != null && AppController.getInstance().getUserData().profilePath.length() > 0)
            {
                // The NO_CACHE policies make the photo load fresh each time; the placeholder shows
                // until it arrives.
                Picasso.get().load(AppController.getInstance().getUserData().profilePath).resize(getResources().getDimensionPixelSize(R.dimen.default_thumbnail_me), getResources().getDimensionPixelSize(R.dimen.default_thumbnail_me)).centerCrop().networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.placeholder_profile).into(profileImage);
                AppController.Debug("MainActivity - Picasso profile image path : "+AppController.getInstance().getUserData().profilePath);

            }


            goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));

            nickNameText = findViewById(R.id.nickname_TV);
            nickNameText.setText(AppController.getInstance().getUserData().nickName);

            idText = findViewById(R.id.id_TV);
            idText.setText(AppController.getInstance().getUserData().id);

            LinearLayout rightFrame = findViewById(R.id.menuFrame);
            rightFrame.setVisibility(View.VISIBLE);

            FrameLayout msgFrame = findViewById(R.id.messageButton);
            msgFrame.setVisibility(View.VISIBLE);
        }

        else
        {
            // The login entry starts login with request code 1002, and sign-up uses 1001;
            // onActivityResult handles both the same way.
            loginLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);

            TextView loginText = findViewById(R.id.login_TV);
            TextView signUp = findViewById(R.id.signup_TV);

            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppController.Debug("MainActivity - onClick(login_TV)_ drawerLayout.closeDrawers()");

                    drawerLayout.closeDrawers();
                    AppController.getInstance().goLogin(context, 1002);
                }
            });

            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppController.Debug("MainActivity - onClick(signup_TV)_ drawerLayout.closeDrawers()");

                    drawerLayout.closeDrawers();

                    Intent intent = null;

                    if (AppController.getInstance().getAppData().isGlobal)
                        intent = new Intent(MainActivity.this, New_GlobalLoginSignupActivity.class);

                    else
                        intent = new Intent(MainActivity.this, New_LoginSignupActivity.class);

                    intent.putExtra("SIGNUP", true);

                    startActivityForResult(intent, 1001);
                }
            });

            LinearLayout rightFrame = findViewById(R.id.menuFrame);
            rightFrame.setVisibility(View.GONE);

            FrameLayout msgFrame = findViewById(R.id.messageButton);
            msgFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the drawer text from the current user data. With photo set to true it also reloads
     * the profile picture, using the placeholder when there is no profilePath.
     */
    public void setProfileData(boolean photo)
    {
        AppController.Debug("MainActivity - setProfileData(isPhoto) : " +photo);

        if (photo)
        {
            if (AppController.getInstance().getUserData().profilePath != null && AppController.getInstance().getUserData().profilePath.length() > 0)
            {
                AppController.Debug("MainActivity - handler(HANDLER_MSG_USER_DETAIL_INFO) : " + AppController.getInstance().getUserData().profilePath);
                Picasso.get().load(AppController.getInstance().getUserData().profilePath).resize(getResources().getDimensionPixelSize(R.dimen.default_thumbnail_me), getResources().getDimensionPixelSize(R.dimen.default_thumbnail_me)).centerCrop().networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.placeholder_profile).into(profileImage);
            }

            else
                profileImage.setImageResource(R.drawable.placeholder_profile);
        }

        if (goldText != null)
            goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));

        if (nickNameText != null)
            nickNameText.setText(AppController.getInstance().getUserData().nickName);

        if (idText != null)
            idText.setText(AppController.getInstance().getUserData().id);
    }
}
