/*
 * Runs the broadcaster's live screen: a camera preview, a chat web page, a user list, missions,
 * gift badges and a side settings menu. Room and chat state live in AppController (getMAKE_ROOM,
 * getChat). Results from the chat connection, HTTP calls, dialogs and views come back as
 * integer-coded messages to one main-looper handler. Starting makes the room if no chat exists,
 * runs a three-second countdown, then streams. Setting edits go into the room's changeData, are
 * sent with updateRoom and are settled by a later result message. With a chat present, ending says
 * bye and finishes in the 8019 case once isEndRequested is set.
 */
package com.obvolio.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BROADCAST_CHANGE_DATA;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.MISSION_DATAS;
import com.obvolio.tv.data.RTC_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.BroadcastSettingButtonView;
import com.obvolio.tv.view.BroadcastView;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Custom_Dialog_MakeBroadcast;
import com.obvolio.tv.view.DialogCallingDragonView;
import com.obvolio.tv.view.EffectLayout;
import com.obvolio.tv.view.MissionWebView;
import com.obvolio.tv.view.UserListWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BroadcastActivity는 방송자가 방송을 할 수 있는 화면이다.
 */
public class BroadcastActivity extends BaseActivity {

    /**
     * Screen sizes read once in onCreate from getScreenSize(0) and (1). setBroadcastViewSetting
     * compares their ratio with 16:9 to size the preview.
     */
    private int deviceWidth = 0;    // 폰의 가로 크기
    private int deviceHeight = 0;    // 폰의 세로 크기

    /**
     * Holds the BroadcastView added in createBroadcastView. Tapping its area brings back the side
     * panel, hides the gift badges and closes the mission popup.
     */
    FrameLayout broadcastContainer;

    /**
     * Created in createBroadcastView near the end of init. It is null if onCreate finished early,
     * which is why the lifecycle methods check it before calling resume, pause or release.
     */
    BroadcastView broadcastView;
    /**
     * Status strip shown only while streaming. It is made visible when the countdown reaches zero,
     * and hidden again when a fan-room change arrives before the start.
     */
    LinearLayout statusLayout;

    /**
     * Right-hand button column. It is shown and hidden opposite to the gift badges, and hidden
     * whenever the chat, user list or options panel opens.
     */
    FrameLayout sidePanel;
    /**
     * Parent of badgeRoot. setDragonBadgeVisibility toggles its visibility together with
     * badgeRoot.
     */
    FrameLayout badgeContainer;

    /**
     * Countdown overlay, hidden in the 7011 case once the countdown reaches zero.
     */
    LinearLayout countdownLayout;
    TextView countdownText;          // 방송 시작하기 위해 3,2,1 카운트 다운하기위해 사용하는 텍스트뷰

    /**
     * Its base is reset to elapsedRealtime when streaming starts, so finishMSG can compute on-air
     * time as now minus base.
     */
    Chronometer elapsedTimer;        // 방송 경과 시간을 나타낸다.
    TextView nickText;

    FrameLayout.LayoutParams broadcastViewParams;   // 방송뷰를 가운데 배치하기위한 가로 세로 값

    /**
     * True from the moment the countdown finishes and streaming starts until a stream stop that is
     * not a deliberate restart. Most buttons show the not-started toast while it is false.
     */
    boolean isStarted = false;
    boolean isEnabled = true;
    /**
     * True from the play tap until the countdown reaches zero. While it is set, the play, camera,
     * flash, mute, user list, chat toggle and back actions return early, so nothing interrupts the
     * start.
     */
    boolean isReady = false;

    /**
     * Play/stop button whose image tracks the phase: the countdown image while waiting, the start
     * image while streaming, and the ready image after a fan change before the start.
     */
    ImageView playButton;

    /**
     * 3150 ms in total with 1000 ms ticks. onTick divides the remaining time by 1000, so a first
     * tick near 3150 ms shows 3, and later ticks near 2150 and 1150 ms show 2 and 1. With exactly
     * 3000 ms, a slightly late first tick would already read 2.
     */
    private final long countdownMillis = 1000 * 3 + 150L;
    private final long countdownInterval = 1000L;
    /**
     * Built once in countDownSetting and reused. startCountDown cancels it first, so a repeated
     * start restarts from the full time.
     */
    CountDownTimer countDownTimer;

    String colorDark = "#555555";
    String colorAccent = "#af4647";
    String colorLight = "#d1d1d1";

    /**
     * Set only at the end of createBroadcastView. The play, camera, flash and mute listeners
     * ignore taps until the preview view exists.
     */
    boolean isInitialized = false;
    /**
     * Marks a stream stop that the fan-room change in the 8009 case triggers on purpose; the
     * EVENT_STOP_STREAMING case reads and clears it.
     */
    boolean isStopping = false;

    ImageView menuButton;

    /**
     * User list web container inside userListPanel. Its visibility decides whether incoming user
     * counts, missions and RTC changes reload the list.
     */
    LinearLayout userListLayout;
    /**
     * Outer panel shared by chat and the user list. Tapping its empty area closes it, resets both
     * toggle icons, shows the side panel and hides the keyboard.
     */
    LinearLayout userListPanel;
    ImageView userListButton;
    UserListWebView userListWebView;
    /**
     * Last user picked from the user list by a manager, mute, kick, whisper, 1:1 or message
     * action. sendChatMessage treats a non-null value as the whisper target for the next text
     * starting with @, then clears it.
     */
    USER_DATA targetUser;

    //웹
    WebView chatWebView;

    //채팅
    LinearLayout chatInputLayout;
    /**
     * Chat panel toggle. Its on/off image is reset whenever the user list or the shared panel
     * closes.
     */
    ImageView chatToggleButton;
    InputMethodManager inputManager;
    /**
     * Chat input shared by normal chat and whispers. The 7066 case pre-fills it with @ and the
     * picked nick.
     */
    EditText chatInput;

    // EffectLayout
    EffectLayout effectLayout;

    // Side Menu
    View menuPanel;
    /**
     * Side menu drawer. sideMenuSetting gives it half of getScreenSize(1) as its width.
     */
    LinearLayout sideMenuLayout;
    /**
     * Normal/fan type chooser, opened from the broadcast type row and closed by closeSideMenu.
     */
    LinearLayout settingsLayout;
    /**
     * Dim overlay behind the drawer and the type chooser; tapping it calls closeSideMenu.
     */
    FrameLayout overlayPanel;

    /**
     * Settings button row built with this handler, so its actions come back as handler messages.
     * adultSetting and the type-specific setters redraw it.
     */
    BroadcastSettingButtonView settingButtonView;

    // Mission layout
    FrameLayout missionContainer;
    /**
     * Mission popup. The mission button or an incoming mission list shows it; taps on the preview
     * or the side panel, the back key and message 7078 hide it.
     */
    LinearLayout missionLayout;
    /**
     * Created once in init with the room's chatKey and sized to fill missionContainer.
     */
    MissionWebView missionWebView;
    /**
     * Hidden from the start when the room's missionCount is zero or less.
     */
    ImageView missionButton;

    // RTC call request dialog
    Custom_Dialog rtcDialog;

    // 공지 설정 패널
    EditText noticeInput;
    /**
     * Shows the notice length. The TextWatcher updates it and holds the text to 255 characters.
     */
    TextView noticeCounter;

    // 방송 분류 노말, 팬 변경 텍스트뷰
    TextView broadcastTypeText;
    ImageButton titleEditButton;
    /**
     * Title in the side menu. It is set from the room title at setup and refreshed after a
     * successful room update in the 8005 case.
     */
    TextView titleText;

    // 드래곤 아이템 효과에 사용하는 값
    int animationIndex = 0;
    /**
     * Dragon sequence state captured by dragonCheck. animationIndex counts man6sfx animation ends,
     * effectNum and isOwnEffect are replayed by showDragonDialog, and the nick and gold fill the
     * dragon dialog.
     */
    int effectNum = 6;
    boolean isOwnEffect = false;
    String effectSenderNick = null;
    int effectGold = 0;
    /**
     * Created lazily in showDragonDialog and reused afterwards. dragonCheck dismisses it when a
     * new dragon for this room arrives.
     */
    DialogCallingDragonView dragonDialog;

    // 아이템을 보낸 사용자들의 닉네임을 보여주는 배지
    FrameLayout badgeRoot,
            dragonBadge,
            loveBadge;
    /**
     * Name lists shown beside each badge icon, built in setLoveBadge and setDragonBadge. The
     * scroll views start hidden and are toggled by tapping the icon.
     */
    TextView dragonBadgeText,
            loveBadgeText;
    ScrollView dragonBadgeScroll,
            loveBadgeScroll;

    /**
     * 방송 도중 발생하는 메시지를 처리하는 핸들러
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches messages from the chat connection, HttpConnection, dialogs,
            // BroadcastView, EffectLayout and the web views that share this handler. Codes are
            // literals; arg1 usually carries a success flag or a dialog button result, and obj
            // carries a server message, user, RTC data or JSON string. Codes not listed fall
            // through with no effect.
            switch (msg.what) {
                case 7078:
                    // Closes the mission popup and resets its button image, the same as a tap
                    // outside it.
                    if (missionLayout.getVisibility() == View.VISIBLE) {
                        missionLayout.setVisibility(View.GONE);
                        missionButton.setImageResource(R.drawable.land_mission_off);
                    }
                    break;

                case 8000: // without a chat yet, it is the make that failed
                    // An empty 8004 has arg1 0, so it reaches the generic error toast and finishes
                    // with RESULT_CANCELED. With a chat present, 7100 retries the connection
                    // instead.
                    handler.sendEmptyMessage(AppController.getInstance().getChat() == null ? 8004 : 7100);
                    break;

                case 8019: // ROOM_RECONNECT
                    AppController.Debug("BroadcastActivity - handler(ROOM_RECONNECT) msg.arg1 : " + msg.arg1);
                    // arg1 1 is ignored here; any other value is a disconnect to act on.
                    if(msg.arg1 == 1){
                        return;
                    }
                    // Unless an end was requested, the chat is retried after 500 ms. After bye or
                    // a real stream stop has set isEndRequested, the disconnect finishes the
                    // activity with RESULT_OK instead. The close URL is built from chatKey before
                    // MAKE_ROOM is cleared, because clearing it first would lose the key.
                    if(!isEndRequested){
                        handler.sendEmptyMessageDelayed(7100,500);
                    }
                    else{
                        AppController.Debug("BroadcastActivity - handler(ROOM_RECONNECT)_finish");
                        AppController.getInstance().makeCloseUrl(AppController.getInstance().getMAKE_ROOM().chatKey);
                        AppController.Debug("BroadcastActivity - handler(ROOM_RECONNECT)_closeURL : " + AppController.getInstance().getCloseUrl());
                        AppController.getInstance().removeConnectDialog();
                        AppController.getInstance().setMAKE_ROOM(null);
                        AppController.getInstance().setChat(null);
                        releaseBroadcastView();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

                case 7100: // HANDLER_MSG_CHAT_RECONNECT 채팅 서버 재접속
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_CHAT_RECONNECT)");
                    // Drops any other queued reconnect, so several failures in a row lead to a
                    // single reConnect call.
                    handler.removeMessages(7100);
                    AppController.getInstance().getChat().reConnect();
                    break;

                case 8003: // USER_MAX_VIEWER_UP
                    AppController.Debug("BroadcastActivity - handler(USER_MAX_VIEWER_UP) maxUserCount : " + AppController.getInstance().getMAKE_ROOM().maxUserCount);
                    break;

                case 3314:
                    // If the user data flag isPCAST_MAKE is false, the fan-room switch is not
                    // offered and only a non-empty server message is toasted. Otherwise a
                    // confirmation dialog is shown with code 2049, which the 2049 case handles.
                    if (!AppController.getInstance().getUserData().isPCAST_MAKE) {
                        String serverMsg = (String) msg.obj;
                        if (serverMsg != null && serverMsg.length() > 0) {
                            Toast.makeText(BroadcastActivity.this, serverMsg, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    new Custom_Dialog_MakeBroadcast(BroadcastActivity.this, handler, 2049,
                            getResources().getString(R.string.fan_room_change_title), getResources().getString(R.string.fan_room_change_msg),
                            getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.fan_room_change_button), false).show();
                    break;

                case 8004:
                    // arg1 1 means the room was made. The preview is pointed at the room's
                    // liveURL, the countdown starts, and the chat page is loaded with the room's
                    // chatKey and the user's key. The negative values pick specific failure texts,
                    // and -3 prefers the server's own message.
                    if (msg.arg1 == 1) {
                        broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);
                        AppController.getInstance().removeConnectDialog();
                        playButton.setImageResource(R.drawable.broadcast_countdown_stop);
                        startCountDown();
                        String chatURL = AppController.getInstance().getChatURL(AppController.getInstance().getMAKE_ROOM().chatKey, AppController.getInstance().getUserData().key, true);
                        chatWebView.loadUrl(chatURL);
                        AppController.Debug("chat url : " + chatURL);
                        return;
                    }
                    if (msg.arg1 == -1) {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.make_room_fail_1), Toast.LENGTH_LONG).show();
                    } else if (msg.arg1 == -2) {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.make_room_fail_2), Toast.LENGTH_LONG).show();
                    } else if (msg.arg1 == -3) {
                        String serverMsg = (String) msg.obj;
                        if (serverMsg != null && serverMsg.length() > 0) {
                            Toast.makeText(BroadcastActivity.this, serverMsg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.make_room_fail_3), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_LONG).show();
                    }
                    // Every failure value tears down the same way: the connect dialog is removed,
                    // the chat and close URL are cleared, the preview is released and the result
                    // is cancelled.
                    AppController.getInstance().removeConnectDialog();
                    AppController.getInstance().setChat(null);
                    AppController.getInstance().setCloseUrl("");
                    releaseBroadcastView();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case 7011: // HANDLER_MSG_BROADCAST_COUNTDOWN
                    AppController.Debug("BroadcastActivity - handleMessage.HANDLER_MSG_BROADCAST_COUNTDOWN(msg.arg1) : " + msg.arg1);
                    // arg1 0 comes from onFinish, or from a tick under one second. It ends the
                    // ready phase, starts the chronometer from zero, starts streaming, marks the
                    // broadcast started and turns on external platform relays. Any other value
                    // just shows the digit.
                    if (msg.arg1 == 0) {
                        isReady = false;
                        countdownText.setText("");
                        countdownText.setVisibility(View.GONE);
                        playButton.setImageResource(R.drawable.broadcast_play_start);
                        countdownLayout.setVisibility(View.GONE);
                        elapsedTimer.setVisibility(View.VISIBLE);
                        elapsedTimer.setBase(SystemClock.elapsedRealtime());
                        elapsedTimer.start();
                        broadcastView.startStreaming();
                        isStarted = true;
                        statusLayout.setVisibility(View.VISIBLE);
                        otherPratformSetting(0);
                        return;
                    }
                    countdownText.setText("" + msg.arg1);
                    break;

                case 8028:
                    // 8028 and 8029 set the room's RTC acceptance to 1 or 0 through changeData and
                    // updateRoom. The button image changes only when the 8005 result arrives.
                    AppController.getInstance().getMAKE_ROOM().changeData.rtcYesNo = 1;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_RTC_YES_NO;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 8029:
                    AppController.getInstance().getMAKE_ROOM().changeData.rtcYesNo = 0;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_RTC_YES_NO;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2019: // 방송 종료 확인
                    // Confirmed end. Queued reconnects are dropped and isEndRequested is set
                    // before bye, so a later 8019 disconnect finishes the activity instead of
                    // reconnecting.
                    handler.removeMessages(7100);
                    isEndRequested = true;
                    if (AppController.getInstance().getChat() != null) {
                        AppController.getInstance().getChat().bye();
                        return;
                    }
                    // Without a chat there is nothing to say bye to, so the activity finishes at
                    // once with RESULT_CANCELED.
                    AppController.getInstance().removeConnectDialog();
                    AppController.getInstance().setChat(null);
                    AppController.getInstance().setCloseUrl("");
                    releaseBroadcastView();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case 2021: { // DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_TITLE
                    String title = (String) msg.obj;
                    AppController.Debug("BroadcastActivity - handler(DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_TITLE)__ title : " + title);
                    // Empty titles are ignored. Before the start, the title is written straight
                    // into the room data with no server call; once live, it goes through
                    // changeData and updateRoom.
                    if (title == null || title.length() <= 0) {
                        return;
                    }
                    if (!isStarted) {
                        AppController.getInstance().getMAKE_ROOM().title = title;
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.title = title;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_TITLE;
                    AppController.getInstance().getChat().updateRoom();
                    break;
                }

                case 2029: {
                    // Password, hide, adult and max-user changes share one pattern: act only when
                    // the dialog reports arg1 2004, write the value into changeData, set
                    // changeType and call updateRoom. The 8005 result then clears changeData or
                    // restores values.
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    String password = (String) msg.obj;
                    // The password must be exactly four characters. For example, "123" or "12345"
                    // shows the four-digit toast and nothing is sent.
                    if (password == null || password.length() != 4) {
                        Toast.makeText(BroadcastActivity.this, R.string.room_password_four_digits, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.password = password;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_PASSWORD;
                    AppController.getInstance().getChat().updateRoom();
                    break;
                }

                case 2030:
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    // An empty password is sent to remove the lock.
                    AppController.getInstance().getMAKE_ROOM().changeData.password = "";
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_PASSWORD;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2034:
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.isHide = true;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_HIDE;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2035:
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.isHide = false;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_HIDE;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2031:
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.isAdult = 1;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_ADULT;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2032:
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    AppController.getInstance().getMAKE_ROOM().changeData.isAdult = 0;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_ADULT;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2022: { // DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_USER_COUNT
                    if (msg.arg1 != 2004) {
                        return;
                    }
                    String maxCount = (String) msg.obj;
                    AppController.Debug("BroadcastActivity - handler(DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_USER_COUNT)__maxCount : " + maxCount);
                    // The dialog returns the count as text in obj, and it is parsed to an int
                    // here.
                    AppController.getInstance().getMAKE_ROOM().changeData.maxUserCount = Integer.parseInt(maxCount);
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_MAX_USER_COUNT;
                    AppController.getInstance().getChat().updateRoom();
                    break;
                }

                case 2023: // CUSTOM_DIALOG_TYPE_CHANGE_JOIN_GRADE
                    // arg1 must be 2028. arg2 is an index into the room's fanLevels list, and that
                    // level's id becomes the new fan limit.
                    if (msg.arg1 != 2028) {
                        return;
                    }
                    AppController.Debug("BroadcastActivity - handler(CUSTOM_DIALOG_TYPE_CHANGE_JOIN_GRADE)__msg.arg2 : " + msg.arg2);
                    AppController.getInstance().getMAKE_ROOM().changeData.fanLimit = AppController.getInstance().getMAKE_ROOM().fanLevels.get(msg.arg2).id;
                    AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_FAN_LIMIT;
                    AppController.getInstance().getChat().updateRoom();
                    break;

                case 2033: // CUSTOM_DIALOG_TYPE_CHANGE_TICKET
                    AppController.Debug("BroadcastActivity - handler(CUSTOM_DIALOG_TYPE_CHANGE_TICKET)_changePCast : " + isChangeTicketPending);
                    // Acts only while a ticket change is pending from the 2049 case. The flag is
                    // cleared after changeFanRoom, so a second message cannot switch again.
                    if (!isChangeTicketPending) {
                        return;
                    }
                    AppController.getInstance().getChat().changeFanRoom();
                    isChangeTicketPending = false;
                    break;

                case 3303: // MAKE_ROOM_UPDATE_TICKET
                    // Result of the ticket update. arg1 above zero continues a pending fan-room
                    // switch; zero or below shows the failure toast. The connect dialog is removed
                    // in both cases.
                    AppController.getInstance().removeConnectDialog();
                    if(msg.arg1 > 0){
                        AppController.Debug("BroadcastActivity - handler(MAKE_ROOM_UPDATE_TICKET)__msg.arg1 : " + msg.arg1);
                        AppController.Debug("BroadcastActivity - handler(MAKE_ROOM_UPDATE_TICKET)__msg.arg2 : " + msg.arg2);
                        if (!isChangeTicketPending) {
                            return;
                        }
                        AppController.getInstance().getChat().changeFanRoom();
                        isChangeTicketPending = false;
                    } else {
                        Toast.makeText(BroadcastActivity.this,getResources().getString(R.string.fan_room_change_fail),Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2049:
                    // When the room's ticket must change first, the switch is parked in
                    // isChangeTicketPending and a ticket dialog with code 7082 is shown; 2033 or
                    // 3303 resumes it. Otherwise the room switches right away.
                    if (AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket) {
                        isChangeTicketPending = true;
                        new Custom_Dialog_MakeBroadcast(BroadcastActivity.this, handler, 7082, true).show();
                        return;
                    }
                    AppController.getInstance().getChat().changeFanRoom();
                    break;

                case 8009:
                    // arg1 1 confirms the room is now a fan room. If live, the stream is stopped
                    // and restarted on the room's liveURL with isStopping set, so the stop is not
                    // taken as an end, and the chronometer restarts from zero. If not live, only
                    // the URL and the ready image are set.
                    if (msg.arg1 == 1) {
                        if (isStarted) {
                            AppController.Debug("BroadcastActivity - endBroadcast(isStart)");
                            elapsedTimer.stop();
                            isStopping = true;
                            broadcastView.stopStreaming();
                            broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);
                            isReady = false;
                            countdownText.setText("");
                            countdownText.setVisibility(View.GONE);
                            playButton.setImageResource(R.drawable.broadcast_play_start);
                            elapsedTimer.setBase(SystemClock.elapsedRealtime());
                            elapsedTimer.start();
                            broadcastView.startStreaming();
                            isStarted = true;
                        } else {
                            broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);
                            statusLayout.setVisibility(View.GONE);
                            playButton.setImageResource(R.drawable.broadcast_play_ready);
                        }
                        // In both branches the user list reloads from scratch on its next show,
                        // and the type switches to fan, which also turns the external relays off.
                        userListWebView.isFirstLoad = true;
                        changeType(BROADCAST_DATA.TYPE_FAN);
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.fan_room_changed), Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure a server message wins; the generic update-failed toast shows
                        // only when none came.
                        String serverMsg = (String) msg.obj;
                        if (serverMsg != null && serverMsg.length() > 0) {
                            Toast.makeText(BroadcastActivity.this, serverMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.broadcast_update_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 8006: // ROOM_BYE 서버접속 끊기
                    AppController.Debug("BroadcastActivity - handler(AppController.ROOM_BYE)");
                    // endBroadcast stops the chronometer and the stream when live, or drops the
                    // chat connection when not.
                    endBroadcast();
                    break;

                case 8014:
                    // Marks the chat as visible. When the shared BchatVisible string contains "1",
                    // it is replaced by "/0" and the chat page appends its notice message, so the
                    // append happens once per such setting.
                    isChatVisible = true;
                    if (AppController.BchatVisible.contains("1")) {
                        AppController.BchatVisible = "/0";
                        chatWebView.loadUrl("javascript:appendNotiMsg()");
                    }
                    break;

                case 8015: // 채팅 메시지 수신
                    // Chat payloads go through setMessage, which filters dragon messages, plays
                    // effects, updates badges and forwards to the chat and user list pages.
                    setMessage((String) msg.obj);
                    break;

                case 3021:
                    // 3021 is consumed with no action, as are 7039 and 7040 further down.
                    break;

                case 8005:
                    // Room update result. Success clears the pending changeData and shows the room
                    // title. Failure shows the server's message and, when there is one, resets
                    // isAdult to 0; it always restores maxUserCount from currentMaxUserCount. Both
                    // paths then redraw the adult setting and the RTC button from rtcYesNo.
                    if (msg.arg1 == 1) {
                        AppController.getInstance().getMAKE_ROOM().changeData.reset();
                        titleText.setText(AppController.getInstance().getMAKE_ROOM().title);
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.broadcast_updated), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        String serverMsg = (String) msg.obj;
                        if(serverMsg != null){
                            if(serverMsg.length() > 0){
                                Toast.makeText(BroadcastActivity.this,serverMsg,Toast.LENGTH_SHORT).show();
                                AppController.getInstance().getMAKE_ROOM().isAdult = 0;
                            }
                        }
                        AppController.getInstance().getMAKE_ROOM().maxUserCount = AppController.getInstance().getMAKE_ROOM().currentMaxUserCount;
                    }
                    settingButtonView.adultSetting();
                    if(AppController.getInstance().getMAKE_ROOM().rtcYesNo == 0){
                        rtcButton.setImageResource(R.drawable.rtc_accept_off);
                    }
                    else {
                        rtcButton.setImageResource(R.drawable.rtc_accept_on);
                    }
                    break;

                case 3090:
                case 3300:
                    // Two codes with the same handling: the mission list is stored on the room and
                    // shown in the popup for the room's chatKey.
                    AppController.getInstance().removeConnectDialog();
                    MISSION_DATAS missionData = (MISSION_DATAS)msg.obj;
                    AppController.getInstance().getMAKE_ROOM().missionData = missionData;
                    missionLayout.setVisibility(View.VISIBLE);
                    missionWebView.show(AppController.getInstance().getMAKE_ROOM().chatKey);
                    break;

                case 3091:
                    // Chained mission actions. A successful "reset" calls missionReset with "act",
                    // and a successful "act" fetches the mission list for this room and user. Any
                    // failure only removes the connect dialog.
                    if(msg.arg1 == 1){
                        if(((String)msg.obj).equals("reset")){
                            HttpConnection.missionReset(handler,"act",AppController.getInstance().getMAKE_ROOM().chatKey);
                        }
                        else if(((String)msg.obj).equals("act")){
                            HttpConnection.getMissionList(handler, AppController.getInstance().getMAKE_ROOM().chatKey,AppController.getInstance().getUserData().key);
                        }
                    }
                    else{
                        AppController.getInstance().removeConnectDialog();
                    }
                    break;

                case 7039:
                case 7040:
                    break;

                case 3075: {
                    // Result of sendMultiMessage: arg1 1 means success and obj holds the server
                    // text. Both go to the user list page after the connect dialog opened in
                    // sendMultiMessage is removed.
                    boolean isSuccess = msg.arg1 == 1;
                    String result = (String) msg.obj;
                    AppController.getInstance().removeConnectDialog();
                    userListWebView.mutiSendMessageResult(isSuccess, result);
                    break;
                }

                case BroadcastView.EVENT_STOP_STREAMING: // EVENT_STOP_STREAMING
                    AppController.Debug("BroadcastActivity - handler(EVENT_STOP_STREAMING)_isFinish : " + isEndRequested);
                    // isStopping is set only by the fan-room restart in 8009, where the stream is
                    // stopped deliberately and restarted, so that stop must not end the broadcast.
                    // The flag is cleared when that deliberate stop arrives, so a later stop ends
                    // the broadcast as usual.
                    if (!isStopping) {
                        // A real stop clears isStarted and sets isEndRequested before dropping the
                        // chat, so a following 8019 disconnect finishes the activity rather than
                        // reconnecting.
                        isStarted = false;
                        isEndRequested = true;
                        if (AppController.getInstance().getChat() != null) {
                            AppController.getInstance().getChat().unConnet();
                        }
                    } else {
                        isStopping = false;
                    }
                    break;

                case BroadcastView.EVENT_START_PREVIEW: // EVENT_START_PREVIEW
                    AppController.Debug("BroadcastActivity - handler(EVENT_START_PREVIEW)");
                    // The camera preview is running, so flash taps are accepted from now on and
                    // any camera-switch lock is released.
                    isPreviewStarted = true;
                    isCameraChanging = false;
                    break;

                case 7058: // HANDLER_LIVE_ANI_END
                    String fileName = (String)msg.obj;
                    AppController.Debug("BroadcastActivity - handler(HANDLER_LIVE_ANI_END)_fileName : " + fileName);
                    // Only animation ends named man6sfx advance the dragon sequence. The first
                    // shows the dragon dialog, the second builds the dragon badge, and later ones
                    // only raise the counter. dragonCheck resets the counter to 0 for each new
                    // dragon in this room.
                    if("man6sfx".equals(fileName)){
                        if(animationIndex == 0){
                            showDragonDialog();
                        }
                        else if(animationIndex == 1){
                            setDragonBadge();
                        }
                        animationIndex ++ ;
                    }
                    break;

                case 7063: // HANDLER_MSG_USER_LIST_CLOSE
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_CLOSE)");
                    // Closing the user list brings back the side panel.
                    userListLayout.setVisibility(View.GONE);
                    userListPanel.setVisibility(View.GONE);
                    userListButton.setImageResource(R.drawable.land_user_list_off);
                    sidePanel.setVisibility(View.VISIBLE);
                    break;

                case 7064: // HANDLER_MSG_USER_LIST_ADD_MANAGER
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_ADD_MANAGER)");
                    // Manager add and remove, mute and kick each call the chat page's JavaScript
                    // with the picked user's key, then switch the panel back to chat.
                    targetUser = (USER_DATA) msg.obj;
                    addManager(targetUser.key);
                    closeLandUserLL();
                    break;

                case 7065: // HANDLER_MSG_USER_LIST_REMOVE_MANAGER
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_REMOVE_MANAGER)");
                    targetUser = (USER_DATA) msg.obj;
                    removeManager(targetUser.key);
                    closeLandUserLL();
                    break;

                case 7067: // HANDLER_MSG_USER_LIST_MUTE
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_MUTE)");
                    targetUser = (USER_DATA) msg.obj;
                    userMute(targetUser.key);
                    closeLandUserLL();
                    break;

                case 7068: { // HANDLER_MSG_USER_LIST_OUT
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_OUT)");
                    targetUser = (USER_DATA) msg.obj;
                    int key = targetUser.key;
                    // The user in the current 1:1 call cannot be kicked, so the request is dropped
                    // and the list stays open.
                    if (key == rtcUserKey) {
                        return;
                    }
                    userRoomOut(key);
                    closeLandUserLL();
                    break;
                }

                case 7069: { // HANDLER_MSG_USER_LIST_MESSAGE
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_MESSAGE)");
                    USER_DATA user = (USER_DATA) msg.obj;
                    targetUser = user;
                    // The picked user object carries the recipient keys and the text. Sending
                    // opens a connect dialog that the 3075 case removes.
                    sendMultiMessage(user.messageUsersKeys, user.messageContent);
                    break;
                }

                case 7079: // HANDLER_MSG_USER_LIST_1_1
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_1_1)");
                    // The user list closes first. If a call is already running, nothing else
                    // happens; otherwise the picked user's key is kept in rtcUserKey and a
                    // broadcaster-to-user call is placed.
                    userListLayout.setVisibility(View.GONE);
                    userListButton.setImageResource(R.drawable.land_user_list_off);
                    chatToggleButton.setImageResource(R.drawable.land_chat_toggle_off);
                    if (broadcastView.isRTC) {
                        return;
                    }
                    targetUser = (USER_DATA) msg.obj;
                    rtcUserKey = targetUser.key;
                    AppController.getInstance().getChat().RTC_call(RTC_DATA.MODE_BROADCAST_TO_USER, targetUser.key);
                    break;

                case 7066: // HANDLER_MSG_USER_LIST_WHISPER
                    AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_WHISPER)");
                    targetUser = (USER_DATA) msg.obj;
                    // For a whisper, the input is pre-filled with "@nick " and the cursor set at
                    // its end, so sendChatMessage can strip up to the first space and send the
                    // rest to targetUser. The chat panel and the keyboard are then shown.
                    chatInput.setText("@" + targetUser.nickName + " ");
                    chatInput.setSelection(chatInput.length());
                    closeLandUserLL();
                    sidePanel.setVisibility(View.GONE);
                    setDragonBadgeVisibility(View.GONE);
                    chatToggleButton.setImageResource(R.drawable.land_chat_toggle_on);
                    userListLayout.setVisibility(View.GONE);
                    chatWebView.setVisibility(View.VISIBLE);
                    userListPanel.setVisibility(View.VISIBLE);
                    chatInputLayout.setVisibility(View.VISIBLE);
                    chatInput.requestFocus();
                    inputManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
                    break;

                case 8020:
                    // 8020 and 8021 only toast the outcome of our own call request; arg1 1 means
                    // success.
                    if (msg.arg1 == 1) {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_requested), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 8021: // RTC_CALL_RES
                    AppController.Debug("BroadcastActivity - handler(RTC_CALL_RES) : " + msg.arg1);
                    if (msg.arg1 == 1) {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_accepted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 8022:
                    // Ends the local call view and clears rtcUserKey without telling the server or
                    // showing a toast, unlike 8025.
                    rtcCloseButton.setVisibility(View.GONE);
                    broadcastView.stopRTC();
                    rtcUserKey = 0;
                    break;

                case 8023: { // RTC_RECEIVE_CALL_REQ
                    AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_REQ)");
                    // A second incoming request during a call is ignored. Otherwise the caller's
                    // data is stored on the room's bqData, where 2036 reads it, and an
                    // accept/decline dialog with code 2036 is shown.
                    if (broadcastView.isRTC) {
                        return;
                    }
                    AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_REQ)");
                    RTC_DATA rtcData = (RTC_DATA) msg.obj;
                    AppController.getInstance().getMAKE_ROOM().bqData.rtc_data = rtcData;
                    rtcDialog = new Custom_Dialog(BroadcastActivity.this, handler,
                            getResources().getString(R.string.rtc_request_title),
                            AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userNick + getResources().getString(R.string.rtc_request_from),
                            getResources().getString(R.string.rtc_decline),
                            getResources().getString(R.string.rtc_accept), 2036);
                    rtcDialog.show();
                    break;
                }

                case 2036: { // CUSTOM_DIALOG_TYPE_RTC_INFO
                    AppController.Debug("BroadcastActivity - handler(CUSTOM_DIALOG_TYPE_RTC_INFO)");
                    // Removes a queued duplicate and dismisses the dialog if it is still showing.
                    // arg1 2003 declines, clears rtcUserKey and runs the 8025 close path. arg1
                    // 2004 accepts: the call starts on the stored roomKey, the close button is
                    // shown and the server is answered with 1. The result variable is only logged.
                    handler.removeMessages(2036);
                    if (rtcDialog.isShowing()) {
                        rtcDialog.dismiss();
                    }
                    int result = 1;
                    if (msg.arg1 == 2003) {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
                        rtcUserKey = 0;
                        handler.sendEmptyMessage(8025);
                        result = 0;
                    } else if (msg.arg1 == 2004) {
                        rtcUserKey = AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userKey;
                        broadcastView.startRTC(AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.roomKey);
                        rtcCloseButton.setVisibility(View.VISIBLE);
                        AppController.getInstance().getChat().RTC_request(AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.mode, 1,
                                AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userKey);
                    } else {
                        result = 0;
                    }
                    AppController.Debug("BroadcastActivity - handler(CUSTOM_DIALOG_TYPE_RTC_INFO)_result : " + result);
                    break;
                }

                case 8024: { // RTC_RECEIVE_CALL_RES
                    AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_RES)");
                    // Reply to a call we placed. resultCode 1 stores the data and starts the call.
                    // 0 and -1 toast a declined or busy text and run the 8025 close path. Any
                    // other code is ignored.
                    handler.removeMessages(8024);
                    RTC_DATA rtcData = (RTC_DATA) msg.obj;
                    int resultCode = rtcData.resultCode;
                    if (resultCode == 1) {
                        AppController.getInstance().getMAKE_ROOM().bqData.rtc_data = rtcData;
                        broadcastView.startRTC(rtcData.roomKey);
                        rtcCloseButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    String message;
                    if (resultCode == 0) {
                        message = getResources().getString(R.string.rtc_declined);
                    } else if (resultCode == -1) {
                        message = getResources().getString(R.string.rtc_busy);
                    } else {
                        return;
                    }
                    Toast.makeText(BroadcastActivity.this, message, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(8025);
                    break;
                }

                case 8025: // RTC_RECEIVE_CALL_CLOSE
                    AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_CLOSE)");
                    // The close button is visible only during a call, so its state picks the
                    // toast: ended for a running call, declined otherwise. The server removal
                    // reads rtcUserKey before it is reset at the end of this case, so that order
                    // must stay.
                    if (rtcCloseButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(BroadcastActivity.this, R.string.rtc_ended, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
                    }
                    rtcCloseButton.setVisibility(View.GONE);
                    broadcastView.stopRTC();
                    HttpConnection.removeUserAtRtcList(AppController.getInstance().getMAKE_ROOM().chatKey, String.valueOf(rtcUserKey));
                    if (AppController.getInstance().getChat() != null) {
                        AppController.getInstance().getChat().RTC_close();
                    }
                    rtcUserKey = 0;
                    break;

                case 3097: { // CONNECT_NETWORK_NOTICE_MSG
                    AppController.Debug("BroadcastActivity - handler(CONNECT_NETWORK_NOTICE_MSG)_arg1 : " + msg.arg1);
                    String serverMsg = (String) msg.obj;
                    // Null or empty notices are dropped.
                    if (serverMsg == null || serverMsg.length() <= 0) {
                        return;
                    }
                    Toast.makeText(BroadcastActivity.this, serverMsg, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * 팬 방송방 티켓을 변경 했을 경우 처리하기 위해 사용하는 변수
     */
    boolean isChangeTicketPending = false;
    /**
     * Set by the end confirmation, the back key or a real stream stop. In 8019 it decides whether
     * a disconnect reconnects or finishes the activity.
     */
    boolean isEndRequested = false;

    /**
     * 카메라 셋팅
     */
    boolean isPreviewStarted = false;       // 프리뷰 시작
    /**
     * Also cleared when the preview reports that it has started.
     */
    boolean isCameraChanging = false;       // 카메라 전환 더블클릭 방지용 flag
    /**
     * Key of the user in the current or requested 1:1 call, 0 when none. It blocks kicking that
     * user and is sent to remove them from the server list when the call closes.
     */
    int rtcUserKey = 0;

    int stateFlag = 0;
    /**
     * Set in the 8014 case and cleared in endBroadcast.
     */
    boolean isChatVisible = false;

    AlertDialog rtcCloseDialog;

    ImageView rtcButton;
    TextView rtcCloseButton;

    /**
     * Notice text saved by the TextWatcher before each change, used to undo an edit past 255
     * characters.
     */
    String noticeText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup reads the room from AppController. Without one, the activity finishes at once
        // with RESULT_CANCELED, before any layout is inflated.
        if(AppController.getInstance().getMAKE_ROOM() == null) {
            AppController.Debug("BroadcastActivity - onCreate(AppController.getInstance().getMAKE_ROOM(null))");
            AppController.getInstance().setCloseUrl("");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Keeps the screen awake for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_broadcast);

        // Index 0 and 1 of the stored screen size feed the preview sizing.
        deviceWidth = AppController.getInstance().getScreenSize(0);
        deviceHeight = AppController.getInstance().getScreenSize(1);

        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppController.Debug("BroadcastActivity - onCreate()");
        AppController.Debug("BroadcastActivity - onCreate(isYoutube) : " + AppController.getInstance().getMAKE_ROOM().isYoutube);
        AppController.Debug("BroadcastActivity - onCreate(isTwitch) : " + AppController.getInstance().getMAKE_ROOM().isTwitch);
        AppController.Debug("BroadcastActivity - onCreate(isPandora) : " + AppController.getInstance().getMAKE_ROOM().isPandora);

        // Everything else, including the preview view, is built in init.
        init();
    }

    /**
     * Finds the views and wires each control, then builds the side menu, user list, chat web view,
     * mission view, countdown, effect layer and preview, in that order. createBroadcastView comes
     * near the end and sets isInitialized, so the guarded controls respond only after it.
     */
    private void init(){
        AppController.Debug("BroadcastActivity - init()");

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hands this activity to AppController and subscribes AppController's shared
        // phoneStateListener to call-state changes.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        AppController.getInstance().setPhoneStateActivity(this);
        telephonyManager.listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        statusLayout = findViewById(R.id.status_LL);

        broadcastContainer = findViewById(R.id.broadcast_container_FL);
        // Tapping the preview area shows the side panel and hides the badges, and the side panel's
        // own tap does the opposite, so the two alternate. Both taps also close the mission popup.
        broadcastContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidePanel.setVisibility(View.VISIBLE);
                setDragonBadgeVisibility(View.GONE);
                // Hide mission popup
                if(missionLayout.getVisibility() == View.VISIBLE) {
                    missionLayout.setVisibility(View.GONE);
                    missionButton.setImageResource(R.drawable.land_mission_off);
                }
            }
        });
        sidePanel = findViewById(R.id.side_panel_FL);
        badgeContainer = findViewById(R.id.overlay_FL);
        sidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidePanel.setVisibility(View.GONE);
                setDragonBadgeVisibility(View.VISIBLE);
                // Hide mission popup
                if(missionLayout.getVisibility() == View.VISIBLE) {
                    missionLayout.setVisibility(View.GONE);
                    missionButton.setImageResource(R.drawable.land_mission_off);
                }
            }
        });

        // 카메라 전환, 방송 시작 버튼
        ImageView cameraSwitchButton = findViewById(R.id.camera_switch_IV);
        playButton = findViewById(R.id.play_IV);

        // 카메라 플래쉬
        ImageView flashButton = findViewById(R.id.camera_flash_IV);
        // 음소거 버튼
        ImageView muteButton = findViewById(R.id.mute_IV);

        // 오른쪽 옵션 버튼
        menuButton = findViewById(R.id.menu_IV);
        userListButton = findViewById(R.id.user_list_IV);
        chatToggleButton = findViewById(R.id.chat_toggle_IV);
        missionButton = findViewById(R.id.mission_IV);
        rtcButton = findViewById(R.id.rtc_IV);
        // The RTC toggle starts hidden.
        rtcButton.setVisibility(View.GONE);

        // While live, a tap flips the room's RTC acceptance: 0 sends 8028 to turn it on, and any
        // other value sends 8029 to turn it off.
        rtcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isStarted){
                    if(AppController.getInstance().getMAKE_ROOM().rtcYesNo == 0){
                        handler.sendEmptyMessage(8028);
                    }
                    else {
                        handler.sendEmptyMessage(8029);
                    }
                }
                else{
                    showNotStartedToast();
                }
            }
        });

        // 카메라 셋팅
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is blocked before init, during the countdown and while another switch
                // runs. Flash visibility is set from the camera type read before onSwitchCamera,
                // and the preview is then resized for the new camera.
                if(!isInitialized) return;
                if(isReady) return;
                if(isCameraChanging) return; // 카메라 셋팅 두번 클릭 막음
                isCameraChanging = true;

                if(broadcastView.getCameraType() == 0){
                    flashButton.setVisibility(View.GONE);
                }
                else{
                    flashButton.setVisibility(View.VISIBLE);
                }
                broadcastView.onSwitchCamera();
                setBroadcastViewSetting();
                isCameraChanging = false;
            }
        });

        findViewById(R.id.camera_mirror_IV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastView.screenMirror();
            }
        });

        // The initial flash visibility follows the room's camera type: type 0 hides it.
        if (AppController.getInstance().getMAKE_ROOM().isCameraType == 0) {
            flashButton.setVisibility(View.GONE);
        }
        else {
            flashButton.setVisibility(View.VISIBLE);
        }

        // 방송 시작, 종료 버튼
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during the countdown is ignored, and a tap while live asks to end.
                // Otherwise it enters the ready phase: it makes the room through CHAT().make with
                // this handler when no chat exists, or starts the countdown at once when one does.
                if(!isInitialized)return;
                AppController.Debug("BroadcastActivity - play_IV.onClick(isStart) : "+isStarted);
                AppController.Debug("BroadcastActivity - play_IV.onClick(isReady) : "+isReady);
                if(isReady) return;
                if (isStarted) {
                    finishMSG();
                }
                else {
                    isReady = true;
                    if (AppController.getInstance().getChat() == null) {
                        AppController.Debug("BroadcastActivity - play_IV.onClick(22222)");
                        AppController.getInstance().setConnectDialog(new ConnectDialog(BroadcastActivity.this));
                        new CHAT().make(handler);
                    }
                    else {
                        AppController.Debug("BroadcastActivity - play_IV.onClick(33333)");
                        playButton.setImageResource(R.drawable.broadcast_play_countdown);
                        startCountDown();
                    }
                }
            }
        });

        // 플래쉬 셋팅
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("BroadcastActivity - flash_IV.onClick(isInit) : "+isInitialized);
                AppController.Debug("BroadcastActivity - flash_IV.onClick(isReady) : "+isReady);
                AppController.Debug("BroadcastActivity - flash_IV.onClick(isPreViewStart) : "+isPreviewStarted);
                AppController.Debug("BroadcastActivity - flash_IV.onClick(isChangeCamera) : "+isCameraChanging);
                // Flash needs init done, no countdown, a running preview and no camera switch in
                // progress. The icon follows isFlash() as read after the toggle.
                if(!isInitialized)return;
                if(isReady)return;
                if(!isPreviewStarted)return;
                if(isCameraChanging)return;

                AppController.Debug("BroadcastActivity - flash_IV.onClick(isFlash) : "+broadcastView.isFlash());
                broadcastView.flashButton();
                if (broadcastView.isFlash()) {
                    flashButton.setImageResource(R.drawable.flash_on);
                } else {
                    flashButton.setImageResource(R.drawable.flash_off);
                }
                AppController.Debug("BroadcastActivity - flash_IV.onClick(setFlash)_end");
            }
        });

        // 음소거 버튼 셋팅
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute works only while live. The icon is chosen from isMute() before the toggle:
                // being muted now means the tap unmutes, so mic_on is shown.
                if(!isInitialized)return;
                if(isReady) return;
                if (!isStarted) {
                    showNotStartedToast();
                    return;
                }

                if (broadcastView.isMute()) {
                    muteButton.setImageResource(R.drawable.mic_on);
                } else {
                    muteButton.setImageResource(R.drawable.mic_muted);
                }
                broadcastView.muteButton();
                AppController.Debug("BroadcastActivity - mute_IV.onClick(isAudioMute) : "+broadcastView.isMute());
            }
        });

        // 사이드 메뉴 설정
        sideMenuSetting();

        // 옵션 메뉴
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options panel opens only while live, and it replaces the side panel.
                if(!isStarted){
                    showNotStartedToast();
                    return;
                }

                sidePanel.setVisibility(View.GONE);
                if (menuPanel.getVisibility() == View.GONE) {
                    menuPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // 사용자 목록 버튼
        userListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the user list hides the chat web view and input, closes the mission
                // popup, and loads the list page with "bj".
                if(isReady) return;
                if(!isStarted){
                    showNotStartedToast();
                    return;
                }

                // Hide mission popup
                if(missionLayout.getVisibility() == View.VISIBLE) {
                    missionLayout.setVisibility(View.GONE);
                    missionButton.setImageResource(R.drawable.land_mission_off);
                }
                userListButton.setImageResource(R.drawable.land_user_list_on);
                chatWebView.setVisibility(View.GONE);
                chatInputLayout.setVisibility(View.GONE);
                userListLayout.setVisibility(View.VISIBLE);
                userListWebView.show("bj");

                userListPanel.setVisibility(View.VISIBLE);
                sidePanel.setVisibility(View.GONE);
            }
        });

        // 채팅
        chatInputLayout = findViewById(R.id.chat_input_LL); //입력 레이아웃
        ImageView keyboardCloseButton = findViewById(R.id.keyboard_close_IV);

        keyboardCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
        });

        chatInput = findViewById(R.id.chat_edit_ET);
        // The keyboard's send action and the send button both go through sendChatMessage. Other
        // editor actions return false, leaving default handling.
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEND:
                        sendChatMessage();
                        return true;
                }
                return false;
            }
        });

        TextView sendButton = findViewById(R.id.chat_send_TV); //전송버튼
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMessage();
            }
        });

        //유저리스트, 채팅 toggle 버튼
        chatToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the chat web view and input inside the shared panel, hiding the user list,
                // side panel and badges.
                if(isReady)return;
                if(!isStarted) {
                    showNotStartedToast();
                    return;
                }
                sidePanel.setVisibility(View.GONE);
                setDragonBadgeVisibility(View.GONE);
                chatToggleButton.setImageResource(R.drawable.land_chat_toggle_on);
                userListLayout.setVisibility(View.GONE);
                chatWebView.setVisibility(View.VISIBLE);
                userListPanel.setVisibility(View.VISIBLE);
                chatInputLayout.setVisibility(View.VISIBLE);
            }
        });

        if(AppController.getInstance().getMAKE_ROOM().missionCount <= 0) {
            missionButton.setVisibility(View.GONE);
        }

        countdownLayout = findViewById(R.id.countdown_LL);

        nickText = findViewById(R.id.broadcaster_nick_TV);
        // The nick label is formatted from a string resource with the user's nickName.
        nickText.setText(String.format(getResources().getString(R.string.broadcast_ready_nick),AppController.getInstance().getUserData().nickName));

        // 방송 경과 시간
        elapsedTimer = findViewById(R.id.broadcast_chronometer);

        userListSetting();

        // 웹
        webViewSetting();

        missionContainer = findViewById(R.id.mission_container_FL);
        missionLayout = findViewById(R.id.mission_popup_LL);

        // mission webview
        if (missionWebView == null) {
            missionWebView = new MissionWebView(this, handler, AppController.getInstance().getMAKE_ROOM().chatKey, false, false);
            missionContainer.addView(missionWebView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) missionWebView.getLayoutParams();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            missionWebView.setLayoutParams(params);
        }
        missionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while live. It toggles the popup and reloads the mission page for the
                // room's chatKey each time the popup opens.
                if(!isStarted){
                    showNotStartedToast();
                    return;
                }
                AppController.Debug("BroadcastActivity - onClick(mission_IV)_isStart : " + isStarted);

                if (missionLayout.getVisibility() == View.VISIBLE) {
                    missionLayout.setVisibility(View.GONE);
                    missionButton.setImageResource(R.drawable.land_mission_off);
                }
                else {
                    missionButton.setImageResource(R.drawable.land_mission_on);
                    missionLayout.setVisibility(View.VISIBLE);
                    missionWebView.show(AppController.getInstance().getMAKE_ROOM().chatKey);
                }
            }
        });

        // CountDown
        countDownSetting();

        // Effect layout
        FrameLayout eContainer = findViewById(R.id.effect_container_FL);
        // The effect layer gets getScreenSize(1) as width and getScreenSize(0) as height, in both
        // its constructor and its layout params, and starts with sound off.
        effectLayout = new EffectLayout(BroadcastActivity.this,AppController.getInstance().getScreenSize(1),AppController.getInstance().getScreenSize(0),handler);
        effectLayout.SoundOff();
        eContainer.addView(effectLayout);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) effectLayout.getLayoutParams();
        param.width = AppController.getInstance().getScreenSize(1);
        param.height = AppController.getInstance().getScreenSize(0);
        effectLayout.setLayoutParams(param);

        // view create
        createBroadcastView();

        // 네트워크 체크
        networkCheck();

        // The RTC close label is visible only during a call, and a tap asks for confirmation
        // before closing.
        rtcCloseButton = findViewById(R.id.rtc_close_TV);
        rtcCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRTCCloseDialog();
            }
        });
    }

    // 채팅 메시지 전송, 귓속말 대상이 있으면 웹뷰로 귓속말을 보낸다.
    private void sendChatMessage(){
        // Empty input only clears the whisper target. Quotes become HTML entities before sending.
        // With no targetUser, the text goes to the chat connection.
        if(chatInput.getText().toString().length() > 0) {
            String getMSG = chatInput.getText().toString().replace("\'", "&#39;").replace("\"", "&quot;");

            if (targetUser == null){
                AppController.getInstance().getChat().sendMSG(getMSG);
            }else{
                // A whisper needs a leading @ and a space after position 0. For "@nick hello" the
                // first space is at 5, so "hello" from 6 on goes to the page's secretChat with the
                // room key, own key and target key; JSONObject.quote makes it a JavaScript string
                // literal. Any other shape goes out as normal chat.
                if(getMSG.substring(0,1).equals("@") && getMSG.indexOf(" ") > 0){
                    int top_pos = getMSG.indexOf(" ")+1;
                    int last_pos = getMSG.length();
                    getMSG = getMSG.substring(top_pos, last_pos);
                    AppController.Debug("LiveVideoActivity - sendMessage(getMSG_2) : " + getMSG);
                    String chatKey = AppController.getInstance().getMAKE_ROOM().chatKey;
                    int myKey = AppController.getInstance().getUserData().key;
                    int youKey = targetUser.key;

                    String secretMSG = "'"+chatKey+"','"+myKey+"','"+youKey+"',"+JSONObject.quote(getMSG);
                    AppController.Debug("LiveVideoActivity - sendMessage(SecretMSG) : " + secretMSG);
                    chatWebView.evaluateJavascript("secretChat("+secretMSG+")", null);
                }
                else{
                    AppController.getInstance().getChat().sendMSG(getMSG);
                }
                // The target is used for one message only.
                targetUser = null;
            }
        }
        else{
            targetUser = null;
        }

        // The input is always cleared, even for empty text.
        chatInput.setText("");
    }

    // 사용자 목록 레이아웃 설정
    private void userListSetting(){
        userListPanel = findViewById(R.id.user_list_outer_LL);   // 상위레이아웃, 리스너 달 부분
        userListLayout = findViewById(R.id.user_list_LL); // 웹 레이아웃
        userListPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //레이아웃 닫기
                userListPanel.setVisibility(View.GONE);
                sidePanel.setVisibility(View.VISIBLE);
                userListButton.setImageResource(R.drawable.land_user_list_off);
                chatToggleButton.setImageResource(R.drawable.land_chat_toggle_off);

                //키보드
                inputManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
        });
        FrameLayout userListLayoutWeb = findViewById(R.id.user_list_web_FL);
        // The user list page is created with this handler in landscape mode, and its actions
        // arrive in the handler's user-list cases.
        userListWebView = new UserListWebView(this,handler, UserListWebView.SCREEN_TYPE_LAND);
        userListLayoutWeb.addView(userListWebView);
    }

    // 사용자 목록을 닫고 채팅 화면을 보여준다.
    private void closeLandUserLL() {
        // Switches the shared panel from the user list back to chat and resets both toggle icons;
        // the panel itself stays open.
        AppController.Debug("BroadcastActivity - closeLandUserLL()");
        chatWebView.setVisibility(View.VISIBLE);
        chatInputLayout.setVisibility(View.VISIBLE);
        userListLayout.setVisibility(View.GONE);
        userListButton.setImageResource(R.drawable.land_user_list_off);
        chatToggleButton.setImageResource(R.drawable.land_chat_toggle_off);
    }

    /**
     * Hides the menu rows this screen does not show, sizes the drawer, and wires the title editor,
     * type chooser, notice editor and settings buttons. Finally it applies the room's current
     * type.
     */
    private void sideMenuSetting(){
        // side menu
        menuPanel = findViewById(R.id.menu_panel);
        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 뒤쪽 화면으로 클릭이 전달되지 않도록 막는다.
            }
        });
        LinearLayout container = findViewById(R.id.menu_content_LL);
        // The alpha bb over black gives the menu a translucent dark background.
        container.setBackgroundColor(Color.parseColor("#bb000000"));

        TextView totalViewCountText = findViewById(R.id.total_view_count_TV);
        totalViewCountText.setVisibility(View.GONE);

        CheckBox roomKey = findViewById(R.id.room_key_CB);
        roomKey.setVisibility(View.GONE);

        CheckBox locking = findViewById(R.id.locking_CB);
        locking.setVisibility(View.GONE);

        AppCompatImageButton noticeIcon = findViewById(R.id.notice_icon_IB);
        AppCompatTextView noticeTV = findViewById(R.id.notice_label_TV);
        noticeIcon.setVisibility(View.GONE);
        noticeTV.setVisibility(View.GONE);

        ImageButton editButton = findViewById(R.id.menu_edit_IB);
        editButton.setVisibility(View.GONE);

        // open menu
        ImageButton openMenuButton = findViewById(R.id.menu_open_IB);
        // overlayPanel and sideMenuLayout are assigned further down in this method, before any tap
        // can reach this listener.
        openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayPanel.setVisibility(View.VISIBLE);
                sideMenuLayout.setVisibility(View.VISIBLE);
            }
        });

        sideMenuLayout = findViewById(R.id.side_menu_LL);
        // The drawer takes half of getScreenSize(1); for example, 2340 gives 1170 px.
        int menuWidth = AppController.getInstance().getScreenSize(1);
        menuWidth = menuWidth/2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)sideMenuLayout.getLayoutParams();
        layoutParams.width = menuWidth;
        sideMenuLayout.setLayoutParams(layoutParams);

        // 방송 제목
        findViewById(R.id.room_title_old).setVisibility(View.GONE);
        LinearLayout roomTitleLayout = findViewById(R.id.room_title_LL);
        roomTitleLayout.setWeightSum(2.0f);
        findViewById(R.id.room_title_row).setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.room_title_TV);

        String title = AppController.getInstance().getMAKE_ROOM().title;

        titleText.setText(title);
        titleEditButton = findViewById(R.id.title_edit_IB);
        // The title dialog returns its text through the 2021 case.
        titleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Custom_Dialog_MakeBroadcast(BroadcastActivity.this, handler, 2021,
                        getResources().getString(R.string.room_title_change), getResources().getString(R.string.room_title_rule),
                        getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_confirm), false).show();
            }
        });

        overlayPanel = findViewById(R.id.overlay_panel_FL);
        overlayPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSideMenu();
            }
        });
        settingsLayout = findViewById(R.id.settings_LL);
        settingsLayout.setWeightSum(2.0f);
        // The overlay content is pushed down by the broadcast_overlay_top dimension.
        overlayPanel.setPadding(0, getResources().getDimensionPixelSize(R.dimen.broadcast_overlay_top), 0,0);

        TextView rtcEnabledText = findViewById(R.id.rtc_enabled_TV);
        rtcEnabledText.setVisibility(View.VISIBLE);
        LinearLayout broadcastSettingLayout = findViewById(R.id.broadcast_type_LL);
        broadcastTypeText = findViewById(R.id.broadcast_type_TV);
        broadcastSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayPanel.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.VISIBLE);
            }
        });
        TextView normalSettingButton = findViewById(R.id.broadcast_type_normal_TV);
        TextView fanSettingButton = findViewById(R.id.broadcast_type_fan_TV);
        //방송하기 설정:노멀버튼 클릭시
        normalSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the type is already normal, the menu just closes. A fan room cannot go back,
                // so it shows a toast. Any other type becomes normal.
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL) {
                    closeSideMenu();
                } else if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
                    Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.fan_room_already), Toast.LENGTH_SHORT).show();
                    closeSideMenu();
                } else {
                    changeType(BROADCAST_DATA.TYPE_NOMAL); //nomal타입 셋팅
                }
            }
        });

        //방송하기 설정 : 팬 버튼 클릭시
        fanSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the type is already fan, the menu just closes; otherwise eligibility is asked
                // from the server with this handler.
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
                    closeSideMenu();
                }
                else {
                    HttpConnection.isMakePCASTRoom(handler);
                }
            }
        });

        // Notice setting
        noticeInput = findViewById(R.id.notice_ET);
        noticeCounter = findViewById(R.id.notice_count_TV);
        noticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text before each change, so an over-long edit can be undone.
                noticeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 255자를 넘으면 이전 내용으로 되돌린다.
                if (s.length()>255){
                    // setText runs this watcher again with the old text, whose length then updates
                    // the counter. For example, pasting up to 260 characters restores the previous
                    // text.
                    noticeInput.setText(noticeText);
                } else {
                    noticeCounter.setText(String.valueOf(s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView saveNoticeSetting = findViewById(R.id.notice_save_TV);
        TextView cancelNoticeSetting = findViewById(R.id.notice_cancel_TV);
        cancelNoticeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSideMenu();
            }
        });
        saveNoticeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty notice is refused with a toast. A non-empty one hides the keyboard,
                // closes the menu and is sent for this room.
                if (noticeInput.getText().toString().length() > 0) {
                    inputManager.hideSoftInputFromWindow(noticeInput.getWindowToken(), 0);
                    closeSideMenu();
                    HttpConnection.setNotice(handler, AppController.getInstance().getMAKE_ROOM().chatKey,noticeInput.getText().toString());
                } else {
                    Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.notice_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });

        openMenuButton.setVisibility(View.VISIBLE);
        ImageButton closeMenuButton = findViewById(R.id.menu_close_IB);
        closeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPanel.setVisibility(View.GONE);
            }
        });

        LinearLayout buttonLayout = findViewById(R.id.setting_button_LL);
        settingButtonView = new BroadcastSettingButtonView(this,handler,BroadcastSettingButtonView.BROADCAST_SETTING_TYPE_LAND,false);
        buttonLayout.addView(settingButtonView);

        // Only the normal and fan types are applied at start; changeType for fan also turns the
        // external relays off.
        if ((AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL) || (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN)){
            changeType(AppController.getInstance().getMAKE_ROOM().type);
        }
    }

    // 닫기
    private void closeSideMenu() {
        overlayPanel.setVisibility(View.GONE);
        sideMenuLayout.setVisibility(View.GONE);
        settingsLayout.setVisibility(View.GONE);
    }

    // 방송을 시작하지 않았을 때 안내 문구를 보여줌
    private void showNotStartedToast() {
        Toast.makeText(this,getResources().getString(R.string.broadcast_not_started),Toast.LENGTH_SHORT).show();
    }

    // 방송 타입 변경에 따라 설정값 변경
    private void changeType(int selectPType) {
        // Closes the menu, then sets the label, the room type and the settings buttons for the
        // chosen type. Switching to fan also calls otherPratformSetting(1) to turn external relays
        // off. Any other value only closes the menu.
        AppController.Debug("BroadcastActivity - changeType(type) : "+selectPType);
        closeSideMenu();

        if (selectPType == BROADCAST_DATA.TYPE_NOMAL) {
            broadcastTypeText.setText(getResources().getString(R.string.broadcast_type_normal_label));
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_NOMAL;
            settingButtonView.setNomalBroadcast();
        } else if(selectPType == BROADCAST_DATA.TYPE_FAN){
            broadcastTypeText.setText(getResources().getString(R.string.broadcast_type_fan));
            otherPratformSetting(1);
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_FAN;
            settingButtonView.setPanRoomBroadcast();
        }
    }

    // 웹
    private void webViewSetting(){
        chatWebView = findViewById(R.id.chat_web_view);
        // Hardware layer, shared web settings, no scroll bars and a transparent background, so the
        // preview shows through. The cookie for the chat URL is set here, before the 8004 case
        // loads that URL.
        chatWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AppController.getInstance().setWebViewWebSetting(chatWebView);

        chatWebView.setHorizontalScrollBarEnabled(false);
        chatWebView.setVerticalScrollBarEnabled(false);

        chatWebView.setBackgroundColor(Color.TRANSPARENT);

        AppController.getInstance().setCookie(this,AppController.getInstance().getChatURL(AppController.getInstance().getMAKE_ROOM().chatKey, AppController.getInstance().getUserData().key, true));
        AppController.getInstance().setUserAgent(this,chatWebView.getSettings());

        chatWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("BroadcastActivity - onJsAlert(url) : " + url);
                AppController.Debug("BroadcastActivity - onJsAlert(message) : "+message);
                new AlertDialog.Builder(BroadcastActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AppController.Debug("BroadcastActivity - onJsConfirm");
                new AlertDialog.Builder(BroadcastActivity.this)
                        .setMessage(message)
                        .setPositiveButton("YES", (dialogInterface, i) -> result.confirm())
                        .setNegativeButton("NO", (dialogInterface, i) -> result.cancel())
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        chatWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                chatWebView.loadUrl("javascript:set_chat_line_mode(1)");
                chatWebView.loadUrl("javascript:set_background(0)");
            }
        });
    }

    // 카운트 다운 설정
    private void countDownSetting(){
        AppController.Debug("BroadcastActivity - countDownSetting()");

        countdownText = findViewById(R.id.countdown_TV);
        // Both tick and finish post 7011, so the UI changes run in handleMessage. arg1 carries the
        // whole seconds left, and 0 on finish.
        countDownTimer = new CountDownTimer(countdownMillis, countdownInterval) {
            @Override
            public void onFinish() {
                handler.sendMessage(handler.obtainMessage(7011, 0, 0));
            }

            @Override
            public void onTick(long arg1) {
                handler.sendMessage(handler.obtainMessage(7011, (int) arg1 / 1000, 0));
            }
        };
    }

    // CountDown start
    private void startCountDown(){
        // Cancelling before starting means a restart never runs two timers. The text stays empty
        // until the first tick posts a digit.
        countDownTimer.cancel();
        countdownText.setText("");
        countdownText.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    // 드래곤 아이템 메시지 확인, 채팅창에 표시하지 않을 메시지면 true
    private boolean dragonCheck(String msg){
        // Returns true when setMessage should hide the message. A dragon (sg_key 48) for another
        // room is hidden. One for this room is hidden only if the raw text contains site_key;
        // otherwise it stores the effect details, restarts animationIndex, hides the badges,
        // closes an open dialog and is shown. Other messages and parse errors return false.
        AppController.Debug("BroadcastActivity - dragonCheck(msg) : " + msg);
        AppController.Debug("BroadcastActivity - dragonCheck(chatKey) : " + AppController.getInstance().getMAKE_ROOM().chatKey);
        boolean isUpdateRoom = false;
        JSONObject obj;
        try {
            obj = new JSONObject(msg);
            String jsonStr = obj.getString("json_str");
            obj = new JSONObject(jsonStr);
            int sgKey = obj.getInt("sg_key");
            String vodKey = obj.getString("vod_key");
            String mNick = obj.getString("nick");
            int mGold = obj.getInt("send_gold");
            int mEffectNum = obj.getInt("sg_effect_num");
            int mUserKey = obj.getInt("user_key");
            boolean isMe = false;

            if (AppController.getInstance().getUserData().key == mUserKey) {
                isMe = true;
            }
            if (sgKey == 48) {// 드래곤
                if(AppController.getInstance().getMAKE_ROOM().chatKey.equals(vodKey)) { // 해당방임
                    if(msg.contains("site_key")){
                        return true;
                    }
                    animationIndex = 0;
                    effectNum = mEffectNum;
                    isOwnEffect = isMe;
                    effectSenderNick = mNick;
                    effectGold = mGold;
                    setDragonBadgeVisibility(View.GONE);

                    if (dragonDialog != null) {
                        dragonDialog.dismiss();
                    }
                }
                else { // 해당방 아님
                    isUpdateRoom = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isUpdateRoom;
    }

    // 방송 중지 처리
    private void endBroadcast(){
        // isChatVisible is cleared first. When live, the chronometer and the stream stop; when not
        // live, the chat connection is dropped.
        AppController.Debug("BroadcastActivity - endBroadcast()");
        isChatVisible = false;
        if (isStarted) {
            AppController.Debug("BroadcastActivity - endBroadcast(isStart)");
            elapsedTimer.stop();
            broadcastView.stopStreaming();
        }
        else {
            AppController.Debug("BroadcastActivity - endBroadcast(!isStart)");
            if(AppController.getInstance().getChat() != null) {
                AppController.getInstance().getChat().unConnet();
            }
        }
    }

    // 방송 종료 확인 다이얼로그
    private void finishMSG(){
        // On-air time is now minus the chronometer base, and 20 minutes is 1,200,000 ms. For
        // example, 25 minutes gives the normal confirm text and 5 minutes the short-broadcast
        // text. Both dialogs answer through 2019.
        long onAirTime = SystemClock.elapsedRealtime()-elapsedTimer.getBase(); //20분 = 1200000
        AppController.Debug("BroadcastActivity - finishMSG(elapsedMillis) : "+onAirTime);
        String finishText;
        if(onAirTime >= 20 * 60 * 1000) {
            finishText = getResources().getString(R.string.broadcast_finish_confirm);
        }
        else {
            finishText = getResources().getString(R.string.broadcast_finish_short);
        }
        new Custom_Dialog_MakeBroadcast(BroadcastActivity.this, handler, 2019,
                getResources().getString(R.string.broadcast_finish_title), finishText,
                getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_confirm), false).show();
    }

    // 채팅 메시지 타입에 따른 처리
    private void getMessageType(String msg){
        // Parses the inner json_str, and n_msg_type picks the action. Type 1 with sge_key 65 or 0
        // records a sender for the love or dragon badge, and types 70 and 80 reload the mission
        // and user list pages. A second switch reloads the mission page for 1, 2 and 6, and the
        // user list for 1 and 2, when visible.
        AppController.Debug("BroadcastActivity - getMessageType(msg) : "+msg);
        JSONObject obj;
        try {
            obj = new JSONObject(msg);
            String jsonStr = obj.getString("json_str");
            obj = new JSONObject(jsonStr);
            if(!obj.isNull("n_msg_type")){
                int type = obj.getInt("n_msg_type");
                AppController.Debug("BroadcastActivity - getMessageType(type) : "+type);
                switch (type) {
                    case 1:
                        if (!obj.isNull("sge_key") && obj.getInt("sge_key") == 65) { // 하트
                            ArrayList<String> list;
                            // The sender list holds at most two names, newest first once full:
                            // [A], then [A,B], then C gives [C,A] and D gives [D,C]. The love
                            // badge is removed and rebuilt to fit, and it is shown in place of the
                            // side panel.
                            if (AppController.getInstance().getMAKE_ROOM().loveSendUsers.size() >= 2) {
                                list = new ArrayList<>();
                                list.add(AppController.getInstance().getMAKE_ROOM().loveSendUsers.get(0));
                                list.add(0, obj.getString("nick"));
                                AppController.getInstance().getMAKE_ROOM().loveSendUsers = list;
                            }
                            else {
                                AppController.getInstance().getMAKE_ROOM().loveSendUsers.add(obj.getString("nick"));
                            }
                            if (loveBadge != null) {
                                badgeRoot.removeView(loveBadge);
                                loveBadge = null;
                            }
                            setLoveBadge();
                            setDragonBadgeVisibility(View.VISIBLE);
                            sidePanel.setVisibility(View.GONE);
                        }
                        else if (!obj.isNull("sge_key") && obj.getInt("sge_key") == 0) { // 드래곤
                            ArrayList<String> list;
                            // The same two-name rule applies to dragon senders. The old dragon
                            // badge is removed here and rebuilt by setDragonBadge when the second
                            // dragon animation ends.
                            if (AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size() >= 2) {
                                list = new ArrayList<String>();
                                list.add(AppController.getInstance().getMAKE_ROOM().dragonSendUsers.get(0));
                                list.add(0, obj.getString("nick"));
                                AppController.getInstance().getMAKE_ROOM().dragonSendUsers = list;
                            } else {
                                AppController.getInstance().getMAKE_ROOM().dragonSendUsers.add(obj.getString("nick"));
                            }
                            if (dragonBadge != null) {
                                badgeRoot.removeView(dragonBadge);
                                dragonBadge = null;
                            }
                            setDragonBadgeVisibility(View.VISIBLE);
                        }
                        break;

                    case 8:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_CHAT)");
                        break;

                    case 9:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_USER)");
                        break;

                    case 10:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_POLICE)");
                        break;

                    case 11:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_SET_MANAGER)");
                        break;

                    case 12:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_OUT_MANAGER)");
                        break;

                    case 13:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_USER)");
                        break;

                    case 14:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_CHAT)");
                        break;

                    case 16:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_PURCHASE_TICKET)");
                        // Only checks that total_cnt exists; a missing value throws, and the catch
                        // skips the second switch.
                        obj.getInt("total_cnt");
                        break;

                    case 99:
                        AppController.Debug("BroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_ROOM_OUT)");
                        break;

                    case 80:
                        if (missionContainer.getVisibility() == View.VISIBLE) {
                            missionWebView.getWebView().reload();
                        }
                        if (userListLayout.getVisibility() == View.VISIBLE) {
                            userListWebView.reLoad();
                        }
                        break;

                    case 70:
                        AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_MISSION_REFRESH)");
                        // The updated missions go to the mission page, which reloads with them.
                        boolean hasMission = !obj.isNull("updated_mission_list");
                        if (hasMission) {
                            JSONArray jsonMissionArray = obj.getJSONArray("updated_mission_list");
                            missionWebView.reLoad(jsonMissionArray);
                        }
                        if (userListLayout.getVisibility() == View.VISIBLE) {
                            userListWebView.reLoad();
                        }
                        break;
                }

                switch (type) {
                    case 1:
                    case 2:
                    case 6:
                        if (missionContainer.getVisibility() == View.VISIBLE) {
                            missionWebView.getWebView().reload();
                        }
                        if ((type == 1 || type == 2) && userListLayout.getVisibility() == View.VISIBLE) {
                            userListWebView.reLoad();
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 방송 뷰 생성
     */
    private void createBroadcastView() {
        // Creates the preview with the room's camera type, adds it to the container and sizes it.
        // Only then does it set isInitialized, which enables the guarded controls.
        broadcastView = new BroadcastView(this, handler, AppController.getInstance().getMAKE_ROOM().isCameraType);
        broadcastContainer.addView(broadcastView);
        setBroadcastViewSetting();
        isInitialized = true;
    }

    // 드래곤 다이얼로그를 보여주고 5초 후 효과를 보여준다.
    private void showDragonDialog() {
        // Shows the dialog with the stored sender and gold. After 5000 ms it closes the dialog and
        // plays effect group 1, the group showEffect uses for Man items, with the stored number.
        // The values are read when the delay ends, so a newer dragon in between replaces them.
        // Both steps stop if the activity is finishing.
        if(isFinishing())return;

        if(dragonDialog == null) {
            dragonDialog = new DialogCallingDragonView(BroadcastActivity.this);
        }

        dragonDialog.setting(effectSenderNick, effectGold);
        if (!dragonDialog.isShowing()) {
            dragonDialog.show();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()) return;

                dragonDialog.dismiss();
                effectLayout.showEffect(1, effectNum, isOwnEffect);
            }
        },5000);

    }

    // 외부 플랫폼 송출 설정 (0: 설정, 1: 해제)
    private void otherPratformSetting(int arg){
        // arg 0 enables the relay for each platform whose user key is non-empty and whose room
        // flag is set, passing that key. Any other arg disables each flagged platform with an
        // empty key. The platforms are sent as 1, 3 and 5.
        AppController.Debug("BroadcastActivity - otherPratformSetting(isYoutube) : "+AppController.getInstance().getMAKE_ROOM().isYoutube);
        AppController.Debug("BroadcastActivity - otherPratformSetting(isTwitch) : "+AppController.getInstance().getMAKE_ROOM().isTwitch);
        AppController.Debug("BroadcastActivity - otherPratformSetting(isPandora) : "+AppController.getInstance().getMAKE_ROOM().isPandora);
        AppController.Debug("BroadcastActivity - otherPratformSetting(youTubeKey) : "+AppController.getInstance().getUserData().youTubeKey);
        AppController.Debug("BroadcastActivity - otherPratformSetting(twitchKey) : "+AppController.getInstance().getUserData().twitchKey);
        AppController.Debug("BroadcastActivity - otherPratformSetting(pandoraKey) : "+AppController.getInstance().getUserData().pandoraKey);
        if (arg == 0) {
            if(AppController.getInstance().getUserData().youTubeKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isYoutube) {
                HttpConnection.otherPratformSetting(handler, 0, 1, AppController.getInstance().getUserData().youTubeKey);
            }

            if(AppController.getInstance().getUserData().twitchKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isTwitch) {
                HttpConnection.otherPratformSetting(handler, 0, 3, AppController.getInstance().getUserData().twitchKey);
            }

            if(AppController.getInstance().getUserData().pandoraKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isPandora) {
                HttpConnection.otherPratformSetting(handler, 0, 5, AppController.getInstance().getUserData().pandoraKey);
            }
        } else {
            if(AppController.getInstance().getMAKE_ROOM().isYoutube) {
                HttpConnection.otherPratformSetting(handler, 1, 1, "");
            }
            if(AppController.getInstance().getMAKE_ROOM().isTwitch) {
                HttpConnection.otherPratformSetting(handler, 1, 3, "");
            }
            if(AppController.getInstance().getMAKE_ROOM().isPandora) {
                HttpConnection.otherPratformSetting(handler, 1, 5, "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.Debug("BroadcastActivity - onResume()");
        // broadcastView is null when onCreate finished early.
        if (broadcastView != null) {
            broadcastView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The preview's beforePause runs before the framework pause and afterPause runs after it.
        AppController.Debug("BroadcastActivity - onPause()");
        if (broadcastView != null) {
            broadcastView.beforePause();
        }
        super.onPause();
        if (broadcastView != null) {
            broadcastView.afterPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.Debug("BroadcastActivity - onDestroy()------------------------");
        // Releases the preview and clears the stored room host and port.
        releaseBroadcastView();
        AppController.getInstance().ROOM_MAKE_HOST = "";
        AppController.getInstance().ROOM_MAKE_PORT = 0;
    }

    private void releaseBroadcastView(){
        // Called from the failure and end paths and again from onDestroy, so release can run more
        // than once for the same view.
        if (broadcastView != null) {
            broadcastView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppController.Debug("BroadcastActivity - onConfigurationChanged()");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the top layer first. It is ignored during the countdown, then closes the
        // options panel, the mission popup, the chat/user list panel, or a running call (through
        // the confirm dialog). With nothing open: live asks to end, not live with a chat says bye
        // and waits for 8019, and not live without a chat clears the room and finishes.
        if(isReady) return;
        if (menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
            return;
        }else if(missionLayout.getVisibility() == View.VISIBLE){
            missionLayout.setVisibility(View.GONE);
            missionButton.setImageResource(R.drawable.land_mission_off);
            return;
        }else if(userListPanel.getVisibility() == View.VISIBLE){
            userListPanel.setVisibility(View.GONE);
            userListButton.setImageResource(R.drawable.land_user_list_off);
            chatToggleButton.setImageResource(R.drawable.land_chat_toggle_off);
            sidePanel.setVisibility(View.VISIBLE);
            return;
        }
        else if(broadcastView.isRTC) {
            showRTCCloseDialog();
            return;
        }
        if (isStarted) {
            finishMSG();
        } else {
            if(AppController.getInstance().getChat() != null) {
                isEndRequested = true;
                AppController.getInstance().getChat().bye();
            }
            else{
                AppController.getInstance().setMAKE_ROOM(null);
                releaseBroadcastView();
                AppController.getInstance().setCloseUrl("");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 매니저 지정
     */
    private void addManager(int key){
        // Calls the chat page's userManager with four quoted arguments: room chatKey, own key,
        // target key, and own key again. removeManager, userMute and userRoomOut build the same
        // list for their own page functions.
        String mData = "'"+AppController.getInstance().getMAKE_ROOM().chatKey+"',"+"'"+AppController.getInstance().getUserData().key+"','"+key+"','"+AppController.getInstance().getUserData().key+"'";
        AppController.Debug("BroadcastActivity - addManager(managerMSG) : "+mData);
        chatWebView.loadUrl("javascript:userManager("+mData+")");
    }

    /**
     * 매니저 해제
     */
    private void removeManager(int key){
        String mData = "'"+AppController.getInstance().getMAKE_ROOM().chatKey+"',"+"'"+AppController.getInstance().getUserData().key+"','"+key+"','"+AppController.getInstance().getUserData().key+"'";
        AppController.Debug("BroadcastActivity - removeManager(managerMSG) : "+mData);
        chatWebView.loadUrl("javascript:userManagerOut("+mData+")");
    }

    /**
     * 사용자 채팅 금지
     */
    private void userMute(int key){
        String mData = "'"+AppController.getInstance().getMAKE_ROOM().chatKey+"',"+"'"+AppController.getInstance().getUserData().key+"','"+key+"','"+AppController.getInstance().getUserData().key+"'";
        AppController.Debug("BroadcastActivity - userMute(muteMSG) : "+mData);
        chatWebView.loadUrl("javascript:userMute("+mData+")");
    }

    /**
     * 사용자 강제 퇴장
     */
    private void userRoomOut(int key){
        String mData = "'"+AppController.getInstance().getMAKE_ROOM().chatKey+"',"+"'"+AppController.getInstance().getUserData().key+"','"+key+"','"+AppController.getInstance().getUserData().key+"'";
        AppController.Debug("BroadcastActivity - userRoomOut(roomOutMSG) : "+mData);
        chatWebView.loadUrl("javascript:userRoomOut("+mData+")");
    }

    /**
     * 여러 사용자에게 메시지 전송
     */
    private void sendMultiMessage(String key, String msg){
        // The connect dialog stays up until the 3075 result removes it.
        AppController.getInstance().setConnectDialog(new ConnectDialog(this));
        HttpConnection.sendMultiMSG(handler, key, msg);
    }

    private void showEffect(String msg){
        // Only messages containing all three keys are parsed. Effect names containing Lady play
        // group 0, Man plays group 1, and CoinEffect plays the gold effect with send_gold. The
        // checks run in that order, and other names play nothing.
        AppController.Debug("BroadcastActivity - showEffect(msg) : "+msg);
        JSONObject obj;
        if(msg.contains("sg_effect_name") && msg.contains("sg_effect_num") && msg.contains("json_str")) {
            try {
                obj = new JSONObject(msg);
                String jsonStr = obj.getString("json_str");
                AppController.Debug("BroadcastActivity - showEffect(jsonStr) : "+jsonStr);
                obj = new JSONObject(jsonStr);
                String itemType = obj.getString("sg_effect_name");
                AppController.Debug("BroadcastActivity - showEffect(itemType) : "+itemType);
                int itemNum = obj.getInt("sg_effect_num");
                AppController.Debug(" - showEffect(itemNum) : "+itemNum);

                if (itemType.contains("Lady")) {
                    effectLayout.showEffect(0,itemNum, false);
                }
                else if (itemType.contains("Man")) {
                    effectLayout.showEffect(1,itemNum, false);
                }
                else if(itemType.contains("CoinEffect")){
                    effectLayout.showGoldEffect(obj.getInt("send_gold"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 채팅 메시지를 웹뷰와 사용자 목록에 전달
     * @param msg
     */
    private void setMessage(String msg){

        // A user count change reloads the list only when the list is on screen.
        if(msg.contains("user_total_count")){ //유저카운트 값 변경 userListWebView 갱신
            if(userListLayout.getVisibility() == View.VISIBLE) {
                userListWebView.reLoad();
            }
        }

        if (chatWebView != null) {
            // Messages without sg_key always go through; those with it go through only when
            // dragonCheck does not hide them. The raw JSON is quoted with JSONObject.quote, so it
            // reaches chatData as one JavaScript string.
            if(!msg.contains("sg_key") || (msg.contains("sg_key") && !dragonCheck(msg))) {
                AppController.Debug("BroadcastActivity - setMessage(msg) : " + msg);
                showEffect(msg);
                getMessageType(msg);
                String chatScript = "chatData(" + JSONObject.quote(msg) + ")";
                chatWebView.evaluateJavascript(chatScript, null);
                AppController.Debug("BroadcastActivity - javascript(setMessage)" + "javascript:" + chatScript);
            }
        }

        if (userListWebView != null) {
            //rtc 상태가 변경 되었을 때 목록 갱신
            //800 상대방 user_key 설정
            //801 rtc 사용자 키 초기화
            try {
                // Apart from the chat filter, types 800, 801, 802 and 810 are forwarded to the
                // user list page. 800 also records the other user's key and 801 clears it. Each
                // backslash in the raw text is doubled before it is handed on.
                JSONObject obj = new JSONObject(msg);

                if(!obj.isNull("json_str")){
                    String jsonStr;
                    jsonStr = obj.getString("json_str");
                    JSONObject resObj;
                    resObj = new JSONObject(jsonStr);
                    if(!resObj.isNull("n_msg_type") && ((resObj.getInt("n_msg_type") == 800)|| (resObj.getInt("n_msg_type") == 801)|| (resObj.getInt("n_msg_type") == 802)|| (resObj.getInt("n_msg_type") == 810))) {

                        if(resObj.getInt("n_msg_type") == 800){
                            if(!resObj.isNull("user_key")){
                                int user_key = resObj.getInt("user_key");
                                AppController.getInstance().setRtcUserKeyFromChatMsg(user_key);
                            }
                        }
                        else if(resObj.getInt("n_msg_type") == 801){
                            AppController.getInstance().setRtcUserKeyFromChatMsg(0);
                        }
                        String escapedMsg = msg.replace("\\","\\\\");
                        userListWebView.rtcListUpdate(escapedMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 네트웍 상태 체크
     */
    private void networkCheck(){
        // Shows the network warning label when a WiMAX or mobile connection is active; otherwise
        // the label keeps its layout visibility.
        TextView networkStateText = findViewById(R.id.network_state_TV);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if (wimaxInfo != null && wimaxInfo.isConnected()) {
            AppController.Debug("BroadcastActivity - networkCheck(lte_4g)");

            networkStateText.setVisibility(View.VISIBLE);
        }
        if (mobileInfo != null && mobileInfo.isConnected()) {
            AppController.Debug("BroadcastActivity - networkCheck(mobile)");

            networkStateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 방송 뷰 크기 설정
     */
    private void setBroadcastViewSetting() {
        AppController.Debug("BroadcastActivity - setBroadcastViewSetting(deviceWidth) : "+deviceWidth);
        AppController.Debug("BroadcastActivity - setBroadcastViewSetting(deviceHeight) : "+deviceHeight);

        // Centres a 16:9 preview. If size(1)/size(0) is below 16/9, height is size(0) and width is
        // size(0)*16/9; otherwise width is size(1) and height is size(1)*9/16. For example, 1080
        // and 1800 give 1920x1080, and 1080 and 2340 give 2340x1316. An exact 16:9 such as 1080
        // and 1920 takes the second branch and gives 1920x1080.
        broadcastViewParams = (FrameLayout.LayoutParams) broadcastView.getLayoutParams();

        if((double)deviceHeight/deviceWidth < 16.0/9.0){
            broadcastViewParams.width = deviceWidth*16/9;
            broadcastViewParams.height = deviceWidth;
        }
        else{
            broadcastViewParams.width = deviceHeight;
            broadcastViewParams.height = deviceHeight*9/16;
        }

        broadcastViewParams.gravity = Gravity.CENTER;

        AppController.Debug("BroadcastActivity - setBroadcastViewSetting(sView_param.width) : "+broadcastViewParams.width);
        AppController.Debug("BroadcastActivity - setBroadcastViewSetting(sView_param.height) : "+broadcastViewParams.height);

        broadcastView.setLayoutParams(broadcastViewParams);
    }

    /**
     * 하트 배지 셋팅
     */
    private void setLoveBadge(){
        // Builds the love badge only once: an icon one sixth of getScreenSize(0) wide and, beside
        // it, a hidden scroll list that the icon toggles. It sits 9dp from the left and 15dp plus
        // a quarter of size(0) from the top; size(0) 1080 gives a 180 px icon and a 270 px offset
        // plus 15dp.
        AppController.Debug("LiveVideoActivity - setLoveBadge()");
        if(badgeRoot == null) {
            badgeRoot = new FrameLayout(this);
            badgeContainer.addView(badgeRoot);
        }
        if(loveBadge == null) {
            loveBadge = new FrameLayout(this);
            badgeRoot.addView(loveBadge);

            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            badgeParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics()) + AppController.getInstance().getScreenSize(0)/4;

            loveBadge.setLayoutParams(badgeParams);

            loveBadgeScroll = new ScrollView(this);
            loveBadgeScroll.setBackgroundResource(R.drawable.badge_scroll_bg);
            loveBadgeScroll.setVisibility(View.GONE);

            loveBadgeText = new TextView(this);

            FrameLayout.LayoutParams badgeTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // More than two names get a fixed scroll height of two fifths of size(0), 432 px for
            // 1080; otherwise the list wraps its content. The list's left margin is the icon width
            // minus badge_list_overlap, so it tucks under the icon's edge.
            if(AppController.getInstance().getMAKE_ROOM().loveSendUsers.size() > 2){
                loveBadgeScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,AppController.getInstance().getScreenSize(0)*2/5));
                badgeTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            else{
                loveBadgeScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                badgeTextParams.gravity = Gravity.CENTER;
            }
            badgeTextParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());
            badgeTextParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());

            loveBadgeText.setLayoutParams(badgeTextParams);

            loveBadgeScroll.addView(loveBadgeText);

            loveBadgeText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            loveBadge.addView(loveBadgeScroll);

            FrameLayout.LayoutParams badgeScrollParams = (FrameLayout.LayoutParams)loveBadgeScroll.getLayoutParams();
            badgeScrollParams.leftMargin = AppController.getInstance().getScreenSize(0)/6 - getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);

            loveBadgeScroll.setLayoutParams(badgeScrollParams);

            ImageView loveImage = new ImageView(this);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0)/6,FrameLayout.LayoutParams.WRAP_CONTENT);

            loveImage.setLayoutParams(params);
            loveImage.setImageResource(R.drawable.love_badge_icon);
            loveBadge.addView(loveImage);
            loveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loveBadgeScroll.getVisibility() == View.VISIBLE){
                        loveBadgeScroll.setVisibility(View.GONE);
                    }
                    else{
                        loveBadgeScroll.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // The text is rebuilt on every call: one gift_thanks_user entry per name, then
        // gift_thanks_end with its fixed argument, rendered as HTML.
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < AppController.getInstance().getMAKE_ROOM().loveSendUsers.size();i ++) {
            sb.append(getString(R.string.gift_thanks_user,AppController.getInstance().getMAKE_ROOM().loveSendUsers.get(i)));
        }
        sb.append(getString(R.string.gift_thanks_end,"\uac10\uc0ac\ud569\ub2c8\ub2e4!"));

        loveBadgeText.setText(AppController.fromHtml(sb.toString()));
    }

    /**
     * 드래곤 배지 셋팅
     */
    private void setDragonBadge(){
        // Built the same way as setLoveBadge, but placed 9dp from the top and left, above the love
        // badge. It is called when the second dragon animation ends, after getMessageType has
        // removed any older dragon badge.
        AppController.Debug("LiveVideoActivity - setDragonBadge()");
        if(badgeRoot == null) {
            badgeRoot = new FrameLayout(this);
            badgeContainer.addView(badgeRoot);
        }
        if(dragonBadge == null) {
            dragonBadge = new FrameLayout(this);
            badgeRoot.addView(dragonBadge);

            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            badgeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());

            dragonBadge.setLayoutParams(badgeParams);

            dragonBadgeScroll = new ScrollView(this);
            dragonBadgeScroll.setBackgroundResource(R.drawable.badge_scroll_bg);
            dragonBadgeScroll.setVisibility(View.GONE);

            dragonBadgeText = new TextView(this);
            FrameLayout.LayoutParams badgeTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            if(AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size() > 2){
                dragonBadgeScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,AppController.getInstance().getScreenSize(0)*2/5));
                badgeTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            else{
                dragonBadgeScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                badgeTextParams.gravity = Gravity.CENTER;
            }
            badgeTextParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            badgeTextParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

            dragonBadgeText.setLayoutParams(badgeTextParams);
            dragonBadgeScroll.addView(dragonBadgeText);

            dragonBadgeText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            dragonBadge.addView(dragonBadgeScroll);

            FrameLayout.LayoutParams badgeScrollParams = (FrameLayout.LayoutParams)dragonBadgeScroll.getLayoutParams();
            badgeScrollParams.leftMargin = AppController.getInstance().getScreenSize(0)/6 - getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);

            dragonBadgeScroll.setLayoutParams(badgeScrollParams);

            ImageView dragonImage = new ImageView(this);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0)/6,FrameLayout.LayoutParams.WRAP_CONTENT);
            dragonImage.setLayoutParams(params);

            dragonImage.setImageResource(R.drawable.dragon_badge_icon);
            dragonBadge.addView(dragonImage);
            dragonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dragonBadgeScroll.getVisibility() == View.VISIBLE){
                        dragonBadgeScroll.setVisibility(View.GONE);
                    }
                    else{
                        dragonBadgeScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The names are refreshed from dragonSendUsers on each call, even when the views already
        // exist.
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size();i ++) {
            sb.append(getString(R.string.gift_thanks_user,AppController.getInstance().getMAKE_ROOM().dragonSendUsers.get(i)));
        }
        sb.append(getString(R.string.gift_thanks_end,"\uac10\uc0ac\ud569\ub2c8\ub2e4!"));

        dragonBadgeText.setText(AppController.fromHtml(sb.toString()));

    }

    /**
     * 배지 영역 표시 설정
     * @param visible
     */
    private void setDragonBadgeVisibility(int visible){
        // Applies to both badges through badgeRoot, and to their container. It does nothing until
        // a badge has been built.
        if(badgeRoot != null){
            badgeRoot.setVisibility(visible);
            badgeContainer.setVisibility(visible);
            AppController.Debug("BroadcastActivity - setDragonBadgeVisibility(visibility) : " + visible);
        }
    }

    public void phoneStateRing() {
        AppController.Debug("BroadcastActivity - phoneStateRing()");
        broadcastView.call();
    }

    /**
     * Leaving a call runs endCall and then comebackApp on the preview, in that order.
     */
    public void phoneStateClose() {
        AppController.Debug("BroadcastActivity - phoneStateClose()");
        broadcastView.endCall();
        broadcastView.comebackApp();
    }

    // 화상 통화 종료 다이얼로그
    public void showRTCCloseDialog() {
        // Confirming closes the call through the 8025 path. Cancel does nothing, and the dialog
        // cannot be dismissed any other way.
        rtcCloseDialog = new AlertDialog.Builder(BroadcastActivity.this)
                .setMessage(getResources().getString(R.string.rtc_close_confirm))
                .setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(8025);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();
        rtcCloseDialog.show();
    }

}
