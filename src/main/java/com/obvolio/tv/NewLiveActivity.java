/*
 * Hosts one live broadcast screen: it reads the VIDEO_DATA passed in (or from saved state), builds
 * a NewLiveView, then connects to the chat room for that video's key. Replies from the network and
 * events from the view arrive as messages to one main-thread handler, which is also registered
 * with AppController as the live handler. In the handler, a room connection leads to a chat join,
 * and a chat join leads to playback. A room move fetches the new video's details and reconnects.
 * Lifecycle callbacks pause and resume the live layout and its sound, and finishActivity clears
 * queued messages and the shared live state before closing.
 */
package com.obvolio.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.network.ROOM_INFO;
import com.obvolio.tv.view.NewLiveView;

import java.util.Arrays;

public class NewLiveActivity extends BaseActivity{

    FrameLayout liveContainer;
    NewLiveView liveView;
    /**
     * videoData is the room currently joined and is what joinChat connects with. detailData holds
     * the last details fetched for a room move; if it is still set when the live ends, it is
     * handed to the move controller.
     */
    VIDEO_DATA videoData, detailData;

    // 로그인 유지
    boolean loginPending = false;

    // 설정값 저장용
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    // 미디어 선택
    private final ActivityResultLauncher<PickVisualMediaRequest> fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::handleFileChooserResult);


    /**
     * Runs on the main looper, so each case below can touch views directly. It is handed to
     * AppController, NewLiveView and the network calls as their reply target, and cases are picked
     * by msg.what.
     */
    private final Handler liveHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.HANDLER_MSG_LIVE_FINISH:
                    AppController.Debug("LiveActivity - handler(HANDLER_MSG_LIVE_FINISH)");
                    // A pending room target is passed on before closing and then cleared, so it is
                    // not handed over twice.
                    if (detailData != null) {
                        AppController.mvController.moveCheck(NewLiveActivity.this, detailData);
                        detailData = null;
                    }
                    finishActivity();
                    break;

                case 7059: { // HANDLER_MSG_MOVE_ROOM
                    String vodkey = (String) msg.obj;
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_MOVE_ROOM) vodkey : " + vodkey);
                    // The details reply comes back to this same handler under 3007.
                    HttpConnection.getVideoDetailData(liveHandler, vodkey);
                    break;
                }

                case 3007: // CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA
                    // Type "1" switches the session to the new room and reconnects. Type "2" or
                    // "3" shows the goodbye state and keeps the activity open, and any other type
                    // just breaks. Only a failed request (arg1 not 1) reaches the toast and finish
                    // below.
                    if (msg.arg1 == 1) {
                        detailData = (VIDEO_DATA) msg.obj;
                        AppController.Debug("LiveActivity - handler(CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA) detailData.type : " + detailData.type);
                        AppController.Debug("LiveActivity - handler(CONNECT_NETWORK_GET_VIDEO_DETAIL_DATA) detailData.key : " + detailData.key);

                        if (detailData.type.equals("1")) {
                            if (detailData != null) {
                                videoData = detailData;
                                joinChat();
                                break;
                            }
                        } else {
                            if (detailData.type.equals("3") || detailData.type.equals("2")) {
                                liveView.setBye();
                            }
                            break;
                        }
                    }
                    Toast.makeText(NewLiveActivity.this, getResources().getString(R.string.live_get_message_1), Toast.LENGTH_SHORT).show();
                    finishActivity();
                    break;

                case 8008: // ROOM_JOIN
                    AppController.Debug("LiveActivity - handler(ROOM_JOIN)_msg.arg1 : " + msg.arg1);
                    // The user count is refreshed on every join reply, success or not.
                    if (liveView != null) {
                        liveView.setUserCount();
                    }
                    if (msg.arg1 == 1) {
                        if (liveView == null) {
                            return;
                        }
                        // A normal join restarts playback and fetches user info. A rejoin after
                        // login only sets up the web chat, so playback is not reset.
                        if (!loginPending)  {
                            HttpConnection.getUserInfo(liveHandler);

                            liveView.reset();
                            liveView.play();
                            liveView.showLevelupDialog(AppController.getInstance().getCurrentLiveData().jsonUserLevelupInfo);
                        } else {
                            liveView.webChatSetting();
                        }
                        loginPending = false;
                    } else {
                        // arg1 values 0, -1, -2, -3 and -4 map to chat_error entries 0 to 4, and
                        // each of these closes the activity through showErrorMessage. Any other
                        // failure code shows nothing and leaves the screen open.
                        CharSequence[] arrError = getResources().getTextArray(R.array.chat_error);
                        if (msg.arg1 == 0) {
                            showErrorMessage(arrError[0].toString());
                        } else if (msg.arg1 == -1) {
                            showErrorMessage(arrError[1].toString());
                        } else if (msg.arg1 == -2) {
                            showErrorMessage(arrError[2].toString());
                        } else if (msg.arg1 == -3) {
                            showErrorMessage(arrError[3].toString());
                        } else if (msg.arg1 == -4) {
                            showErrorMessage(arrError[4].toString());
                        }
                    }
                    break;

                // On failure the connect dialog is removed and a toast is shown, but the activity
                // stays open. A chat connection that fails (8000, arg1 8004) takes the same path.
                case 8000:
                case 8017:
                    if (msg.arg1 == 1) {
                        // A success reply moves on to joining the chat for the current videoData,
                        // with this handler again as the reply target.
                        new CHAT().join(liveHandler, videoData);
                        break;
                    } else {
                        AppController.getInstance().removeConnectDialog();
                        Toast.makeText(NewLiveActivity.this, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 7062: // HANDLER_MSG_WINDOW_PERMISSION
                    AppController.Debug("LiveActivity - handler(HANDLER_MSG_WINDOW_PERMISSION)");
                    useWindowCheck();
                    break;

                case 8027: // RTC_AFTER_CLOSE_RTC
                    AppController.Debug("LiveActivity - handler(RTC_AFTER_CLOSE_RTC) : isPause : " + isPause);
                    // Ignored while paused, because onResume resumes the layout and sound itself.
                    // Otherwise this repeats that same resume path.
                    if (isPause)
                        return;

                    if (liveView != null && liveView.getLiveLayout() != null) {
                        if (liveView.getLiveLayout().isWindow()) {
                            liveView.returnWindow();
                        }
                        liveView.getLiveLayout().resume();
                        AppController.Debug("LiveActivity - handler(RTC_AFTER_CLOSE_RTC) : isMute : " + liveView.getLiveLayout().isMute());
                        if (!liveView.getLiveLayout().isMute()) {
                            liveView.getLiveLayout().getEffectView().SoundOn();
                        }
                    }
                    break;

                case 7020: // HANDLER_MSG_USER_DETAIL_INFO
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_USER_DETAIL_INFO)");
                    // When this reply follows a login from onActivityResult, loginPending is
                    // already true. The rejoin here then leads the ROOM_JOIN case to
                    // webChatSetting rather than a playback reset.
                    if (msg.arg1 == 1) joinChat();
                    AppController.Debug("LiveActivity handler(HANDLER_MSG_USER_DETAIL_INFO)_userKey : " + AppController.getInstance().getUserData().key);
                    // A positive key means a logged-in user, and the main screen, if open, is told
                    // to show the login state and profile.
                    if (AppController.getInstance().getUserData().key > 0) {
                        if (AppController.getInstance().getMainActivity() != null) {
                            AppController.getInstance().getMainActivity().setLogin(true, false);
                            AppController.getInstance().getMainActivity().setProfileData(false);
                        }
                    }
                    break;

                case 7200: // 갤러리 열기
                    // Opens the image-only picker; the chosen item returns through
                    // handleFileChooserResult.
                    fileChooserLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    break;

            }
        }
    };

    /**
     * Set in onPause and cleared in onResume. The RTC-close message reads it so a layout in the
     * background is not resumed.
     */
    public boolean isPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        AppController.Debug("LiveActivity - onPause()");
        // Keeps the soft keyboard hidden when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (liveView != null && liveView.getLiveLayout() != null) {
            liveView.getLiveLayout().pause();
            if (!liveView.getLiveLayout().isMute()) {
                // Sound is switched off only when not muted, matching onResume, which switches it
                // back on under the same test.
                liveView.getLiveLayout().getEffectView().SoundOff();
            }
            // An active RTC session is stopped on the chat server whenever the screen leaves the
            // foreground.
            if (liveView.isRTC()) {
                liveView.sendStopRTCMsgToChatServer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.Debug("LiveActivity - onResume()");
        isPause = false;

        if (liveView != null && liveView.getLiveLayout() != null) {
            // A layout in its floating window is brought back into the screen before playback
            // resumes.
            if (liveView.getLiveLayout().isWindow()) {
                liveView.returnWindow();
            }
            liveView.getLiveLayout().resume();

            if (!liveView.getLiveLayout().isMute()) {
                liveView.getLiveLayout().getEffectView().SoundOn();
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppController.Debug("LiveActivity - onDestroy()");
        AppController.getInstance().removeActivity(this);
        // The global handler is cleared only if it is still this one, so a newer live screen that
        // has registered its own handler is not cut off.
        if (AppController.getInstance().getLiveHandler() == liveHandler)
            AppController.getInstance().setLiveHandler(null);
        super.onDestroy();
    }

    /**
     * With a saved state, videoData is restored and the screen is set up again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.Debug("LiveActivity - onCreate(savedInstanceState) : " + savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black_20));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (savedInstanceState == null) {
            setContentView(R.layout.activity_live);

            // 설정값 저장
            preferences = getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            // Without VIDEO_DATA there is nothing to play, so the activity closes before any
            // global state is set or the activity is registered.
            videoData = (VIDEO_DATA)getIntent().getSerializableExtra("VIDEO_DATA");
            if (videoData == null) {
                finish();
                return;
            }

            // screenType 2 hides the status bar for a full-screen view.
            if (videoData.screenType == 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);

            }

            AppController.getInstance().setCurrentLiveData(videoData);
            AppController.getInstance().loginVideoData = null;
            initLive();
        } else {
            // Uses the copy written by onSaveInstanceState under the same key.
            videoData = (VIDEO_DATA) savedInstanceState.getSerializable("VIDEO_DATA");
            setContentView(R.layout.activity_live);
            preferences = getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            AppController.getInstance().setCurrentLiveData(videoData);
            initLive();
        }
        // Registered on both paths; onDestroy removes it again.
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppController.Debug("LiveActivity - onSaveInstanceState()");
        // Kept so a recreated activity can rejoin the same room.
        outState.putSerializable("VIDEO_DATA", videoData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppController.Debug("LiveActivity - onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initLive() {
        AppController.Debug("LiveActivity - init()");
        // 라이브 브로드 카스트 시작
        AppController.getInstance().setLiveHandler(liveHandler);
        liveContainer = findViewById(R.id.container_live);
        // setupLiveView reads the current live data, so setCurrentLiveData must run before
        // initLive. The container must also be found first, because the view is added to it.
        setupLiveView();
        // The connect dialog is set before joining, and the handler's failure path removes it.
        AppController.getInstance().setConnectDialog(new ConnectDialog(this));
        joinChat();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppController.Debug("LiveActivity - onConfigurationChanged()");
        // The turn setLandscape/setPortrait asked for is done only now: the video is sized again
        // for the screen as it now stands (not while it floats in its own window).
        if (liveView != null && liveView.getLiveLayout() != null && !liveView.getLiveLayout().isWindow()) {
            liveView.returnWindow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppController.Debug("LiveActivity - onActivityResult(resultCode) : " + resultCode);
        // Request 1029 is let through whatever the result code, because the overlay decision is
        // read from canDrawOverlays rather than from the result.
        if (resultCode == RESULT_OK || requestCode == 1029) {
            if (requestCode == 1002 || requestCode == 1001) {
                AppController.Debug("LiveActivity - onActivityResult(INTENT_RESULT_TYPE_LOGIN) : " + resultCode);
                // Codes 1001 and 1002 are login returns, and a positive user key marks a completed
                // login. Setting loginPending makes the following rejoin keep playback running.
                if (AppController.getInstance().getUserData().key > 0) {
                    loginPending = true;
                    liveView.login();
                    HttpConnection.userDetailInfo(liveHandler);
                }
            } else if (requestCode == 1029 && Settings.canDrawOverlays(this)) {
                useWindowCheck();
            }
        } else {
            if (resultCode == RESULT_CANCELED) {
                // A cancelled login resets the user data to an empty USER_DATA.
                if (requestCode == 1002
                        || requestCode == 1001) {
                    AppController.getInstance().setUserData(new USER_DATA());
                }
            }
        }

        // Request 1037 refreshes user info on the view's own handler, whatever the result code.
        if (requestCode == 1037 && liveView != null) {
            HttpConnection.getUserInfo(liveView.handler);
        }
    }

    public void onObtainingPermissionOverlayWindow() {
        AppController.Debug("LiveActivity - onObtainingPermissionOverlayWindow()");
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        // The result returns to onActivityResult under code 1029.
        startActivityForResult(intent, 1029);
    }

    private void showErrorMessage(String msg) {
        AppController.Debug("LiveActivity - showErrorMessage(msg) : " + msg);
        Toast.makeText(NewLiveActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Every error shown here also closes the screen.
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        if (liveView != null) {
            // In landscape, back first returns to portrait when backCheck allows it. In portrait,
            // the view decides what back does.
            if (liveView.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (liveView.backCheck()) {
                    liveView.setPortrait();
                }
            } else {
                liveView.onBackPressed();
            }
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        AppController.Debug("LiveActivity - finishActivity()");
        // Queued messages on this handler and on both view handlers are dropped, so nothing runs
        // against the screen after it closes.
        liveHandler.removeCallbacksAndMessages(null);
        if (liveView != null) {
            liveView.getViewHandler().removeCallbacksAndMessages(null);
            if (liveView.getLiveLayout() != null) {
                liveView.getLiveLayout().getViewHandler().removeCallbacksAndMessages(null);
            }

            if (liveView.isRTC()) {
                liveView.sendStopRTCMsgToChatServer();
            }
        }

        // Clearing the global handler and live data leaves no live registered in AppController,
        // and the caller receives RESULT_OK.
        AppController.getInstance().setLiveHandler(null);
        AppController.getInstance().setCurrentLiveData(null);
        setResult(RESULT_OK);
        finish();
        AppController.Debug("LiveActivity - finishActivity()_end");
    }


    private void setupLiveView() {
        AppController.Debug("LiveActivity - liveViewSetting()");
        // Video chat is enabled only when allow_video_chat is exactly "Y".
        liveView = new NewLiveView(this, liveHandler, AppController.getInstance().getCurrentLiveData().allow_video_chat.equals("Y"));
        liveContainer.addView(liveView);
    }

    private void joinChat() {
        AppController.Debug("LiveActivity - joinChat()");
        ROOM_INFO live = new ROOM_INFO();
        // The connection uses videoData.key, so videoData must be set. A room move replaces
        // videoData before calling here.
        live.ConnectServer(liveHandler, videoData.key);
    }

    /**
     * Without overlay permission, this opens the settings screen. A return with code 1029 calls
     * this method again once the permission is granted, whatever the result code.
     */
    public void useWindowCheck() {
        AppController.Debug("LiveActivity - useWindowCheck(SDK_INT) : " + Build.VERSION.SDK_INT);

        if (!Settings.canDrawOverlays(this)) {
            onObtainingPermissionOverlayWindow();
        } else {
            // With the permission granted, the layout moves into its floating window.
            liveView.getLiveLayout().goWindow();
        }
    }

    /**
     * 리턴 받은 단일 파일 업로드
     */
    private void handleFileChooserResult(Uri fileUri) {
        // A null Uri means nothing was picked. The pending callback gets null and is cleared so
        // that a later pick starts fresh.
        if (fileUri == null) {
            liveView.filePathCallbackLollipop.onReceiveValue(null);
            liveView.filePathCallbackLollipop = null;
        } else {
            // Without a waiting callback, the pick is dropped.
            if (liveView.filePathCallbackLollipop == null) {
                return;
            }
            // The callback takes an array, so the single picked Uri is wrapped in a one-item
            // array.
            Uri[] dataUris = new Uri[]{fileUri};
            liveView.filePathCallbackLollipop.onReceiveValue(dataUris);
            liveView.filePathCallbackLollipop = null;
            AppController.Debug("FILECHOOSER_LOLLIPOP_REQ_CODE : " + Arrays.toString(dataUris));
        }
    }
}
