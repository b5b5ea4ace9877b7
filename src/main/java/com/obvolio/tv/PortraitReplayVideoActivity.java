/*
 * Plays a recorded broadcast in portrait and replays its saved chat in step with playback, with
 * gift effects, a gift-sending panel and a seek-by-drag gesture. onCreate reads the VIDEO_DATA
 * extra, requests the first chat page and builds the views through initPlayer, which calls
 * initSendPanel and initBottomViews; the gift item lists are built only when message 3029 arrives.
 * A single main-looper handler is the hub: message 3200 ticks once a second while the video plays,
 * moving the seek bar and feeding setChatHistory, and network replies, menu buttons and dialogs
 * report back through other message codes. Seeking by seek bar or by drag clears the loaded chat
 * and requests it again from the new time. Fields such as seekPosition, sendType, isSendViewOpen
 * and the effect fields are shared across these paths, so their order of updates matters.
 */
package com.obvolio.tv;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.CHAT_DATA;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.LIVE_ITEM_DATA;
import com.obvolio.tv.data.SEND_GOLD_RESULT;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.Custom_Dialog_Replay_item;
import com.obvolio.tv.view.DialogCallingDragonView;
import com.obvolio.tv.view.EffectLayout;
import com.obvolio.tv.view.Menu_Port_Vod_View;
import com.obvolio.tv.view.MissionWebView;
import com.obvolio.tv.view.MyVideoView;
import com.obvolio.tv.view.RecyclerViewOnItemClickListener;
import com.obvolio.tv.view.VodChatView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with AppController in onCreate (addActivity, vodHandler, current VOD data) and
 * undoes all three in releaseResources, which runs before each finish call in this class.
 */
public class PortraitReplayVideoActivity extends BaseActivity {

    /**
     * Passed as the page size argument of every getVodChat request made here.
     */
    public static final int CHAT_LIMIT = 30;			// 재생 채팅
    /**
     * Given in the argument slot of getVodChat where paging in setChatHistory passes
     * RePlayerVideo_TYPE_CHAT; it is used for the first load in onCreate and for reloads after a
     * seek.
     */
    public static final int PRECHAT_COUNT = 5;		// 재생전 채팅
    public static final int RePlayerVideo_TYPE_CHAT = 0;
    public static final int RePlayerVideo_TYPE_MISSION = 2;
    public static final int RePlayerVideo_TYPE_REPLAY = 4;
    /**
     * SEND_TYPE_NONE is passed only to setSendType, to close the send view while sendType keeps
     * the last real type; the other three values are the types the send type button cycles
     * through.
     */
    public static int SEND_TYPE_ADULT = 3;
    public static int SEND_TYPE_GOLDCON = 1;
    public static int SEND_TYPE_NONE = 0;
    public static int SEND_TYPE_STICON = 2;

    VIDEO_DATA videoData;
    /**
     * Copied from vod_url in onCreate; used once for setVideoURI and again with setVideoPath
     * whenever togglePlayback restarts from position zero.
     */
    String videoUrl = "";

    TelephonyManager telephonyManager;			// 전화
    int selectedIndex = -1;

    boolean profileOpening = false;
    boolean seekLocked = false;

    /**
     * Drag state for onSeekTouch: isDragging becomes true once a move passes 20 px from both the
     * last handled x and the down x, and onTouchEnd uses it to choose between seeking and toggling
     * the menu before resetting these fields.
     */
    boolean isDragging = false;
    int touchDownX = 0;
    int touchX = 0;
    int lastTouchX = 0;
    boolean isLoading = false;
    boolean isClosing = false;
    /**
     * Playback position in milliseconds captured at ACTION_DOWN; the base for relative drag
     * seeking.
     */
    int playbackPositionAtTouch = 0;
    /**
     * Read once when the activity object is constructed; the divisor that converts horizontal
     * pixels into a share of the video's duration.
     */
    int screenWidth = AppController.getInstance().getScreenSize(0);
    /**
     * Holds several meanings in turn: the drag target in onSeekTouch, the position saved by
     * pausePlayback and restored by onResume, and reset to 0 by togglePlayback and onCompletion;
     * togglePlayback treats 0 as "reload from the start".
     */
    int seekPosition = 0;

    FrameLayout headerFrame;
    LinearLayout bottomLayout;
    /**
     * Parent of badgeRoot_FL, so badges appear only while this frame is visible; showPlayerMenu
     * hides it and hidePlayerMenu shows it again.
     */
    FrameLayout controlsFrame_FL;						// 다시보기 전용 컨트롤부분
    FrameLayout playerMenuButtonFrame;

    MyVideoView videoView_VV;
    Menu_Port_Vod_View menuView;
    FrameLayout missionFrame;
    MissionWebView missionView;
    VodChatView chatView;
    MediaPlayer mediaPlayer;
    /**
     * Set in onPrepared from the video view; stays 0 before that, so a drag before preparation
     * computes a seek target of 0.
     */
    long videoDuration;

    /**
     * Set to 70% of the screen height in initPlayer; badge name lists with more than two names get
     * 2/5 of it, e.g. a 2000 px screen gives 1400 and a 560 px list.
     */
    int dragonListHeight = 0;				// 기부 활성화 용 리스트높이

    FrameLayout effectFrame_FL;
    EffectLayout effectLayout;

    /**
     * Reused by every AppController.getTimeString call here instead of allocating a new buffer per
     * tick.
     */
    StringBuffer timeBuffer;

    /**
     * Created lazily by whichever of setDragonBadge or setLoveBadge runs first and shared by both
     * badges.
     */
    FrameLayout badgeRoot_FL = null;

    /**
     * Created on first showDragonDialog and reused; handleDragonMessage dismisses it when a new
     * matching gift arrives.
     */
    DialogCallingDragonView dragonDialog;

    boolean isActionPending = false;
    int dragonListHeight_1 = 0;

    /**
     * Set by phoneStateRing only when the video was playing, so phoneStateClose resumes only
     * playback that a call interrupted.
     */
    boolean pausedByCall = false;
    /**
     * True between onStart and onStop; phoneStateClose checks it so playback is not resumed for an
     * activity that is no longer started.
     */
    boolean isStartedState = false;

    /**
     * Bound to the main looper, so every case below runs on the UI thread and may touch views
     * directly; this same handler is given to HttpConnection, dialogs, adapters, menu and chat
     * views as their reply target.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is an index into the replay list; moveCheck receives that item, then this
                // activity is released and finished, even when the list is empty.
                case 2060: {
                    // move to another replay video from the list
                    if (isClosing) return;
                    int position = msg.arg1;
                    if (AppController.getInstance().getRePlayVodDatas().size() > 0) {
                        AppController.mvController.moveCheck(PortraitReplayVideoActivity.this,
                                AppController.getInstance().getRePlayVodDatas().get(position));
                    }
                    releaseResources();
                    finish();
                    break;
                }

                // 2078 is the code given to the dialog in showStoreDialog; only a reply whose arg1
                // is 2004 opens the store, other arg1 values do nothing here.
                case 2078:
                    // store popup button
                    if (msg.arg1 == 2004) {
                        goStore("AA");
                    }
                    break;

                // Sent with a 2000 ms delay by showPlayerMenu(true) to hide the menu again;
                // showPlayerMenu and hidePlayerMenu remove any pending copy so the timer restarts.
                case 2101:
                    if (menuView.getVisibility() == View.VISIBLE) {
                        hidePlayerMenu();
                    }
                    break;

                // Playback tick. It reschedules itself every 1000 ms only while the video is
                // playing, so the loop stops by itself on pause and whoever starts playback must
                // send 3200 again. The chat is driven by position plus hotTime, e.g. position
                // 65000 with hotTime 120000 feeds setChatHistory(185000).
                case 3200:
                    if (videoView_VV.isPlaying()) {
                        final long currentVideoDuration = videoView_VV.getCurrentPosition();

                        AppController.Debug("ReplayVideoActivity - handler(PLAY_TIME) : " + currentVideoDuration);
                        menuView.videoView_SB.setProgress((int) currentVideoDuration);
                        menuView.currentDuration_TV.setText(AppController.getTimeString(timeBuffer, currentVideoDuration));
                        setChatHistory(currentVideoDuration + videoData.hotTime);
                        handler.sendEmptyMessageDelayed(3200, 1000);
                    }
                    break;

                // effectPlayCount counts man6sfx endings since handleDragonMessage reset it to 0:
                // the first ending opens the dragon dialog, the second builds and shows the dragon
                // badge, later endings only increment the count.
                case 7058: {
                    String fileName = (String) msg.obj;
                    AppController.Debug("ReplayVideoActivity - handler(HANDLER_LIVE_ANI_END)_fileName : " + fileName);
                    if ("man6sfx".equals(fileName)) {
                        if (effectPlayCount == 0) {
                            showDragonDialog();
                        } else if (effectPlayCount == 1) {
                            setDragonBadge();
                            setDragonBadgeVisibility(View.VISIBLE);
                        }
                        effectPlayCount++;
                    }
                    break;
                }

                // Menu button codes 7212, 7215, 7201, 7202, 7207, 7208 and 7209 each map to one
                // action here; all of them except 7202's login check start by returning while
                // isClosing is set.
                case 7212:
                    if (isClosing) return;
                    toggleFavorite();
                    break;

                case 7215:
                    if (isClosing) return;
                    togglePlayback();
                    break;

                // Item list data has arrived; the lists are built only once, guarded by
                // smallItemList being null, and sendTypeButton ignores taps until isSendReady is
                // set here.
                case 3029:
                    if (smallItemList == null) {
                        initItemLists();
                    }
                    isSendReady = true;
                    break;

                // Shows the reply text only when it is non-empty.
                case 3030: {
                    final String responseMessage = (String) msg.obj;
                    if (responseMessage != null && responseMessage.length() > 0) {
                        Toast.makeText(PortraitReplayVideoActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 3023: {
                    // Reply of sendReplayItem. On success the gold label shows the balance left, and the gift,
                    // added to the chat lines, is shown with its effect now. A non-empty result_MSG is shown.
                    final SEND_GOLD_RESULT result = (SEND_GOLD_RESULT) msg.obj;
                    if (msg.arg1 == 1) {
                        goldTextView.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));
                        setChatHistory(videoView_VV.getCurrentPosition() + videoData.hotTime);
                    }
                    if (result != null && result.result_MSG != null && result.result_MSG.length() > 0) {
                        Toast.makeText(PortraitReplayVideoActivity.this, result.result_MSG, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 7201:
                    if (isClosing) return;
                    AppController.getInstance().share(PortraitReplayVideoActivity.this, AppController.getInstance().getCurrentVodData());
                    break;

                // Silently ignored for a logged-out user (key not above 0).
                case 7202:
                    if (AppController.getInstance().getUserData().key <= 0) return;
                    if (isClosing) return;
                    AppController.moveWebPage(PortraitReplayVideoActivity.this, "N", 7, AppController.getInstance().getCurrentVodData().key);
                    break;

                // Sends a not-interested request for the current VOD's bj key and key; 7233 then
                // reloads the main activity. Both VOD cases guard against null because
                // releaseResources clears the current VOD.
                case 7232:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_MSG_NOT_INTERESTED)");
                    if (AppController.getInstance().getCurrentVodData() == null) return;
                    HttpConnection.addNotInterested(handler, AppController.getInstance().getCurrentVodData().bjKey,
                            AppController.getInstance().getCurrentVodData().key);
                    break;

                case 7233:
                    AppController.getInstance().goMainActivityWithReload(PortraitReplayVideoActivity.this);
                    break;

                // Favorite-state reply: a non-empty uf_key becomes favoriteKey, otherwise
                // favoriteKey is set to the empty string; the menu is refreshed either way.
                case 3046: {
                    if (AppController.getInstance().getCurrentVodData() == null) {
                        return;
                    }
                    final BJ_DATA responseMessage = (BJ_DATA) msg.obj;

                    if (responseMessage != null && responseMessage.uf_key != null && !responseMessage.uf_key.equals("")) {
                        AppController.getInstance().getCurrentVodData().favoriteKey = responseMessage.uf_key;
                        menuView.setLikeFavoriteSetting();
                    } else {
                        AppController.getInstance().getCurrentVodData().favoriteKey = "";
                        menuView.setLikeFavoriteSetting();
                    }
                    break;
                }

                // Like-state reply: with arg1 1 a body of exactly "1" means liked and any other
                // body means not liked; with any other arg1 a non-empty body is shown as an error
                // toast.
                case 3047: {
                    if (AppController.getInstance().getCurrentVodData() == null) {
                        return;
                    }

                    final String responseMessage = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        if (responseMessage != null && responseMessage.equals("1")) {
                            AppController.Debug("ReplayVideoActivity - handler(CONNECT_NETWORK_LIKE_STATE)_like_ON");
                            AppController.getInstance().getCurrentVodData().isLike = true;
                            menuView.setLikeFavoriteSetting();
                        } else {
                            AppController.Debug("ReplayVideoActivity - handler(CONNECT_NETWORK_LIKE_STATE)_like_OFF");
                            AppController.getInstance().getCurrentVodData().isLike = false;
                            menuView.setLikeFavoriteSetting();
                        }
                    } else if (responseMessage != null && responseMessage.length() > 0) {
                        Toast.makeText(PortraitReplayVideoActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Favorite-update reply: only success with a non-empty key changes favoriteKey;
                // the menu is refreshed in every path, so a failure leaves the old key but redraws
                // the button.
                case 3048: {
                    if (msg.arg1 == 1) {
                        final String favoriteKey = (String) msg.obj;

                        if (favoriteKey != null && favoriteKey.length() > 0) {
                            AppController.getInstance().getCurrentVodData().favoriteKey = favoriteKey;
                            menuView.setLikeFavoriteSetting();
                            break;
                        }
                    }
                    menuView.setLikeFavoriteSetting();
                    break;
                }

                // On success favoriteKey is set to the literal "true" rather than a key from the
                // server; any non-empty message is still shown.
                case 3105: {
                    if (msg.arg1 == 1) {
                        AppController.getInstance().getCurrentVodData().favoriteKey = "true";
                        menuView.setLikeFavoriteSetting();
                    }
                    final String responseMessage = (String) msg.obj;
                    if (responseMessage != null && responseMessage.length() > 0) {
                        Toast.makeText(PortraitReplayVideoActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // A successful like toggle does not flip isLike locally; it asks the server again
                // with getLikeState so the 3047 case sets the final state.
                case 3106: {
                    if (msg.arg1 == 1 && AppController.getInstance().getCurrentVodData() != null) {
                        HttpConnection.getLikeState(handler, AppController.getInstance().getCurrentVodData().key);
                    }
                    final String responseMessage = (String) msg.obj;
                    if (responseMessage != null && responseMessage.length() > 0) {
                        Toast.makeText(PortraitReplayVideoActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Only when arg1 is 1 and arg2 is positive, setChatHistory runs at once so freshly
                // loaded lines already due are shown without waiting for the next tick.
                case 3107:
                    if (msg.arg1 == 1 && msg.arg2 > 0 && videoView_VV != null) {
                        setChatHistory(videoView_VV.getCurrentPosition() + videoData.hotTime);
                    }
                    break;

                case 7207:
                    if (isClosing) return;
                    back();
                    break;

                case 7208:
                    if (isClosing) return;
                    toggleLike();
                    break;

                case 7209:
                    if (isClosing) return;
                    openProfile();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Start time of the latest chat request: hotTime in onCreate, seek position plus hotTime after
     * a seek, and the timeStamp of the last loaded line when paging.
     */
    long chatTimeStamp = 0;
    /**
     * effectPlayCount, effectNumber, effectIsMine, dragonNick and dragonSendGold hold the latest
     * matching gift from handleDragonMessage and are read later by the 7058 case and
     * showDragonDialog; effectNumber starts at 6.
     */
    int effectPlayCount = 0;
    int effectNumber = 6;
    boolean effectIsMine = false;
    String dragonNick = null;
    int dragonSendGold = 0;
    FrameLayout dragonBadgeFrame = null;
    TextView dragonUsersText = null;
    ScrollView dragonUsersScroll = null;
    FrameLayout loveBadgeFrame = null;
    TextView loveUsersText = null;
    ScrollView loveUsersScroll = null;
    /**
     * Set only by message 3029; until then the send type button does nothing.
     */
    boolean isSendReady = false;
    /**
     * True while the send view is open; setSendViewVisible, back and the send toggle read it to
     * decide whether to cycle types or to close.
     */
    boolean isSendViewOpen = false;
    /**
     * Last chosen send type; kept even while the view is closed (SEND_TYPE_NONE never overwrites
     * it) so reopening restores it.
     */
    int sendType = SEND_TYPE_GOLDCON;
    /**
     * Set just before a programmatic scroll in setSendType; setItemCheck consumes and clears it on
     * its next call with a non-negative position.
     */
    boolean skipScrollSync = false;
    /**
     * Last first-visible positions seen per list, so setItemCheck reacts only when the position
     * actually changes.
     */
    int lastSmallItemPos = 0;
    int lastBigItemPos = 0;

    /**
     * Slide-in and slide-out animations of the gold digit keypad, loaded in initKeyboardViews.
     */
    Animation slideInAnimation;
    Animation slideOutAnimation;

    LinearLayout keyboardLayout;
    FrameLayout keyboardSpaceFrame;

    LinearLayout sendViewLayout;
    LinearLayout sendViewBackButton;
    ImageButton sendTypeButton;

    TextView goldTextView;

    LinearLayout goldInputBox;
    TextView decreaseButton;
    TextView increaseButton;
    TextView goldAmountText;
    ImageView showStickerButton;
    FrameLayout stickerListFrame;
    TextView stickerHintText;
    ImageButton stickerCloseButton;
    FrameLayout bigStickerFrame;
    RecyclerView smallItemList;
    RecyclerView bigItemList;
    GridLayoutManager bigGridManager;
    LinearLayoutManager smallLinearManager;
    Adapter_NewLive_Item smallItemAdapter;
    Adapter_NewLive_Item bigItemAdapter;

    LinearLayout menuBarLayout;

    LinearLayout sendPanel;
    ImageButton sendToggleButton;

    /**
     * Appends the tapped digit and reparses the text so leading zeros drop, e.g. "0" then 5 gives
     * "05" and shows 5; "12" then 3 shows 123. The 8-digit cap keeps the value below 100,000,000,
     * inside int range. The balance is checked later by the send button, not here.
     */
    private void appendDigit(int digit) {
        if (isClosing)
            return;
        if (goldAmountText.getText().toString().length() >= 8) {
            return;
        }
        final String resultStirng = goldAmountText.getText().toString() + digit;
        goldAmountText.setText("" + Integer.parseInt(resultStirng));
    }

    // returns true when the chat line must not be shown
    private boolean handleDragonMessage(String msg) {
        // Parses the outer message, then its json_str field as a second JSON object; all payload
        // fields are read before the sg_key test, so a payload missing any of them throws and the
        // line is shown.
        AppController.Debug("ReplayVideoActivity - dragonCheck(msg) : " + msg);
        try {
            JSONObject json = new JSONObject(msg);
            String jsonStr = json.getString("json_str");

            final JSONObject payload = new JSONObject(jsonStr);
            int sg_key = payload.getInt("sg_key");
            final String vodKey = payload.getString("vod_key");
            final String nick = payload.getString("nick");
            final int sendGold = payload.getInt("send_gold");
            int numDragon = payload.getInt("sg_effect_num");
            int user_key = payload.getInt("user_key");
            boolean isMine = AppController.getInstance().getUserData().key == user_key;

            // Any sg_key other than 48 is left to display normally.
            if (sg_key != 48) {
                return false;
            }

            // For VOD type "2" the gift is matched against fullVodKey, for other types against
            // key.
            String currentVodKey;
            if (AppController.getInstance().getCurrentVodData().type.equals("2")) {
                currentVodKey = AppController.getInstance().getCurrentVodData().fullVodKey;
            } else {
                currentVodKey = AppController.getInstance().getCurrentVodData().key;
            }
            AppController.Debug("ReplayVideoActivity - dragonCheck(fullVodKey) : " + currentVodKey);
            AppController.Debug("ReplayVideoActivity - dragonCheck(vodKey) : " + vodKey);
            if (currentVodKey.equals(vodKey)) {
                // A matching gift whose raw message contains "site_key" is hidden and leaves the
                // effect state alone.
                if (msg.contains("site_key")) {
                    return true;
                }
                // A matching gift resets the effect sequence: count back to 0, new effect data
                // stored, old badge hidden and any open dragon dialog closed, then the line is
                // shown.
                effectPlayCount = 0;
                effectNumber = numDragon;
                effectIsMine = isMine;
                dragonNick = nick;
                dragonSendGold = sendGold;
                setDragonBadgeVisibility(View.GONE);
                if (dragonDialog != null) dragonDialog.dismiss();
                return false;
            }
            // A gift message for a different VOD is hidden.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires a logged-in user; opens the "P" web page for the current VOD's bj key and nickname.
     */
    private void openProfile() {
        if (AppController.getInstance().getUserData().key <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_loing_text), Toast.LENGTH_SHORT).show();
            return;
        }
        if (profileOpening) return;

        BJ_DATA bjData = new BJ_DATA();
        bjData.bjKey = AppController.getInstance().getCurrentVodData().bjKey;
        bjData.nickName = AppController.getInstance().getCurrentVodData().bjNick;
        AppController.moveWebPage(this, "P", bjData);
    }

    /**
     * Requires login; the server reply comes back through handler and updates favoriteKey there.
     */
    private void toggleFavorite() {
        if (AppController.getInstance().getUserData().key <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_loing_text), Toast.LENGTH_SHORT).show();
            return;
        }

        HttpConnection.vodFavoriteUpdate(handler, AppController.getInstance().getCurrentVodData().key);
    }

    /**
     * Unregisters the activity, clears vodHandler and the current VOD, then drops every pending
     * handler message so no tick or delayed menu hide runs after finish, and destroys the chat and
     * mission WebViews.
     */
    private void releaseResources() {
        AppController.getInstance().removeActivity(this);
        AppController.getInstance().vodHandler = null;
        handler.removeMessages(3200);
        AppController.getInstance().setCurrentVodData(null);

        handler.removeCallbacksAndMessages(null);
        if (chatView != null) {
            chatView.getChat_WV().destroy();
        }

        if (missionView != null) {
            missionView.getWebView().destroy();
        }
        AppController.Debug("ReplayVideoActivity - onDestroy()");
    }

    /**
     * Wires the on-screen digit keypad used to type a gold amount into goldAmountText.
     */
    private void initKeyboardViews() {
        keyboardSpaceFrame = (FrameLayout) findViewById(R.id.bottomKeyBoardSpace_FL);
        keyboardLayout = (LinearLayout) findViewById(R.id.inputGoldKeyboard_LL);
        // An empty click listener makes the keypad clickable, so taps on its background are
        // consumed by it and do not reach views behind it.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The keypad layout becomes visible when the slide-in starts and the spacer below it
        // appears when it ends; the slide-out reverses this, hiding the spacer first and the
        // keypad last. keyboardLayout's visibility therefore acts as the keypad-open flag read
        // elsewhere.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.inputgoldkeyboard_in_ani);

        Animation.AnimationListener aniListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                AppController.Debug("PortraitReplayVideoActivity - onAnimationStart(inputGoldKeyboard_in_Ani)");
                keyboardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                AppController.Debug("PortraitReplayVideoActivity - onAnimationEnd(inputGoldKeyboard_in_Ani)");
                keyboardSpaceFrame.setVisibility(View.VISIBLE);
                AppController.Debug("PortraitReplayVideoActivity - onAnimationEnd(inputGoldKeyboard_in_Ani)_bottomKeyBoardSpace_FL.getVisibility : "
                        + keyboardSpaceFrame.getVisibility());
            }
        };

        slideInAnimation.setAnimationListener(aniListener);

        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.inputgoldkeyboard_out_ani);

        Animation.AnimationListener aniListener_out = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                AppController.Debug("PortraitReplayVideoActivity - onAnimationStart(inputGoldKeyboard_out_Ani)");
                keyboardSpaceFrame.setVisibility(View.GONE);
                AppController.Debug("PortraitReplayVideoActivity - onAnimationStart(inputGoldKeyboard_out_Ani)_bottomKeyBoardSpace_FL.getVisibility : "
                        + keyboardSpaceFrame.getVisibility());
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                AppController.Debug("PortraitReplayVideoActivity - onAnimationEnd(inputGoldKeyboard_out_Ani)");
                keyboardLayout.setVisibility(View.GONE);
            }
        };
        slideOutAnimation.setAnimationListener(aniListener_out);

        TextView number00 = (TextView) findViewById(R.id.inputGoldKeyboard_option00_TV);
        TextView number01 = (TextView) findViewById(R.id.inputGoldKeyboard_option01_TV);
        TextView number02 = (TextView) findViewById(R.id.inputGoldKeyboard_option02_TV);
        TextView number03 = (TextView) findViewById(R.id.inputGoldKeyboard_option03_TV);
        TextView number04 = (TextView) findViewById(R.id.inputGoldKeyboard_option04_TV);
        TextView number05 = (TextView) findViewById(R.id.inputGoldKeyboard_option05_TV);
        TextView number06 = (TextView) findViewById(R.id.inputGoldKeyboard_option06_TV);
        TextView number07 = (TextView) findViewById(R.id.inputGoldKeyboard_option07_TV);
        TextView number08 = (TextView) findViewById(R.id.inputGoldKeyboard_option08_TV);
        TextView number09 = (TextView) findViewById(R.id.inputGoldKeyboard_option09_TV);

        ImageView delete_IV = (ImageView) findViewById(R.id.inputGoldKeyboard_delete_IV);
        ImageView close_IV = (ImageView) findViewById(R.id.inputGoldKeyboard_Close_IV);

        // Digit keys 0 to 9 each feed appendDigit with their own value.
        number00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(0);
            }
        });

        number01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(1);
            }
        });

        number02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(2);
            }
        });

        number03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(3);
            }
        });

        number04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(4);
            }
        });

        number05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(5);
            }
        });

        number06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(6);
            }
        });

        number07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(7);
            }
        });

        number08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(8);
            }
        });

        number09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(9);
            }
        });

        // "0" or empty text is left as is; a single digit becomes "0"; longer text loses its last
        // digit, e.g. "123" becomes "12".
        delete_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (goldAmountText.getText().toString().equals("0") || goldAmountText.getText().toString().length() <= 0) {
                    return;
                }

                if (goldAmountText.getText().toString().length() == 1) {
                    goldAmountText.setText("0");
                } else {
                    goldAmountText.setText("" + Integer.parseInt(deleteValue(goldAmountText.getText().toString())));
                }
            }
        });

        // Restores the normal text colour and input box background that goldInputBox's click
        // changed, then slides the keypad out.
        close_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardLayout.getVisibility() == View.VISIBLE) {
                    goldAmountText.setTextColor(Color.parseColor("#545557"));
                    goldInputBox.setBackgroundResource(R.drawable.last_live_view_inputbox_normal);
                    keyboardLayout.startAnimation(slideOutAnimation);
                }
            }
        });
    }

    /**
     * Requires login; the reply is handled in the handler, which re-reads the like state instead
     * of toggling locally.
     */
    private void toggleLike() {
        if (AppController.getInstance().getUserData().key <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_loing_text), Toast.LENGTH_SHORT).show();
            return;
        }
        HttpConnection.vodLike(handler, AppController.getInstance().getCurrentVodData().key,
                AppController.getInstance().getCurrentVodData().bjKey);
    }

    /**
     * Built once, after message 3029: the typed-amount send button and the two item lists
     * (horizontal small list, vertical big grid) share one handler and open the same confirm
     * dialog.
     */
    private void initItemLists() {
        LinearLayout item_LL = (LinearLayout) findViewById(R.id.goldConSelect_LL);
        item_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClosing)
                    return;

                // The typed amount must be above 0 and at most the user's gold; a larger amount
                // opens the store dialog instead of sending.
                if (Integer.parseInt(goldAmountText.getText().toString()) <= 0) {
                    Toast.makeText(PortraitReplayVideoActivity.this, getResources().getString(R.string.toast_impossible_send), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Integer.parseInt(goldAmountText.getText().toString()) > AppController.getInstance().getUserData().gold) {
                    showStoreDialog();
                    return;
                }

                // A typed-amount gift is sent as an item of type 0 whose gold is the typed value.
                LIVE_ITEM_DATA item = new LIVE_ITEM_DATA();
                item.type = 0;
                item.gold = Integer.parseInt(goldAmountText.getText().toString());

                Custom_Dialog_Replay_item itemAlert = new Custom_Dialog_Replay_item(PortraitReplayVideoActivity.this, handler, item);
                itemAlert.show();
            }
        });

        smallItemList = (RecyclerView) findViewById(R.id.goldConStiCon_RV);

        smallLinearManager = new LinearLayoutManager(this);
        smallLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        smallLinearManager.scrollToPosition(0);

        smallItemList.setLayoutManager(smallLinearManager);

        DividerItemDecoration itemDecoraction = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_LIST);

        smallItemAdapter = new Adapter_NewLive_Item(this, handler, false); // 리스트 담는 어댑터.
        smallItemList.setAdapter(smallItemAdapter);

        smallItemList.addItemDecoration(itemDecoraction);
        smallItemList.setItemAnimator(new DefaultItemAnimator());

        smallItemList.addOnItemTouchListener(
                new RecyclerViewOnItemClickListener(this, smallItemList, new RecyclerViewOnItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are refused when the balance is 0 or below the item's price; items
                        // with key 0 or below are ignored. Adapter position indexes
                        // getSendItemDatas directly.
                        if (AppController.getInstance().getUserData().gold <= 0) {
                            showStoreDialog();
                            return;
                        }
                        LIVE_ITEM_DATA itemData = AppController.getInstance().getSendItemDatas().get(position);
                        if (itemData.key <= 0) return;
                        if (AppController.getInstance().getUserData().gold < itemData.gold) {
                            showStoreDialog();
                            return;
                        }

                        Custom_Dialog_Replay_item itemAlert = new Custom_Dialog_Replay_item(PortraitReplayVideoActivity.this, handler, itemData);
                        itemAlert.show();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        bigItemList = (RecyclerView) findViewById(R.id.bigStickerItemList_RV);
        // Tablets get five columns, other devices three.
        if (!AppController.getInstance().isTablet) {
            bigGridManager = new GridLayoutManager(PortraitReplayVideoActivity.this, 3);
        } else {
            bigGridManager = new GridLayoutManager(PortraitReplayVideoActivity.this, 5);
        }
        bigGridManager.setOrientation(LinearLayoutManager.VERTICAL); // 세로방향

        bigGridManager.scrollToPosition(0);

        bigItemList.setLayoutManager(bigGridManager);

        DividerItemDecoration bigItemDecoration = new DividerItemDecoration(PortraitReplayVideoActivity.this, DividerItemDecoration.HORIZONTAL_LIST);

        bigItemAdapter = new Adapter_NewLive_Item(PortraitReplayVideoActivity.this, handler, true); // 리스트 담는 어댑터.
        bigItemList.setAdapter(bigItemAdapter);

        bigItemList.addItemDecoration(bigItemDecoration);
        bigItemList.setItemAnimator(new DefaultItemAnimator());

        bigItemList.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this, bigItemList, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (AppController.getInstance().getUserData().gold <= 0) {
                    showStoreDialog();
                    return;
                }
                LIVE_ITEM_DATA itemData = AppController.getInstance().getSendItemDatas().get(position);
                if (itemData.key <= 0) return;
                if (AppController.getInstance().getUserData().gold < itemData.gold) {
                    showStoreDialog();
                    return;
                }

                Custom_Dialog_Replay_item itemAlert = new Custom_Dialog_Replay_item(PortraitReplayVideoActivity.this, handler, itemData);
                itemAlert.show();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Both scroll listeners report the first fully visible item so the send type button
        // follows the section being viewed.
        smallItemList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                setItemCheck(smallLinearManager.findFirstCompletelyVisibleItemPosition(), false);
            }
        });

        bigItemList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                setItemCheck(bigGridManager.findFirstCompletelyVisibleItemPosition(), true);
            }
        });
    }

    /**
     * Sets the panel height to half the screen plus page_margin, e.g. a 2000 px screen with a 32
     * px margin gives 1032 px.
     */
    private void initSendPanel() {

        sendPanel = (LinearLayout) findViewById(R.id.sendPanel_LL);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) sendPanel.getLayoutParams();
        param.height = AppController.getInstance().getScreenSize(1) / 2 + getResources().getDimensionPixelSize(R.dimen.page_margin);
        sendPanel.setLayoutParams(param);

        ImageButton sendPanelCloseButton = (ImageButton) findViewById(R.id.sendPanelCloseButton_IB);
        sendPanelCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the panel restores the menu bar's bottom padding to page_margin; every
                // close path in this class does the same, and opening paths set it to 0.
                sendPanel.setVisibility(View.GONE);
                menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
                sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
            }
        });

        sendToggleButton = (ImageButton) findViewById(R.id.sendToggleButton_IB);
        sendToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClosing) {
                    return;
                }
                if (sendPanel.getVisibility() == View.VISIBLE) {
                    sendPanel.setVisibility(View.GONE);
                    menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
                    sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
                } else {
                    // Opening the panel shows the mission view and closes the send view if it was
                    // open, so the two never stay open together.
                    sendPanel.setVisibility(View.VISIBLE);
                    sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_open);
                    missionView.show();
                    if (isSendViewOpen) {
                        isSendViewOpen = false;
                        sendViewLayout.setVisibility(View.GONE);
                        bigStickerFrame.setVisibility(View.GONE);
                        stickerListFrame.setVisibility(View.GONE);
                        stickerHintText.setVisibility(View.VISIBLE);
                        if (sendViewBackButton.getVisibility() == View.VISIBLE) {
                            sendViewBackButton.setVisibility(View.GONE);
                        }
                        setSendType(SEND_TYPE_NONE);
                    }
                    menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), 0);
                }
            }
        });
    }

    /**
     * Shows the dragon dialog for the stored nickname and gold, then after 5000 ms closes it and
     * plays the type 1 effect with effectNumber; if that effect's end again reports man6sfx, the
     * 7058 case then builds the badge.
     */
    private void showDragonDialog() {
        if (isFinishing())
            return;
        if (dragonDialog == null)
            dragonDialog = new DialogCallingDragonView(this);

        dragonDialog.setting(dragonNick, dragonSendGold);
        if (!dragonDialog.isShowing())
            dragonDialog.show();

        // 5초 후 실행
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable is not removed by releaseResources, so it checks
                // isFinishing itself before touching views.
                if (PortraitReplayVideoActivity.this.isFinishing())
                    return;

                dragonDialog.dismiss();
                effectLayout.showEffect(1, effectNumber, effectIsMine);
            }
        }, 5000);
    }

    /**
     * Turns horizontal drags on the menu view into seeking. ACTION_DOWN pauses and records x and
     * position; moves under 20 px from the last handled x or from the down x are ignored; up and
     * cancel go to onTouchEnd. Every event is consumed.
     */
    private boolean onSeekTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (videoView_VV.isPlaying()) {
                pausePlayback();
                handler.removeMessages(3200);
            }
            touchDownX = (int) event.getX();
            playbackPositionAtTouch = videoView_VV.getCurrentPosition();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchX = (int) event.getX();
            if (Math.abs(touchX - lastTouchX) < 20) return false;

            if (Math.abs(touchX - touchDownX) < 20) return false;
            isDragging = true;
            // A drag forces the menu open without the 2000 ms auto-hide, since the seek bar shows
            // the target.
            if (menuView.getVisibility() == View.GONE) {
                showPlayerMenu(false);
            }
            // a drag starting at the screen edge seeks to an absolute position
            if (touchDownX <= getResources().getDimension(R.dimen.dp20) || touchDownX >= screenWidth - getResources().getDimension(R.dimen.dp20)) {
                // Absolute seek from an edge zone: videoDuration is long, so the product cannot
                // overflow int. Example: duration 600000 ms, width 1080, x 540 gives 300000 ms.
                seekPosition = (int) (videoDuration * touchX / screenWidth);
            } else {
                // Relative seek: e.g. at 100000 ms a 108 px drag right on a 1080 px screen with
                // 600000 ms duration gives 100000 + 60000 = 160000 ms.
                seekPosition = (int) (playbackPositionAtTouch + ((touchX - touchDownX) * videoDuration / screenWidth));
            }
            lastTouchX = touchX;
            // Clamped to 0 through the video's duration before the seek bar and label show it; the
            // actual seek happens in onTouchEnd.
            if (seekPosition <= 0) seekPosition = 0;
            else if (seekPosition >= videoView_VV.getDuration()) seekPosition = videoView_VV.getDuration();
            menuView.videoView_SB.setProgress(seekPosition);
            menuView.currentDuration_TV.setText(AppController.getTimeString(timeBuffer, seekPosition));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            AppController.Debug("ReplayVideoActivity - onTouch(ACTION_UP)");
            onTouchEnd();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            AppController.Debug("ReplayVideoActivity - onTouch(ACTION_CANCEL)");
            onTouchEnd();
        }
        return true;
    }

    /**
     * Pauses, shows the paused icon, saves the position into seekPosition for onResume or
     * togglePlayback, and stops the 3200 tick.
     */
    private void pausePlayback() {
        videoView_VV.pause();
        menuView.player_IV.setImageResource(R.drawable.view_videoplayer_pause_button_normal);
        seekPosition = videoView_VV.getCurrentPosition();
        menuView.currentDuration_TV.setText(AppController.getTimeString(timeBuffer, seekPosition));
        AppController.Debug("ReplayVideoActivity - OnClickListener(currentVideoDuration) : " + seekPosition + " / " + videoView_VV.getDuration());
        handler.removeMessages(3200);
    }

    /**
     * Pauses when playing; otherwise resumes from seekPosition, or reloads the video path when it
     * is 0, which makes onPrepared start playback again. seekPosition is zeroed afterwards.
     */
    private void togglePlayback() {
        if (isClosing) return;
        if (videoView_VV.isPlaying()) {
            AppController.Debug("ReplayVideoActivity - OnClickListener(isPlaying)");
            pausePlayback();
        } else {
            AppController.Debug("ReplayVideoActivity - OnClickListener(!isPlaying)");
            AppController.Debug("ReplayVideoActivity - OnClickListener(!isPlaying)_vv.getDuration() : " + videoView_VV.getDuration());
            AppController.Debug("ReplayVideoActivity - OnClickListener(!currentVideoDuration) : " + seekPosition);
            if (seekPosition == 0) {
                videoView_VV.setVideoPath(videoUrl);
            } else {
                videoView_VV.seekTo(seekPosition);
                videoView_VV.start();
            }
            handler.sendEmptyMessage(3200);
            menuView.player_IV.setImageResource(R.drawable.view_videoplayer_play_button_normal);
            seekPosition = 0;
        }
    }

    /**
     * Cancels any pending auto-hide, swaps the menu for the controls frame and brings back the
     * send menu bar.
     */
    private void hidePlayerMenu() {
        AppController.Debug("LiveView - playerMenuGone()");

        handler.removeMessages(2101);
        menuView.setVisibility(View.GONE);
        controlsFrame_FL.setVisibility(View.VISIBLE);

        if (menuBarLayout.getVisibility() == View.GONE) {
            menuBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the send view first; true schedules an auto-hide after 2000 ms, false (used while
     * dragging) leaves the menu up until hidden explicitly.
     */
    private void showPlayerMenu(boolean isLongPress) {
        AppController.Debug("LiveView - playerMenuVisible(isDelay) : " + isLongPress);

        setSendViewVisible(false);

        handler.removeMessages(2101);
        menuView.setVisibility(View.VISIBLE);
        controlsFrame_FL.setVisibility(View.GONE);

        if (isLongPress) {
            handler.sendEmptyMessageDelayed(2101, 2000);
        }

        if (menuBarLayout.getVisibility() == View.VISIBLE) {
            menuBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With true: closes the send panel if open, then either cycles the type of an already open
     * send view or opens it with the remembered sendType. With false: closes the view, the sticker
     * frames and the keypad via setSendType(SEND_TYPE_NONE).
     */
    private void setSendViewVisible(boolean isVisible) {

        AppController.Debug("PortraitReplayVideoActivity - port_sendViewVisible(value) : " + isVisible);
        if (isVisible) {
            if (sendPanel.getVisibility() == View.VISIBLE) {
                sendPanel.setVisibility(View.GONE);
                sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
            }
            AppController.Debug("PortraitReplayVideoActivity - port_sendViewVisible(isSendViewOpen) : " + isSendViewOpen);
            if (isSendViewOpen) {
                AppController.Debug("PortraitReplayVideoActivity - port_sendViewVisible(sendType) : " + sendType);
                // cycle through the send types
                if (sendType == SEND_TYPE_GOLDCON) {
                    setSendType(SEND_TYPE_STICON);
                } else if (sendType == SEND_TYPE_STICON) {
                    if (AppController.getInstance().getCurrentVodData().isAdultSticon) {
                        setSendType(SEND_TYPE_ADULT);
                    } else {
                        setSendType(SEND_TYPE_GOLDCON);
                    }
                } else if (sendType == SEND_TYPE_ADULT) {
                    setSendType(SEND_TYPE_GOLDCON);
                }
            } else {
                setSendType(sendType);
                isSendViewOpen = true;
                sendViewLayout.setVisibility(View.VISIBLE);
                if (sendViewBackButton.getVisibility() == View.GONE) {
                    sendViewBackButton.setVisibility(View.VISIBLE);
                }
                menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), 0);
            }
        } else {
            isSendViewOpen = false;
            sendViewLayout.setVisibility(View.GONE);
            bigStickerFrame.setVisibility(View.GONE);
            stickerListFrame.setVisibility(View.GONE);
            stickerHintText.setVisibility(View.VISIBLE);
            if (sendViewBackButton.getVisibility() == View.VISIBLE) {
                sendViewBackButton.setVisibility(View.GONE);
            }
            setSendType(SEND_TYPE_NONE);
            menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
        }
    }

    /**
     * Installed from onPrepared, after the seek bar max is set to the duration.
     */
    private void initSeekBar() {

        menuView.videoView_SB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags pause the video and stop the tick; progress set by the 3200 tick
                // has fromUser false and is ignored.
                if (fromUser) {
                    AppController.Debug("ReplayVideoActivity - onProgressChanged(progress) : " + progress);
                    handler.removeMessages(3200);
                    if (videoView_VV.isPlaying()) {
                        videoView_VV.pause();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppController.Debug("ReplayVideoActivity - onStopTrackingTouch(seekBar)" + seekBar.getProgress());
                // On release the video jumps to the bar's position, the shown chat and loaded chat
                // lines are cleared, and the chat is requested again from progress plus hotTime so
                // lines before the new time are not replayed.
                videoView_VV.seekTo(seekBar.getProgress());
                videoView_VV.start();

                chatView.reset();
                AppController.getInstance().getVodChatDatas().clear();

                chatTimeStamp = seekBar.getProgress() + videoData.hotTime;
                HttpConnection.getVodChat(handler, videoData.key, chatTimeStamp, CHAT_LIMIT, PRECHAT_COUNT, videoData.chatHost);

                handler.sendEmptyMessage(3200);
            }
        });
    }

    /**
     * Wires the send menu bar, the gold amount controls, the sticker panel and the store shortcut;
     * the listeners look up fields such as bigStickerFrame only when tapped, after they are
     * assigned below.
     */
    private void initBottomViews() {

        sendViewLayout = (LinearLayout) findViewById(R.id.send_view_LL);
        sendViewBackButton = (LinearLayout) findViewById(R.id.sendViewBack_LL);
        // Back inside the send view closes the send panel if it is open, otherwise the send view
        // itself.
        sendViewBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppController.Debug("PortraitReplayVideoActivity - onClick(sendViewBack_LL)");
                if (sendPanel.getVisibility() == View.VISIBLE) {
                    sendPanel.setVisibility(View.GONE);
                    menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
                    sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
                } else {
                    setSendViewVisible(false);
                }
            }
        });

        menuBarLayout = (LinearLayout) findViewById(R.id.sendbar_LL);
        sendTypeButton = (ImageButton) findViewById(R.id.sendTypeButton_IB);

        goldTextView = (TextView) findViewById(R.id.goldText_TV);

        goldTextView.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));
        // Ignored until item data is loaded and for logged-out users; refreshes the gold label,
        // then opens the send view or cycles its type.
        sendTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isClosing)
                    return;
                if (!isSendReady) return;

                if (AppController.getInstance().getUserData().key <= 0) {
                    Toast.makeText(PortraitReplayVideoActivity.this, getResources().getString(R.string.no_loing_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppController.Debug("PortraitReplayVideoActivity - onClick(goldOpen_IB)_2");
                goldTextView.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));
                setSendViewVisible(true);
            }
        });

        decreaseButton = (TextView) findViewById(R.id.decreaseButton_TV);
        increaseButton = (TextView) findViewById(R.id.increaseButton_TV);

        goldAmountText = (TextView) findViewById(R.id.sendGoldAmount_TV);

        goldInputBox = (LinearLayout) findViewById(R.id.goldInputBox_LL);
        // Never goes below 1: at "1" the decrement gives 0 and the text is left unchanged.
        decreaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClosing)
                    return;

                int amount = Integer.parseInt(goldAmountText.getText().toString());
                amount--;

                if (amount < 1) {
                    return;
                }

                goldAmountText.setText("" + amount);
            }
        });

        // Stops at 8 digits and at the user's balance, e.g. with 50 gold a tap at "50" shows the
        // shortage toast and keeps 50.
        increaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClosing)
                    return;

                if (goldAmountText.getText().toString().length() >= 8) {
                    return;
                }

                int amount = Integer.parseInt(goldAmountText.getText().toString());
                amount++;

                if (amount > AppController.getInstance().getUserData().gold) {
                    Toast.makeText(PortraitReplayVideoActivity.this, getResources().getString(R.string.gold_shortage), Toast.LENGTH_SHORT).show();
                    return;
                }
                goldAmountText.setText("" + amount);
            }
        });

        // Highlights the amount box and slides the keypad in only if it is hidden.
        goldInputBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClosing) return;
                goldAmountText.setTextColor(Color.parseColor("#c04a4a"));
                goldInputBox.setBackgroundResource(R.drawable.last_live_view_inputbox_selcet);
                if (keyboardLayout.getVisibility() == View.GONE) {
                    keyboardLayout.startAnimation(slideInAnimation);
                }
            }
        });

        showStickerButton = (ImageView) findViewById(R.id.stickerOpen_IV);
        stickerListFrame = (FrameLayout) findViewById(R.id.liveViewStickListLayout_FL);
        stickerHintText = (TextView) findViewById(R.id.portLiveViewStickerLabelText_TV);
        stickerCloseButton = (ImageButton) findViewById(R.id.stickerClose_IB);
        // Opens the big sticker grid and scrolls it to the first position of the current send
        // type's section, as given by the adapter's getType.
        showStickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClosing)
                    return;
                stickerListFrame.setVisibility(View.VISIBLE);
                stickerHintText.setVisibility(View.GONE);
                bigStickerFrame.setVisibility(View.VISIBLE);

                LinearLayoutManager manager = (LinearLayoutManager) bigItemList.getLayoutManager();
                manager.scrollToPositionWithOffset(bigItemAdapter.getType(sendType, AppController.getInstance().getCurrentVodData().isAdultSticon), 0);
                bigItemList.invalidate();
            }
        });

        stickerCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerListFrame.setVisibility(View.GONE);
                stickerHintText.setVisibility(View.VISIBLE);
                bigStickerFrame.setVisibility(View.GONE);
            }
        });

        bigStickerFrame = (FrameLayout) findViewById(R.id.bigStickerLayout_FL);
        initKeyboardViews();
        LinearLayout replayCheezBak_LL = (LinearLayout) findViewById(R.id.replayCheezBak_LL);
        // The store shortcut is shown only when app data exists and has the store enabled; it
        // opens tab "AA" directly, without storing loginVideoData as goStore does.
        if (AppController.getInstance().getAppData() != null && AppController.getInstance().getAppData().isStore) {
            replayCheezBak_LL.setVisibility(View.VISIBLE);
        }

        replayCheezBak_LL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClosing)
                    return;
                AppController.moveStore(PortraitReplayVideoActivity.this, "AA");
            }
        });
    }

    /**
     * Returns until the chat WebView has finished its page; lines are not marked then, so a later
     * call picks them up.
     */
    private void setChatHistory(long currentTime) {

        if (!chatView.isPageFinished()) return;

        AppController.Debug("ReplayVideoActivity - setChatHistory(currentTime) : " + currentTime);

        // Walks every loaded line in list order and shows each whose timeStamp is before
        // currentTime and not yet shown; isSet makes each line appear once. Example: at 185000,
        // lines at 180000, 184000 and 190000 show the first two now and the third on a later tick.
        for (int i = 0; i < AppController.getInstance().getVodChatDatas().size(); i++) {
            CHAT_DATA chatData = AppController.getInstance().getVodChatDatas().get(i);

            if (currentTime > chatData.timeStamp && !chatData.isSet) {
                chatData.isSet = true;
                String rechatMsg = chatData.jsonSTR;
                AppController.Debug("ReplayVideoActivity - setChatHistory(msg) : " + rechatMsg);

                // Gift messages rejected by handleDragonMessage are hidden. The next-page request
                // below still runs when the hidden line is the last one loaded.
                if (!(rechatMsg.contains("sg_key") && handleDragonMessage(rechatMsg))) {
                    showChatEffect(rechatMsg);
                    chatView.setMessage(rechatMsg);
                }

                // the last loaded line was reached: load the next chat page
                if (i == AppController.getInstance().getVodChatDatas().size() - 1) {
                    AppController.Debug("ReplayVideoActivity - setChatHistory(lastTimeStamp) : " + chatData.timeStamp);
                    chatTimeStamp = chatData.timeStamp;
                    HttpConnection.getVodChat(handler, videoData.key, chatTimeStamp, CHAT_LIMIT, RePlayerVideo_TYPE_CHAT, videoData.chatHost);
                }
            }
        }
    }

    /**
     * Builds the dragon badge once (image plus a hidden scrolling list of names toggled by tapping
     * the image) and rebuilds the names text from videoData.dragonSendUsers on every call.
     */
    private void setDragonBadge() {
        AppController.Debug("LiveVideoActivity - setDragonBadge()");

        if (badgeRoot_FL == null) {
            badgeRoot_FL = new FrameLayout(this);
            controlsFrame_FL.addView(badgeRoot_FL);
        }

        if (dragonBadgeFrame == null) {
            dragonBadgeFrame = new FrameLayout(this);
            badgeRoot_FL.addView(dragonBadgeFrame);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            p.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            dragonBadgeFrame.setLayoutParams(p);
            dragonUsersScroll = new ScrollView(this);
            dragonUsersScroll.setBackgroundResource(R.drawable.playview_badgebg);
            dragonUsersScroll.setVisibility(View.GONE);

            dragonUsersText = new TextView(this);
            FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // More than two names gives a fixed-height list of 2/5 of dragonListHeight; otherwise
            // the list wraps its content.
            if (videoData.dragonSendUsers.size() > 2) {
                dragonUsersScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dragonListHeight * 2 / 5));
                tp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                dragonUsersScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                tp.gravity = Gravity.CENTER;
            }

            tp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            tp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            dragonUsersText.setLayoutParams(tp);
            dragonUsersScroll.addView(dragonUsersText);
            dragonUsersText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            dragonBadgeFrame.addView(dragonUsersScroll);
            FrameLayout.LayoutParams dragonListParams = (FrameLayout.LayoutParams) dragonUsersScroll.getLayoutParams();
            // The list's left margin is the badge image width (a sixth of the screen width) minus
            // dp65, placing the list relative to the image.
            dragonListParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6 - getResources().getDimensionPixelSize(R.dimen.dp65);
            dragonUsersScroll.setLayoutParams(dragonListParams);

            ImageView text = new ImageView(this);
            FrameLayout.LayoutParams textparam = new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0) / 6, FrameLayout.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(textparam);
            text.setImageResource(R.drawable.video_playview_status_dragon);
            dragonBadgeFrame.addView(text);

            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dragonUsersScroll.getVisibility() == View.VISIBLE) {
                        dragonUsersScroll.setVisibility(View.GONE);
                    } else {
                        dragonUsersScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        StringBuilder dragonNames = new StringBuilder();
        for (int i = 0; i < videoData.dragonSendUsers.size(); i++) {
            dragonNames.append(getString(R.string.video_playview_com_dragon, videoData.dragonSendUsers.get(i)));
        }
        dragonNames.append(getString(R.string.video_playview_fin_dragon, "감사합니다!"));
        dragonUsersText.setText(AppController.fromHtml(dragonNames.toString()));
    }

    /**
     * Does nothing before the badge exists; it also sets controlsFrame_FL, which holds every
     * badge, so hiding it hides the love badge too.
     */
    private void setDragonBadgeVisibility(int v) {
        if (dragonBadgeFrame == null) return;
        dragonBadgeFrame.setVisibility(v);
        controlsFrame_FL.setVisibility(v);
        AppController.Debug("ReplayVideoActivity - setDragonBadgeVisibility(visibility) : " + v);
    }

    // keeps the send type button in sync with the first visible item of the list
    private void setItemCheck(int position, boolean isBigItemLayout) {

        // A negative position means no item is fully visible and is ignored.
        if (position < 0)
            return;

        if (skipScrollSync) {
            skipScrollSync = false;
            return;
        }

        if (isBigItemLayout) {
            if (position == lastBigItemPos)
                return;
            lastBigItemPos = position;
            AppController.Debug("NewLiveView - setItemCheck(position)_big : " + position);
        } else {
            if (position == lastSmallItemPos)
                return;
            lastSmallItemPos = position;
            AppController.Debug("NewLiveView - setItemCheck(position)_noBig : " + position);
        }

        int type;
        // Sections are laid out goldcons, then sticons, then adult sticons. With 10 goldcons and
        // 20 sticons and adult sticons allowed, position 25 maps to STICON and 30 to ADULT;
        // without adult sticons everything past the goldcons is STICON.
        if (position >= 0 && position < AppController.getInstance().getLiveGoldconDatas().size()) {
            type = SEND_TYPE_GOLDCON;
        } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0 && AppController.getInstance().getCurrentVodData().isAdultSticon) {
            if (position < AppController.getInstance().getLiveGoldconDatas().size() + AppController.getInstance().getLiveSticonDatas().size()) {
                type = SEND_TYPE_STICON;
            } else {
                type = SEND_TYPE_ADULT;
            }
        } else {
            type = SEND_TYPE_STICON;
        }

        if (sendType == type) {
            return;
        }
        // Only the button image and sendType change here; the list is not scrolled, so this cannot
        // start another scroll callback.
        updateSendButtonImage(type);
    }

    /**
     * Stores the type and shows its send-type icon; SEND_TYPE_NONE leaves the image unchanged.
     */
    private void updateSendButtonImage(int type) {
        sendType = type;
        if (sendType == SEND_TYPE_GOLDCON) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_goldcon);
        } else if (sendType == SEND_TYPE_STICON) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_sticon);
        } else if (sendType == SEND_TYPE_ADULT) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_adsticon);
        }
    }

    /**
     * Same structure as setDragonBadge but fed by loveSendUsers; its top margin adds an eighth of
     * the screen height, e.g. 250 px on a 2000 px screen plus 15 dp, so it sits below the dragon
     * badge.
     */
    private void setLoveBadge() {

        AppController.Debug("LiveVideoActivity - setLoveBadge()");

        if (badgeRoot_FL == null) {
            badgeRoot_FL = new FrameLayout(this);
            controlsFrame_FL.addView(badgeRoot_FL);
        }

        if (loveBadgeFrame == null) {
            loveBadgeFrame = new FrameLayout(this);
            badgeRoot_FL.addView(loveBadgeFrame);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
            p.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()) + AppController.getInstance().getScreenSize(1) / 2 / 4;
            loveBadgeFrame.setLayoutParams(p);
            loveUsersScroll = new ScrollView(this);
            loveUsersScroll.setBackgroundResource(R.drawable.playview_badgebg);
            loveUsersScroll.setVisibility(View.GONE);

            loveUsersText = new TextView(this);
            FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            if (videoData.loveSendUsers.size() > 2) {
                // Uses the same dragonListHeight as the dragon badge for its list height.
                loveUsersScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dragonListHeight * 2 / 5));
                tp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                loveUsersScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                tp.gravity = Gravity.CENTER;
            }

            tp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            tp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            loveUsersText.setLayoutParams(tp);
            loveUsersScroll.addView(loveUsersText);
            loveUsersText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            loveBadgeFrame.addView(loveUsersScroll);
            FrameLayout.LayoutParams dragonListParams = (FrameLayout.LayoutParams) loveUsersScroll.getLayoutParams();
            dragonListParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6 - getResources().getDimensionPixelSize(R.dimen.dp65);
            loveUsersScroll.setLayoutParams(dragonListParams);

            ImageView text = new ImageView(this);
            FrameLayout.LayoutParams textparam = new FrameLayout.LayoutParams(AppController.getInstance().getScreenSize(0) / 6, FrameLayout.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(textparam);
            text.setImageResource(R.drawable.live_video_status_love);
            loveBadgeFrame.addView(text);

            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (loveUsersScroll.getVisibility() == View.VISIBLE) {
                        loveUsersScroll.setVisibility(View.GONE);
                    } else {
                        loveUsersScroll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        StringBuilder loveNames = new StringBuilder();
        for (int i = 0; i < videoData.loveSendUsers.size(); i++) {
            loveNames.append(getString(R.string.video_playview_com_dragon, videoData.loveSendUsers.get(i)));
        }
        loveNames.append(getString(R.string.video_playview_fin_dragon, "감사합니다!"));
        loveUsersText.setText(AppController.fromHtml(loveNames.toString()));
    }

    private void setSendType(int type) {

        AppController.Debug("PortraitReplayVideoActivity - setSendType(setType) : " + type);

        // SEND_TYPE_NONE keeps sendType and shows the closed-switch icon of the remembered type;
        // any other value becomes the new sendType.
        if (type == SEND_TYPE_NONE) {
            if (sendType == SEND_TYPE_GOLDCON) {
                sendTypeButton.setImageResource(R.drawable.replay_sendview_switch_goldcon_normal);
            } else if (sendType == SEND_TYPE_STICON) {
                sendTypeButton.setImageResource(R.drawable.replay_sendview_switch_sticon_normal);
            } else if (sendType == SEND_TYPE_ADULT) {
                sendTypeButton.setImageResource(R.drawable.replay_sendview_switch_adsticon_normal);
            }
        } else {
            sendType = type;
        }
        if (type == SEND_TYPE_GOLDCON) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_goldcon);
        } else if (type == SEND_TYPE_STICON) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_sticon);
        } else if (type == SEND_TYPE_ADULT) {
            sendTypeButton.setImageResource(R.drawable.live_view_sendtype_adsticon);
        }

        // Scrolls whichever list is visible to the new type's section, setting skipScrollSync
        // first so the resulting scroll callback does not flip the type back.
        if (AppController.getInstance().getCurrentVodData() != null) {
            if (bigStickerFrame.getVisibility() == View.GONE && smallItemAdapter != null) {
                skipScrollSync = true;
                LinearLayoutManager manager = (LinearLayoutManager) smallItemList.getLayoutManager();
                manager.scrollToPositionWithOffset(smallItemAdapter.getType(type, AppController.getInstance().getCurrentVodData().isAdultSticon), 0);
                smallItemList.invalidate();
            }
            if (bigStickerFrame.getVisibility() == View.VISIBLE && bigItemAdapter != null) {
                skipScrollSync = true;
                LinearLayoutManager manager = (LinearLayoutManager) bigItemList.getLayoutManager();
                manager.scrollToPositionWithOffset(bigItemAdapter.getType(type, AppController.getInstance().getCurrentVodData().isAdultSticon), 0);
                bigItemList.invalidate();
            }
        }

        // Every type change resets the typed amount to 1 and slides an open keypad out.
        goldAmountText.setText("1");
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Builds the player area: effect layer, menu, video view sized from the stream's aspect, chat
     * and mission views, send panel, bottom views and any badges; onCreate must have set
     * videoData, videoUrl and chat_url before this runs.
     */
    private void initPlayer() {

        timeBuffer = new StringBuffer();

        dragonListHeight = (int) (AppController.getInstance().getScreenSize(1) * 0.7f);

        headerFrame = (FrameLayout) findViewById(R.id.videoPanel_FL);
        effectFrame_FL = (FrameLayout) findViewById(R.id.effect_FL);

        playerMenuButtonFrame = (FrameLayout) findViewById(R.id.playerMenuLayout_FL);
        playerMenuButtonFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlayerMenu(true);
            }
        });

        // The effect layer spans the screen width and the screen height minus dp280, anchored at
        // the top centre.
        int width = AppController.getInstance().getScreenSize(0);
        int screenHeight = AppController.getInstance().getScreenSize(1);
        effectLayout = new EffectLayout(this, AppController.getInstance().getScreenSize(0),
                screenHeight - getResources().getDimensionPixelSize(R.dimen.dp280), handler);
        effectFrame_FL.addView(effectLayout);
        FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) effectLayout.getLayoutParams();

        ll.height = screenHeight - getResources().getDimensionPixelSize(R.dimen.dp280);
        ll.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ll.width = width;

        effectLayout.setLayoutParams(ll);

        FrameLayout menuRoot = (FrameLayout) findViewById(R.id.menuRoot_FL);
        FrameLayout statusView = (FrameLayout) findViewById(R.id.statusView_FL);
        menuView = new Menu_Port_Vod_View(this, handler, videoData);
        menuRoot.addView(menuView);

        FrameLayout videoFrame = (FrameLayout) findViewById(R.id.liveView_FL);
        LinearLayout.LayoutParams videoFrameParams = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
        videoFrameParams.width = AppController.getInstance().getScreenSize(0);
        // The frame holding the video takes half the screen height.
        videoFrameParams.height = screenHeight / 2;
        videoFrame.setLayoutParams(videoFrameParams);

        videoView_VV = (MyVideoView) findViewById(R.id.replayVideoPlayer_VV);

        FrameLayout.LayoutParams vv_p = (FrameLayout.LayoutParams) videoView_VV.getLayoutParams();
        vv_p.height = screenHeight - AppController.getInstance().getStatusHeight();
        int vv_width = width;
        if (videoData.quality != null) {
            // quality is given as "<width>x<height>"
            String[] quality = videoData.quality.split("x");
            if (quality.length > 1) {
                int qWidth = Integer.valueOf(quality[0]);
                int qHeight = Integer.valueOf(quality[1]);
                vv_width = vv_p.height * qWidth / qHeight;

                AppController.Debug("ReplayVideoActivity - init(qWidth)_1 : " + qWidth);
                AppController.Debug("ReplayVideoActivity - init(qHeight)_1 : " + qHeight);

                if (vv_width < AppController.getInstance().getScreenSize(0)) {
                    vv_width = AppController.getInstance().getScreenSize(0);
                    vv_p.height = qHeight * vv_width / qWidth;
                }
            }
        }

        vv_p.width = vv_width;

        AppController.Debug("ReplayVideoActivity - init(vv_p.width)_3 : " + vv_p.width);
        AppController.Debug("ReplayVideoActivity - init(vv_p.height)_3 : " + vv_p.height);
        videoView_VV.setDimensions(vv_p.width, vv_p.height);
        videoView_VV.setLayoutParams(vv_p);

        Uri videoUri = Uri.parse(videoUrl);
        videoView_VV.setVideoURI(videoUri);
        // Runs on every preparation, including the reload in togglePlayback: starts playback,
        // records the duration, resets the seek bar, installs its listener, starts the 3200 tick
        // and removes the connect dialog set in onCreate.
        videoView_VV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                AppController.Debug("ReplayVideoActivity - onPrepared()");
                mediaPlayer = mp;
                videoView_VV.start();

                videoDuration = videoView_VV.getDuration();
                AppController.Debug("ReplayVideoActivity - onPrepared(finalTime) : " + videoDuration);

                menuView.maxDuration_TV.setText(AppController.getTimeString(timeBuffer, videoDuration));

                menuView.videoView_SB.setProgress(0);
                menuView.videoView_SB.setMax((int) videoDuration);
                initSeekBar();

                menuView.currentDuration_TV.setText(AppController.getTimeString(timeBuffer, videoView_VV.getCurrentPosition()));
                handler.sendEmptyMessage(3200);

                AppController.getInstance().removeConnectDialog();
            }
        });
        // Any playback error shows a toast and closes the activity; returning true marks the error
        // handled, so the completion listener is not called for it.
        videoView_VV.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppController.Debug("ReplayVideoActivity - onError(what) : " + what);
                AppController.Debug("ReplayVideoActivity - onError(extra) : " + extra);
                Toast.makeText(PortraitReplayVideoActivity.this, getResources().getString(R.string.open_stream_error_message_text), Toast.LENGTH_SHORT).show();
                releaseResources();
                finish();
                return true;
            }
        });
        // Resets the bar and label to 0 and stops the tick; seekPosition 0 makes the next play tap
        // reload the video from the start.
        videoView_VV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                AppController.Debug("ReplayVideoActivity - onCompletion()");
                menuView.player_IV.setImageResource(R.drawable.view_videoplayer_pause_button_normal);

                seekPosition = 0;
                menuView.videoView_SB.setProgress(0);
                menuView.currentDuration_TV.setText(AppController.getTimeString(timeBuffer, 0L));
                handler.removeMessages(3200);
            }
        });

        // A tap on the video frame first closes an open send panel; otherwise it shows the menu
        // without the auto-hide and without hiding the controls frame.
        videoFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sendPanel.getVisibility() == View.VISIBLE) {
                    sendPanel.setVisibility(View.GONE);
                    menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
                    sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
                } else if (menuView.getVisibility() == View.GONE) {
                    menuView.setVisibility(View.VISIBLE);

                    if (menuBarLayout.getVisibility() == View.VISIBLE) {
                        menuBarLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSeekTouch(v, event);
            }
        });

        // Created only when absent; the chat view is given chat_url, which onCreate fills before
        // calling initPlayer.
        if (chatView == null) {
            chatView = new VodChatView(this, handler, videoData.chat_url, true);
        }
        if (missionView == null) {
            missionView = new MissionWebView(this, handler, videoData.key, true, true);
        }
        FrameLayout chatFrame = (FrameLayout) findViewById(R.id.chatList_FL);
        chatFrame.addView(chatView);

        missionFrame = (FrameLayout) findViewById(R.id.mission_FL);
        missionFrame.addView(missionView);

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout_LL);
        // controlsFrame_FL must be set before setDragonBadge and setLoveBadge run below, because
        // both add views to it.
        controlsFrame_FL = (FrameLayout) findViewById(R.id.controlsFrame_FL);

        initSendPanel();

        initBottomViews();

        // Badges are built at start only for videos that already have dragon or love senders.
        if (videoData.dragonSendUsers.size() > 0) {
            setDragonBadge();
        }
        if (videoData.loveSendUsers.size() > 0) {
            setLoveBadge();
        }
    }

    /**
     * Only messages containing all three keys are parsed. Names containing "Lady" play effect type
     * 0, "Man" type 1, and "CoinEffect" a gold effect sized by send_gold; other names and
     * malformed JSON show nothing.
     */
    private void showChatEffect(String jsonMsg) {
        AppController.Debug("LiveVideoActivity - showEffect(msg) : " + jsonMsg);
        if (jsonMsg.contains("sg_effect_name") && jsonMsg.contains("sg_effect_num") && jsonMsg.contains("json_str")) {
            try {
                JSONObject messageJson = new JSONObject(jsonMsg);
                String payloadStr = messageJson.getString("json_str");
                AppController.Debug("LiveVideoActivity - showEffect(jsonStr) : " + payloadStr);
                JSONObject obj = new JSONObject(payloadStr);

                String itemType = obj.getString("sg_effect_name");
                AppController.Debug("LiveVideoActivity - showEffect(itemType) : " + itemType);
                int itemNum = obj.getInt("sg_effect_num");
                AppController.Debug("LiveVideoActivity - showEffect(itemNum) : " + itemNum);
                int user_key = obj.getInt("user_key");
                boolean isMine = false;
                if (AppController.getInstance().getUserData().key == user_key)
                    isMine = true;

                if (itemType.contains("Lady")) {
                    effectLayout.showEffect(0, itemNum, isMine);
                } else if (itemType.contains("Man")) {
                    effectLayout.showEffect(1, itemNum, isMine);
                } else if (itemType.contains("CoinEffect")) {
                    int sendGold = obj.getInt("send_gold");
                    effectLayout.showGoldEffect(sendGold);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for logged-out users or when the store is disabled; otherwise asks with code
     * 2078, which the handler turns into goStore.
     */
    private void showStoreDialog() {
        if (AppController.getInstance().getUserData().key <= 0)
            return;
        if (!AppController.getInstance().getAppData().isStore)
            return;

        String body = "\n" + getResources().getString(R.string.gold_shortage) + "\n";
        Custom_Dialog dlg = new Custom_Dialog(this, handler, "", body, getResources().getString(R.string.cancel_text), getResources().getString(R.string.store_text), 2078);
        dlg.show();
    }

    /**
     * A tap without drag restarts the video paused at ACTION_DOWN and toggles the menu; a drag
     * seeks to seekPosition, reloads chat from the seek bar's value (set to seekPosition during
     * the drag) and hides the menu.
     */
    private void onTouchEnd() {

        AppController.Debug("ReplayVideoActivity - onTouch(ACTION_CANCEL)_isMove : " + isDragging);

        if (!isDragging) {

            if (!videoView_VV.isPlaying()) {
                videoView_VV.start();
            }
            if (menuView.getVisibility() == View.GONE) {
                AppController.Debug("ReplayVideoActivity - OnClickListener(vv)_menuVisible");
                showPlayerMenu(true);
            } else {
                AppController.Debug("ReplayVideoActivity - OnClickListener(vv)_menuGone");
                hidePlayerMenu();
            }
        } else {
            videoView_VV.seekTo(seekPosition);
            if (!videoView_VV.isPlaying()) {
                videoView_VV.start();
            }

            chatView.reset();
            AppController.getInstance().getVodChatDatas().clear();

            chatTimeStamp = menuView.videoView_SB.getProgress() + videoData.hotTime;
            HttpConnection.getVodChat(handler, videoData.key, chatTimeStamp, CHAT_LIMIT, PRECHAT_COUNT, videoData.chatHost);

            if (menuView.getVisibility() == View.VISIBLE) {
                AppController.Debug("ReplayVideoActivity - OnClickListener(vv)_menuVisible");
                hidePlayerMenu();
            }
        }

        // Both paths restart the 3200 tick and show the playing icon, then clear the drag state
        // for the next gesture.
        handler.sendEmptyMessage(3200);
        menuView.player_IV.setImageResource(R.drawable.view_videoplayer_play_button_normal);

        touchDownX = 0;
        touchX = 0;
        isDragging = false;
        lastTouchX = 0;
        playbackPositionAtTouch = 0;
    }

    /**
     * Back closes layers in order: the send panel, then the send view, and only then stops
     * playback and finishes.
     */
    private void back() {
        if (sendPanel.getVisibility() == View.VISIBLE) {
            sendPanel.setVisibility(View.GONE);
            menuBarLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.page_margin));
            sendToggleButton.setImageResource(R.drawable.replay_sendview_switch_down_close);
            return;
        }
        if (isSendViewOpen) {
            setSendViewVisible(false);
            return;
        }
        if (videoView_VV != null && videoView_VV.isPlaying()) {
            videoView_VV.stopPlayback();
        }
        releaseResources();
        finish();
    }

    /**
     * 1 shows the system bars; any other value sets fullscreen and XORs the three hide flags into
     * the current visibility, so calling it twice flips them back.
     */
    public void SystemBar(int HideOrNot) {
        if (HideOrNot == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                    ^ (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Drops the last character; its caller in the keypad only passes text of two or more
     * characters.
     */
    public String deleteValue(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Stores the current VOD as loginVideoData before opening the store tab; does nothing when the
     * store is disabled.
     */
    public void goStore(String tabId) {
        if (!AppController.getInstance().getAppData().isStore)
            return;
        // The store is opened with the current VOD data stored as loginVideoData.
        AppController.getInstance().loginVideoData = AppController.getInstance().getCurrentVodData();
        AppController.moveStore(this, tabId);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Order matters: chat_url and the current VOD are set before initPlayer and before the
     * favorite, like and item requests that read them, and the handler is registered as vodHandler
     * after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        setContentView(R.layout.activity_replayv_port);
        AppController.getInstance().setContext(this);
        AppController.getInstance().setConnectDialog(new ConnectDialog(this));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Points AppController's phone-state listener at this activity so call events can reach
        // phoneStateRing and phoneStateClose.
        AppController.getInstance().setPhoneStateActivity(this); // 전화
        telephonyManager.listen(AppController.getInstance().phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);// 전화

        videoData = (VIDEO_DATA) getIntent().getSerializableExtra("VIDEO_DATA");

        // Missing data or an empty vod_url closes the activity at once, before any views are
        // built.
        if (videoData == null || videoData.vod_url.length() <= 0) {
            AppController.Debug("ReplayVideoActivity - onCreate(영상 데이터가 없습니다)");
            Toast.makeText(this, getResources().getString(R.string.no_vod_alert_text), Toast.LENGTH_SHORT).show();
            AppController.getInstance().removeConnectDialog();
            releaseResources();
            finish();
            return;
        }
        videoUrl = videoData.vod_url;

        // The first chat request starts at hotTime, the same offset the tick adds to the playback
        // position.
        chatTimeStamp = videoData.hotTime;
        AppController.getInstance().getVodChatDatas().clear();
        HttpConnection.getVodChat(handler, videoData.key, chatTimeStamp, CHAT_LIMIT, PRECHAT_COUNT, videoData.chatHost);

        videoData.chat_url = AppController.getInstance().getChatURL(videoData.key, AppController.getInstance().getUserData().key, false);

        AppController.Debug("ReplayVideoActivity - onCreate()__________media_url : " + videoUrl);

        AppController.getInstance().setCurrentVodData(videoData);

        initPlayer();

        AppController.getInstance().addActivity(this);

        AppController.getInstance().vodHandler = handler;

        // Favorite and like state are requested only for logged-in users; the item list is
        // requested for everyone.
        if (AppController.getInstance().getUserData().key > 0) {
            HttpConnection.favorite_VOD_Data(handler, AppController.getInstance().getCurrentVodData().key);
            HttpConnection.getLikeState(handler, AppController.getInstance().getCurrentVodData().key);
        }
        HttpConnection.liveItemList(handler, videoData.key, AppController.getInstance().getCurrentVodData().isAdultSticon, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStartedState = true;
    }

    @Override
    protected void onStop() {
        isStartedState = false;
        super.onStop();
    }

    /**
     * Pausing saves the position into seekPosition and stops the tick; videoView_VV is null only
     * when onCreate returned early.
     */
    @Override
    protected void onPause() {

        if (videoView_VV != null) {
            AppController.Debug("onPause()");
            pausePlayback();
        }

        super.onPause();
    }

    /**
     * Seeks back to the saved position, starts playback and the tick, and shows the playing icon.
     */
    @Override
    protected void onResume() {

        if (videoView_VV != null) {
            videoView_VV.seekTo(seekPosition);
            videoView_VV.start();
            handler.sendEmptyMessage(3200);
            AppController.Debug("onResume()");
            menuView.player_IV.setImageResource(R.drawable.view_videoplayer_play_button_normal);
        }

        super.onResume();
    }

    public void phoneStateClose() {
        try {
            // Calling the lifecycle methods directly pauses and resumes playback during a call.
            // Playback resumes only if the call paused it and the activity is still started.
            // Any exception is printed and does not reach the phone-state callback.
            if (pausedByCall && isStartedState) {
                onResume();
            }
            // Cleared after every call-end event, so a later event does not resume playback again.
            pausedByCall = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks only playback that was running, so a video the user had paused stays paused after the
     * call; onPause runs either way to save the position.
     */
    public void phoneStateRing() {
        try {
            if (videoView_VV != null && videoView_VV.isPlaying()) {
                pausedByCall = true;
            }
            onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
