package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.NewLiveActivity;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.data.MISSION_DATAS;
import com.obvolio.tv.data.RTC_DATA;
import com.obvolio.tv.data.SEND_GOLD_RESULT;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import java.util.ArrayList;

/**
 * This is the live broadcast screen. Clicks, network replies and chat events all arrive as
 * messages on the main-looper handler below, so each case may touch views directly.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    /**
     * These values are stored in sendType. 2043 maps them to the store tabs "AA" and "AB".
     */
    public static int SEND_TYPE_GOLDCON = 1;
    public static int SEND_TYPE_ITEM = 4;

    FrameLayout chatFrameLayout;
    LinearLayout userListLayout;
    Adapter_NewLive_Item itemAdapter;
    Adapter_NewLive_Item landItemAdapter;
    Custom_Dialog rtcDialog;
    ImageButton menuButton;
    TextView titleTextView;
    InputMethodManager inputMethodManager;
    DUSAN_DATA dusanData;
    Adapter_EmoticonsGrid emoticonsAdapter;
    LinearLayout slideMenuLayout;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    FrameLayout videoLayout;
    ConstraintLayout rootLayout;
    WebView goldStoreWebView;
    Menu_Land_Live_View landMenuView;
    USER_DATA selectedUser;
    public WebView chat_WV;
    ImageButton ticketButton;
    LinearLayout dusanLayout;
    TextView dusanStateText;
    TextView goldText;
    ImageView profileImageView;
    LiveLayout liveLayout;
    RecyclerView itemRecyclerView;
    ImageButton emoticonButton;
    private LinearLayout bottomLayout;
    FrameLayout emoticonLayout;
    LinearLayout chatInputLayout;
    private View popupView;
    private PopupWindow popupWindow;
    LinearLayout landUserListLayout;
    EditText chatEditText;
    FrameLayout itemLayout;
    TextView sendButtonText;
    FrameLayout itemPanelLayout;
    TextView viewerCountText;
    public UserListWebView userListWebView;
    FrameLayout menuLayout;
    LinearLayout topBarLayout;
    TextView bjNameText;
    ImageButton fullScreenButton;
    boolean isMenuShowing = false;
    boolean isKeyboardShowing = false;
    boolean isFirstLoading = true;
    boolean isChatFrozen = false;
    boolean isSending = false;
    /**
     * 1 is portrait and 2 is landscape. The handler switches with setPortrait() for 2 and
     * setLandscape() for 1.
     */
    public int orientation = 1;
    boolean isFreeze = false;
    private int animationDuration = 500;
    int chatHeight = 0;
    boolean isBye = false;
    boolean isReconnect = false;
    boolean isClose = false;
    public final int SCALE_TYPE_16_9 = 0;
    public final int SCALE_TYPE_4_3 = 1;
    private int scaleType = 0;
    /**
     * The multiplication runs before the division, so only the final fraction is lost. For a value
     * of 1080 this gives 1080 * 9 / 16 = 607.
     */
    private int videoHeight = AppController.getInstance().getScreenSize(0) * 9 / 16;
    boolean isLocked = false;
    boolean isLikeSending = false;
    float touchDownX = 0.0F;
    float touchDownY = 0.0F;
    float touchMoveX = 0.0F;
    float touchMoveY = 0.0F;
    /**
     * This picks the store tab opened by 2043.
     */
    int sendType = SEND_TYPE_GOLDCON;
    boolean isItemOpen = false;
    boolean canCallItem = true;
    boolean isEffectOn = true;
    int aniEndCount = 0;
    int aniMaxCount = 6;
    boolean isAniPlaying = false;
    String moveRoomData = null;
    String aniFileName = null;
    int aniIndex = 0;
    FrameLayout noticeLayout = null;
    TextView noticeText = null;
    ScrollView noticeScroll = null;
    FrameLayout landNoticeLayout = null;
    TextView landNoticeText = null;
    ScrollView landNoticeScroll = null;
    boolean isRoomTypeChanged = false;
    boolean isForceOut = false;
    int missionGold = 0;
    String missionId = "";
    boolean isMissionOpen = false;
    ArrayList itemList = new ArrayList<>();
    boolean isItemLoaded = false;

    /**
     * Every message is handled on the main thread, so views are changed here without posting
     * again.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AppController.Debug("LiveVideoActivity - handler(msg.what)" + message.what);
            switch (message.what) {
                case 5:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_BUFFER_VIDEO_OUT) ");
                    AppController.getInstance().removeConnectDialog();
                    liveLayout.hidePreImageView();
                    return;
                case 8:
                    AppController.Debug("LiveView - handler(HANDLER_PLAYER_STOP) ");
                    setBye();
                    return;
                case 9:
                    AppController.Debug("LiveView - handler(HANDLER_PLAYER_RETURN_WINDOW) ");
                    returnWindow();
                    return;
                // removeMessages(2036) drops any copy of this result still queued, so the call
                // dialog result is acted on once. An arg1 of 2003 shows a toast and posts 8025. An
                // arg1 of 2004 starts RTC and answers with the rtc_data stored by 8023. Any other
                // value just closes the dialog.
                case 2036: {
                    NewLiveView.this.handler.removeMessages(2036);
                    if (rtcDialog.isShowing()) {
                        rtcDialog.dismiss();
                    }
                    AppController.Debug("LiveView - handler(CUSTOM_DIALOG_TYPE_RTC_INFO)");
                    int result = message.arg1;
                    if (result == 2003) {
                        Toast.makeText(context, NewLiveView.this.getResources().getString(2131690060), 0).show();
                        NewLiveView.this.handler.sendEmptyMessage(8025);
                        return;
                    }
                    if (result == 2004) {
                        startRTC();
                        AppController.getInstance().getChat()
                                .RTC_request(AppController.getInstance().getCurrentLiveData().bqData.rtc_data.mode,
                                1,
                                AppController.getInstance().getCurrentLiveData().bqData.rtc_data.userKey);
                    }
                    return;
                }
                // Only an arg1 of 2004 opens the store. The tab follows sendType: "AA" for
                // SEND_TYPE_GOLDCON and "AB" for SEND_TYPE_ITEM.
                case 2043:
                    if (message.arg1 == 2004) {
                        if (sendType == NewLiveView.SEND_TYPE_GOLDCON) {
                            goStore("AA");
                            return;
                        }
                        if (sendType == NewLiveView.SEND_TYPE_ITEM) {
                            goStore("AB");
                            return;
                        }
                    }
                    return;
                case 2073:
                    if (message.arg1 == 2004) {
                        AppController.getInstance().goLogin(context, 1002);
                    }
                    return;
                // This reads the missionId and missionGold stored by 3093. The request is sent
                // only on an arg1 of 2004, but both fields are reset on every result. A cancelled
                // or repeated confirm therefore cannot resend a stale mission.
                case 2077:
                    if (message.arg1 == 2004) {
                        HttpConnection.giftMission(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().key, missionId, missionGold);
                    }
                    missionId = "";
                    missionGold = 0;
                    return;
                // Unlike 2043, this always opens the "AA" store tab, whatever sendType is.
                case 2078:
                    if (message.arg1 == 2004) {
                        goStore("AA");
                    }
                    return;
                case 2079:
                    finishActivity();
                    return;
                // In portrait only the menu is hidden. In landscape the landscape menu is hidden
                // as well. Nothing happens unless landMenuView is visible (0).
                case 2101: {
                    AppController.Debug("LiveView - handler(PLAYER_MENU_VISIBLE)");
                    int visibility = landMenuView.getVisibility();
                    if (orientation == 1) {
                        if (visibility == 0) {
                            NewLiveView.hideMenu(NewLiveView.this);
                        }
                        return;
                    }
                    if (visibility == 0) {
                        NewLiveView.hideLandscapeMenu(NewLiveView.this);
                        NewLiveView.hideMenu(NewLiveView.this);
                    }
                    return;
                }
                case 3020:
                    NewLiveView.onLiveInfoLoaded(NewLiveView.this);
                    return;
                case 3021:
                    AppController.Debug("LiveView - handler(CONNECT_NETWORK_LIVE_USER)");
                    return;
                // On arg1 1, the level-up dialog is shown and the gold label is refreshed from
                // user data. isSending is cleared here only on other results, and 7016 also clears
                // it. A non-empty result_MSG is toasted either way, and the chat is forced
                // visible.
                case 3023: {
                    SEND_GOLD_RESULT result = (SEND_GOLD_RESULT) message.obj;
                    if (result == null) {
                        return;
                    }
                    if (message.arg1 == 1) {
                        showLevelupDialog(result.jsonUserLevelupInfo);
                        goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance()
                                .getUserData().gold)));
                    } else {
                        isSending = false;
                    }
                    String resultMessage = result.result_MSG;
                    if (resultMessage != null && resultMessage.length() > 0) {
                        Toast.makeText(context, result.result_MSG, 0).show();
                    }
                    if (!isChatVisible) {
                        isChatVisible = true;
                        NewLiveView.refreshChatLayout(NewLiveView.this);
                    }
                    return;
                }
                // On arg1 1, the user info and item list are refreshed. On -1, the error in obj is
                // shown. On 0, a fixed string is shown.
                case 3024: {
                    int result = message.arg1;
                    if (result == 1) {
                        NewLiveView.refreshUserInfo(NewLiveView.this);
                        NewLiveView.refreshItemList(NewLiveView.this);
                        return;
                    }
                    if (result == -1) {
                        Toast.makeText(context, (String) message.obj, 0).show();
                        return;
                    }
                    if (result == 0) {
                        Toast.makeText(context, context.getResources().getString(2131689744), 0).show();
                    }
                    return;
                }
                case 3025:
                    if (message.arg1 == 1) {
                        AppController.Debug("NewLiveView - handler(CONNECT_NETWORK_LIVE_SEND_STICON) : "
                                + message.arg2);
                        HttpConnection.getUserInfo(NewLiveView.this.handler);
                        return;
                    }
                    if (message.obj != null) {
                        Toast.makeText(context, (String) message.obj, 0).show();
                    }
                    return;
                // The item list is built only if it does not exist yet. The chat connects only
                // when there is no client. Favorite and like state are requested only for a
                // logged-in user (key > 0) with live data present.
                case 3029:
                    if (itemRecyclerView == null) {
                        NewLiveView.initItemRecyclerView(NewLiveView.this);
                    }
                    isLiveUserLoaded = true;
                    if (NewLiveView.getChatClient(NewLiveView.this) == null) {
                        NewLiveView.connectChat(NewLiveView.this);
                    }
                    if (AppController.getInstance().getUserData().key > 0
                            && AppController.getInstance().getCurrentLiveData() != null) {
                        HttpConnection.favorite_PB_Data(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().bjKey);
                        HttpConnection.getLikeState(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().key);
                    }
                    return;
                case 3044:
                    if (message.arg1 == 1) {
                        NewLiveView.showWebView(NewLiveView.this, (String) message.obj);
                        AppController.Debug("LiveVideoActivity - handleMessage(CONNECT_NETWORK_GET_WEB_URL)_msg.arg1 : 1");
                        return;
                    }
                    removeWebView();
                    return;
                // "add" re-fetches the favorite data from the server. "del" only clears
                // bjData.uf_key locally and redraws the like and favorite buttons.
                case 3045:
                    if (message.arg1 == 1) {
                        String mode = (String) message.obj;
                        AppController.Debug("LiveVideoActivity - dialogHandler(mode) : " + mode);
                        if (mode.equals("add")) {
                            if (AppController.getInstance().getCurrentLiveData() != null) {
                                HttpConnection.favorite_PB_Data(NewLiveView.this.handler,
                                        AppController.getInstance().getCurrentLiveData().bjKey);
                            }
                            return;
                        }
                        if (mode.equals("del")) {
                            if (AppController.getInstance().getCurrentLiveData() != null
                                    && AppController.getInstance().getCurrentLiveData().bjData != null) {
                                AppController.getInstance().getCurrentLiveData().bjData.uf_key = "";
                            }
                            landMenuView.setLikeFavoriteSetting();
                        }
                    }
                    return;
                case 3046:
                    // The BJ_DATA in obj replaces bjData on the current live data, and then the
                    // like and favorite buttons are redrawn.
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    AppController.getInstance().getCurrentLiveData().bjData = (BJ_DATA) message.obj;
                    landMenuView.setLikeFavoriteSetting();
                    return;
                // On arg1 1, obj is the like state, and only "1" turns it on; null or any other
                // value turns it off. On failure, obj is shown as a toast message when it is
                // non-empty.
                case 3047: {
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    String state = (String) message.obj;
                    if (message.arg1 == 1) {
                        if (state != null && state.equals("1")) {
                            AppController.Debug("LiveView - handler(CONNECT_NETWORK_LIKE_STATE)_like_ON");
                            AppController.getInstance().getCurrentLiveData().isLike = true;
                            landMenuView.setLikeFavoriteSetting();
                            return;
                        }
                        AppController.Debug("LiveView - handler(CONNECT_NETWORK_LIKE_STATE)_like_OFF");
                        AppController.getInstance().getCurrentLiveData().isLike = false;
                        landMenuView.setLikeFavoriteSetting();
                        return;
                    }
                    if (state != null && state.length() > 0) {
                        Toast.makeText(context, state, 0).show();
                    }
                    return;
                }
                // A successful like re-fetches the like state instead of flipping it locally.
                // isLikeSending is cleared on every result, and that re-enables 7208.
                case 3080: {
                    if (message.arg1 == 1) {
                        HttpConnection.getLikeState(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().key);
                    }
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, 0).show();
                    }
                    isLikeSending = false;
                    return;
                }
                // On failure, missionData is cleared. The live notice is requested after either
                // outcome.
                case 3090: {
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    if (message.arg1 != 1) {
                        AppController.getInstance().getCurrentLiveData().missionData = null;
                        if (message.obj != null) {
                            Toast.makeText(context, (String) message.obj, 0).show();
                        }
                    } else {
                        AppController.getInstance().getCurrentLiveData().missionData = (MISSION_DATAS) message.obj;
                    }
                    HttpConnection.getLiveNoti(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().key);
                    MISSION_DATAS missionData = AppController.getInstance().getCurrentLiveData().missionData;
                    return;
                }
                case 3092:
                    if (message.arg1 == 1) {
                        HttpConnection.getUserInfo(NewLiveView.this.handler);
                    }
                    if (message.obj != null) {
                        Toast.makeText(context, (String) message.obj, 0).show();
                    }
                    return;
                // Mission clicks carry their state into the 2077 confirm through missionId and
                // missionGold. missionId arrives as "title|id". The title goes into the dialog
                // text, and missionId is then overwritten with the id part before 2077 sends it.
                // The dialog opens only when missionGold is no more than the user's gold.
                // Otherwise the gold shortage dialog opens.
                case 3093: {
                    missionId = (String) message.obj;
                    missionGold = message.arg1;
                    AppController.Debug("LiveVideoActivity - handleMessage(CONNECT_NETWORK_CLICK_MISSION_GOLD)_missionID : "
                            + missionId);
                    AppController.Debug("LiveVideoActivity - handleMessage(CONNECT_NETWORK_CLICK_MISSION_GOLD)_missionGold : "
                            + missionGold);
                    if (missionGold <= AppController.getInstance().getUserData().gold) {
                        // missionId holds "title|id"
                        String[] parts = missionId.split("\\|");
                        if (parts != null && parts.length > 0) {
                            String title = parts[0];
                            AppController.Debug("LiveVideoActivity - handleMessage(CONNECT_NETWORK_CLICK_MISSION_GOLD)_title : "
                                    + title);
                            Spanned spanned = AppController.getInstance().fromHtml(context.getString(2131689894,
                                    title, String.valueOf(missionGold)));
                            missionId = parts[1];
                            Custom_Dialog missionDialog = new Custom_Dialog(context,
                                    NewLiveView.this.handler, "", spanned,
                                    context.getResources().getString(2131689636),
                                    context.getResources().getString(2131689999),
                                    2077);
                            missionDialog.show();
                        }
                        return;
                    }
                    NewLiveView.showGoldShortageDialog(NewLiveView.this);
                    return;
                }
                // This sends a like without the freeze, lock, loading and login checks made by
                // 7208. It only needs live data to exist.
                case 3094:
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    isLikeSending = true;
                    HttpConnection.liveLike(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().key,
                            AppController.getInstance().getCurrentLiveData().bjKey);
                    return;
                // System bars are reset only in landscape.
                case 3099:
                    if (orientation == 2) {
                        SystemBar(orientation);
                    }
                    return;
                case 3108: {
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, 0).show();
                    }
                    if (AppController.getInstance().getCurrentLiveData() != null) {
                        HttpConnection.favorite_PB_Data(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().bjKey);
                    }
                    return;
                }
                // The ticket button is shown only when joinLevel is above myLevel and
                // saleTicketCount is above myTicketCount. isPurchaseTicket follows that decision.
                // When the user's level already reaches joinLevel, only the flag is cleared and
                // the button is left as it is.
                case 3321: {
                    AppController.Debug("LiveView - handler(JOIN_FAN_ROOM_PUCHASE_TICKET)_msg.arg1 : "
                            + message.arg1);
                    if (message.arg1 == 1) {
                        JOIN_FAN_ROOM_DATA data = (JOIN_FAN_ROOM_DATA) message.obj;
                        if (data == null) {
                            return;
                        }
                        if (AppController.getInstance().getCurrentLiveData() == null) {
                            return;
                        }
                        AppController.getInstance().getCurrentLiveData().fanRoomData = data;
                        if (data.joinLevel > data.myLevel) {
                            if (data.saleTicketCount > data.myTicketCount) {
                                ticketButton.setVisibility(0);
                                AppController.getInstance().getCurrentLiveData().isPurchaseTicket = true;
                                return;
                            }
                            AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                            ticketButton.setVisibility(8);
                            return;
                        }
                        AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                        return;
                    }
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, 0).show();
                    }
                    return;
                }
                // On success, the ticket button is hidden and further purchases are marked
                // unavailable. The toast joins a resource string with msg.
                case 3322: {
                    String msg = (String) message.obj;
                    if (message.arg1 == 1) {
                        Toast.makeText(context,
                                context.getResources().getString(2131689841) + msg, 0)
                                .show();
                        AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                        ticketButton.setVisibility(8);
                        return;
                    }
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, 0).show();
                    }
                    return;
                }
                // Each dusan request opens a connect dialog before sending. The reply goes to
                // dusanHandler, which removes that dialog. 3401 holds with "N" and 3403 with "Y".
                // Start also forces the chat visible.
                case 3400:
                    dusanData = (DUSAN_DATA) message.obj;
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_start(NewLiveView.getDusanHandler(NewLiveView.this),
                            AppController.getInstance().getCurrentLiveData().key, dusanData.endGold, dusanData.isAuto);
                    if (!isChatVisible) {
                        isChatVisible = true;
                        NewLiveView.refreshChatLayout(NewLiveView.this);
                    }
                    return;
                case 3401:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_hold(NewLiveView.getDusanHandler(NewLiveView.this), 3401,
                            AppController.getInstance().getCurrentLiveData().key, "N");
                    return;
                case 3402:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_stop(NewLiveView.getDusanHandler(NewLiveView.this),
                            AppController.getInstance().getCurrentLiveData().key);
                    return;
                case 3403:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_hold(NewLiveView.getDusanHandler(NewLiveView.this), 3403,
                            AppController.getInstance().getCurrentLiveData().key, "Y");
                    return;
                case 3405:
                    NewLiveView.showDusanPanel(NewLiveView.this);
                    return;
                // 3410 and 3411 differ only in the final flag. arg2 is passed before arg1.
                case 3410:
                    HttpConnection.sendLiveItem(context, NewLiveView.this.handler, message.arg2, message.arg1,
                            AppController.getInstance().getCurrentLiveData().key, false);
                    return;
                case 3411:
                    HttpConnection.sendLiveItem(context, NewLiveView.this.handler, message.arg2, message.arg1,
                            AppController.getInstance().getCurrentLiveData().key, true);
                    return;
                case 7008:
                    AppController.Debug("LiveView - HANDLER_MSG_LIVE_ITEM_CLICK(msg.arg1) : " + message.arg1);
                    return;
                // This refreshes the gold label and every item and emoticon adapter that exists,
                // then clears isSending so another send can start.
                case 7016:
                    goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance()
                            .getUserData().gold)));
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }
                    if (landItemAdapter != null) {
                        landItemAdapter.notifyDataSetChanged();
                    }
                    if (emoticonsAdapter != null) {
                        emoticonsAdapter.notifyDataSetChanged();
                    }
                    isSending = false;
                    return;
                case 7020:
                    goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance()
                            .getUserData().gold)));
                    goldStoreWebView.setVisibility(8);
                    return;
                case 7021:
                    AppController.Debug("LiveView - handler(VIDEO_ACTIVITY_MOVE_START)");
                    if (landMenuView.getVisibility() == 0) {
                        NewLiveView.hideMenu(NewLiveView.this);
                    }
                    return;
                // Auto-hide is turned off first. When the menu is gone (8), any popup is dismissed
                // and the keyboard hidden before it is shown. Otherwise the menu is hidden.
                case 7023:
                    NewLiveView.setMenuAutoHide(NewLiveView.this, false);
                    if (landMenuView.getVisibility() == 8) {
                        if (NewLiveView.getPopupWindow(NewLiveView.this) != null
                                && NewLiveView.getPopupWindow(NewLiveView.this).isShowing()) {
                            NewLiveView.dismissPopupWindow(NewLiveView.this);
                        }
                        NewLiveView.showMenu(NewLiveView.this);
                        inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
                        return;
                    }
                    NewLiveView.hideMenu(NewLiveView.this);
                    return;
                // The store is used only by a logged-in user when the app data allows it.
                // Landscape is switched to portrait first. arg1 0 opens "AA" and 1 opens "AB", and
                // other values do nothing.
                case 7035:
                    if (AppController.getInstance().getUserData().key <= 0) {
                        return;
                    }
                    if (!AppController.getInstance().getAppData().isStore) {
                        return;
                    }
                    if (orientation == 2) {
                        setPortrait();
                    }
                    if (message.arg1 == 0) {
                        goStore("AA");
                        return;
                    }
                    if (message.arg1 == 1) {
                        goStore("AB");
                    }
                    return;
                case 7046:
                    canCallItem = true;
                    return;
                // aniEndCount counts only the ends of "man6sfx". The first end plays the next
                // animation. The second finishes and resets the animation state to 0. Later ends
                // only increase the count.
                case 7058: {
                    String fileName = (String) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_LIVE_ANI_END)_fileName : "
                            + fileName);
                    if ("man6sfx".equals(fileName)) {
                        if (aniEndCount == 0) {
                            NewLiveView.playNextAnimation(NewLiveView.this);
                        } else if (aniEndCount == 1) {
                            NewLiveView.finishAnimation(NewLiveView.this);
                            NewLiveView.setAnimationState(NewLiveView.this, 0);
                        }
                        aniEndCount++;
                    }
                    return;
                }
                // moveRoomData is stored before leaving. While a chat client exists, the view goes
                // through setBye() instead of finishing directly. Without a chat client it
                // finishes at once.
                case 7059:
                    moveRoomData = (String) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_MSG_MOVE_ROOM) : "
                            + moveRoomData);
                    if (AppController.getInstance().getChat() != null) {
                        setBye();
                        return;
                    }
                    finishActivity();
                    return;
                case 7063:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_CLOSE)");
                    closeUserWeb();
                    return;
                // selectedUser keeps the last user acted on from the user list. The user web
                // closes after each action.
                case 7064:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_ADD_MANAGER)");
                    selectedUser = (USER_DATA) message.obj;
                    NewLiveView.addManager(NewLiveView.this, selectedUser.key);
                    closeUserWeb();
                    return;
                case 7065:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_REMOVE_MANAGER)");
                    selectedUser = (USER_DATA) message.obj;
                    NewLiveView.removeManager(NewLiveView.this, selectedUser.key);
                    closeUserWeb();
                    return;
                // In landscape the landscape list is hidden directly, and in portrait the user web
                // is closed. The whisper is then started with the nickname.
                case 7066:
                    selectedUser = (USER_DATA) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_WHISPER)");
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_WHISPER)_nickName : "
                            + selectedUser.nickName);
                    if (orientation == 2) {
                        landUserListLayout.setVisibility(8);
                    } else {
                        closeUserWeb();
                    }
                    userWhisper(selectedUser.nickName);
                    return;
                case 7067:
                    selectedUser = (USER_DATA) message.obj;
                    userMute(selectedUser.key);
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_MUTE)");
                    closeUserWeb();
                    return;
                case 7068:
                    selectedUser = (USER_DATA) message.obj;
                    userRoomOut(selectedUser.key);
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_OUT)");
                    closeUserWeb();
                    return;
                // The notice text is replaced only on success with a non-null obj. refreshNotice
                // runs on every result.
                case 7070:
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    if (message.arg1 == 1) {
                        if (message.obj != null) {
                            AppController.getInstance().getCurrentLiveData().notice = (String) message.obj;
                        }
                    } else if (message.obj != null) {
                        Toast.makeText(context, (String) message.obj, 0).show();
                    }
                    NewLiveView.refreshNotice(NewLiveView.this);
                    return;
                case 7078:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_MSG_MISSION_WEBVIEW_CLOSE) ");
                    NewLiveView.showMissionWebView(NewLiveView.this, false);
                    return;
                // A call is not placed while an RTC view is alive or another call is pending.
                // isRTCCalling is set before RTC_call and stays set until the 8024 result arrives.
                case 7079:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_1_1)");
                    closeUserWeb();
                    if (NewLiveView.getRtcView(NewLiveView.this) != null
                            && (NewLiveView.getRtcView(NewLiveView.this).isAlive() || isRTCCalling)) {
                        return;
                    }
                    isRTCCalling = true;
                    selectedUser = (USER_DATA) message.obj;
                    AppController.getInstance().getChat().RTC_call(1, selectedUser.key);
                    new RTC_DATA().resultCode = 0;
                    return;
                // This follows the pattern of the click cases below: a frozen or locked view, or
                // the first load, ignores the click. This one also requires playing video and no
                // active RTC before the activity is asked to switch.
                case 7200:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (!liveLayout.isPlaying()) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(window_IV)");
                    activityHandler.sendEmptyMessage(7062);
                    return;
                case 7201:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (orientation == 2) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    if (slideMenuLayout.getVisibility() == 0) {
                        slideMenuLayout.startAnimation(slideOutAnimation);
                    }
                    AppController.getInstance()
                            .share(context,
                            AppController.getInstance().getCurrentLiveData());
                    AppController.Debug("LiveVideoActivity - onClick(share_IB)");
                    return;
                case 7202:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        NewLiveView.showLoginDialog(NewLiveView.this);
                        return;
                    }
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    HttpConnection.getWebURL(context, NewLiveView.this.handler, "N", 9,
                            AppController.getInstance().getCurrentLiveData().key);
                    return;
                case 7205:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(usersOpen_IV)");
                    toggleUserList("viewer");
                    return;
                case 7207:
                    // Back is ignored until the first load finishes.
                    if (isFirstLoading) {
                        return;
                    }
                    onBackPressed();
                    return;
                // While a like request is pending (isLikeSending), clicks are ignored. The flag is
                // set here and cleared by the 3080 result.
                case 7208:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (isLikeSending) {
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        NewLiveView.showLoginDialog(NewLiveView.this);
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(like_IV)");
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    isLikeSending = true;
                    HttpConnection.liveLike(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().key,
                            AppController.getInstance().getCurrentLiveData().bjKey);
                    return;
                case 7209:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (slideMenuLayout.getVisibility() == 0) {
                        slideMenuLayout.startAnimation(slideOutAnimation);
                    }
                    // Landscape switches to portrait before the BJ page URL is requested.
                    if (orientation == 2) {
                        setPortrait();
                    }
                    HttpConnection.getWebURL(context, NewLiveView.this.handler, "P", 0,
                            String.valueOf(AppController.getInstance().getCurrentLiveData().bjKey));
                    return;
                // This toggles chat visibility. 7220, 3023 and 3400 only ever turn it on.
                case 7210:
                    isChatVisible = !isChatVisible;
                    NewLiveView.refreshChatLayout(NewLiveView.this);
                    return;
                case 7211:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (!isEffectOn) {
                        isEffectOn = true;
                        landMenuView.setEffect("ON");
                    } else {
                        isEffectOn = false;
                        landMenuView.setEffect("OFF");
                    }
                    return;
                // Favoriting one's own broadcast is refused when the user key equals bjData.bjKey.
                case 7212:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        NewLiveView.showLoginDialog(NewLiveView.this);
                        return;
                    }
                    if (AppController.getInstance().getUserData().key
                            == AppController.getInstance().getCurrentLiveData().bjData.bjKey) {
                        Toast.makeText(context, NewLiveView.this.getResources().getString(2131689747), 0)
                                .show();
                        return;
                    }
                    HttpConnection.liveFavoriteUpdate(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().bjKey);
                    return;
                // RTC is checked before freeze and lock, so the RTC toast appears even on a frozen
                // or locked view.
                case 7213:
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    NewLiveView.showItemPopup(NewLiveView.this, true);
                    return;
                // The guards run in this order: lock, freeze, first load, playback, then RTC.
                // Before rotating, the keyboard, slide menu, item panel, current user list and
                // mission web view are all closed. orientation 2 goes to portrait and 1 goes to
                // landscape.
                case 7214:
                    AppController.Debug("NewLiveView - onClick(full_IB)isFreeze : "
                            + isFreeze);
                    if (isLocked) {
                        return;
                    }
                    if (isFreeze) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)_isFirstLoading : "
                            + isFirstLoading);
                    if (isFirstLoading) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)_isPlaying : "
                            + liveLayout.isPlaying());
                    if (!liveLayout.isPlaying()) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)");
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
                    if (slideMenuLayout.getVisibility() == 0) {
                        slideMenuLayout.startAnimation(slideOutAnimation);
                    }
                    itemPanelLayout.setVisibility(8);
                    if (orientation == 1) {
                        userListLayout.setVisibility(8);
                    } else if (orientation == 2) {
                        landUserListLayout.setVisibility(8);
                    }
                    NewLiveView.showMissionWebView(NewLiveView.this, false);
                    AppController.Debug("LiveVideoActivity - onClick(full_IB)");
                    if (orientation == 2) {
                        setPortrait();
                        return;
                    }
                    if (orientation == 1) {
                        NewLiveView.setLandscape(NewLiveView.this);
                    }
                    return;
                case 7217:
                    chat_WV.loadUrl("javascript:dec_font_size()");
                    return;
                case 7218:
                    chat_WV.loadUrl("javascript:inc_font_size()");
                    return;
                case 7219:
                    if (isFreeze) {
                        return;
                    }
                    if (isLocked) {
                        return;
                    }
                    if (isFirstLoading) {
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(rtcOpen_IB)");
                    toggleUserList("rtc");
                    return;
                case 7220:
                    if (!isChatVisible) {
                        isChatVisible = true;
                        NewLiveView.refreshChatLayout(NewLiveView.this);
                    }
                    return;
                case 7232:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_MSG_NOT_INTERESTED)");
                    if (isRTC()) {
                        Toast.makeText(context, 2131690062, 0).show();
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        NewLiveView.showLoginDialog(NewLiveView.this);
                        return;
                    }
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    HttpConnection.addNotInterested(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().bjKey,
                            AppController.getInstance().getCurrentLiveData().key);
                    return;
                case 7233:
                    AppController.getInstance().goMainActivityWithReload(context);
                    return;
                // This runs when the chat connection ends. The flags are checked in a fixed order:
                // isBye, then isClose, then isForceOut, then isReconnect. Only the first one that
                // is set decides the outcome. 8006 sets isBye, 8016 sets isClose, and isForceOut
                // and isReconnect are set elsewhere. Each flag except isBye is cleared as it is
                // consumed, so the next close is decided afresh.
                case 8000:
                    AppController.Debug("LiveView - handler(CHAT)");
                    AppController.Debug("LiveView - handler(CHAT)_isBye : " + isBye);
                    AppController.Debug("LiveView - handler(CHAT)_isClose : "
                            + isClose);
                    AppController.Debug("LiveView - handler(CHAT)_isForceOut : "
                            + isForceOut);
                    if (isBye) {
                        finishActivity();
                        return;
                    }
                    // When a logged-out user (key <= 0) gets a room close, the screen finishes. A
                    // logged-in user sees the end view instead, unless the activity is paused, and
                    // then it finishes as well.
                    if (isClose) {
                        if (orientation == 2) {
                            setPortrait();
                        }
                        if (AppController.getInstance().getUserData().key <= 0) {
                            finishActivity();
                        } else {
                            NewLiveView.showLiveEndView(NewLiveView.this);
                            AppController.Debug("LiveView - handler(NewLiveActivity).isPause : "
                                    + ((NewLiveActivity) context).isPause);
                            if (((NewLiveActivity) context).isPause) {
                                finishActivity();
                            }
                        }
                        isClose = false;
                        return;
                    }
                    if (isForceOut) {
                        Toast.makeText(context, context.getResources().getString(2131689813), 0).show();
                        if (orientation == 2) {
                            setPortrait();
                        }
                        isForceOut = false;
                        finishActivity();
                        return;
                    }
                    // A reconnect swallows exactly one close event and keeps the activity open.
                    // With no flag set, the code falls through to leave the screen.
                    if (isReconnect) {
                        isReconnect = false;
                        return;
                    }
                    if (orientation == 2) {
                        setPortrait();
                    }
                    finishActivity();
                    return;
                // An arg1 of -1 leaves at once. Otherwise isBye is only recorded, and the exit
                // happens at the next 8000. During a reconnect the bye is ignored, so the
                // reconnect is not treated as leaving.
                case 8006:
                    AppController.Debug("LiveView - handler(ROOM_BYE)");
                    if (message.arg1 == -1) {
                        finishActivity();
                        return;
                    }
                    if (!isReconnect) {
                        isBye = true;
                    }
                    return;
                // A result of -2 or -3 is appended to the chat web view as a system message
                // through JavaScript. Other results are only logged.
                case 8007: {
                    AppController.Debug("LiveView - handler(ROOM_MSG_SEND)_msg.arg1 : "
                            + message.arg1);
                    int result = message.arg1;
                    if (result == -2) {
                        chat_WV.loadUrl("javascript:appendSystemMsg('"
                                + context.getResources().getString(2131689634) + "')");
                        AppController.Debug("LiveVideoActivity - javascript(\ud604\uc7ac \ubc99\uc5b4\ub9ac)");
                        return;
                    }
                    if (result == -3) {
                        chat_WV.loadUrl("javascript:appendSystemMsg('"
                                + context.getResources().getString(2131689633) + "')");
                        AppController.Debug("LiveVideoActivity - javascript(\ube60\ub978 \uc785\ub825)");
                    }
                    return;
                }
                case 8015:
                    NewLiveView.handleRoomMessage(NewLiveView.this, (String) message.obj);
                    return;
                case 8016:
                    AppController.Debug("LiveView - handler(ROOM_CLOSE)");
                    isClose = true;
                    return;
                case 8018:
                    AppController.Debug("LiveView - handler(ROOM_TYPE_CHANGE)");
                    Toast.makeText(context, context.getResources().getString(2131689630), 0).show();
                    isRoomTypeChanged = true;
                    return;
                case 8020:
                    AppController.Debug("LiveView - handler(RTC_CALL_REQ)");
                    if (message.arg1 == 1) {
                        Toast.makeText(context, context.getResources().getString(2131690066), 0).show();
                        return;
                    }
                    Toast.makeText(context, context.getResources().getString(2131690065), 0).show();
                    return;
                case 8021:
                    AppController.Debug("LiveView - handler(RTC_CALL_RES) : " + message.arg1);
                    if (message.arg1 == 1) {
                        Toast.makeText(context, context.getResources().getString(2131690061), 0).show();
                        return;
                    }
                    Toast.makeText(context, context.getResources().getString(2131690065), 0).show();
                    return;
                // stopRTC runs only when the RTC view exists and is alive, so a second close
                // message has no effect.
                case 8022:
                    AppController.Debug("LiveView - handler(RTC_CALL_CLOSE)");
                    if (NewLiveView.getRtcView(NewLiveView.this) != null
                            && NewLiveView.getRtcView(NewLiveView.this).isAlive()) {
                        NewLiveView.stopRTC(NewLiveView.this);
                    }
                    return;
                // An incoming call is ignored while an RTC view is alive. Otherwise its RTC_DATA
                // is stored on bqData.rtc_data, where the 2036 answer later reads mode and
                // userKey.
                case 8023:
                    if (NewLiveView.getRtcView(NewLiveView.this) != null
                            && NewLiveView.getRtcView(NewLiveView.this).isAlive()) {
                        return;
                    }
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_REQ)");
                    AppController.getInstance().getCurrentLiveData().bqData.rtc_data = (RTC_DATA) message.obj;
                    rtcDialog = new Custom_Dialog(context,
                            NewLiveView.this.handler, NewLiveView.this.getResources().getString(2131690070),
                            AppController.getInstance().getCurrentLiveData().bqData.rtc_data.userNick
                            + NewLiveView.this.getResources().getString(2131690069),
                            NewLiveView.this.getResources().getString(2131690067),
                            NewLiveView.this.getResources().getString(2131690068), 2036);
                    rtcDialog.show();
                    return;
                // This answers the call placed from 7079. isRTCCalling is cleared before
                // resultCode is checked, so a new call can be placed after any result. A
                // resultCode of 1 stores the data and starts RTC. Codes 0 and -1 show different
                // toasts, and other codes do nothing.
                case 8024: {
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_RES)");
                    NewLiveView.this.handler.removeMessages(8024);
                    isRTCCalling = false;
                    RTC_DATA rtcData = (RTC_DATA) message.obj;
                    int resultCode = rtcData.resultCode;
                    if (resultCode == 0) {
                        Toast.makeText(context, context.getResources().getString(2131690060), 0).show();
                        return;
                    }
                    if (resultCode == 1) {
                        AppController.getInstance().getCurrentLiveData().bqData.rtc_data = rtcData;
                        startRTC();
                        return;
                    }
                    if (resultCode == -1) {
                        Toast.makeText(context, context.getResources().getString(2131690064), 0).show();
                    }
                    return;
                }
                // The stop is sent to the chat server every time. The toast appears only if RTC
                // was still active at that point.
                case 8025:
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_CLOSE)");
                    sendStopRTCMsgToChatServer();
                    if (isRTC()) {
                        Toast.makeText(context, context.getResources().getString(2131690063), 0).show();
                    }
                    return;
                case 8026:
                    showRTCCloseDialog();
                    return;
                case 8027:
                    AppController.Debug("LiveView - handler(RTC_AFTER_CLOSE_RTC)");
                    activityHandler.sendEmptyMessage(8027);
                    return;
                case 8030:
                    AppController.Debug("LiveView - handler(RTC_SHOW_MENU)");
                    showVideoViewMenu();
                    return;
                case 8031:
                    AppController.Debug("LiveView - handler(RTC_CHANGE_CAMERA)");
                    if (isRTC() && NewLiveView.getRtcView(NewLiveView.this) != null) {
                        NewLiveView.getRtcView(NewLiveView.this).switchCamera();
                    }
                    return;
                default:
                    return;
            }
        }

        // Opens the user list in the given mode, or closes it when it is already open.
        private void toggleUserList(String mode) {
            if (slideMenuLayout.getVisibility() == 0) {
                slideMenuLayout.startAnimation(slideOutAnimation);
            }
            if (userListLayout.getVisibility() != 0
                    && landUserListLayout.getVisibility() != 0) {
                NewLiveView.showMissionWebView(NewLiveView.this, false);
                if (orientation == 1) {
                    userListLayout.setVisibility(0);
                    userListLayout.bringToFront();
                    userListWebView.show(mode);
                    return;
                }
                if (orientation == 2) {
                    landUserListLayout.bringToFront();
                    userListWebView.show(mode);
                    chatFrameLayout.setVisibility(8);
                    chat_WV.setVisibility(8);
                    landUserListLayout.setVisibility(0);
                    NewLiveView.hideMenu(NewLiveView.this);
                }
                return;
            }
            if (orientation == 1) {
                userListLayout.setVisibility(8);
                return;
            }
            if (orientation == 2) {
                landUserListLayout.setVisibility(8);
            }
        }
    };

    /**
     * This is declared after the handler but set before the constructor body runs, so it already
     * reads true when preInit() can post.
     */
    boolean isChatVisible = true;

    /**
     * This handler receives the replies to the 3400–3403 requests posted from the main handler.
     * The connect dialog those cases open is removed first, for every reply including an unknown
     * what. On a reply that is not 1, the cases break to the shared toast. The toast appears only
     * when obj holds a message.
     */
    private Handler dusanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AppController.getInstance().removeConnectDialog();
            switch (message.what) {
                // A successful start marks dusan as running. The HOLD label and colour are shown
                // only when isAuto is "N", and any other isAuto value leaves the panel as it was.
                case 3400:
                    if (message.arg1 == 1) {
                        isDusanRunning = true;
                        if (!dusanData.isAuto.equals("N")) {
                            return;
                        }
                        dusanStateText.setText("HOLD");
                        dusanLayout.setBackgroundColor(Color.parseColor("#3b2a5f"));
                        return;
                    }
                    break;
                // A successful hold "Y" marks dusan as stopped and opens the pause dialog with obj
                // and arg2. That dialog posts its choices back to the main handler.
                case 3403:
                    if (message.arg1 == 1) {
                        isDusanRunning = false;
                        new Custom_Dialog_Dusan_Pause(context, NewLiveView.this.handler, (String) message.obj,
                                message.arg2).show();
                        return;
                    }
                    break;
                case 3401:
                    if (message.arg1 == 1) {
                        isDusanRunning = true;
                        dusanStateText.setText("HOLD");
                        dusanLayout.setBackgroundColor(Color.parseColor("#3b2a5f"));
                        return;
                    }
                    break;
                case 3402:
                    if (message.arg1 == 1) {
                        isDusanRunning = false;
                        dusanStateText.setText(context.getResources().getString(2131689616));
                        dusanLayout.setBackgroundColor(Color.parseColor("#a43939"));
                        return;
                    }
                    break;
                default:
                    return;
            }
            if (message.obj == null) {
                return;
            }
            Toast.makeText(context, (String) message.obj, 0).show();
        }
    };

    boolean isDusanRunning = false;
    int dusanDelay = 1000;
    boolean isLiveUserLoaded = false;
    boolean isRTCCalling = false;
    int rtcStartTime = 0;
    int rtcElapsedTime = 0;
    private boolean isRTCMenuShowing = false;
    String rtcUserNick = "";
    boolean isRTCClosed = false;
    Dialog_LevelupView levelupDialog = null;
    Handler activityHandler;
    Context context;
    boolean isRTCStart;

    /**
     * The fields are assigned before preInit() runs, so preInit() already sees context,
     * activityHandler and isRTCStart. Every field initializer, including both handlers and
     * isChatVisible, has run once super(context) returns.
     */
    public NewLiveView(Context context, Handler activityHandler, boolean isRTCStart) {
        super(context);
        this.activityHandler = activityHandler;
        this.context = context;
        this.isRTCStart = isRTCStart;
        preInit();
    }
}
