/*
 * Runs the app's startup sequence and hands over to MainActivity. It first loads saved preferences
 * and device facts into the shared AppController. It then shows AppLockActivity when a lock code
 * is stored, builds the user record and fetches the Firebase push token. After that it walks a
 * chain of network requests whose replies all arrive in one main-thread handler: time sync, app
 * data (maintenance and forced-update checks), user detail for a known user, runtime permissions,
 * live themes and then VOD themes, and finally auto login. Any failed step closes the activity.
 * Each step starts only from the previous step's reply, so the order is fixed by the handler's
 * cases.
 */
package com.obvolio.tv;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BANNER_DATA;
import com.obvolio.tv.data.COMING_SOON_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PermissionActivity extends BaseActivity
{
    /**
     * Private preferences file named by AppController.TAG; it supplies language, lock code, push
     * token, scale type and user key, and the editor is used to store a newly fetched token.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Preferences must be open before anything below reads saved settings or initUserData
        // reads USER_KEY.
        prefs = getSharedPreferences(AppController.TAG, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        // 사용 서버 지정
        AppController.isDebug = false; // debug 모드 설정
        // The server position is reset to 0 on every launch, so the value logged later is always 0
        // here.
        AppController.apiTypePosition = 0;
        // WebView debugging follows the flag set just above, so it is off for this run.
        WebView.setWebContentsDebuggingEnabled(AppController.isDebug); // 디버깅모드 설정
                
		setContentView(R.layout.activity_permission);

        initScreenSize();

        // The status bar height is measured once here and kept in AppController for other screens.
        AppController.getInstance().setStatusHeight(getStatusBarHeight());

        AppController.getInstance().isTablet = getResources().getBoolean(R.bool.isTablet);

        try
        {
            // The installed version name is stored in AppController.VERSION for the versionCheck
            // in the APP_DATA case; if the lookup fails, VERSION keeps whatever value it already
            // had.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verName = pi.versionName;
            AppController.Debug("PermissionActivity - onCreate(verName) : " + verName);
            AppController.VERSION = verName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Locale currentLocale = getResources().getConfiguration().locale;
        String language = "";

        language = currentLocale.getLanguage();
        // A language saved under "language_key" wins; the device locale's language code, such as
        // "ko", is only the default when nothing is saved.
        AppController.getInstance().setLanguage(prefs.getString("language_key", language));

        AppController.Debug("PermissionActivity - onCreate(Language) : " + AppController.getInstance().getLanguage());
        
        AppController.isNetWorkAlarm = prefs.getBoolean("NETWORK_ALARM", false);

        // An empty APP_LOCK means no lock is set; a non-empty value is passed to AppLockActivity,
        // and startup resumes in onActivityResult under request code 801.
        String appLock = prefs.getString("APP_LOCK", "");
        // The stored token is loaded first so that a value is still available if the fresh token
        // fetch fails.
        AppController.PUSH_TOKEN = prefs.getString("PUSH_TOKEN", "");

        AppController.getInstance().setScaleType(prefs.getInt("SCALE_TYPE", 0));
        AppController.Debug("PermissionActivity - onCreate(SCALE_TYPE) : " + AppController.getInstance().getScaleType());
        
        AppController.Debug("PermissionActivity - onCreate(SERVER_POSITION) : " + AppController.apiTypePosition);
        AppController.Debug("PermissionActivity - onCreate(PUSH_TOKEN) : " + AppController.PUSH_TOKEN);

        // Sets the weekend flag before any other screen starts.
        checkWeekend();
        
        if(appLock.length() > 0)
        {
            Intent intent = new Intent(PermissionActivity.this, AppLockActivity.class);
            intent.putExtra("APP_LOCK", appLock);
            startActivityForResult(intent, 801);
        }
        else
        {
            initUserData();
        }
    }

    /**
     * Loads the cached info and installs a USER_DATA whose key is the saved USER_KEY, or -1 when
     * none was saved. Later branches treat key > 0 as a known user. It then starts the token
     * fetch, which begins the network chain.
     */
    private void initUserData()
    {
        AppController.Debug("PermissionActivity - init()");
        
        AppController.getInstance().getInfo(PermissionActivity.this);
        
        USER_DATA data = new USER_DATA();
        data.key = prefs.getInt("USER_KEY", -1);

        AppController.getInstance().setUserData(data);
        AppController.Debug("PermissionActivity - onCreate(data.key) : " + data.key);

        getInstanceIdToken();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        AppController.Debug("PermissionActivity - onConfigurationChanged()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Bound to the main looper so that network replies can start activities, show dialogs and
     * toasts. msg.what selects the step, and arg1 == 1 is taken as success in the cases that check
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Opens MainActivity without a transition animation and finishes this screen, so
                // Back does not return to the startup screen.
                case 900: // APP_START
                    AppController.Debug("PermissionActivity - handler(APP_START)___AppController.getInstance().getPopupData() : " + AppController.getInstance().getPopupData());
                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;

                // Handles the app-data reply. Maintenance is checked first. If inspectyn is "Y", a
                // dialog whose answer comes back as 809 is shown. Otherwise, when essential is
                // "Y", the version is checked, and a passing or skipped check continues with user
                // detail for a known user or with permissions.
                case 800: // APP_DATA

                    if(msg.arg1 == 1)
                    {
                        AppController.Debug("PermissionActivity - handler(APP_DATA) : "+ AppController.getInstance().getAppData());

                        if(AppController.getInstance().getAppData().inspectyn.equals("Y")) // 점검
                        {
                            String msgStr = "";
                            // The dialog body stays empty unless the server sent a non-empty
                            // maintenance message.
                            if(AppController.getInstance().getAppData().inspectmsg.length() > 0)
                                msgStr = AppController.getInstance().getAppData().inspectmsg;
                            
                            Custom_Dialog dialog = new Custom_Dialog(PermissionActivity.this, handler, AppController.getInstance().getAppData().inspectTitle, msgStr, 809, AppController.getInstance().getAppData().inspectBtnName);
                            dialog.show();
                        }
                        else
                        {
                            if(AppController.getInstance().getAppData().essential.equals("Y")) // 버젼 체크
                            {
                                try
                                {
                                    // When versionCheck returns false for the stored VERSION, the
                                    // update dialog is shown, and its answer comes back as 802
                                    // instead of the chain continuing.
                                    if(!AppController.getInstance().versionCheck(PermissionActivity.this, AppController.VERSION))
                                    {
                                        Custom_Dialog dialog = new Custom_Dialog(PermissionActivity.this, handler, getResources().getString(R.string.ALERT_TITLE_UPDATE),
                                                getResources().getString(R.string.ALERT_MSG_UPDATE_VERSION), getResources().getString(R.string.ADD_CANCEL), getResources().getString(R.string.ALERT_TITLE_UPDATE), 802);
                                        dialog.show();
                                    }
                                    else
                                    {
                                        if(AppController.getInstance().getUserData().key > 0)
                                        {
                                            HttpConnection.userDetailInfo(handler);
                                        }
                                        else
                                        {
                                            if(AppController.getInstance().getUserData().key > 0)
                                            {
                                                HttpConnection.userDetailInfo(handler);
                                            }
                                            else
                                            {
                                                checkAndRequestPermissions();
                                            }
                                        }
                                    }
                                }
                                catch(PackageManager.NameNotFoundException e)
                                {
                                    // If versionCheck throws, no dialog is shown and no next
                                    // request is made from this branch.
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                if(AppController.getInstance().getUserData().key > 0)
                                {
                                    HttpConnection.userDetailInfo(handler);
                                }
                                else
                                {
                                    if(AppController.getInstance().getUserData().key > 0)
                                    {
                                        HttpConnection.userDetailInfo(handler);
                                    }
                                    else
                                    {
                                        checkAndRequestPermissions();
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        finish();
                    }
                    break;

                case 802:

                    if(msg.arg1 == 2004)
                    {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try
                        {
                            startActivity(intent1);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    finish();
                    break;

                // Answer from the maintenance dialog. A non-empty inspectURL is URL-decoded before
                // it is opened. inspectForceFinish then decides whether the app closes or startup
                // continues as in the normal path.
                case 809:

                    if(AppController.getInstance().getAppData().inspectURL != null && AppController.getInstance().getAppData().inspectURL.length() > 0)
                    {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        try
                        {
                            intent1.setData(Uri.parse(URLDecoder.decode(AppController.getInstance().getAppData().inspectURL, "UTF-8")));
                            startActivity(intent1);
                        }
                        catch(UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if(AppController.getInstance().getAppData().inspectForceFinish)
                    {
                        finish();
                    }
                    else
                    {
                        if(AppController.getInstance().getUserData().key > 0)
                        {
                            HttpConnection.userDetailInfo(handler);
                        }
                        else
                        {
                            checkAndRequestPermissions();
                        }
                    }
                    break;

                // The user-detail reply always moves on to permissions, whatever its arg1.
                case 7020: // HANDLER_MSG_USER_DETAIL_INFO

                    AppController.Debug("PermissionActivity - handler(HANDLER_MSG_USER_DETAIL_INFO)___arg1 : " + msg.arg1);

                    checkAndRequestPermissions();
                    break;

                // On success, creates an empty coming-soon list under key 0 and under each
                // coming-soon theme key.
                case 808:
                    if(msg.arg1 == 1)
                    {
                        AppController.getInstance().setComingSoonData(0, new ArrayList<COMING_SOON_DATA>());

                        for(int i = 0; i < AppController.getInstance().getThemeDatas().comingSoonThemes.size(); i++)
                        {
                            ArrayList<COMING_SOON_DATA> datas = new ArrayList<COMING_SOON_DATA>();
                            AppController.getInstance().setComingSoonData(AppController.getInstance().getThemeDatas().comingSoonThemes.get(i).key, datas);
                        }
                    }
                    break;

                // Theme replies: arg2 0 is the live request and arg2 1 is the VOD request. Live
                // completion starts the VOD load and VOD completion starts auto login, so the two
                // loads run one after the other. Each theme key, plus key 0, gets an empty video
                // list and an empty banner list.
                case 805:

                    if(msg.arg1 == 1)
                    {
                        switch(msg.arg2)
                        {
                            case 0:
                                AppController.getInstance().setLiveData(0, new ArrayList<VIDEO_DATA>());
                                for(int i = 0; i < AppController.getInstance().getThemeDatas().liveThemes.size(); i++)
                                {
                                    ArrayList<VIDEO_DATA> datas = new ArrayList<VIDEO_DATA>();
                                    AppController.getInstance().setLiveData(AppController.getInstance().getThemeDatas().liveThemes.get(i).key, datas);

                                    ArrayList<BANNER_DATA> bannerDatas = new ArrayList<BANNER_DATA>();
                                    AppController.getInstance().setBannerLiveData(AppController.getInstance().getThemeDatas().liveThemes.get(i).key, bannerDatas);
                                }
                                loadVodThemes();
                                break;
                            case 1:
                                AppController.getInstance().setVodData(0, new ArrayList<VIDEO_DATA>());
                                for(int i = 0; i < AppController.getInstance().getThemeDatas().vodThemes.size(); i++)
                                {
                                    ArrayList<VIDEO_DATA> datas = new ArrayList<VIDEO_DATA>();
                                    AppController.getInstance().setVodData(AppController.getInstance().getThemeDatas().vodThemes.get(i).key, datas);

                                    ArrayList<BANNER_DATA> bannerDatas = new ArrayList<BANNER_DATA>();
                                    AppController.getInstance().setBannerVodData(AppController.getInstance().getThemeDatas().vodThemes.get(i).key, bannerDatas);
                                }
                                startAutoLogin();
                                break;
                        }
                    }
                    else
                    {
                        finish();
                    }
                    break;

                // On success, continues with the app-data request; any other result closes the
                // activity.
                case 810:
                    if(msg.arg1 == 1)
                    {
                        HttpConnection.appData(handler, PermissionActivity.this);
                    }
                    else
                    {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * API 33 and above also needs POST_NOTIFICATIONS. isPermission becomes true when any listed
     * permission is missing. For example, on API 30 with camera granted but audio denied, all
     * three permissions are requested with code 200. When every permission is already granted, the
     * live themes load directly.
     */
    private void checkAndRequestPermissions()
    {
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        boolean isPermission = false;

        int permissionCheck_CAMERA = checkSelfPermission(Manifest.permission.CAMERA);

        if(apiVersion >= 33)
        {
            if(!(permissionCheck_CAMERA == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED))
            {
                isPermission = true;
            }
        }
        else
        {
            if(!(permissionCheck_CAMERA == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))
            {
                isPermission = true;
            }
        }

        String[] permissions;
        if(apiVersion >= 33)
        {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
        }
        else
        {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        }

        if(isPermission)
        {
            // The whole array is requested, including permissions already granted; the outcome
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 200);
        }
        else
        {
            loadLiveThemes();
        }
    }

    // 라이브 테마를 호출한다.
    private void loadLiveThemes()
    {
        AppController.Debug("PermissionActivity - liveTheme()");

        AppController.Debug("PermissionActivity - liveTheme(all) : " + getResources().getString(R.string.action_all));

        // The device's ANDROID_ID is stored as AppController.IMEI before the first theme request.
        AppController.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        HttpConnection.getTheme(PermissionActivity.this, handler, 0);
    }

    // VOD 테마를 호출한다.
    private void loadVodThemes()
    {
        AppController.Debug("PermissionActivity - vodTheme()");

        HttpConnection.getTheme(PermissionActivity.this, handler, 1);
    }

    /**
     * Posts APP_START right after starting auto login, without waiting for an auto-login reply.
     */
    private void startAutoLogin()
    {
        HttpConnection.autoLogin();
        handler.sendEmptyMessage(900);
    }

    private void checkWeekend()
    {
        // Saturday and Sunday set isGoldItem_club to true; every other day clears it.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch(today)
        {
            case Calendar.SUNDAY:
                AppController.isGoldItem_club = true;
                break;
            case Calendar.SATURDAY:
                AppController.isGoldItem_club = true;
                break;
            default:
                AppController.isGoldItem_club = false;
                break;
        }
    }

    /**
     * For code 200, every result must be granted except POST_NOTIFICATIONS, which may be denied.
     * For example, results [0,0,0,-1] with the last entry being POST_NOTIFICATIONS still pass. An
     * empty result array, as from an interrupted request, counts as refusal, and refusal shows a
     * toast and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults : 허용했으면 0, 거부했으면 -1
        if(requestCode == 200)
        {
            boolean check_result = true;

            // 모든 퍼미션을 허용했는지 체크합니다.
            if(grantResults.length > 0)
            {
                for(int i = 0; i < grantResults.length; ++i)
                {
                    AppController.Debug("PermissionActivity - onRequestPermissionsResult: " + grantResults[i] + " / " + permissions[i]);
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED && !permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS))
                    {
                        check_result = false;
                        break;
                    }
                }
            }
            else
            {
                check_result = false;
            }

            if(check_result)
            {
                loadLiveThemes();
            }
            else
            {
                Toast.makeText(PermissionActivity.this, getResources().getString(R.string.ALERT_MSG_REQUIRED_PERMISSION_MSG), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    // 스크린 사이즈를 가져온다.
    private void initScreenSize()
    {
        // The default display's width and height are stored in AppController under index 0 and
        // index 1.
        int screenSizeWidth = 0;
        int screenSizeHeight = 0;
        
        WindowManager windowManager;
        Display display;

        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        
        screenSizeWidth = display.getWidth();
        screenSizeHeight = display.getHeight();
        
        AppController.getInstance().setScreenSize(0, screenSizeWidth);
        AppController.getInstance().setScreenSize(1, screenSizeHeight);

        AppController.Debug("MainActivity - getScreen(width) : " + AppController.getInstance().getScreenSize(0));
        AppController.Debug("MainActivity - getScreen(height) : " + AppController.getInstance().getScreenSize(1));
    }

    /**
     * Return from the app-lock screen: RESULT_OK continues with user setup, and any other result
     * for 801 closes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 801 && resultCode == RESULT_OK)
        {
            initUserData();
        }
        else if(requestCode == 801)
        {
            finish();
        }
    }

    /**
     * A failed token fetch still continues with time sync, relying on the token loaded from
     * preferences in onCreate.
     */
    private void handleInstanceIdToken(Task<String> task)
    {
        if(!task.isSuccessful())
        {
            AppController.Debug("PermissionActivity - getInstanceIdToken(failed)");
            HttpConnection.timeSync(handler, PermissionActivity.this);
            return;
        }

        // Get new Instance ID token
        String token = task.getResult();

        AppController.Debug("PermissionActivity - getInstanceIdToken(token) : " + token);

        // Only a non-empty token is saved and moves on to time sync. A failed fetch goes on
        // without a new token, and an empty token stops the chain here.
        if(token != null && token.length() > 0)
        {
            AppController.PUSH_TOKEN = token;
            prefsEditor.putString("PUSH_TOKEN", token);
            // commit writes synchronously, so the token is on disk before time sync starts.
            prefsEditor.commit();

            HttpConnection.timeSync(handler, PermissionActivity.this);
        }
    }

    /**
     * Asynchronous: the listener runs when Firebase finishes, and handleInstanceIdToken decides
     * whether the chain goes on.
     */
    public void getInstanceIdToken()
    {
        AppController.Debug("PermissionActivity - getInstanceIdToken()");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleInstanceIdToken(task));
    }

    /**
     * Returns 0 on extra-large screens or when the system has no "status_bar_height" dimension;
     * otherwise returns that dimension in pixels.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = 0;
        
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if(resourceId > 0)
	        {
	            result = getResources().getDimensionPixelSize(resourceId);
	        }
        }
        return result;
    }
}
