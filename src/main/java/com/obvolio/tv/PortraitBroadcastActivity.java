/*
 * Runs the host's side of a portrait live broadcast: camera preview, a start countdown, streaming,
 * the chat page in a WebView, the viewer list, missions, the notice bar, 1:1 calls and gift
 * animations. The main-looper handler is the hub. The chat connection, HTTP requests, dialogs, the
 * broadcast view and the countdown timer all report to it as numbered messages, and it updates
 * views and the room record that AppController shares. Starting goes play button, CHAT.make, a
 * successful 8004 reply, countdown ticks on 7011, then streaming when the tick reaches zero.
 * Ending goes through the finish dialog, a chat bye and a ROOM_RECONNECT message that arrives
 * while finishing is set. The flags connecting, broadcasting and finishing decide which buttons,
 * back presses and messages still act.
 */
package com.obvolio.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
import android.view.View;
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
import com.obvolio.tv.view.MissionRollingView;
import com.obvolio.tv.view.MissionWebView;
import com.obvolio.tv.view.SoftKeyboardDectectorView;
import com.obvolio.tv.view.UserListWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitBroadcastActivity extends BaseActivity {
    /**
     * Gift-animation overlay sized to the screen width by width*9/16. The end of each animation
     * comes back to the handler as message 7058 with the file name in obj.
     */
    EffectLayout effectLayout;
    /**
     * Its base is reset to the current elapsedRealtime whenever streaming starts or restarts, and
     * showFinishDialog reads the broadcast length as now minus this base.
     */
    Chronometer elapsedTimer;
    TextView titleText;
    ImageButton titleEditButton;
    TextView typeText;
    EditText noticeEdit;
    TextView noticeCountText;

    EditText chatInput;
    LinearLayout chatPanel;
    ImageButton chatToggleButton;

    /**
     * Hosts the chat page. Besides showing messages it carries every moderation command (kick,
     * mute, manager, whisper) as javascript: URLs built in this activity.
     */
    WebView chatWebView;

    ImageButton moreButton;
    LinearLayout morePanel;
    TextView recommendText;

    LinearLayout userListButton;
    ImageView userListIcon;
    TextView userCountText;
    LinearLayout userListPanel;
    /**
     * Viewer list page in portrait mode. Moderation taps in it come back to the handler as 7063 to
     * 7069 and 7079, each carrying the chosen USER_DATA in obj.
     */
    UserListWebView userListView;

    TextView cashText;
    TextView messageBadgeText;
    View popupView;

    /**
     * Settings buttons inside the popup menu. changeType switches it between normal and fan
     * layouts, and the 8005 reply calls adultSetting on it.
     */
    BroadcastSettingButtonView settingButtonView;

    CountDownTimer countdownTimer;
    TextView countdownText;
    /**
     * Total of 3150 ms with 1000 ms ticks. onTick sends millisUntilFinished/1000, so the ticks
     * show 3, 2 and 1, and onFinish sends 0, which starts the stream. The extra 150 ms keeps each
     * tick above a whole second despite scheduling delay, so integer division does not drop a
     * digit.
     */
    private final long countdownMillis = 3150L;
    private final long tickMillis = 1000L;

    /**
     * Filled from getScreenSize(0) and (1) in onCreate, before initViews builds the broadcast
     * view. setBroadcastViewSetting sizes the preview from these two values.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    /**
     * Becomes true when the countdown reaches zero or when a fan-room switch restarts the stream.
     * EVENT_STOP_STREAMING clears it unless that stop was planned. Most buttons, the finish dialog
     * and the back-press route depend on it.
     */
    boolean broadcasting = false;

    boolean chatAllowed = true;
    /**
     * Set by the play button before the room is made, and cleared when the countdown reaches zero.
     * While it is true, back presses and most panel and camera buttons do nothing.
     */
    boolean connecting = false;

    int pendingState = -1;

    boolean keyboardShown = false;

    /**
     * Last measured portrait keyboard height in pixels. It starts at 0 on every launch. The
     * first-keyboard branch passes the old value to changeKeyboardHeight before storing the new
     * one, so on that first show the video keeps its full half-screen height.
     */
    int portKeyboardHeight;
    /**
     * Full-screen view added over the content in setupKeyboardDetector. It reports keyboard show
     * and hide with the measured height.
     */
    SoftKeyboardDectectorView keyboardDetector;
    FrameLayout keyboardOverlay;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    InputMethodManager inputMethodManager;

    FrameLayout broadcastContainer;
    FrameLayout menuContainer;
    FrameLayout videoContainer;
    FrameLayout.LayoutParams broadcastViewParams;

    BroadcastView broadcastView;
    ImageView playButton;
    ImageView rtcButton;
    ImageView flashButton;
    TextView nickText;
    LinearLayout readyLayout;
    TextView rtcCloseButton;

    FrameLayout overlayLayout;
    LinearLayout sideMenuPanel;
    LinearLayout settingsPanel;
    LinearLayout missionPanel;
    MissionRollingView missionRollingView;
    FrameLayout rollingContainer;
    FrameLayout missionContainer;
    MissionWebView missionWebView;
    LinearLayout missionLayout;
    LinearLayout missionToggle;
    LinearLayout noticeLayout;
    LinearLayout noticeBar;
    TextView noticeText;

    LinearLayout noticeContainer;
    FrameLayout overlayRoot;
    int overlayBasePadding = 0;

    /**
     * Set as the last step of initBroadcastView. Until then the play, camera, flash and mute
     * buttons do nothing, and onDestroy skips removing the phone listener.
     */
    boolean initialized = false;

    /**
     * Touch-down position on the chat WebView. It is stored on ACTION_DOWN and compared with the
     * ACTION_UP position in chatWebTouch.
     */
    float touchDownX = 0.0F;
    float touchDownY = 0.0F;

    /**
     * Set only by the fan-room restart in the 8009 branch, before it stops the stream. While it is
     * true, EVENT_STOP_STREAMING no longer clears broadcasting or disconnects the chat.
     */
    boolean streamEnded = false;

    /**
     * Key of the viewer in the current or pending 1:1 call, with 0 meaning none. 7079 sets it
     * before the call is answered, so that viewer cannot be kicked while the call is pending. 8025
     * uses it to remove the viewer from the call list before zeroing it.
     */
    int rtcUserKey = 0;

    /**
     * Set by EVENT_START_PREVIEW from the broadcast view. The flash button stays inert until the
     * preview is running.
     */
    boolean previewStarted = false;
    /**
     * Guards the camera switch against repeated taps. The switch handler clears it itself, and
     * EVENT_START_PREVIEW clears it too.
     */
    boolean cameraChanging = false;
    /**
     * Set when switching to a fan room needs a ticket change first. The next 2033 or successful
     * 3303 message calls changeFanRoom once and clears it, so a second reply does not switch
     * twice.
     */
    boolean ticketChanging = false;
    /**
     * Marks that the host asked to leave. With it set, ROOM_RECONNECT (8019) closes the room and
     * finishes instead of reconnecting the chat.
     */
    boolean finishing = false;
    int pendingEffectCount = 0;
    boolean noticeRequested = false;

    /**
     * Counts how many times the "man6sfx" animation has ended since the last dragon gift
     * (handleDragonEffect resets it to 0). End 0 opens the dragon dialog, end 1 builds the dragon
     * badge, and later ends do nothing.
     */
    int sfxIndex = 0;
    /**
     * sg_effect_num of the last dragon gift. showDragonCallDialog replays this effect number after
     * the dialog closes.
     */
    int effectType = 6;
    boolean isSelfSend = false;
    /**
     * Sender nick and gold of the last dragon gift, stored by handleDragonEffect and shown by
     * showDragonCallDialog.
     */
    String dragonNick = null;
    int dragonGold = 0;

    USER_DATA targetUser;

    AlertDialog rtcCloseDialog;
    /**
     * Incoming-call dialog from 8023. Its answer comes back as 2036 with the choice in arg1.
     */
    Custom_Dialog rtcCallDialog;
    DialogCallingDragonView dragonDialog;

    /**
     * Dragon badge views. setDragonBadge builds them lazily inside loveBadgeLayout, and
     * handleMessageType drops them when a new dragon sender arrives.
     */
    FrameLayout dragonBadgeLayout = null;
    TextView dragonSendText = null;
    ScrollView dragonScroll = null;
    /**
     * Shared container for both badges, added to overlayRoot. setDragonBadgeVisibility shows and
     * hides it and overlayRoot together.
     */
    FrameLayout loveBadgeLayout;
    FrameLayout loveBadgeInner = null;
    TextView loveSendText = null;
    ScrollView loveScroll = null;

    /**
     * Notice text as it was before each edit. onTextChanged puts it back when an edit would go
     * over 255 characters.
     */
    String lastChatText = "";

    /**
     * Each branch checks one what code and returns, so only the first matching branch runs for a
     * message. Branches that call getChat() or getMAKE_ROOM() without a null check expect the room
     * and chat to exist at that point.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            if (what == 7078) {
                setMissionPanel(false);
                return;
            }
            // Reconnects the chat at once (without a chat yet, it is the make that failed). ROOM_RECONNECT
            // (8019) waits 500 ms instead.
            if (what == 8000) {
                // An empty message has arg1 0, so a missing chat lands in the last else of the
                // 8004 branch. That shows the generic error toast, clears chat and close URL, and
                // finishes with RESULT_CANCELED.
                handler.sendEmptyMessage(AppController.getInstance().getChat() == null ? 8004 : 7100);
                return;
            }
            // Reply to a dropped room connection. arg1 1 is ignored. Otherwise it retries the chat
            // connection after 500 ms, unless the host is leaving, in which case it closes the
            // room. This is the only exit in the activity that returns RESULT_OK.
            if (what == 8019) {
                AppController.Debug("PortraitBroadcastActivity - handler(ROOM_RECONNECT) msg.arg1 : " + msg.arg1);

                if (msg.arg1 == 1) {
                    return;
                }

                if (!finishing) {
                    handler.sendEmptyMessageDelayed(7100, 500L);
                    return;
                }

                AppController.Debug("PortraitBroadcastActivity - handler(ROOM_RECONNECT)_finish");
                // Must run before setMAKE_ROOM(null), because the close URL is built from the
                // room's chat key.
                AppController.getInstance().makeCloseUrl(AppController.getInstance().getMAKE_ROOM().chatKey);

                AppController.Debug("PortraitBroadcastActivity - handler(ROOM_RECONNECT)_closeURL : " + AppController.getInstance().getCloseUrl());
                AppController.getInstance().removeConnectDialog();
                AppController.getInstance().setMAKE_ROOM(null);
                AppController.getInstance().setChat(null);

                // Releases the camera and stream view before finish. onDestroy releases it again.
                releaseBroadcastView();

                setResult(RESULT_OK);
                finish();
                return;
            }
            // Reconnects the shared chat. A chat is expected here, because 8000 routes to 8004
            // when there is none, and 8019 only schedules this code after a connection existed.
            if (what == 7100) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_CHAT_RECONNECT)");
                handler.removeCallbacksAndMessages(7100);
                AppController.getInstance().getChat().reConnect();
                return;
            }
            if (what == 8003) {
                AppController.Debug("PortraitBroadcastActivity - handler(USER_MAX_VIEWER_UP) maxUserCount : " + AppController.getInstance().getMAKE_ROOM().maxUserCount);
                return;
            }
            // Answer on whether a fan room can be made. If the user data says no, it shows the
            // server text when there is one. If yes, it asks for confirmation with a dialog that
            // answers as 2049.
            if (what == 3314) {
                if (!AppController.getInstance().getUserData().isPCAST_MAKE) {
                    String text = (String) msg.obj;
                    if (text != null && text.length() > 0) {
                        Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                Custom_Dialog_MakeBroadcast fanSwitchDialog = new Custom_Dialog_MakeBroadcast(PortraitBroadcastActivity.this, handler,
                        2049, getResources().getString(R.string.fan_room_change_title),
                        getResources().getString(R.string.fan_room_change_msg),
                        getResources().getString(R.string.dialog_cancel),
                        getResources().getString(R.string.fan_room_change_button), false);
                fanSwitchDialog.show();
                return;
            }
            // Result of CHAT.make from the play button. arg1 1 points the broadcast view at the
            // room's live URL, starts the countdown and loads the chat page with the room key and
            // the host's user key. Negative codes -1, -2 and -3 each show their own toast, and -3
            // prefers the server text in obj. After any failure the room attempt is torn down and
            // the activity finishes with RESULT_CANCELED.
            if (what == 8004) {
                if (msg.arg1 == 1) {
                    broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);
                    AppController.getInstance().removeConnectDialog();

                    playButton.setImageResource(R.drawable.broadcast_countdown_stop);
                    setCountdown();

                    // The third argument true is the same one setupChatWebView used when it set
                    // the cookie, so the page loads with that cookie in place.
                    String chatURL = AppController.getInstance().getChatURL(AppController.getInstance().getMAKE_ROOM().chatKey, AppController.getInstance().getUserData().key, true);
                    chatWebView.loadUrl(chatURL);
                    AppController.Debug("chat url : " + chatURL);
                    return;
                }

                if (msg.arg1 == -1) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.make_room_fail_1), Toast.LENGTH_LONG).show();

                } else if (msg.arg1 == -2) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.make_room_fail_2), Toast.LENGTH_LONG).show();

                } else if (msg.arg1 == -3) {
                    String text = (String) msg.obj;
                    if (text != null && text.length() > 0) {
                        Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.make_room_fail_3), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_LONG).show();
                }

                AppController.getInstance().removeConnectDialog();
                AppController.getInstance().setChat(null);
                AppController.getInstance().setCloseUrl("");

                releaseBroadcastView();

                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Countdown tick with the seconds left in arg1, for example 3, 2 and 1, then 0 from
            // onFinish. Zero clears connecting, hides the countdown and ready screen, shows the
            // room title, resets the chronometer, starts streaming and asks the linked platforms
            // to start restreaming.
            if (what == 7011) {
                AppController.Debug("PortraitBroadcastActivity - handleMessage.HANDLER_MSG_BROADCAST_COUNTDOWN(msg.arg1) : " + msg.arg1);

                if (msg.arg1 == 0) {
                    connecting = false;
                    countdownText.setText("");
                    countdownText.setVisibility(View.GONE);
                    readyLayout.setVisibility(View.GONE);
                    nickText.setText(AppController.getInstance().getMAKE_ROOM().title);

                    elapsedTimer.setBase(SystemClock.elapsedRealtime());
                    elapsedTimer.start();
                    findViewById(R.id.timer_row).setVisibility(View.VISIBLE);
                    broadcastView.startStreaming();

                    broadcasting = true;

                    // Runs only after startStreaming, so restream requests go out once the local
                    // stream has started.
                    setOtherPlatforms(0);
                    return;
                }
                // A nonzero tick only updates the digit. connecting stays true, so buttons stay
                // blocked until zero.
                countdownText.setText("" + msg.arg1);
                return;
            }
            // Turns 1:1 call acceptance on (8028) or off (8029). Like the other room settings, it
            // writes one field of changeData, names it in changeType and calls updateRoom. The
            // 8005 reply then redraws the RTC icon from the room's rtcYesNo.
            if (what == 8028) {
                AppController.getInstance().getMAKE_ROOM().changeData.rtcYesNo = 1;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_RTC_YES_NO;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            if (what == 8029) {
                AppController.getInstance().getMAKE_ROOM().changeData.rtcYesNo = 0;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_RTC_YES_NO;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            if (what == 2019) {
                // broadcast end confirmed
                handler.removeMessages(7100);
                // The pending reconnect (7100) is removed first so it cannot reopen the chat after
                // the host confirmed the end. With a chat, only bye() is sent and the activity
                // stays open. With no chat, it tears down and finishes at once.
                finishing = true;
                if (AppController.getInstance().getChat() != null) {
                    AppController.getInstance().getChat().bye();
                    return;
                }

                AppController.getInstance().removeConnectDialog();
                AppController.getInstance().setChat(null);
                AppController.getInstance().setCloseUrl("");

                releaseBroadcastView();

                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Title dialog result, with the new title in obj. Empty titles are ignored. Before
            // streaming it is written straight into the room record. During streaming it goes
            // through updateRoom, and titleText changes only when the 8005 reply reports success.
            if (what == 2021) {
                String title = (String) msg.obj;
                AppController.Debug("PortraitBroadcastActivity - handler(DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_TITLE)__ title : " + title);

                if (title == null || title.length() <= 0) {
                    return;
                }
                if (!broadcasting) {
                    AppController.getInstance().getMAKE_ROOM().title = title;
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.title = title;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_TITLE;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // New room password in obj. Only arg1 2004 applies it. It must be exactly four
            // characters: for example "123" only shows the four-digits toast and sends nothing.
            if (what == 2029) {
                if (msg.arg1 != 2004) {
                    return;
                }
                String password = (String) msg.obj;
                if (password == null || password.length() != 4) {
                    Toast.makeText(PortraitBroadcastActivity.this, R.string.room_password_four_digits, Toast.LENGTH_SHORT).show();
                    return;
                }

                AppController.getInstance().getMAKE_ROOM().changeData.password = password;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_PASSWORD;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // Removes the password by sending an empty string as the CHANGE_PASSWORD value. Only
            // arg1 2004 applies it.
            if (what == 2030) {
                if (msg.arg1 != 2004) {
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.password = "";
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_PASSWORD;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // 2034 hides the room and 2035 shows it again. Both are applied only when arg1 is
            // 2004.
            if (what == 2034) {
                if (msg.arg1 != 2004) {
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.isHide = true;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_HIDE;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            if (what == 2035) {
                if (msg.arg1 != 2004) {
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.isHide = false;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_HIDE;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // 2031 sets isAdult to 1 and 2032 sets it to 0. A failed 8005 reply with server text
            // puts the room's isAdult back to 0.
            if (what == 2031) {
                if (msg.arg1 != 2004) {
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.isAdult = 1;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_ADULT;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            if (what == 2032) {
                if (msg.arg1 != 2004) {
                    return;
                }
                AppController.getInstance().getMAKE_ROOM().changeData.isAdult = 0;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_ADULT;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // New viewer limit, passed in obj as a decimal string and parsed to int. arg1 2003 and
            // any value other than 2004 leave the room unchanged.
            if (what == 2022) {
                if (msg.arg1 == 2003) {
                    return;
                }
                if (msg.arg1 != 2004) {
                    return;
                }

                String maxCount = (String) msg.obj;
                AppController.Debug("PortraitBroadcastActivity - handler(DOUBLE_DIALOG_TYPE_BROADCAST_UPDATE_USER_COUNT)__maxCount : " + maxCount);

                AppController.getInstance().getMAKE_ROOM().changeData.maxUserCount = Integer.parseInt(maxCount);
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_MAX_USER_COUNT;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            if (what == 2023) {
                if (msg.arg1 != 2028) {
                    return;
                }

                AppController.Debug("PortraitBroadcastActivity - handler(CUSTOM_DIALOG_TYPE_CHANGE_JOIN_GRADE)__msg.arg2 : " + msg.arg2);

                // arg2 is an index into the room's fanLevels, and the server receives that level's
                // id, not the index.
                AppController.getInstance().getMAKE_ROOM().changeData.fanLimit = AppController.getInstance().getMAKE_ROOM().fanLevels.get(msg.arg2).id;
                AppController.getInstance().getMAKE_ROOM().changeData.changeType = BROADCAST_CHANGE_DATA.CHANGE_FAN_LIMIT;
                AppController.getInstance().getChat().updateRoom();
                return;
            }
            // Answer of the ticket dialog opened by 2049. The switch happens only if that branch
            // armed ticketChanging, and the flag is cleared so a later reply cannot repeat it.
            if (what == 2033) {
                AppController.Debug("PortraitBroadcastActivity - handler(CUSTOM_DIALOG_TYPE_CHANGE_TICKET)_changePCast : " + ticketChanging);

                if (!ticketChanging) {
                    return;
                }

                AppController.getInstance().getChat().changeFanRoom();
                ticketChanging = false;
                return;
            }
            // Ticket update reply. The connect dialog is removed in every case. arg1 of 0 or less
            // shows the failure toast. Otherwise the fan-room switch continues, but only if
            // ticketChanging is still set.
            if (what == 3303) {
                AppController.getInstance().removeConnectDialog();
                if (msg.arg1 <= 0) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.fan_room_change_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppController.Debug("PortraitBroadcastActivity - handler(MAKE_ROOM_UPDATE_TICKET)__msg.arg1 : " + msg.arg1);
                AppController.Debug("PortraitBroadcastActivity - handler(MAKE_ROOM_UPDATE_TICKET)__msg.arg2 : " + msg.arg2);

                if (!ticketChanging) {
                    return;
                }
                AppController.getInstance().getChat().changeFanRoom();
                ticketChanging = false;
                return;
            }
            // Confirmed switch to a fan room. If the room's ticket must change first, it opens the
            // ticket dialog (reporting as 7082) and waits for 2033 or 3303. Otherwise it asks the
            // chat to switch right away.
            if (what == 2049) {
                AppController.Debug("PortraitBroadcastActivity - handler(CUSTOM_DIALOG_TYPE_CHANGE_PCAST)_isTicketChange : " + AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket);

                if (AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket) {
                    ticketChanging = true;
                    Custom_Dialog_MakeBroadcast ticketDialog = new Custom_Dialog_MakeBroadcast(PortraitBroadcastActivity.this, handler, 7082, false);
                    ticketDialog.show();
                    return;
                }

                AppController.getInstance().getChat().changeFanRoom();
                return;
            }
            // Fan-room switch result. On success while streaming, it restarts the stream on the
            // room's live URL with streamEnded set so the stop is not taken as the end, and the
            // chronometer starts again from zero. Before streaming, only the URL changes. Both
            // paths mark the viewer list for a first load and relabel the room as fan.
            if (what == 8009) {
                if (msg.arg1 == 1) {
                    if (broadcasting) {
                        AppController.Debug("PortraitBroadcastActivity - endBroadcast(isStart)");
                        elapsedTimer.stop();
                        streamEnded = true;
                        broadcastView.stopStreaming();
                        broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);

                        connecting = false;
                        countdownText.setText("");
                        countdownText.setVisibility(View.GONE);
                        elapsedTimer.setBase(SystemClock.elapsedRealtime());
                        elapsedTimer.start();

                        findViewById(R.id.timer_row).setVisibility(View.VISIBLE);
                        broadcastView.startStreaming();
                        broadcasting = true;
                    } else {
                        broadcastView.setURL(AppController.getInstance().getMAKE_ROOM().liveURL);
                    }

                    userListView.isFirstLoad = true;
                    // changeType(TYPE_FAN) also sends stop requests to the linked platforms.
                    changeType(BROADCAST_DATA.TYPE_FAN);
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.fan_room_changed), Toast.LENGTH_SHORT).show();
                } else {
                    String text = (String) msg.obj;
                    if (text != null && text.length() > 0) {
                        Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.broadcast_update_fail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The chat reports the room closed. endBroadcast stops the stream or disconnects the
            // chat, depending on whether streaming had started.
            if (what == 8006) {
                AppController.Debug("PortraitBroadcastActivity - handler(AppController.ROOM_BYE)");
                endBroadcast();
                return;
            }
            // Loads the mission list when the room has missions, or else the notice. The 3090
            // reply to the mission list fetches the notice in turn, so the notice bar gets
            // refreshed on both routes. The chat page gets appendNotiMsg once: BchatVisible is set
            // to "/0" right away, so it no longer contains "1".
            if (what == 8014) {
                if (AppController.getInstance().getMAKE_ROOM().missionCount > 0) {
                    HttpConnection.getLiveMissionList(handler, AppController.getInstance().getMAKE_ROOM().chatKey);
                } else {
                    HttpConnection.getLiveNoti(handler, AppController.getInstance().getMAKE_ROOM().chatKey);
                }
                noticeRequested = true;
                if (AppController.getInstance().BchatVisible.contains("1")) {
                    AppController.getInstance().BchatVisible = "/0";
                    chatWebView.loadUrl("javascript:appendNotiMsg()");
                }
                return;
            }
            if (what == 8015) {
                handleChatMessage((String) msg.obj);
                return;
            }
            if (what == 3021) {
                return;
            }
            // Room update result. Success resets changeData and shows the confirmed title. Failure
            // shows the server text if any, resets isAdult only when there is text, and always
            // restores maxUserCount from currentMaxUserCount. Both outcomes redraw the adult
            // setting and the RTC icon from the room record.
            if (what == 8005) {
                if (msg.arg1 == 1) {
                    AppController.getInstance().getMAKE_ROOM().changeData.reset();

                    titleText.setText(AppController.getInstance().getMAKE_ROOM().title);
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.broadcast_updated), Toast.LENGTH_SHORT).show();

                } else {
                    String text = (String) msg.obj;
                    if (text != null && text.length() > 0) {
                        Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
                        AppController.getInstance().getMAKE_ROOM().isAdult = 0;
                    }
                    AppController.getInstance().getMAKE_ROOM().maxUserCount = AppController.getInstance().getMAKE_ROOM().currentMaxUserCount;
                }

                settingButtonView.adultSetting();

                if (AppController.getInstance().getMAKE_ROOM().rtcYesNo == 0) {
                    rtcButton.setImageResource(R.drawable.rtc_accept_off);
                } else {
                    rtcButton.setImageResource(R.drawable.rtc_accept_on);
                }
                return;
            }
            // Mission list reply. arg1 1 stores the MISSION_DATAS from obj. Any other value clears
            // the stored missions and shows obj as a toast. The notice is then requested, and its
            // 7070 reply redraws the bar padding for the new mission state. The rolling view is
            // only given data when the list is non-empty.
            if (what == 3090 || what == 3300) {
                if (msg.arg1 != 1) {
                    AppController.getInstance().getMAKE_ROOM().missionData = null;
                    if (msg.obj != null) {
                        Toast.makeText(PortraitBroadcastActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppController.getInstance().getMAKE_ROOM().missionData = (MISSION_DATAS) msg.obj;
                }

                HttpConnection.getLiveNoti(handler, AppController.getInstance().getMAKE_ROOM().chatKey);

                if (AppController.getInstance().getMAKE_ROOM().missionData == null) {
                    return;
                }

                if (AppController.getInstance().getMAKE_ROOM().missionData.missions != null && AppController.getInstance().getMAKE_ROOM().missionData.missions.size() > 0) {
                    missionRollingView.setDatas(AppController.getInstance().getMAKE_ROOM().missionData);
                }
                return;
            }
            if (what == 3300) {
                MISSION_DATAS mission = (MISSION_DATAS) msg.obj;
                if (mission != null) {
                    mission.isUse = AppController.getInstance().getMAKE_ROOM().missionData.isUse;
                    AppController.getInstance().getMAKE_ROOM().missionData = mission;
                }
                return;
            }
            // Notice reply. Success replaces the notice only when obj is non-null. Failure shows
            // obj as a toast and keeps the old notice. refreshNoticeBar runs either way.
            if (what == 7070) {
                int result = msg.arg1;
                if (result == 1 && msg.obj != null) {
                    AppController.getInstance().getMAKE_ROOM().notice = (String) msg.obj;
                } else if (result != 1) {
                    if (msg.obj != null) {
                        Toast.makeText(PortraitBroadcastActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                }

                refreshNoticeBar();
                return;
            }
            // Mission reset chain. A successful "reset" reply sends a reset with "act", and a
            // successful "act" reply reloads the mission list. Other success texts do nothing. A
            // failure only removes the connect dialog.
            if (what == 3091) {
                if (msg.arg1 == 1) {
                    if (((String) msg.obj).equals("reset")) {
                        HttpConnection.missionReset(handler, "act", AppController.getInstance().getMAKE_ROOM().chatKey);
                        return;
                    }
                    if (((String) msg.obj).equals("act")) {
                        HttpConnection.getMissionList(handler, AppController.getInstance().getMAKE_ROOM().chatKey, AppController.getInstance().getUserData().key);
                    }
                    return;
                }
                AppController.getInstance().removeConnectDialog();
                return;
            }
            if (what == 7039 || what == 7040) {
                return;
            }
            // Bulk message result. The dialog opened by sendMultiMessage is closed before the
            // viewer list is told whether the send succeeded.
            if (what == 3075) {
                boolean isResult = msg.arg1 == 1;
                String text = (String) msg.obj;
                AppController.getInstance().removeConnectDialog();
                userListView.mutiSendMessageResult(isResult, text);
                return;
            }
            // The stream stopped. Unless the 8009 restart planned this stop, the broadcast counts
            // as over: finishing is set and the chat is disconnected, so the following
            // ROOM_RECONNECT closes the room.
            if (what == BroadcastView.EVENT_STOP_STREAMING) {
                AppController.Debug("PortraitBroadcastActivity - handler(EVENT_STOP_STREAMING)_isFinish : " + finishing);

                if (!streamEnded) {
                    broadcasting = false;
                    finishing = true;

                    if (AppController.getInstance().getChat() != null) {
                        AppController.getInstance().getChat().unConnet();
                    }
                }
                return;
            }
            if (what == BroadcastView.EVENT_START_PREVIEW) {
                AppController.Debug("PortraitBroadcastActivity - handler(EVENT_START_PREVIEW)");
                previewStarted = true;
                cameraChanging = false;
                return;
            }
            // Only the "man6sfx" file counts. The first end after a dragon gift (index 0) opens
            // the dragon dialog, which replays the effect after 5 s. If that replay ends with the
            // same name, index 1 builds the dragon badge.
            if (what == 7058) {
                String fileName = (String) msg.obj;
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_LIVE_ANI_END)_fileName : " + fileName);
                if ("man6sfx".equals(fileName)) {
                    if (sfxIndex == 0) {
                        showDragonCallDialog();
                    } else if (sfxIndex == 1) {
                        setDragonBadge();
                    }
                    sfxIndex++;
                }
                return;
            }
            // Leave request from elsewhere in the app. Only arg1 2004 acts: finishing is set
            // before bye() so the reply closes the room rather than reconnecting.
            if (what == 2075) {
                if (msg.arg1 == 2004) {
                    finishing = true;
                    AppController.getInstance().getChat().bye();
                }
                return;
            }
            if (what == 7063) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_CLOSE)");
                setUserListOpen(false);
                return;
            }
            // Viewer-list moderation. 7064, 7065, 7067 and 7068 each store the picked viewer, send
            // one javascript command through the chat page and close the list.
            if (what == 7064) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_ADD_MANAGER)");
                targetUser = (USER_DATA) msg.obj;
                addManager(targetUser.key);
                closeLandUserList();
                return;
            }
            if (what == 7065) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_REMOVE_MANAGER)");
                targetUser = (USER_DATA) msg.obj;
                removeManager(targetUser.key);
                closeLandUserList();
                return;
            }
            if (what == 7067) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_MUTE)");
                targetUser = (USER_DATA) msg.obj;
                sendUserMute(targetUser.key);
                closeLandUserList();
                return;
            }
            if (what == 7068) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_OUT)");
                targetUser = (USER_DATA) msg.obj;
                // the user in the current 1:1 call cannot be kicked
                if (targetUser.key == rtcUserKey) {
                    return;
                }
                sendUserRoomOut(targetUser.key);
                closeLandUserList();
                return;
            }
            // Bulk message from the viewer list. The recipients' keys and the text come inside the
            // USER_DATA in obj.
            if (what == 7069) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_MESSAGE)");
                targetUser = (USER_DATA) msg.obj;
                sendMultiMessage(targetUser.messageUsersKeys, targetUser.messageContent);
                return;
            }
            // Host calls a viewer. It is ignored while a call is running. rtcUserKey is set before
            // the chat request, so the viewer is protected from kicks while the call is pending.
            if (what == 7079) {
                AppController.Debug("BroadcastActivity - handler(HANDLER_MSG_USER_LIST_1_1)");
                closeLandUserList();
                if (broadcastView.isRTC) {
                    return;
                }

                targetUser = (USER_DATA) msg.obj;
                rtcUserKey = targetUser.key;
                AppController.getInstance().getChat().RTC_call(RTC_DATA.MODE_BROADCAST_TO_USER, targetUser.key);
                return;
            }
            // Whisper from the viewer list. It pre-fills "@nick " with the cursor at the end and
            // opens the chat. targetUser stays set, so sendChatMessage sends the text as a
            // whisper.
            if (what == 7066) {
                AppController.Debug("PortraitBroadcastActivity - handler(HANDLER_MSG_USER_LIST_WHISPER)");
                targetUser = (USER_DATA) msg.obj;

                chatInput.setText("@" + targetUser.nickName + " ");
                chatInput.setSelection(chatInput.length());
                closeLandUserList();
                setChatOpen(true);
                return;
            }
            // Replies to 1:1 call requests: 8020 reports whether the request went out, and 8021
            // whether it was accepted. Each only shows a toast.
            if (what == 8020) {
                if (msg.arg1 == 1) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_requested), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (what == 8021) {
                AppController.Debug("PortraitBroadcastActivity - handler(RTC_CALL_RES) : " + msg.arg1);
                if (msg.arg1 == 1) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_accepted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The other side closed the call. It hides the close button, stops RTC and clears the
            // key. Unlike 8025, it does not send RTC_close or remove the viewer from the call
            // list.
            if (what == 8022) {
                rtcCloseButton.setVisibility(View.GONE);
                broadcastView.stopRTC();
                rtcUserKey = 0;
                return;
            }
            // A viewer asks for a 1:1 call. It is ignored while a call is running. The RTC_DATA is
            // kept in the room's bqData because the 2036 answer reads the caller and room from
            // there.
            if (what == 8023) {
                if (broadcastView.isRTC) {
                    return;
                }
                AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_REQ)");
                RTC_DATA rtcData = (RTC_DATA) msg.obj;
                AppController.getInstance().getMAKE_ROOM().bqData.rtc_data = rtcData;
                rtcCallDialog = new Custom_Dialog(PortraitBroadcastActivity.this, handler,
                        getResources().getString(R.string.rtc_request_title),
                        AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userNick + getResources().getString(R.string.rtc_request_from),
                        getResources().getString(R.string.rtc_decline),
                        getResources().getString(R.string.rtc_accept), 2036);
                rtcCallDialog.show();
                return;
            }
            // Answer to the incoming-call dialog. arg1 2003 declines and 2004 accepts: accepting
            // records the caller, joins their RTC room and shows the close button. The chat always
            // gets RTC_request, with accept 0 for decline or any other value and 1 for accept.
            if (what == 2036) {
                handler.removeMessages(2036);
                if (rtcCallDialog.isShowing()) {
                    rtcCallDialog.dismiss();
                }
                AppController.Debug("BroadcastActivity - handler(CUSTOM_DIALOG_TYPE_RTC_INFO)");
                int accept = 0;
                if (msg.arg1 == 2003) {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
                    rtcUserKey = 0;
                } else if (msg.arg1 == 2004) {
                    rtcUserKey = AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userKey;
                    broadcastView.startRTC(AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.roomKey);
                    rtcCloseButton.setVisibility(View.VISIBLE);
                    accept = 1;
                }
                AppController.getInstance().getChat().RTC_request(AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.mode, accept, AppController.getInstance().getMAKE_ROOM().bqData.rtc_data.userKey);
                return;
            }
            // Answer to a call the host placed. resultCode 1 joins the RTC room. 0 shows declined
            // and -1 busy, and both then run the 8025 cleanup. Any other code is ignored.
            if (what == 8024) {
                AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_RES)");
                handler.removeMessages(8024);
                RTC_DATA rtcData = (RTC_DATA) msg.obj;
                int resultCode = rtcData.resultCode;
                if (resultCode == 1) {
                    AppController.getInstance().getMAKE_ROOM().bqData.rtc_data = rtcData;
                    broadcastView.startRTC(rtcData.roomKey);
                    rtcCloseButton.setVisibility(View.VISIBLE);
                    return;
                }
                String text;
                if (resultCode == 0) {
                    text = getResources().getString(R.string.rtc_declined);
                } else if (resultCode == -1) {
                    text = getResources().getString(R.string.rtc_busy);
                } else {
                    return;
                }
                Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(8025);
                return;
            }
            // Ends the call locally. A visible close button means a call was connected, so the
            // toast says ended, otherwise declined. The viewer is removed from the call list using
            // rtcUserKey, which must happen before the key is zeroed.
            if (what == 8025) {
                AppController.Debug("BroadcastActivity - handler(RTC_RECEIVE_CALL_CLOSE)");
                if (rtcCloseButton.getVisibility() == View.VISIBLE) {
                    Toast.makeText(PortraitBroadcastActivity.this, R.string.rtc_ended, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
                }
                rtcCloseButton.setVisibility(View.GONE);
                broadcastView.stopRTC();
                HttpConnection.removeUserAtRtcList(AppController.getInstance().getMAKE_ROOM().chatKey, String.valueOf(rtcUserKey));
                if (AppController.getInstance().getChat() != null) {
                    AppController.getInstance().getChat().RTC_close();
                }
                rtcUserKey = 0;
                return;
            }
            // Network notice from elsewhere in the app. Only a non-empty text is shown.
            if (what == 3097) {
                AppController.Debug("PortraitBroadcastActivity - handler(CONNECT_NETWORK_NOTICE_MSG)_arg1 : " + msg.arg1);
                String text = (String) msg.obj;
                if (text == null || text.length() <= 0) {
                    return;
                }
                Toast.makeText(PortraitBroadcastActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Without a room record the activity finishes before setContentView, leaving every view field
     * null. onDestroy still copes, because releaseBroadcastView checks for null and the listener
     * removal waits for initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_broadcast));

        prefs = getSharedPreferences(AppController.TAG, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (AppController.getInstance().getMAKE_ROOM() == null) {
            AppController.Debug("PortraitBroadcastActivity - onCreate(AppController.getInstance().getMAKE_ROOM(null))");
            AppController.getInstance().setCloseUrl("");

            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_broadcast_portrait);

        // Read after setContentView and before initViews, because initBroadcastView sizes the
        // preview from these values.
        deviceWidth = AppController.getInstance().getScreenSize(0);
        deviceHeight = AppController.getInstance().getScreenSize(1);

        AppController.Debug("PortraitBroadcastActivity - onCreate()");

        initViews();
    }

    /**
     * Back closes one layer per press in a fixed order: nothing while connecting, then the overlay
     * panels, popup, chat, more menu, viewer list, missions and menu. Next it offers to end a
     * running 1:1 call. Last it ends the broadcast: the finish dialog while streaming, bye with
     * finishing set if a chat exists, otherwise an immediate RESULT_CANCELED exit.
     */
    @Override
    public void onBackPressed() {
        if (connecting) {
            return;
        }

        if (overlayLayout.getVisibility() == View.VISIBLE) {
            hidePanels();
            return;
        }
        if (popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.GONE);
            return;
        }
        if (chatPanel.getVisibility() == View.VISIBLE) {
            setChatOpen(false);
            return;
        }
        if (morePanel.getVisibility() == View.VISIBLE) {
            setMorePanel(false);
            return;
        }
        if (userListPanel.getVisibility() == View.VISIBLE) {
            setUserListOpen(false);
            return;
        }
        if (missionContainer.getVisibility() == View.VISIBLE) {
            setMissionPanel(false);
            return;
        }
        if (menuContainer.getVisibility() == View.VISIBLE) {
            setScreenVisibility(false);
            return;
        }

        if (broadcastView.isRTC) {
            showRTCCloseDialog();
            return;
        }

        if (broadcasting) {
            showFinishDialog();
        } else if (AppController.getInstance().getChat() != null) {
            finishing = true;
            AppController.getInstance().getChat().bye();

        } else {
            AppController.getInstance().setMAKE_ROOM(null);
            releaseBroadcastView();

            AppController.getInstance().setCloseUrl("");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppController.Debug("PortraitBroadcastActivity - onConfigurationChanged()");
    }

    /**
     * The phone listener is removed only if this instance registered it and is still the
     * registered one, so a newer broadcast screen keeps its own listener. The stored room host and
     * port are cleared on every destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.Debug("PortraitBroadcastActivity - onDestroy()----------------------------------------------------------------------------------------------------");
        releaseBroadcastView();
        if (initialized && AppController.getInstance().getPhoneStateActivity() == this) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_NONE);
            AppController.getInstance().setPhoneStateActivity((PortraitBroadcastActivity) null);
        }

        AppController.getInstance().ROOM_MAKE_HOST = "";
        AppController.getInstance().ROOM_MAKE_PORT = 0;
    }

    /**
     * beforePause runs before super.onPause and afterPause after it. The two calls keep that order
     * around the system pause.
     */
    @Override
    protected void onPause() {
        AppController.Debug("PortraitBroadcastActivity - onPause()");

        if (broadcastView != null) {
            broadcastView.beforePause();
        }
        super.onPause();
        if (broadcastView != null) {
            broadcastView.afterPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppController.Debug("PortraitBroadcastActivity - onResume()");
        if (broadcastView != null) {
            broadcastView.resume();
        }
    }

    /**
     * Public entry for phone-call state changes. It needs broadcastView, so it must only run after
     * initBroadcastView.
     */
    public void phoneStateClose() {
        AppController.Debug("PortraitBroadcastActivity - phoneStateClose()");

        broadcastView.endCall();
        broadcastView.comebackApp();
    }

    public void phoneStateRing() {
        AppController.Debug("PortraitBroadcastActivity - phoneStateRing()");
        broadcastView.call();
    }

    // Returns true when the chat message must not be shown (a dragon gift for another room or from another site).
    private boolean handleDragonEffect(String msg) {
        AppController.Debug("PortraitBroadcastActivity - dragonCheck(msg) : " + msg);
        AppController.Debug("PortraitBroadcastActivity - dragonCheck(chatKey) : " + AppController.getInstance().getMAKE_ROOM().chatKey);

        // Everything sits in the nested json_str object. A missing key or a malformed string
        // throws JSONException, which returns false so the message is still shown.
        try {
            JSONObject messageJson = new JSONObject(msg);
            String payloadStr = messageJson.getString("json_str");

            JSONObject obj = new JSONObject(payloadStr);

            int sgKey = obj.getInt("sg_key");
            String vodKey = obj.getString("vod_key");
            // The value is discarded. Reading it still throws when bj_nick is missing, which sends
            // the message down the false path.
            obj.getString("bj_nick");
            String nick = obj.getString("nick");
            int sendGold = obj.getInt("send_gold");
            int sgEffectNum = obj.getInt("sg_effect_num");
            int userKey = obj.getInt("user_key");

            boolean isMe = AppController.getInstance().getUserData().key == userKey;

            // Only sg_key 48 gets this handling. Other gifts return false and go through the
            // normal display path.
            if (sgKey != 48) {
                return false;
            }

            if (AppController.getInstance().getMAKE_ROOM().chatKey.equals(vodKey)) {
                // Checks the raw message text, so "site_key" anywhere in it hides a same-room
                // dragon gift.
                if (msg.contains("site_key")) {
                    return true;
                }

                // A new dragon gift restarts the sequence: the animation end counter goes back to
                // 0, the details for the dialog and replay are stored, the badges are hidden and
                // any dialog still open from an earlier gift is closed.
                sfxIndex = 0;
                effectType = sgEffectNum;
                isSelfSend = isMe;
                dragonNick = nick;
                dragonGold = sendGold;

                setDragonBadgeVisibility(View.GONE);

                if (dragonDialog != null) {
                    dragonDialog.dismiss();
                }
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * While streaming, it stops the chronometer and the stream. The stop then arrives as
     * EVENT_STOP_STREAMING, which disconnects the chat. Before streaming, it disconnects the chat
     * directly.
     */
    private void endBroadcast() {
        AppController.Debug("PortraitBroadcastActivity - " + "endBroadcast()");
        noticeRequested = false;

        if (broadcasting) {
            AppController.Debug("PortraitBroadcastActivity - endBroadcast(isStart)");

            elapsedTimer.stop();
            broadcastView.stopStreaming();
        } else {
            AppController.Debug("PortraitBroadcastActivity - endBroadcast(!isStart)");
            if (AppController.getInstance().getChat() != null) {
                AppController.getInstance().getChat().unConnet();
            }
        }

    }

    private void setBroadcastViewSetting() {
        String log;
        log = "PortraitBroadcastActivity - " + "setBroadcastViewSetting(deviceWidth) : " + deviceWidth;
        AppController.Debug(log);
        log = "PortraitBroadcastActivity - " + "setBroadcastViewSetting(deviceHeight) : " + deviceHeight;
        AppController.Debug(log);

        FrameLayout.LayoutParams sView_param = (FrameLayout.LayoutParams) broadcastView.getLayoutParams();
        broadcastViewParams = sView_param;
        // keep a 9:16 preview that fills the screen
        if (((double) deviceWidth / (double) deviceHeight) < 0.5625d) {
            // For example, on 1080 by 2340 the ratio 0.46 is below 0.5625, so the view becomes
            // 2340*9/16 = 1316 by 2340 and its sides extend past the screen, centered. On 1080 by
            // 1920 the ratio equals 0.5625, which takes the else branch: 1080 by 1920.
            sView_param.width = (deviceHeight * 9) / 16;
            sView_param.height = deviceHeight;
        } else {
            sView_param.width = deviceWidth;
            sView_param.height = (deviceWidth * 16) / 9;
        }
        sView_param.gravity = Gravity.CENTER;

        log = "PortraitBroadcastActivity - " + "setBroadcastViewSetting(sView_param.width) : " + broadcastViewParams.width;
        AppController.Debug(log);

        log = "PortraitBroadcastActivity - " + "setBroadcastViewSetting(sView_param.height) : " + broadcastViewParams.height;
        AppController.Debug(log);

        // broadcastViewParams is the same object as sView_param, so the new size and gravity are
        // applied in one call. The camera switch calls this method again.
        broadcastView.setLayoutParams(broadcastViewParams);
    }

    // A touch that did not move more than 10px counts as a tap on the chat.
    public void chatWebTouch(float downX, float downY, float upX, float upY) {
        // For example, down at (100, 200) and up at (108, 195) moves 8 and 5 pixels, both within
        // 10, so it counts as a tap. A 40-pixel scroll does not.
        if ((Math.abs(downX - upX) <= 10) && (Math.abs(downY - upY) <= 10)) {
            handleChatTap();
        }
    }

    /**
     * Builds the love badge on first use, or again after handleMessageType drops the inner layout,
     * then refills the sender text. The inner layout sits 9 dp from the left and 15 dp plus a
     * quarter of half the screen height from the top: on a 1920-pixel screen that is 240 px plus
     * 15 dp.
     */
    private void setLoveBadge() {
        AppController.Debug("LiveVideoActivity - setLoveBadge()");

        if (loveBadgeLayout == null) {
            loveBadgeLayout = new FrameLayout(PortraitBroadcastActivity.this);
            overlayRoot.addView(loveBadgeLayout);
        }

        if (loveBadgeInner == null) {
            loveBadgeInner = new FrameLayout(PortraitBroadcastActivity.this);
            loveBadgeLayout.addView(loveBadgeInner);

            FrameLayout.LayoutParams dragonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dragonParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            dragonParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()) + AppController.getInstance().getScreenSize(1) / 2 / 4;

            loveBadgeInner.setLayoutParams(dragonParams);

            loveScroll = new ScrollView(PortraitBroadcastActivity.this);
            loveScroll.setBackgroundResource(R.drawable.badge_scroll_bg);
            loveScroll.setVisibility(View.GONE);

            FrameLayout.LayoutParams scrollParams;
            loveSendText = new TextView(PortraitBroadcastActivity.this);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The scroll height is fixed when the layout is built. More than two senders get a
            // fixed height of a fifth of the screen, for example 384 px on 1920, and fewer wrap
            // their text.
            if (AppController.getInstance().getMAKE_ROOM().loveSendUsers.size() > 2) {
                scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppController.getInstance().getScreenSize(1) / 5);
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER;
            }
            textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            textParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            loveSendText.setLayoutParams(textParams);

            loveScroll.addView(loveSendText);

            loveSendText.setTextColor(ContextCompat.getColor(PortraitBroadcastActivity.this, android.R.color.white));
            loveBadgeInner.addView(loveScroll);

            // The icon is a sixth of the screen width, for example 180 px on 1080. The list starts
            // that far right minus the overlap dimension, so it tucks under the icon's edge.
            scrollParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6 - getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);
            loveScroll.setLayoutParams(scrollParams);

            ImageView imageView = new ImageView(PortraitBroadcastActivity.this);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0) / 6, FrameLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.drawable.love_badge_icon);
            loveBadgeInner.addView(imageView);

            // Tapping the icon toggles the sender list, which starts hidden.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loveScroll.getVisibility() == View.VISIBLE) {
                        loveScroll.setVisibility(View.GONE);
                    } else {
                        loveScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Each sender becomes one gift_thanks_user line, followed by one closing line. The result
        // is HTML and goes through AppController.fromHtml.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getMAKE_ROOM().loveSendUsers.size(); i++) {
            builder.append(this.getString(R.string.gift_thanks_user, AppController.getInstance().getMAKE_ROOM().loveSendUsers.get(i)));
        }
        builder.append(this.getString(R.string.gift_thanks_end, "감사합니다!"));

        loveSendText.setText(AppController.fromHtml(builder.toString()));
    }

    /**
     * Same construction as the love badge, but placed only 9 dp from the top and only built while
     * dragonBadgeLayout is null. handleMessageType sets it to null when a new dragon sender
     * arrives, so the next call rebuilds it with the current list.
     */
    private void setDragonBadge() {
        AppController.Debug("LiveVideoActivity - setDragonBadge()");
        if (loveBadgeLayout == null) {
            loveBadgeLayout = new FrameLayout(PortraitBroadcastActivity.this);
            overlayRoot.addView(loveBadgeLayout);
        }

        if (dragonBadgeLayout == null) {
            dragonBadgeLayout = new FrameLayout(PortraitBroadcastActivity.this);
            loveBadgeLayout.addView(dragonBadgeLayout);

            FrameLayout.LayoutParams dragonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dragonParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            dragonParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            dragonBadgeLayout.setLayoutParams(dragonParams);

            dragonScroll = new ScrollView(PortraitBroadcastActivity.this);
            dragonScroll.setBackgroundResource(R.drawable.badge_scroll_bg);
            dragonScroll.setVisibility(View.GONE);

            FrameLayout.LayoutParams scrollParams;
            dragonSendText = new TextView(PortraitBroadcastActivity.this);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // As with the love badge, the fixed fifth-of-screen scroll height applies only when
            // more than two senders are listed at build time.
            if (AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size() > 2) {
                scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppController.getInstance().getScreenSize(1) / 5);
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER;
            }
            textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            textParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            dragonSendText.setLayoutParams(textParams);

            dragonScroll.addView(dragonSendText);

            dragonSendText.setTextColor(ContextCompat.getColor(PortraitBroadcastActivity.this, android.R.color.white));
            dragonBadgeLayout.addView(dragonScroll);

            scrollParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6 - getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);
            dragonScroll.setLayoutParams(scrollParams);

            ImageView imageView = new ImageView(PortraitBroadcastActivity.this);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0) / 6, FrameLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.drawable.dragon_badge_icon);
            dragonBadgeLayout.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragonScroll.getVisibility() == View.VISIBLE) {
                        dragonScroll.setVisibility(View.GONE);
                    } else {
                        dragonScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size(); i++) {
            builder.append(this.getString(R.string.gift_thanks_user, AppController.getInstance().getMAKE_ROOM().dragonSendUsers.get(i)));
        }
        builder.append(this.getString(R.string.gift_thanks_end, "감사합니다!"));

        dragonSendText.setText(AppController.fromHtml(builder.toString()));
    }


    /**
     * Works on the shared container, so both badges show or hide together, along with overlayRoot.
     * It does nothing until a badge has been built.
     */
    private void setDragonBadgeVisibility(int visibility) {
        if (loveBadgeLayout != null) {
            loveBadgeLayout.setVisibility(visibility);
            overlayRoot.setVisibility(visibility);
            AppController.Debug("PortraitBroadcastActivity - setDragonBadgeVisibility(visibility) : " + visibility);
        }
    }

    /**
     * Shows the mobile-data notice when the mobile or WiMAX network is connected. It only ever
     * makes the notice visible and never hides it again.
     */
    private void checkNetwork() {
        TextView data_3g = (TextView) findViewById(R.id.network_state_TV);
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimaxInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wimaxInfo != null && wimaxInfo.isConnected()) {
            AppController.Debug("PortraitBroadcastActivity - networkCheck(lte_4g)");
            data_3g.setVisibility(View.VISIBLE);
        }
        if (mobiInfo != null && mobiInfo.isConnected()) {
            AppController.Debug("PortraitBroadcastActivity - networkCheck(mobile)");
            data_3g.setVisibility(View.VISIBLE);
        }
    }

    private void showNotReadyToast() {
        Toast.makeText(this, getResources().getString(R.string.broadcast_not_started), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opening switches the window to ADJUST_PAN and shrinks the video area to h/2 - h/3, for
     * example 960 - 640 = 320 px on a 1920-pixel screen. While the list is visible,
     * changeKeyboardHeight returns early, so the keyboard cannot override this height.
     */
    private void setUserListOpen(boolean value) {
        AppController.Debug("PortraitBroadcastActivity - userOpen(value) : " + value);
        if (value) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            videoParams.width = AppController.getInstance().getScreenSize(0);
            videoParams.height = AppController.getInstance().getScreenSize(1) / 2 - AppController.getInstance().getScreenSize(1) / 3;
            videoContainer.setLayoutParams(videoParams);

            userListPanel.setVisibility(View.VISIBLE);
            userListView.show("bj");
            userListIcon.setImageResource(R.drawable.pb_user_list_on);
            userCountText.setTextColor(getResources().getColor(R.color.point_color));

        } else {
            // Closing restores half the screen height and ADJUST_RESIZE, the height
            // changeKeyboardHeight works from.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Back to half the screen height, for example 960 px on 1920.
            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            videoParams.width = AppController.getInstance().getScreenSize(0);
            videoParams.height = AppController.getInstance().getScreenSize(1) / 2;
            videoContainer.setLayoutParams(videoParams);

            userListIcon.setImageResource(R.drawable.pb_user_list_off);
            userCountText.setTextColor(Color.WHITE);
            userListPanel.setVisibility(View.GONE);
        }
    }

    /**
     * When the menu is hidden, a tap only brings it back. Otherwise it closes whichever of the
     * viewer list, chat, more menu and mission panel are open, and the menu stays visible.
     */
    private void handleChatTap() {
        if (menuContainer.getVisibility() == View.GONE) {
            setScreenVisibility(true);
            return;
        }
        if (userListPanel.getVisibility() == View.VISIBLE) {
            setUserListOpen(false);
        }
        if (chatPanel.getVisibility() == View.VISIBLE) {
            setChatOpen(false);
        }
        if (morePanel.getVisibility() == View.VISIBLE) {
            setMorePanel(false);
        }
        if (missionContainer.getVisibility() == View.VISIBLE) {
            setMissionPanel(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both branches first close the overlay panels. Normal updates the label, the room type and
     * the setting buttons. Fan does the same and also sends stop requests to the linked platforms.
     * Any other value only closes the panels.
     */
    private void changeType(int newType) {
        AppController.Debug("PortraitBroadcastActivity - changeType(type) : " + newType);
        hidePanels();

        if (newType == BROADCAST_DATA.TYPE_NOMAL) {
            typeText.setText(getResources().getString(R.string.broadcast_type_normal_label));
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_NOMAL;
            settingButtonView.setNomalBroadcast();

        } else if (newType == BROADCAST_DATA.TYPE_FAN) {
            typeText.setText(getResources().getString(R.string.broadcast_type_fan));
            setOtherPlatforms(1);
            AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_FAN;
            settingButtonView.setPanRoomBroadcast();
        }
    }

    /**
     * Opening focuses the input and asks for the keyboard implicitly. Closing hides the keyboard
     * and drops focus, so the keyboard detector reports the hide and the video height is restored.
     */
    private void setChatOpen(boolean value) {
        AppController.Debug("PortraitBroadcastActivity - chatOpen(value) : " + value);
        if (value) {
            chatToggleButton.setImageResource(R.drawable.pb_chat_toggle_on);
            chatPanel.setVisibility(View.VISIBLE);
            chatInput.requestFocus();
            inputMethodManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            chatToggleButton.setImageResource(R.drawable.pb_chat_toggle_off);
            chatPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            AppController.Debug("PortraitBroadcastActivity - chatOpen(chat_ET.isFocused()) : " + chatInput.isFocused());
            if (chatInput.isFocused()) {
                chatInput.clearFocus();
            }
        }
    }

    /**
     * Each opening reloads the mission page for the room's chat key. Closing only hides the
     * container.
     */
    private void setMissionPanel(boolean value) {
        AppController.Debug("PortraitBroadcastActivity - missionOpen(value) : " + value);
        if (value) {
            missionContainer.setVisibility(View.VISIBLE);
            missionWebView.show(AppController.getInstance().getMAKE_ROOM().chatKey);
        } else {
            missionContainer.setVisibility(View.GONE);
        }
    }

    private void setMorePanel(boolean value) {
        AppController.Debug("PortraitBroadcastActivity - moreOpen(value) : " + value);
        if (value) {
            morePanel.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.pb_more_on);
        } else {
            morePanel.setVisibility(View.GONE);
            moreButton.setImageResource(R.drawable.pb_more_off);
        }
    }

    /**
     * Called from several exit paths and again from onDestroy. The null check covers an activity
     * that finished before the view was created.
     */
    private void releaseBroadcastView() {
        if (broadcastView != null) {
            broadcastView.release();
        }
    }

    /**
     * Quotes become HTML entities first, so "it's" is sent as "it&#39;s". An empty input sends
     * nothing but still clears targetUser. The input is cleared after every press.
     */
    private void sendChatMessage() {
        String message = "";
        if (chatInput.getText().toString().length() > 0) {
            message = chatInput.getText().toString();
            message = message.replace("'", "&#39;");
            message = message.replace("\"", "&quot;");
            if (targetUser == null) {
                AppController.getInstance().getChat().sendMSG(message);
            } else {
                // "@nick text" to the selected user is sent as a whisper
                if (!message.substring(0, 1).equals("@") || message.indexOf(" ") <= 0) {
                    // With a picked viewer but no leading "@", or no space after the name, the
                    // text goes out as an ordinary message. For example "@kim" alone has indexOf("
                    // ") of -1.
                    AppController.getInstance().getChat().sendMSG(message);
                } else {
                    // Everything after the first space is the whisper. "@kim hello there" becomes
                    // "hello there". Backslash and % are escaped for the single-quoted JavaScript
                    // argument, and the chat key, the host's key and the target's key are passed
                    // with it.
                    String whisperText = message.substring(message.indexOf(" ") + 1, message.length());
                    String log = "LiveVideoActivity - sendMessage(getMSG_2) : " + whisperText;
                    AppController.Debug(log);
                    String SecretMSG = "'" + AppController.getInstance().getMAKE_ROOM().chatKey + "','" + AppController.getInstance().getUserData().key + "','" + targetUser.key + "','" + whisperText.replace("\\", "\\\\").replace("%", "\\x25") + "'";
                    log = "LiveVideoActivity - sendMessage(SecretMSG) : " + SecretMSG;
                    AppController.Debug(log);
                    chatWebView.loadUrl("javascript:secretChat(" + SecretMSG + ")");
                }
                // The target is cleared after every send, so the next message goes to the whole
                // room unless another viewer is picked.
                targetUser = null;
            }
        } else {
            targetUser = null;
        }
        chatInput.setText("");
    }

    /**
     * Creates the camera and stream view with the shared handler, so its preview and stop events
     * reach this activity. The flash button is hidden for camera type 0. initialized is set last,
     * which keeps the buttons inert until the view exists.
     */
    private void initBroadcastView() {
        broadcastView = new BroadcastView(this, handler, AppController.getInstance().getMAKE_ROOM().isCameraType);
        broadcastContainer.addView(broadcastView);
        setBroadcastViewSetting();
        if (AppController.getInstance().getMAKE_ROOM().isCameraType == 0) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        initialized = true;
    }

    /**
     * Showing the menu while streaming also shows the timer row, hides the badges and closes every
     * panel. Before streaming, the timer row is hidden. Hiding the menu brings the badges back.
     */
    private void setScreenVisibility(boolean value) {
        if (value) {
            if (broadcasting) {
                findViewById(R.id.timer_row).setVisibility(View.VISIBLE);
                menuContainer.setVisibility(View.VISIBLE);

                setDragonBadgeVisibility(View.GONE);
                setMissionPanel(false);
                setChatOpen(false);
                setUserListOpen(false);
                setMorePanel(false);

            } else {
                findViewById(R.id.timer_row).setVisibility(View.GONE);
                menuContainer.setVisibility(View.VISIBLE);
            }
        } else {
            menuContainer.setVisibility(View.GONE);
            setDragonBadgeVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dim overlay and both panels it can hold, the side menu and the settings panel.
     */
    private void hidePanels() {
        overlayLayout.setVisibility(View.GONE);

        sideMenuPanel.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.GONE);
    }

    /**
     * Order matters. The phone listener is registered first. The countdown timer exists before any
     * play press, and setupUserList runs before the first click listener that uses the viewer
     * list. setupSidePanels assigns the panels changeType needs, and the broadcast view comes
     * last, so initialized turns true only after every view is ready.
     */
    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The activity is registered before listening starts, so call-state events have a target.
        // onDestroy compares against this registration before removing the listener.
        AppController.getInstance().setPhoneStateActivity(this);
        telephony.listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        broadcastContainer = (FrameLayout) findViewById(R.id.broadcast_container_FL);
        menuContainer = (FrameLayout) findViewById(R.id.menu_container_FL);
        overlayRoot = (FrameLayout) findViewById(R.id.overlay_FL);
        overlayBasePadding = overlayRoot.getPaddingTop();

        // Tapping the video area shows the menu, and tapping the menu background hides it again.
        broadcastContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenVisibility(true);
            }
        });

        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenVisibility(false);
            }
        });

        readyLayout = (LinearLayout) findViewById(R.id.ready_LL);
        playButton = (ImageView) findViewById(R.id.play_IV);
        nickText = (TextView) findViewById(R.id.broadcaster_nick_TV);
        // The ready screen shows the host's nick. At zero the countdown replaces this text with
        // the room title.
        nickText.setText(String.format(getResources().getString(R.string.broadcast_ready_nick), AppController.getInstance().getUserData().nickName));
        // Ignored until initialized, while connecting, and while streaming. If no chat exists it
        // shows a connect dialog and makes the room, and the result comes back as 8004. If a chat
        // already exists, the countdown starts at once.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!initialized) {
                    return;
                }

                AppController.Debug("PortraitBroadcastActivity - play_IV.onClick(isStart) : " + broadcasting);
                AppController.Debug("PortraitBroadcastActivity - play_IV.onClick(isReady) : " + connecting);
                if (connecting) {
                    return;
                }
                if (broadcasting) {
                    return;
                }

                connecting = true;
                if (AppController.getInstance().getChat() == null) {
                    AppController.Debug("PortraitBroadcastActivity - play_IV.onClick(22222)");
                    AppController.getInstance().setConnectDialog(new ConnectDialog(PortraitBroadcastActivity.this));
                    new CHAT().make(handler);
                } else {
                    AppController.Debug("PortraitBroadcastActivity - play_IV.onClick(33333)");
                    playButton.setImageResource(R.drawable.broadcast_countdown_stop);
                    setCountdown();
                }
            }
        });

        initCountdownTimer();

        moreButton = (ImageButton) findViewById(R.id.more_IB);
        morePanel = (LinearLayout) findViewById(R.id.more_panel_LL);
        // Only works while streaming. It closes the missions, viewer list and chat first, then
        // toggles the more menu.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!broadcasting) {
                    return;
                }

                boolean isOpen = true;
                setMissionPanel(false);
                setUserListOpen(false);
                setChatOpen(false);

                if (morePanel.getVisibility() == View.VISIBLE) {
                    isOpen = false;
                }
                setMorePanel(isOpen);
            }
        });

        LinearLayout changeLayout = (LinearLayout) findViewById(R.id.change_LL);
        final TextView changeText = (TextView) findViewById(R.id.change_TV);
        TextView deleteLayout = (TextView) findViewById(R.id.delete_TV);
        // The ON or OFF label itself holds the state. Each tap flips it and tells the chat page
        // through changeMyMessageStyle.
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeText.getText().toString().equals("OFF")) {
                    changeText.setText("ON");
                    changeText.setTextColor(Color.parseColor("#ec6467"));
                    chatWebView.loadUrl("javascript:changeMyMessageStyle('true')");
                } else {
                    changeText.setText("OFF");
                    changeText.setTextColor(Color.parseColor("#acabac"));
                    chatWebView.loadUrl("javascript:changeMyMessageStyle('false')");
                }

                setMorePanel(false);
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMorePanel(false);
                chatWebView.loadUrl("javascript:eraseChatMessages()");
            }
        });

        chatToggleButton = (ImageButton) findViewById(R.id.chat_toggle_IB);
        // Hides the menu and every other panel before toggling the chat, so only the chat panel
        // and the video remain.
        chatToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connecting) {
                    return;
                }

                if (!broadcasting) {
                    showNotReadyToast();
                    return;
                }

                boolean isOpen = false;
                setScreenVisibility(false);
                setMissionPanel(false);
                setUserListOpen(false);
                setMorePanel(false);

                if (chatPanel.getVisibility() == View.GONE) {
                    isOpen = true;
                }
                setChatOpen(isOpen);
            }
        });

        chatPanel = (LinearLayout) findViewById(R.id.chat_panel_LL);
        EditText editText = (EditText) findViewById(R.id.chat_input_port_ET);
        chatInput = editText;
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action sends. Returning false for other actions leaves
                // them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }

                sendChatMessage();
                return true;
            }
        });

        TextView sendButton = (TextView) findViewById(R.id.chat_send_port_TV);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMessage();
            }
        });

        userListButton = (LinearLayout) findViewById(R.id.user_list_button_LL);
        userListIcon = (ImageView) findViewById(R.id.user_list_icon_IV);
        userCountText = (TextView) findViewById(R.id.view_count_TV);

        setupUserList();
        userListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connecting) {
                    return;
                }

                if (!broadcasting) {
                    showNotReadyToast();
                    return;
                }

                boolean isOpen = false;
                setMissionPanel(false);
                setChatOpen(false);
                setMorePanel(false);

                if (userListPanel.getVisibility() == View.VISIBLE) {
                    isOpen = true;
                }
                // true ^ isOpen is simply !isOpen: a visible list closes and a hidden one opens.
                setUserListOpen(true ^ isOpen);
            }
        });

        recommendText = (TextView) findViewById(R.id.menu_like_count_TV);
        cashText = (TextView) findViewById(R.id.cash_TV);

        FrameLayout layout = (FrameLayout) findViewById(R.id.message_FL);
        messageBadgeText = (TextView) findViewById(R.id.message_badge_TV);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PortraitBroadcastActivity.this, MessageActivity.class));
            }
        });
        ImageButton imageButton = (ImageButton) findViewById(R.id.popup_menu_IB);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!broadcasting) {
                    return;
                }

                // The popup only opens. It is closed by menu_close_IB or a back press.
                if (popupView.getVisibility() == View.GONE) {
                    popupView.setVisibility(View.VISIBLE);
                }
            }
        });
        initMissionViews();
        setupChatWebView();
        videoContainer = (FrameLayout) findViewById(R.id.broadcast_video_container);
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        videoParams.width = AppController.getInstance().getScreenSize(0);
        // The video area starts at half the screen height, for example 960 px on 1920. The
        // keyboard and the viewer list shrink it from there.
        videoParams.height = AppController.getInstance().getScreenSize(1) / 2;
        videoContainer.setLayoutParams(videoParams);

        initControlButtons();
        elapsedTimer = (Chronometer) findViewById(R.id.broadcast_chronometer);
        FrameLayout customEffectContainer = (FrameLayout) findViewById(R.id.effect_container_FL);
        // The effect area is as wide as the screen and 9/16 of that tall, for example 1080 by 607
        // px, since 9720/16 truncates to 607. Sound is off for the host.
        effectLayout = new EffectLayout(PortraitBroadcastActivity.this, AppController.getInstance().getScreenSize(0), AppController.getInstance().getScreenSize(0) * 9 / 16, handler);
        effectLayout.SoundOff();
        customEffectContainer.addView(effectLayout);
        FrameLayout.LayoutParams effectParams = (FrameLayout.LayoutParams) effectLayout.getLayoutParams();
        effectParams.width = AppController.getInstance().getScreenSize(0);
        effectParams.height = AppController.getInstance().getScreenSize(0) * 9 / 16;
        effectLayout.setLayoutParams(effectParams);

        checkNetwork();
        setupKeyboardDetector();
        // The unread badge caps at "99+": 150 shows "99+", 7 shows "7", and 0 hides the badge.
        if (AppController.getInstance().getUserData().newMessageCount > 0) {
            if (AppController.getInstance().getUserData().newMessageCount > 99) {
                messageBadgeText.setText("99+");
            } else {
                messageBadgeText.setText("" + AppController.getInstance().getUserData().newMessageCount);
            }
            messageBadgeText.setVisibility(View.VISIBLE);
        } else {
            messageBadgeText.setVisibility(View.GONE);
        }

        setupSidePanels();

        rtcCloseButton = (TextView) findViewById(R.id.rtc_close_TV);
        rtcCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRTCCloseDialog();
            }
        });
        initBroadcastView();
    }

    /**
     * Adds the portrait viewer-list page to its panel, filling it in both directions. The panel
     * stays hidden until setUserListOpen(true).
     */
    private void setupUserList() {
        AppController.Debug("LiveVideoActivity - usersSetting()");

        userListPanel = (LinearLayout) findViewById(R.id.user_list_web_LL);
        userListView = new UserListWebView(this, handler, UserListWebView.SCREEN_TYPE_PORT);
        userListPanel.addView(userListView);

        LinearLayout.LayoutParams userViewParams = (LinearLayout.LayoutParams) userListView.getLayoutParams();
        userViewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        userViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        userListView.setLayoutParams(userViewParams);
    }

    private void initMissionViews() {
        missionPanel = (LinearLayout) findViewById(R.id.mission_panel_LL);
        noticeLayout = (LinearLayout) findViewById(R.id.notice_LL);
        missionLayout = (LinearLayout) findViewById(R.id.mission_bar_LL);
        missionToggle = (LinearLayout) findViewById(R.id.mission_toggle_LL);

        initMissionWebView();

        rollingContainer = (FrameLayout) findViewById(R.id.rolling_container_FL);
        missionRollingView = new MissionRollingView(this, 2);
        rollingContainer.addView(missionRollingView);

        // The mission toggle follows the same rules as the other panel buttons: blocked while
        // connecting, a toast before streaming, the other panels closed before toggling.
        missionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connecting) {
                    return;
                }
                if (!broadcasting) {
                    showNotReadyToast();
                    return;
                }
                boolean isOpen = true;
                setUserListOpen(false);
                setChatOpen(false);
                setMorePanel(false);
                if (missionContainer.getVisibility() == View.VISIBLE) {
                    isOpen = false;
                }
                setMissionPanel(isOpen);
            }
        });
    }

    private void initMissionWebView() {
        missionContainer = (FrameLayout) findViewById(R.id.mission_container_FL);
        // The mission page is created with the room's chat key. setMissionPanel loads it again on
        // every opening.
        missionWebView = new MissionWebView(this, handler, AppController.getInstance().getMAKE_ROOM().chatKey, false, true);
        missionContainer.addView(missionWebView);

        FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) missionWebView.getLayoutParams();
        webViewParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        webViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        missionWebView.setLayoutParams(webViewParams);
    }

    /**
     * refreshNoticeBar calls this on every notice reply, so the views are looked up each time. It
     * shows the bar only for a non-empty notice and never hides it. setSelected(true) lets the
     * notice text scroll as a marquee.
     */
    private void initNoticeBar() {
        noticeBar = (LinearLayout) findViewById(R.id.notice_bar_LL);
        noticeText = (TextView) findViewById(R.id.notice_TV);
        noticeContainer = (LinearLayout) findViewById(R.id.notice_container_LL);
        if (AppController.getInstance().getMAKE_ROOM().notice != null && AppController.getInstance().getMAKE_ROOM().notice.length() > 0) {
            noticeText.setText(AppController.getInstance().getMAKE_ROOM().notice);
            noticeBar.setVisibility(View.VISIBLE);
            noticeText.setSelected(true);
        }
    }

    private void setupChatWebView() {
        chatWebView = (WebView) findViewById(R.id.chat_web_view);
        // The click listener covers taps that reach onClick. The touch listener below measures the
        // tap itself, because the WebView may handle the touch.
        chatWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("PortraitBroadcastActivity - onClick(chat_WV)");
                if (menuContainer.getVisibility() == View.GONE) {
                    setScreenVisibility(true);
                }
            }
        });
        chatWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppController.Debug("PortraitLiveView - onTouch(chat_WV)_ACTION_DOWN");
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    chatWebTouch(touchDownX, touchDownY, event.getX(), event.getY());
                    AppController.Debug("PortraitLiveView - onTouch(chat_WV)_ACTION_UP");
                }
                // Returning false leaves the touch to the WebView, so the chat still scrolls and
                // links still work.
                return false;
            }
        });
        chatWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(chatWebView);
        chatWebView.setHorizontalScrollBarEnabled(false);
        chatWebView.setVerticalScrollBarEnabled(false);
        chatWebView.setBackgroundColor(Color.TRANSPARENT);

        // The cookie is set for the same chat URL that the 8004 branch later loads.
        AppController.getInstance().setCookie(PortraitBroadcastActivity.this, AppController.getInstance().getChatURL(AppController.getInstance().getMAKE_ROOM().chatKey, AppController.getInstance().getUserData().key, true));
        AppController.getInstance().setUserAgent(this, chatWebView.getSettings());

        chatWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                AppController.Debug("PortraitBroadcastActivity - onJsAlert(url) : " + url);
                AppController.Debug("PortraitBroadcastActivity - onJsAlert(message) : " + message);
                // Page alerts become native dialogs that cannot be cancelled, so result.confirm()
                // always runs. Without it the page would stay blocked waiting for the alert.
                new AlertDialog.Builder(PortraitBroadcastActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                AppController.Debug("PortraitBroadcastActivity - onJsConfirm");
                // YES confirms and NO cancels. The dialog cannot be dismissed any other way, so
                // the page always gets one of the two answers.
                new AlertDialog.Builder(PortraitBroadcastActivity.this).setMessage(message).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(false).create().show();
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
        chatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so a reloaded chat page gets line mode 1 and a
                // transparent background again.
                chatWebView.loadUrl("javascript:set_chat_line_mode(1)");
                chatWebView.loadUrl("javascript:set_background(0)");
            }
        });
    }

    /**
     * The detector view covers the whole content. Its callbacks resize the video area and hide
     * keyboard_overlay_FL while the keyboard is up.
     */
    private void setupKeyboardDetector() {
        AppController.Debug("LiveVideoActivity - keyboardSetting()");

        keyboardDetector = new SoftKeyboardDectectorView(this);
        keyboardOverlay = (FrameLayout) findViewById(R.id.keyboard_overlay_FL);
        addContentView(keyboardDetector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        keyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard(int keyboardHeight) {
                AppController.Debug("PortraitBroadcastActivity - onShowSoftKeyboard(orientation)");
                AppController.Debug("PortraitBroadcastActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);
                keyboardShown = true;

                // The first time (pref still false), the old stored height is applied first (0 on
                // a fresh launch), then the measured height is saved and the pref set. After that,
                // only heights above keyboard_default_height are saved and applied, and smaller
                // readings leave the video as it is.
                if (!prefs.getBoolean("PORT_FIRST_KEYBOARD", false)) {
                    AppController.Debug("PortraitBroadcastActivity - onShowSoftKeyboard(port_keyboardHeight) : " + portKeyboardHeight);
                    AppController.Debug("PortraitBroadcastActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);
                    if (keyboardHeight > 0) {
                        changeKeyboardHeight(portKeyboardHeight);

                        if (portKeyboardHeight != keyboardHeight) {
                            portKeyboardHeight = keyboardHeight;
                            prefsEditor.putBoolean("PORT_FIRST_KEYBOARD", true);
                            prefsEditor.putInt("PORT_KEY_HEIGHT", portKeyboardHeight);
                            prefsEditor.commit();
                        }
                    }
                } else {
                    AppController.Debug("PortraitBroadcastActivity - onShowSoftKeyboard(PORT_KEY_HEIGHT) : " + prefs.getInt("PORT_KEY_HEIGHT", 0));
                    if (keyboardHeight > (int) getResources().getDimension(R.dimen.keyboard_default_height)) {
                        prefsEditor.putInt("PORT_KEY_HEIGHT", keyboardHeight);
                        prefsEditor.commit();
                        portKeyboardHeight = keyboardHeight;
                        // For example, a 700-pixel keyboard on a 1920-pixel screen leaves the
                        // video 960 - 700 = 260 px tall.
                        changeKeyboardHeight(keyboardHeight);
                    }
                }

                keyboardOverlay.setVisibility(View.GONE);
            }
        });
        keyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                AppController.Debug("PortraitBroadcastActivity - onHiddenSoftKeyboard()");
                // Zero restores half the screen height, unless the viewer list is open.
                changeKeyboardHeight(0);
                keyboardShown = false;

                keyboardOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Skipped while the viewer list is visible, because setUserListOpen has set its own height.
     * Otherwise the height is half the screen minus the given value.
     */
    private void changeKeyboardHeight(int height) {
        AppController.Debug("PortraitBroadcastActivity - changeKeyboardHeight(height) : " + height);
        if (userListPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        videoParams.width = AppController.getInstance().getScreenSize(0);
        videoParams.height = AppController.getInstance().getScreenSize(1) / 2 - height;
        videoContainer.setLayoutParams(videoParams);
    }

    /**
     * Wires the finish, RTC, camera, mirror, flash and mute buttons. Most ignore taps until
     * initialized and while connecting.
     */
    private void initControlButtons() {
        ((ImageView) findViewById(R.id.broadcast_finish_IV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!broadcasting) {
                    return;
                }

                showFinishDialog();
            }
        });

        ImageView switchCameraButton = (ImageView) findViewById(R.id.camera_switch_IV);
        ImageView mirrorButton = (ImageView) findViewById(R.id.camera_mirror_IV);
        flashButton = (ImageView) findViewById(R.id.camera_flash_IV);
        final ImageView muteButton = (ImageView) findViewById(R.id.mute_IV);

        rtcButton = (ImageView) findViewById(R.id.rtc_IV);
        // Hidden from the start. Its tap goes through 8028 or 8029, and the icon changes only when
        // the 8005 reply arrives.
        rtcButton.setVisibility(View.GONE);
        rtcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (broadcasting) {
                    if (AppController.getInstance().getMAKE_ROOM().rtcYesNo == 0) {
                        handler.sendEmptyMessage(8028);
                    } else {
                        handler.sendEmptyMessage(8029);
                    }
                } else {
                    showNotReadyToast();
                }
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!initialized) {
                    return;
                }
                if (connecting) {
                    return;
                }
                if (cameraChanging) {
                    return;
                }
                cameraChanging = true;
                // The flash button follows the camera type read before the switch. The preview is
                // resized again after onSwitchCamera, and EVENT_START_PREVIEW also clears
                // cameraChanging.
                if (broadcastView.getCameraType() == 0) {
                    flashButton.setVisibility(View.GONE);
                } else {
                    flashButton.setVisibility(View.VISIBLE);
                }
                broadcastView.onSwitchCamera();
                setBroadcastViewSetting();
                cameraChanging = false;
            }
        });
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastView.screenMirror();
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(isInit) : " + initialized);
                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(isReady) : " + connecting);
                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(isPreViewStart) : " + previewStarted);
                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(isChangeCamera) : " + cameraChanging);

                if (!initialized) {
                    return;
                }
                if (connecting) {
                    return;
                }
                // The flash needs a running preview, so taps before EVENT_START_PREVIEW are
                // dropped. The icon is set from isFlash after the toggle.
                if (!previewStarted) {
                    return;
                }
                if (cameraChanging) {
                    return;
                }

                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(isFlash) : " + broadcastView.isFlash());
                broadcastView.flashButton();
                if (broadcastView.isFlash()) {
                    flashButton.setImageResource(R.drawable.flash_on);
                } else {
                    flashButton.setImageResource(R.drawable.flash_off);
                }
                AppController.Debug("PortraitBroadcastActivity - flash_IV.onClick(setFlash)_end");
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!initialized) {
                    return;
                }
                if (connecting) {
                    return;
                }

                if (!broadcasting) {
                    showNotReadyToast();
                    return;
                }

                // The icon is chosen from the state before the toggle: a muted mic shows mic_on,
                // because the next call unmutes it.
                if (broadcastView.isMute()) {
                    muteButton.setImageResource(R.drawable.mic_on);
                } else {
                    muteButton.setImageResource(R.drawable.mic_muted);
                }
                broadcastView.muteButton();
                AppController.Debug("PortraitBroadcastActivity - mute_IV.onClick(isAudioMute) : " + broadcastView.isMute());
            }
        });

    }

    /**
     * Confirming sends 8025, which ends the call locally. Cancel does nothing, and the dialog
     * cannot be dismissed outside its buttons.
     */
    public void showRTCCloseDialog() {
        rtcCloseDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.rtc_close_confirm)).setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(8025);
            }
        }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).create();
        rtcCloseDialog.show();
    }

    /**
     * Cancelling first means a repeated call restarts the countdown rather than running two timers
     * that send 7011 at once.
     */
    private void setCountdown() {
        countdownTimer.cancel();
        countdownText.setText("");
        countdownText.setVisibility(View.VISIBLE);
        countdownTimer.start();
    }

    private void refreshNoticeBar() {
        initNoticeBar();

        if (AppController.getInstance().getMAKE_ROOM().missionData != null && AppController.getInstance().getMAKE_ROOM().missionData.missions != null && AppController.getInstance().getMAKE_ROOM().missionData.missions.size() > 0) {
            // With missions both rows show and the top padding gains one dimension. The second
            // padding is added whenever a notice exists. Without missions and without a notice the
            // notice row is hidden and padding returns to its base value.
            missionLayout.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.VISIBLE);
            // Each path sets the padding from overlayBasePadding before anything is added, so
            // repeated refreshes do not pile up. With a hypothetical base of 40, mission dimension
            // 30 and notice dimension 20: missions with a notice give 90, missions alone 70, a
            // notice alone 60, and neither 40.
            overlayRoot.setPadding(0, overlayBasePadding + getResources().getDimensionPixelSize(R.dimen.overlay_top_padding_mission), 0, 0);

            if (AppController.getInstance().getMAKE_ROOM().notice == null || AppController.getInstance().getMAKE_ROOM().notice.length() <= 0) {
                return;
            }

        } else {
            overlayRoot.setPadding(0, overlayBasePadding, 0, 0);
            missionLayout.setVisibility(View.GONE);
            if (AppController.getInstance().getMAKE_ROOM().notice == null || AppController.getInstance().getMAKE_ROOM().notice.length() <= 0) {
                noticeLayout.setVisibility(View.GONE);
                return;
            }

        }
        // Reads the padding set just above, so it must stay after those setPadding calls.
        overlayRoot.setPadding(0, overlayRoot.getPaddingTop() + getResources().getDimensionPixelSize(R.dimen.overlay_top_padding_notice), 0, 0);
    }

    /**
     * Only closes the viewer list. Each moderation branch of the handler calls it after acting.
     */
    private void closeLandUserList() {
        AppController.Debug("PortraitBroadcastActivity - closeLandUserLL()");
        setUserListOpen(false);
    }

    /**
     * Builds the popup menu, the side menu, the type and notice settings and the setting buttons.
     * At the end it applies the room's current type.
     */
    private void setupSidePanels() {
        popupView = findViewById(R.id.menu_panel);
        // The empty listener makes the popup consume taps, so they do not reach the views behind
        // it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((LinearLayout) findViewById(R.id.menu_content_LL)).setBackgroundColor(Color.parseColor("#bb000000"));
        ((TextView) findViewById(R.id.total_view_count_TV)).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.room_key_CB)).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.locking_CB)).setVisibility(View.GONE);
        AppCompatImageButton profileButton = (AppCompatImageButton) findViewById(R.id.notice_icon_IB);
        AppCompatTextView profileText = (AppCompatTextView) findViewById(R.id.notice_label_TV);
        profileButton.setVisibility(View.GONE);
        profileText.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.menu_edit_IB)).setVisibility(View.GONE);

        ImageButton menuButton = (ImageButton) findViewById(R.id.menu_open_IB);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.VISIBLE);
                sideMenuPanel.setVisibility(View.VISIBLE);
            }
        });
        sideMenuPanel = (LinearLayout) findViewById(R.id.side_menu_LL);
        ((LinearLayout) findViewById(R.id.room_title_old)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.room_title_port_LL)).setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.room_title_port_TV);
        titleText.setText(AppController.getInstance().getMAKE_ROOM().title);
        titleEditButton = (ImageButton) findViewById(R.id.title_edit_port_IB);
        // The title dialog answers as 2021, where the new title is applied directly or through
        // updateRoom, depending on whether streaming has started.
        titleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Custom_Dialog_MakeBroadcast(PortraitBroadcastActivity.this, handler,
                        2021,
                        getResources().getString(R.string.room_title_change),
                        getResources().getString(R.string.room_title_rule),
                        getResources().getString(R.string.dialog_cancel),
                        getResources().getString(R.string.dialog_confirm), false).show();
            }
        });
        overlayLayout = (FrameLayout) findViewById(R.id.overlay_panel_FL);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanels();
            }
        });
        settingsPanel = (LinearLayout) findViewById(R.id.settings_LL);
        LinearLayout typeButton = (LinearLayout) findViewById(R.id.broadcast_type_LL);
        typeText = (TextView) findViewById(R.id.broadcast_type_TV);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.VISIBLE);
                settingsPanel.setVisibility(View.VISIBLE);
            }
        });
        TextView typePlayButton = (TextView) findViewById(R.id.broadcast_type_normal_TV);
        TextView typeBroadcastButton = (TextView) findViewById(R.id.broadcast_type_fan_TV);
        // If the room is already normal, the panel just closes. A fan room cannot go back to
        // normal: it shows a toast and closes. Any other type is switched to normal.
        typePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL) {
                    hidePanels();

                } else {
                    if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
                        Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.fan_room_already), Toast.LENGTH_SHORT).show();
                        hidePanels();
                        return;
                    } else {
                        changeType(BROADCAST_DATA.TYPE_NOMAL);
                    }
                }
            }
        });
        // A room that is already fan just closes the panel. Otherwise the server is asked whether
        // a fan room can be made, and the reply leads to 3314 and then 2049.
        typeBroadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
                    hidePanels();

                } else {
                    HttpConnection.isMakePCASTRoom(handler);
                }
            }
        });
        noticeEdit = (EditText) findViewById(R.id.notice_ET);
        noticeCountText = (TextView) findViewById(R.id.notice_count_TV);
        noticeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastChatText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // notices are limited to 255 characters
                if (s.length() > 255) {
                    // Going over 255 puts back the text from before the edit. That setText
                    // triggers this watcher again with the shorter text, which then updates the
                    // counter.
                    noticeEdit.setText(lastChatText);
                } else {
                    noticeCountText.setText(String.valueOf(s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView noticeConfirmButton = (TextView) findViewById(R.id.notice_save_TV);
        TextView noticeCloseButton = (TextView) findViewById(R.id.notice_cancel_TV);
        noticeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanels();
            }
        });
        noticeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty notice only shows a toast. Otherwise the keyboard and panels close, and
                // the reply to setNotice arrives as 7070.
                if (noticeEdit.getText().toString().length() > 0) {
                    inputMethodManager.hideSoftInputFromWindow(noticeEdit.getWindowToken(), 0);
                    hidePanels();

                    String chatKey = AppController.getInstance().getMAKE_ROOM().chatKey;
                    String message = noticeEdit.getText().toString();
                    HttpConnection.setNotice(handler, chatKey, message);

                } else {
                    Toast.makeText(PortraitBroadcastActivity.this, getResources().getString(R.string.notice_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        menuButton.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.menu_close_IB)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.setVisibility(View.GONE);
            }
        });

        LinearLayout popupButtonLayout = (LinearLayout) findViewById(R.id.setting_button_LL);

        // Created before changeType runs below, because changeType calls setNomalBroadcast or
        // setPanRoomBroadcast on it.
        settingButtonView = new BroadcastSettingButtonView(this, handler, BroadcastSettingButtonView.BROADCAST_SETTING_TYPE_PORT, false);
        popupButtonLayout.addView(settingButtonView);

        // changeType calls hidePanels and settingButtonView, so it must follow the assignments of
        // overlayLayout, sideMenuPanel, settingsPanel and settingButtonView above. A fan room also
        // sends stop requests for linked platforms here.
        if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_NOMAL) {
            // A room of any other type leaves the label and setting buttons as the layout defined
            // them.
            changeType(BROADCAST_DATA.TYPE_NOMAL);
        } else if (AppController.getInstance().getMAKE_ROOM().type == BROADCAST_DATA.TYPE_FAN) {
            changeType(BROADCAST_DATA.TYPE_FAN);
        }
    }

    private void initCountdownTimer() {
        countdownText = (TextView) findViewById(R.id.countdown_TV);
        // Both callbacks post 7011 rather than touching views directly, so the handler owns all
        // countdown view changes.
        countdownTimer = new CountDownTimer(countdownMillis, tickMillis) {
            @Override
            public void onFinish() {
                handler.sendMessage(handler.obtainMessage(7011, 0, 0));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                handler.sendMessage(handler.obtainMessage(7011, (int) millisUntilFinished / 1000, 0));
            }
        };
    }

    // type 0 starts the restream to the linked platforms, any other value stops it
    private void setOtherPlatforms(int type) {
        // Starting needs both a stored stream key and the room's flag for that platform. Stopping
        // needs only the flag and sends an empty key. The three calls differ in their third
        // argument, key and flag.
        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(isYoutube) : " + AppController.getInstance().getMAKE_ROOM().isYoutube);
        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(isTwitch) : " + AppController.getInstance().getMAKE_ROOM().isTwitch);
        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(isPandora) : " + AppController.getInstance().getMAKE_ROOM().isPandora);

        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(youTubeKey) : " + AppController.getInstance().getUserData().youTubeKey);
        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(twitchKey) : " + AppController.getInstance().getUserData().twitchKey);
        AppController.Debug("PortraitBroadcastActivity - otherPratformSetting(pandoraKey) : " + AppController.getInstance().getUserData().pandoraKey);

        if (type == 0) {
            if (AppController.getInstance().getUserData().youTubeKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isYoutube) {
                HttpConnection.otherPratformSetting(handler, 0, 1, AppController.getInstance().getUserData().youTubeKey);
            }
            if (AppController.getInstance().getUserData().twitchKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isTwitch) {
                HttpConnection.otherPratformSetting(handler, 0, 3, AppController.getInstance().getUserData().twitchKey);
            }
            if (AppController.getInstance().getUserData().pandoraKey.length() > 0 && AppController.getInstance().getMAKE_ROOM().isPandora) {
                HttpConnection.otherPratformSetting(handler, 0, 5, AppController.getInstance().getUserData().pandoraKey);
            }

        } else {
            if (AppController.getInstance().getMAKE_ROOM().isYoutube) {
                HttpConnection.otherPratformSetting(handler, 1, 1, "");
            }
            if (AppController.getInstance().getMAKE_ROOM().isTwitch) {
                HttpConnection.otherPratformSetting(handler, 1, 3, "");
            }
            if (AppController.getInstance().getMAKE_ROOM().isPandora) {
                HttpConnection.otherPratformSetting(handler, 1, 5, "");
            }
        }
    }

    /**
     * The connect dialog stays up until the 3075 reply removes it. The first argument carries the
     * recipients' keys from the viewer list.
     */
    private void sendMultiMessage(String nick, String message) {
        AppController.getInstance().setConnectDialog(new ConnectDialog(PortraitBroadcastActivity.this));
        HttpConnection.sendMultiMSG(handler, nick, message);
    }

    /**
     * The length is now minus the chronometer base. For example, 25 minutes is 1,500,000 ms, at or
     * above 1,200,000, which gives the standard confirmation. 5 minutes gives the short-broadcast
     * wording. The dialog answers as 2019.
     */
    private void showFinishDialog() {
        String message;
        long currentTime = SystemClock.elapsedRealtime() - elapsedTimer.getBase();
        AppController.Debug("PortraitBroadcastActivity - finishMSG(elapsedMillis) : " + currentTime);

        // 20 minutes
        if (currentTime >= 1200000) {
            message = getResources().getString(R.string.broadcast_finish_confirm);
        } else {
            message = getResources().getString(R.string.broadcast_finish_short);
        }

        Custom_Dialog_MakeBroadcast dialog = new Custom_Dialog_MakeBroadcast(PortraitBroadcastActivity.this, handler, 2019,
                getResources().getString(R.string.broadcast_finish_title),
                message,
                getResources().getString(R.string.dialog_cancel),
                getResources().getString(R.string.dialog_confirm), false);
        dialog.show();
    }

    /**
     * Reads n_msg_type from the nested json_str, and a missing type returns early. After the
     * switch, types 1, 2 and 6 reload an open mission page, and types 1 and 2 reload an open
     * viewer list. Any JSON error is printed and the rest of the message is skipped.
     */
    private void handleMessageType(String msg) {
        AppController.Debug("PortraitBroadcastActivity - getMessageType(msg) : " + msg);
        try {
            JSONObject messageJson = new JSONObject(msg);
            String payloadStr = messageJson.getString("json_str");
            JSONObject obj = new JSONObject(payloadStr);
            if (obj.isNull("n_msg_type")) {
                return;
            }
            final int messageType = obj.getInt("n_msg_type");

            AppController.Debug("PortraitBroadcastActivity - getMessageType(type) : " + messageType);

            switch (messageType) {
                case 1:
                case 2:
                    if (messageType == 1) {
                        if (!obj.isNull("sge_key") && obj.getInt("sge_key") == 65) {
                            // Keeps the two newest love senders. For example, ["A","B"] plus "C"
                            // becomes ["C","A"]. With fewer than two, the new nick is appended, so
                            // ["A"] plus "B" gives ["A","B"].
                            if (AppController.getInstance().getMAKE_ROOM().loveSendUsers.size() >= 2) {
                                ArrayList<String> users = new ArrayList<>();
                                users.add(AppController.getInstance().getMAKE_ROOM().loveSendUsers.get(0));
                                users.add(0, obj.getString("nick"));

                                AppController.getInstance().getMAKE_ROOM().loveSendUsers = users;

                            } else {
                                AppController.getInstance().getMAKE_ROOM().loveSendUsers.add(obj.getString("nick"));
                            }

                            // The inner love layout is dropped so setLoveBadge builds it again.
                            // Its scroll height is chosen from the sender count only when it is
                            // created.
                            if (loveBadgeInner != null) {
                                loveBadgeLayout.removeView(loveBadgeInner);
                                loveBadgeInner = null;
                            }

                            // The badge is rebuilt and shown at once, and the menu is hidden so it
                            // does not cover the badge.
                            setLoveBadge();
                            setDragonBadgeVisibility(View.VISIBLE);
                            menuContainer.setVisibility(View.GONE);

                        } else if (!obj.isNull("sge_key") && obj.getInt("sge_key") == 0) {
                            // Same two-sender rule as the love list, applied to the dragon
                            // senders.
                            if (AppController.getInstance().getMAKE_ROOM().dragonSendUsers.size() >= 2) {
                                ArrayList<String> users = new ArrayList<>();
                                users.add(AppController.getInstance().getMAKE_ROOM().dragonSendUsers.get(0));
                                users.add(0, obj.getString("nick"));

                                AppController.getInstance().getMAKE_ROOM().dragonSendUsers = users;
                            } else {
                                AppController.getInstance().getMAKE_ROOM().dragonSendUsers.add(obj.getString("nick"));
                            }

                            // Only the dragon badge view is dropped here. setDragonBadge rebuilds
                            // it with the new list when the dragon animation ends the second time.
                            if (dragonBadgeLayout != null) {
                                loveBadgeLayout.removeView(dragonBadgeLayout);
                                dragonBadgeLayout = null;
                            }
                        }
                    }

                    // Types 1 and 2 both refresh the cash total. makeStringComma adds digit
                    // grouping, so 1234567 shows with commas.
                    if (!obj.isNull("cumulative_cash")) {
                        cashText.setText(AppController.makeStringComma(String.valueOf(obj.getInt("cumulative_cash"))));
                    }
                    break;

                case 3:
                case 4:
                case 5:
                case 7:
                    break;

                case 6:
                    AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_LIKE_MESSAGE)");
                    // A like message replaces the recommend count and, when it carries
                    // updated_mission_list, passes that array to the mission page.
                    AppController.getInstance().getMAKE_ROOM().reCommendCount = obj.getInt("vod_recommend_cnt");
                    recommendText.setText("" + AppController.getInstance().getMAKE_ROOM().reCommendCount);
                    if (!obj.isNull("updated_mission_list")) {
                        JSONArray json = obj.getJSONArray("updated_mission_list");
                        missionWebView.reLoad(json);
                    }
                    break;

                case 8:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_CHAT)");
                    break;

                case 9:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_USER)");
                    break;

                case 10:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_POLICE)");
                    break;

                case 11:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_SET_MANAGER)");
                    break;

                case 12:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_OUT_MANAGER)");
                    break;

                case 13:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_USER)");
                    break;

                case 14:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_CHAT)");
                    break;

                case 99:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_ROOM_OUT)");
                    break;

                case 16:
                    AppController.Debug("PortraitBroadcastActivity - getMessageType(CHAT_MESSAGE_TYPE_PURCHASE_TICKET)");
                    // The value is read and discarded. A missing total_cnt still throws and skips
                    // the later reloads.
                    obj.getInt("total_cnt");
                    break;

                case 50:
                    // The unread count from the chat updates the shared user data only when it is
                    // positive. The badge uses the same 99+ cap as in initViews, and 0 hides it.
                    int memoCount = obj.getInt("received_memo_cnt");
                    if (memoCount > 0) {
                        AppController.getInstance().getUserData().newMessageCount = memoCount;
                        if (memoCount > 99) {
                            messageBadgeText.setText("99+");
                        } else {
                            messageBadgeText.setText("" + memoCount);
                        }
                        messageBadgeText.setVisibility(View.VISIBLE);
                    } else {
                        messageBadgeText.setVisibility(View.GONE);
                    }
                    break;

                case 92:
                    AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_NOTI)");
                    // A notice-change message fetches the notice again, and the 7070 reply
                    // refreshes the bar.
                    HttpConnection.getLiveNoti(handler, AppController.getInstance().getMAKE_ROOM().chatKey);
                    break;

                case 70:
                    // Type 70 passes an updated mission list to the page and reloads an open
                    // viewer list. Type 80 reloads both if open.
                    AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_MISSION_REFRESH)");
                    if (!obj.isNull("updated_mission_list")) {
                        JSONArray json = obj.getJSONArray("updated_mission_list");
                        missionWebView.reLoad(json);
                    }
                    if (userListPanel.getVisibility() == View.VISIBLE) {
                        userListView.reLoad();
                    }
                    break;

                case 80:
                    if (missionContainer.getVisibility() == View.VISIBLE) {
                        missionWebView.getWebView().reload();
                    }
                    if (userListPanel.getVisibility() == View.VISIBLE) {
                        userListView.reLoad();
                    }
                    break;

                default:
                    break;
            }

            if (messageType == 1 || messageType == 2 || messageType == 6) {
                if (missionContainer.getVisibility() == View.VISIBLE) {
                    missionWebView.getWebView().reload();
                }
                if ((messageType == 1 || messageType == 2) && userListPanel.getVisibility() == View.VISIBLE) {
                    userListView.reLoad();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument list is four single-quoted values: chat key, host key, target key and host key
     * again. userManager, userManagerOut and userMute below use the same shape.
     */
    private void sendUserRoomOut(int userKey) {
        String roomOutMSG = "'" + AppController.getInstance().getMAKE_ROOM().chatKey + "','" + AppController.getInstance().getUserData().key + "','" + userKey + "','" + AppController.getInstance().getUserData().key + "'";

        AppController.Debug("PortraitBroadcastActivity - userRoomOut(roomOutMSG) : " + roomOutMSG);

        chatWebView.loadUrl("javascript:userRoomOut(" + roomOutMSG + ")");
    }

    private void addManager(int addUserKey) {
        String managerMSG = "'" + AppController.getInstance().getMAKE_ROOM().chatKey + "','" + AppController.getInstance().getUserData().key + "','" + addUserKey + "','" + AppController.getInstance().getUserData().key + "'";

        AppController.Debug("PortraitBroadcastActivity - addManager(managerMSG) : " + managerMSG);

        chatWebView.loadUrl("javascript:userManager(" + managerMSG + ")");
    }

    private void removeManager(int removeUserKey) {
        String managerMSG = "'" + AppController.getInstance().getMAKE_ROOM().chatKey + "','" + AppController.getInstance().getUserData().key + "','" + removeUserKey + "','" + AppController.getInstance().getUserData().key + "'";

        AppController.Debug("PortraitBroadcastActivity - removeManager(managerMSG) : " + managerMSG);

        chatWebView.loadUrl("javascript:userManagerOut(" + managerMSG + ")");
    }

    private void sendUserMute(int userKey) {
        int loginUserKey = AppController.getInstance().getUserData().key;
        String muteMSG = "'" + AppController.getInstance().getMAKE_ROOM().chatKey + "','" + loginUserKey + "','" + userKey + "','" + loginUserKey + "'";

        AppController.Debug("PortraitBroadcastActivity - userMute(muteMSG) : " + muteMSG);

        chatWebView.loadUrl("javascript:userMute(" + muteMSG + ")");
    }

    /**
     * Makes three independent passes over the raw message. First, a top-level user_total_count
     * updates the viewer count. Second, the message is shown unless handleDragonEffect hides it.
     * Third, 1:1 call events are forwarded to the viewer list.
     */
    private void handleChatMessage(String msg) {
        if (msg.contains("user_total_count")) {
            try {
                int userCount = new JSONObject(msg).getInt("user_total_count");
                userCountText.setText("" + userCount);
                AppController.Debug("PortraitBroadcastActivity - setMessage(userCount) : " + userCount);
                if (userListPanel.getVisibility() == View.VISIBLE) {
                    userListView.reLoad();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Messages without sg_key skip the dragon check. Effects and type handling run before the
        // text goes to the chat page.
        if (chatWebView != null && (!msg.contains("sg_key") || !handleDragonEffect(msg))) {
            AppController.Debug("PortraitBroadcastActivity - setMessage(msg) : " + msg);
            showEffect(msg);
            handleMessageType(msg);
            // escape for use inside a single-quoted JavaScript string
            String escaped = msg.replace("\\", "\\\\").replace("'", "\\'");
            // The order matters: backslashes are doubled first, then quotes escaped, so it's
            // becomes it\'s and an existing backslash is not escaped twice.
            chatWebView.loadUrl("javascript:chatData('" + escaped + "')");
            AppController.Debug("PortraitBroadcastActivity - javascript(setMessage)javascript:chatData('" + escaped + "')");
        }

        if (userListView != null) {
            try {
                JSONObject messageObject = new JSONObject(msg);
                if (!messageObject.isNull("json_str")) {
                    String jsonStr = messageObject.getString("json_str");
                    JSONObject obj = new JSONObject(jsonStr);
                    // 1:1 call list updates
                    if (!obj.isNull("n_msg_type") && (obj.getInt("n_msg_type") == 800
                            || obj.getInt("n_msg_type") == 801 || obj.getInt("n_msg_type") == 802
                            || obj.getInt("n_msg_type") == 810)) {
                        // Type 800 records the called viewer's key in AppController when one is
                        // given, 801 resets it to 0, and 802 and 810 are only forwarded.
                        if (obj.getInt("n_msg_type") == 800) {
                            if (!obj.isNull("user_key")) {
                                AppController.getInstance().setRtcUserKeyFromChatMsg(obj.getInt("user_key"));
                            }
                        } else if (obj.getInt("n_msg_type") == 801) {
                            AppController.getInstance().setRtcUserKeyFromChatMsg(0);
                        }
                        // Only backslashes are doubled here. rtcListUpdate receives the whole raw
                        // message.
                        String escaped = msg.replace("\\", "\\\\");
                        userListView.rtcListUpdate(escaped);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the raw text contains all three markers. The effect name picks the animation:
     * "Lady" gives effect 0, "Man" effect 1 with the given number, and "CoinEffect" the gold
     * effect sized by send_gold. "Lady" is tested first, and other names show nothing.
     */
    private void showEffect(String msg) {
        AppController.Debug("PortraitBroadcastActivity - showEffect(msg) : " + msg);
        if (!msg.contains("sg_effect_name") || !msg.contains("sg_effect_num") || !msg.contains("json_str")) {
            return;
        }

        String itemType;
        int itemNum;
        try {
            JSONObject messageObject = new JSONObject(msg);
            String payloadStr = messageObject.getString("json_str");
            AppController.Debug("PortraitBroadcastActivity - showEffect(jsonStr) : " + payloadStr);

            JSONObject payload = new JSONObject(payloadStr);
            itemType = payload.getString("sg_effect_name");
            AppController.Debug("PortraitBroadcastActivity - showEffect(itemType) : " + itemType);
            itemNum = payload.getInt("sg_effect_num");
            AppController.Debug(" - showEffect(itemNum) : " + itemNum);

            if (itemType.contains("Lady")) {
                effectLayout.showEffect(0, itemNum, false);
            } else if (itemType.contains("Man")) {
                effectLayout.showEffect(1, itemNum, false);
            } else if (itemType.contains("CoinEffect")) {
                effectLayout.showGoldEffect(payload.getInt("send_gold"));
            }

        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds the dialog once and reuses it, refreshing the nick and gold each time. After 5 s it
     * closes the dialog and replays effect 1 with the stored number and the self-sent flag. A new
     * Handler is used, so clearing the activity handler does not cancel this step, and the
     * isFinishing check inside it covers an activity that is closing.
     */
    private void showDragonCallDialog() {
        if (isFinishing()) {
            return;
        }

        if (null == dragonDialog) {
            dragonDialog = new DialogCallingDragonView(PortraitBroadcastActivity.this);
        }

        dragonDialog.setting(dragonNick, dragonGold);

        if (!dragonDialog.isShowing()) {
            dragonDialog.show();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                dragonDialog.dismiss();
                effectLayout.showEffect(1, effectType, isSelfSend);

            }

        }, 5000L);
    }

}
