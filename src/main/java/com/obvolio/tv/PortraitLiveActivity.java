/*
 * Runs a portrait live-video screen. On creation it takes a VIDEO_DATA from the launching intent
 * or saved state, adds a NewLiveView and connects to the room server. Network and view results
 * come back as messages to one main-thread handler, which joins chat, starts playback, moves
 * rooms, enters overlay window mode and follows up after login. finishActivity drops pending
 * messages on the activity, view and layout handlers, stops RTC if active, and clears the shared
 * live handler and current live data before finishing. Lifecycle callbacks pause and resume the
 * layout and its sound, and isPause tells the post-RTC message whether to resume.
 */
package com.obvolio.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.network.ROOM_INFO;
import com.obvolio.tv.view.NewLiveView;

import java.util.Arrays;

public class PortraitLiveActivity extends BaseActivity {
    /**
     * Set false in onResume and true in onPause. The 8027 case reads it so the layout is resumed
     * after RTC closes only while the screen is in the foreground.
     */
    public boolean isPause = false;

    FrameLayout liveContainer;
    NewLiveView liveView;

    /**
     * The room currently shown, used by joinChat and CHAT.join. A successful room move replaces it
     * with the new detail data.
     */
    VIDEO_DATA videoData;
    /**
     * Latest detail reply from a room move. If still set when the live finish message arrives, it
     * is passed to mvController.moveCheck and cleared.
     */
    VIDEO_DATA detailData;

    /**
     * Set after a login result with a user key above zero. The next successful room join then only
     * calls webChatSetting instead of restarting playback, and the flag is cleared.
     */
    boolean loginPending = false;

    /**
     * Bound to the main looper so every reply handled here touches views on the UI thread. init
     * registers it as the app's live handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7059: { // move room
                    String vodKey = (String) msg.obj;
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_MOVE_ROOM) vodkey : " + vodKey);
                    // Only fetches the target's details. The 3007 reply decides whether the room
                    // actually changes.
                    HttpConnection.getVideoDetailData(handler, vodKey);
                }
                break;
                case 7062: // window permission
                    AppController.Debug("LiveActivity - handler(HANDLER_MSG_WINDOW_PERMISSION)");
                    useWindowCheck();
                    break;
                case Global.HANDLER_MSG_LIVE_FINISH: // live finish
                    AppController.Debug("LiveActivity - handler(HANDLER_MSG_LIVE_FINISH)");
                    if(detailData != null) {
                        AppController.mvController.moveCheck(PortraitLiveActivity.this, detailData);
                        detailData = null;
                    }
                    // Finishes whether or not a pending move was handed on.
                    finishActivity();
                    break;
                case 7020: // user detail info
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_USER_DETAIL_INFO)");
                    // arg1 of 1 rejoins the room, for example after the user detail request sent
                    // on login.
                    if(msg.arg1 == 1){
                        joinChat();
                    }
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_USER_DETAIL_INFO)_userKey : " + AppController.getInstance().getUserData().key);
                    // The main screen is refreshed only once a user key above zero exists.
                    if(AppController.getInstance().getUserData().key > 0 && AppController.getInstance().getMainActivity() != null){
                        AppController.getInstance().getMainActivity().setLogin(true, false);
                        AppController.getInstance().getMainActivity().setProfileData(false);
                    }
                    break;
                // On success the chat join uses the current videoData; on failure the connect
                // dialog is removed and a toast is shown, also when the chat connection fails (8000).
                case 8000:
                case 8017: // chat server connection result
                    if (msg.arg1 == 1) {
                        new CHAT().join(handler, videoData);
                    } else {
                        AppController.getInstance().removeConnectDialog();
                        Toast.makeText(PortraitLiveActivity.this, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8008: { // room join
                    AppController.Debug("LiveActivity - handler(ROOM_JOIN)_msg.arg1 : " + msg.arg1);
                    // The user count is refreshed for every join result, failures included.
                    if(liveView != null) {
                        liveView.setUserCount();
                    }

                    if (msg.arg1 == 1) {

                        // return leaves handleMessage at once, so loginPending is not reset when
                        // the view is gone.
                        if(liveView == null) return;
                        // Normal join: refresh user info, restart playback and show any level-up
                        // info held in the current live data.
                        if(!loginPending) {
                            HttpConnection.getUserInfo(handler);

                            liveView.reset();
                            liveView.play();

                            liveView.showLevelupDialog(AppController.getInstance().getCurrentLiveData().jsonUserLevelupInfo);
                        }else {
                            liveView.webChatSetting();
                        }

                        loginPending = false;
                    } else {
                        // arg1 values 0 through -4 map to indexes 0 through 4, so -2 shows
                        // errorMent[2]. Each shows a toast and finishes. Any other value does
                        // nothing.
                        CharSequence[] errorMent = getResources().getTextArray(R.array.login_error_msg);
                        if (msg.arg1 == 0) {
                            showErrorMessage(errorMent[0].toString());

                        }else if(msg.arg1 == -1){
                            showErrorMessage(errorMent[1].toString());
                        }else if(msg.arg1 == -2){
                            showErrorMessage(errorMent[2].toString());
                        }else if(msg.arg1 == -3){
                            showErrorMessage(errorMent[3].toString());

                        }else if(msg.arg1 == -4){
                            showErrorMessage(errorMent[4].toString());
                        }
                    }
                    break;
                }
                case 3007: { // video detail data
                    if (msg.arg1 == 1) {
                        detailData = (VIDEO_DATA) msg.obj;
                        AppController.Debug("LiveActivity - handler(CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA) detailData.type : " + detailData.type);
                        AppController.Debug("LiveActivity - handler(CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA) detailData.key : " + detailData.key);

                        // Type "1" switches videoData to the new room and rejoins. The return
                        // skips the failure toast below.
                        if(detailData.type.equals("1")){

                            if(detailData != null ) {
                                videoData = detailData;
                                joinChat();
                                return;

                            }
                        }else if(detailData.type.equals("3") || detailData.type.equals("2")){
                            // Types "3" and "2" show the goodbye state and keep the activity open.
                            // Any other type is ignored.
                            liveView.setBye();
                            break;

                        }else {
                            break;
                        }
                    }

                    // Reached only when the detail request failed (arg1 not 1).
                    Toast.makeText(PortraitLiveActivity.this, getResources().getString(R.string.msg_network_failed), Toast.LENGTH_SHORT).show();
                    finishActivity();

                    break;
                }
                case 8027: // after closing RTC
                    AppController.Debug("LiveActivity - handler(RTC_AFTER_CLOSE_RTC) : isPause : " + isPause);
                    if (!isPause) {
                        // Same steps as onResume, plus leaving window mode first if the layout is
                        // in it.
                        if (liveView != null && liveView.getLiveLayout() != null) {
                            if (liveView.getLiveLayout().isWindow())
                                liveView.returnWindow();

                            liveView.getLiveLayout().resume();

                            if (!liveView.getLiveLayout().isMute()) {
                                liveView.getLiveLayout().getEffectView().SoundOn();
                            }
                        }
                    }
                    break;
                case 7200: // open file chooser
                    // Image-only picker. Its result arrives in handleFileChooserResult.
                    fileChooserLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    break;
            }
        }
    };

    private final ActivityResultLauncher fileChooserLauncher;

    {
        // Registered in an instance initializer, so registration happens during construction,
        // before the activity is started, as registerForActivityResult requires.
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> handleFileChooserResult(uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_black));

        // On recreation videoData comes back from the saved state and the screen is set up again.
        if (savedInstanceState == null) {
            setContentView(R.layout.activity_portrait_live);

            videoData = (VIDEO_DATA) getIntent().getSerializableExtra("VIDEO_DATA");

            // Without an extra the activity closes before any handler or activity registration.
            if (videoData == null) {
                finish();
                return;
            }

            AppController.getInstance().setCurrentLiveData(videoData);
            // Cleared only on a fresh start, not when restoring.
            AppController.getInstance().loginVideoData = null;

            init();
        } else {
            videoData = (VIDEO_DATA) savedInstanceState.getSerializable("VIDEO_DATA");
            setContentView(R.layout.activity_portrait_live);
            AppController.getInstance().setCurrentLiveData(videoData);
            init();
        }
        // Done on both paths and undone in onDestroy.
        AppController.getInstance().addActivity(this);
    }

    private void finishActivity() {
        AppController.Debug("LiveActivity - finishActivity()");

        // Pending replies are dropped so none act on a finishing screen. Setting liveView to null
        // below makes later null checks skip view work.
        handler.removeCallbacksAndMessages(null);

        if (liveView != null) {
            liveView.getViewHandler().removeCallbacksAndMessages(null);
            if (liveView.getLiveLayout() != null) {
                liveView.getLiveLayout()
                        .getViewHandler().removeCallbacksAndMessages(null);
            }

            if (liveView.isRTC())
                liveView.sendStopRTCMsgToChatServer();
        }
        liveView = null;

        AppController.getInstance().setLiveHandler(null);
        AppController.getInstance().setCurrentLiveData(null);

        // Reports RESULT_OK to the caller in every finish path.
        setResult(Activity.RESULT_OK);
        finish();
        AppController.Debug("LiveActivity - finishActivity()_end");
    }

    private void init() {
        AppController.Debug("PortraitLiveActivity - init()");
        // The view is built before joinChat because the join reply (8008) drives it.
        AppController.getInstance().setLiveHandler(handler);

        liveContainer = findViewById(R.id.live_container);
        setupLiveView();

        AppController.getInstance().setConnectDialog(new ConnectDialog(this));

        joinChat();
    }

    private void joinChat() {
        AppController.Debug("LiveActivity - joinChat()");
        // Its reply (8000/8017) triggers CHAT.join, whose 8008 result starts playback.
        new ROOM_INFO().ConnectServer(handler, videoData.key);
    }

    private void setupLiveView() {
        AppController.Debug("LiveActivity - liveViewSetting()");

        // Passes true only when allow_video_chat is exactly "Y".
        liveView = new NewLiveView(this, handler, videoData.allow_video_chat.equals("Y"));
        liveContainer.addView(liveView);
    }

    private void showErrorMessage(String msg) {
        AppController.Debug("LiveActivity - showErrorMessage(msg) : " + msg);

        // Every error shown here also closes the screen.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1029 enters whatever its result code, because overlay permission is checked
        // directly. The login codes need RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 1029) {

            // overlay permission settings
            if (requestCode == 1029 && Settings.canDrawOverlays(this)) {
                useWindowCheck();
            // login
            }else if(requestCode == 1002 || requestCode == 1001){
                AppController.Debug("LiveActivity - onActivityResult(INTENT_RESULT_TYPE_LOGIN) : " + resultCode);
                if(AppController.getInstance().getUserData().key > 0) {
                    // Set before the user detail request so the join that follows takes the
                    // webChatSetting branch.
                    loginPending = true;
                    liveView.login();
                    HttpConnection.userDetailInfo(handler);
                }
            }
        }

        // Request 1037 is handled whatever its result code, refreshing user info through the
        // view's own handler.
        if(requestCode == 1037 && liveView != null){
            HttpConnection.getUserInfo(liveView.handler);
        }
    }

    @Override
    public void onBackPressed() {
        // The view decides how back is handled. Once the view is gone, back just finishes.
        if (liveView != null)
            liveView.onBackPressed();
        else
            finishActivity();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        AppController.Debug("PortraitLiveActivity - onSaveInstanceState()");
        // Read back under the same key in onCreate when the activity is recreated.
        outState.putSerializable("VIDEO_DATA", videoData);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        AppController.Debug("PortraitLiveActivity - onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppController.Debug("LiveActivity - onConfigurationChanged()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.Debug("LiveActivity - onResume()");
        isPause = false;

        if (liveView != null && liveView.getLiveLayout() != null) {
            // Counterpart to onPause: resume playback and sound unless muted.
            liveView.getLiveLayout().resume();
            if (!liveView.getLiveLayout().isMute()) {
                liveView.getLiveLayout().getEffectView().SoundOn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        AppController.Debug("LiveActivity - onPause()");
        // Hides the soft keyboard when the screen returns.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (liveView != null) {
            if (liveView.getLiveLayout() != null) {
                liveView.getLiveLayout().pause();
                if (!liveView.getLiveLayout().isMute()) {
                    liveView.getLiveLayout().getEffectView().SoundOff();
                }
            }

            // RTC is stopped on every pause. The 8027 message after it closes resumes playback
            // only if not paused.
            if (liveView.isRTC()) {
                liveView.sendStopRTCMsgToChatServer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppController.Debug("LiveActivity - onDestroy()");
        AppController.getInstance().removeActivity(this);
        // Cleared only if still this instance's handler, so a newer live screen's registration is
        // kept.
        if (AppController.getInstance().getLiveHandler() == handler)
            AppController.getInstance().setLiveHandler(null);
        super.onDestroy();

    }

    public void onObtainingPermissionOverlayWindow() {
        AppController.Debug("LiveActivity - onObtainingPermissionOverlayWindow()");
        // The settings screen returns to onActivityResult with request 1029, which calls
        // useWindowCheck again if permission was granted.
        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"
                , Uri.parse("package:" + getPackageName())
        ), 1029);
    }

    public void useWindowCheck() {
        AppController.Debug("LiveActivity - useWindowCheck(SDK_INT) : " + Build.VERSION.SDK_INT);

        if (!Settings.canDrawOverlays(this)) {
            onObtainingPermissionOverlayWindow();

        } else {
            // With permission the layout switches to overlay window mode.
            liveView.getLiveLayout().goWindow();
        }
    }

    private void handleFileChooserResult(Uri uri) {
        if (uri != null) {
            // The view's pending callback is used once and then set to null, so a second result is
            // ignored on this path.
            if (liveView.filePathCallbackLollipop == null) return;

            Uri[] result = new Uri[]{uri};

            liveView.filePathCallbackLollipop.onReceiveValue(result);
            liveView.filePathCallbackLollipop = null;
            AppController.Debug("FILECHOOSER_LOLLIPOP_REQ_CODE : " + Arrays.toString(result));
        } else {
            // A cancelled pick delivers null so the waiting callback is released.
            liveView.filePathCallbackLollipop.onReceiveValue(null);
            liveView.filePathCallbackLollipop = null;
        }
    }
}
