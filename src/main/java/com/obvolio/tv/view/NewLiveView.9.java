package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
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
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.STICON_DATA;
import com.obvolio.tv.network.HttpConnection;

public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {
    public static int SEND_TYPE_ITEM = 4;

    LinearLayout amountInputLayout;
    FrameLayout portraitLayout;
    TextView amountText;
    LinearLayout userListLayout;
    Adapter_NewLive_Item itemAdapter;
    FrameLayout bottomLayout;
    Adapter_NewLive_Item itemAdapter2;
    FrameLayout stickerPanel;

    // Preferences
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    // Keyboard heights
    int portKeyHeight;
    int landKeyHeight;

    // Services
    InputMethodManager inputMethodManager;

    Dialog_DragonView dragonDialog;
    LinearLayout slideLayout;
    Animation slideAnimation;
    FrameLayout framePanel;
    ConstraintLayout rootLayout;
    private FrameLayout rtcContainer;
    private RTCView rtcView;
    DialogCallingDragonView callingDragonDialog;
    AlertDialog alertDialog;
    WebView webView;
    LinearLayout webViewContainer;
    Menu_Land_Live_View landMenuView;
    FrameLayout topLayout;
    public WebView chat_WV;
    ImageButton ticketButton;
    TextView statusText;
    ImageButton actionButton;
    ImageView amountIcon;
    TextView unitText;
    LiveLayout liveLayout;
    RecyclerView recyclerView;
    private LinearLayout bottomBar4;
    ImageView landscapeIcon;
    public MissionWebView missionWV;
    FrameLayout anchorLayout;
    FrameLayout chatPanel;
    LinearLayout chatEditPanel;
    private PopupWindow popupWindow;
    LinearLayout userListPanel;
    EditText chatInput;
    FrameLayout extraLayout;
    TextView loginHintText;
    FrameLayout chatOverlayLayout;
    FrameLayout leftLayout;
    TextView closeText;
    LinearLayout menuLayout;
    FrameLayout centerLayout;
    public UserListWebView userListWebView;
    NotiMissionRollingView missionRollingView;
    FrameLayout rightLayout;
    FrameLayout emoticonLayout2;
    LinearLayout backgroundLayout;
    SoftKeyboardDectectorView keyboardDetector;
    ImageButton amountToggleButton;
    boolean isPortKeyHeight = false;
    boolean isLandKeyHeight = false;
    boolean beforeInit = true;
    boolean isKeyboardShown = false;
    boolean isSendViewOpen = false;
    public int orientation = 1;
    boolean chatFrozen = false;
    boolean isByeRequested = false;
    boolean isRelogin = false;
    private int scaleMode;
    private int viewState;
    boolean isBackLocked;
    boolean isTouched;
    float touchDownX;
    float touchDownY;
    int sendType;
    boolean isSticonReset;
    int countValue;
    String lastDragonText;
    TextView noticeText;
    ScrollView chatScrollView;
    FrameLayout subLayout;
    ScrollView loveScroll;
    boolean isSubOpen;
    boolean isAmountInputMode;
    public Handler handler;
    boolean isChatVisible;
    private boolean isRtc;
    String currentWebUrl;
    boolean isReset;
    Dialog_LevelupView levelupDialog;

    // Handler of the hosting activity
    Handler activityHandler;

    // Context
    Context context;

    /**
     * Closes the topmost open panel. Returns true only when nothing was left to close.
     */
    public boolean backCheck() {
        // While back handling is locked, the key is swallowed and nothing closes. The checks below
        // run in a fixed order and each closes one layer and returns false, so one press only ever
        // closes the topmost thing.
        if (isBackLocked) {
            return false;
        }
        if (orientation == 2 && userListPanel.getVisibility() == View.VISIBLE) {
            closeUserWeb();
            return false;
        }
        if (chatOverlayLayout.getVisibility() == View.VISIBLE) {
            setMissionPanelShown(false);
            return false;
        }
        if (isAmountInputMode) {
            isAmountInputMode = false;
            amountIcon.setVisibility(View.VISIBLE);
            amountToggleButton.setImageResource(2131230890);
            amountInputLayout.setVisibility(View.GONE);
            amountText.setText("1");
            unitText.setText(" G");
            return false;
        }
        if (userListLayout.getVisibility() == View.VISIBLE) {
            userListLayout.setVisibility(View.GONE);
            return false;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            applyNormalLayout();
            hideEmoticonView();
            return false;
        }
        if (orientation == 2 && chatEditPanel.getVisibility() == View.VISIBLE) {
            setChatEditVisible(false);
            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            isKeyboardShown = false;
            return false;
        }
        if (webViewContainer.getVisibility() == View.VISIBLE) {
            String message;
            if (webView.canGoBack()) {
                AppController.Debug("LiveView - wv.canGoBack(true)");
                WebBackForwardList list = webView.copyBackForwardList();
                // The previous history entry is read directly because canGoBack() is also true
                // when that entry is only "about:blank". Stepping back onto it would show an empty
                // page, so the container is closed instead.
                String url = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
                if (!url.equals("about:blank")) {
                    webView.goBack();
                    return false;
                }
                message = "LiveView - wv.canGoBack(backUrl) : " + url;
            } else {
                message = "LiveView - wv.canGoBack(false)";
            }
            AppController.Debug(message);
            removeWebView();
            // Closing the web page opened from the item send view reloads the item list, so the
            // list shown afterwards matches any purchase made in the page.
            if (isSendViewOpen && sendType == SEND_TYPE_ITEM) {
                HttpConnection.livePlayerItemList(handler, "A");
            }
            return false;
        }
        AppController.Debug("LiveView - onBackPressed(isSendViewOpen) : " + isSendViewOpen);
        if (isSendViewOpen) {
            isSendViewOpen = false;
            if (slideLayout.getVisibility() == View.VISIBLE) {
                slideLayout.startAnimation(slideAnimation);
            }
            setChatEditVisible(false);
            setSendViewVisible(false);
            if (orientation == 1) {
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
        // Everything is closed by now. An active RTC session still needs the user's confirmation,
        // so back is swallowed here and the dialog decides.
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        if (isRTC()) {
            showRTCCloseDialog();
            return false;
        }
        return true;
    }

    /**
     * A tap is a release within 10 px of the press on both axes. For example, (100,100) to
     * (108,95) counts as a tap, but (100,100) to (115,100) does not.
     */
    public void chatWebTouch(float sX, float sY, float eX, float eY) {
        // Only a tap, not a drag, counts as a touch on the chat
        if (Math.abs(sX - eX) > 10 || Math.abs(sY - eY) > 10) return;

        handleChatTap();
    }

    public void closeUserWeb() {
        if (orientation == 1) {
            AppController.Debug("LiveView - closeUserWeb(ORIENTATION_PORTRAIT)");
            userListLayout.setVisibility(View.GONE);
            hideUserList();
        } else if (orientation == 2) {
            AppController.Debug("LiveView - closeUserWeb(ORIENTATION_LANDSCAPE)");
            userListPanel.setVisibility(View.GONE);
            restoreLandscapeView();
        }
    }

    /**
     * Drops the last character, so "123" becomes "12". The value must not be empty.
     */
    public String deleteValue(String value) {
        return value.substring(0, value.length() - 1);
    }

    public void finishActivity() {

        // RTC動作中の場合、Chatサーバーへ終了メッセージを送信
        if (rtcView != null && rtcView.isAlive()) {
            sendStopRTCMsgToChatServer();
        }

        finishCheck();

        if (dragonDialog != null && !dragonDialog.isShowing()) {
            dragonDialog.dismiss();
        }
        if (levelupDialog != null && !levelupDialog.isShowing()) {
            levelupDialog.dismiss();
        }

        if (missionRollingView != null) {
            missionRollingView.release();
        }
        AppController.Debug("LiveView - finishActivity()");

        // The chat is disconnected and then cleared in AppController, so later getChat() calls
        // return null.
        if (AppController.getInstance().getChat() != null) AppController.getInstance().getChat().unConnet();
        AppController.getInstance().setChat(null);
        if (liveLayout != null) {
            liveLayout.release();
            if (liveLayout.getFreezeView().getVisibility() == View.VISIBLE || chatFrozen) {
                liveLayout.getFreezeView().setVisibility(View.GONE);
                chatFrozen = false;
            }
            if (liveLayout.getEffectView() != null) {
                liveLayout.getEffectView().gunHideEffect();
            }
        }

        userListWebView.release();

        chat_WV.loadUrl("");

        chatOverlayLayout.setVisibility(View.GONE);
        setMissionPanelShown(false);

        hideUserList();

        if (chatInput.isFocused()) chatInput.clearFocus();

        // The dragon text is forwarded to the main handler as message 7059 before it is cleared at
        // the end of this method.
        if (lastDragonText != null && lastDragonText.length() > 0) {
            AppController.getInstance().getMainHandler().sendMessage(AppController.getInstance().getMainHandler().obtainMessage(7059, lastDragonText));
        }

        // A visible action button is taken as a sign that this user is in the RTC list of the
        // current live, so the entry is removed on leaving.
        if (actionButton.getVisibility() == View.VISIBLE) {
            HttpConnection.removeUserAtRtcList(AppController.getInstance().getCurrentLiveData().key, String.valueOf(AppController.getInstance().getUserData().key));
        }

        // Message 7060 to the activity is sent last, after every view and the connection have been
        // torn down.
        activityHandler.sendEmptyMessage(7060);
        lastDragonText = null;
    }

    /**
     * Returns the view to its base layout: no web page, send view and chat edit closed, bottom bar
     * shown, keyboard hidden. It is also called from finishActivity().
     */
    public void finishCheck() {
        removeWebView();
        applyNormalLayout();
        isSendViewOpen = false;
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
        setChatEditVisible(false);
        setSendViewVisible(false);
        bottomLayout.setVisibility(View.VISIBLE);
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
    }

    public LiveLayout getLiveLayout() {
        return liveLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public Handler getViewHandler() {
        return handler;
    }

    public void goStore(String url) {
        if (!AppController.getInstance().getAppData().isStore) {
            return;
        }
        // The current live is stored in loginVideoData before leaving for the store. Nothing
        // happens when the store is disabled.
        AppController.getInstance().loginVideoData = AppController.getInstance().getCurrentLiveData();
        AppController.moveStore(context, url);
    }

    public boolean isRTC() {
        return isRtc;
    }

    @Override
    public void keyClickedIndex(int position) {
        AppController.Debug("LiveVideoActivity - keyClickedIndex(isSticonReset) : " + isSticonReset);

        // A sticon needs at least 3 gold; with less, the store dialog is offered instead.
        if (AppController.getInstance().getUserData().gold < 3) {
            showStoreDialog();
            return;
        }

        // isSticonReset works as a cooldown. It is cleared on each send and 7046 is queued after
        // STICON_RESET_TIME. Taps made while it is false only show a toast.
        if (isSticonReset) {
            isSticonReset = false;
            handler.sendEmptyMessageDelayed(7046, AppController.STICON_RESET_TIME);
            AppController.Debug("LiveVideoActivity - keyClickedIndex(position) : " + position);

            // The position indexes getSticonDatas(), so the grid must show that list in the same
            // order.
            HttpConnection.sendSticon(handler, (STICON_DATA) AppController.getInstance().getSticonDatas().get(position), AppController.getInstance().getCurrentLiveData().key);
        } else {
            Toast.makeText(context, context.getResources().getString(2131689749), Toast.LENGTH_SHORT).show();
        }
    }

    public void login() {
        // The relogin flag is set before bye() is sent. reset() clears it again.
        isRelogin = true;

        AppController.getInstance().getChat().bye();
        loginHintText.setVisibility(View.GONE);
        chatInput.setHint(2131689728);

        if (missionWV != null) {
            missionWV.login();
        }

        webChatSetting();
        goldText().setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));
        HttpConnection.favorite_PB_Data(handler, AppController.getInstance().getCurrentLiveData().bjKey);
        HttpConnection.getLikeState(handler, AppController.getInstance().getCurrentLiveData().key);
    }

    public boolean onBackPressed() {
        AppController.Debug("LiveView - onBackPressed()");
        // Returns false while any panel was closed or the RTC dialog was shown. With a chat
        // connection, only bye() is sent here and finishActivity() is not called; without one, the
        // view finishes at once.
        if (!backCheck()) {
            return false;
        }
        if (AppController.getInstance().getChat() != null) {
            setBye();
        } else {
            finishActivity();
        }
        return true;
    }

    public void play() {
        HttpConnection.liveItemList(handler, AppController.getInstance().getCurrentLiveData().key, AppController.getInstance().getCurrentLiveData().isAdultSticon, true);
        HttpConnection.getDusanList(handler);
        liveLayout.play(AppController.getInstance().getCurrentLiveData().vod_url);
    }

    public void preInit() {
        AppController.Debug("LiveView - preInit()");
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before any findViewById() below.
        mInflater.inflate(2131493044, this);

        beforeInit = false;

        prefs = context.getSharedPreferences(AppController.TAG, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        portKeyHeight = prefs.getInt("PORT_KEY_HEIGHT", 0);
        landKeyHeight = prefs.getInt("LAND_KEY_HEIGHT", 0);

        AppController.Debug("LiveView - preInit(port_keyboardHeight)_save : " + portKeyHeight);
        AppController.Debug("LiveView - preInit(land_keyboardHeight)_save : " + landKeyHeight);

        // Fall back to a default height until the real keyboard height has been measured
        if (portKeyHeight >= (int) getResources().getDimension(2131165344)) {
            isPortKeyHeight = true;
        } else {
            portKeyHeight = (int) getResources().getDimension(2131165344);
        }

        // Any stored landscape height above 0 is kept. Otherwise half of getScreenSize(0) is used,
        // so 1080 gives 540.
        if (landKeyHeight > 0) {
            isLandKeyHeight = true;
        } else {
            landKeyHeight = AppController.getInstance().getScreenSize(0) / 2;
        }

        AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + portKeyHeight);
        AppController.Debug("LiveView - preInit(isPortKeyHeight) : " + isPortKeyHeight);
        AppController.Debug("LiveView - preInit(land_keyboardHeight) : " + landKeyHeight);
        AppController.Debug("LiveView - preInit(isLandKeyHeight) : " + isLandKeyHeight);

        bottomBar4 = (LinearLayout) findViewById(2131296774);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) bottomBar4.getLayoutParams();
        // Both panels are sized to the portrait keyboard height so they fill the space the
        // keyboard would take.
        mParams.height = portKeyHeight;
        bottomBar4.setLayoutParams(mParams);

        emoticonLayout2 = (FrameLayout) findViewById(2131297509);
        LinearLayout.LayoutParams wParams = (LinearLayout.LayoutParams) emoticonLayout2.getLayoutParams();
        wParams.height = portKeyHeight;
        emoticonLayout2.setLayoutParams(wParams);

        AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + portKeyHeight);

        anchorLayout = (FrameLayout) findViewById(2131297187);

        closeText = (TextView) findViewById(2131296541);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        framePanel = (FrameLayout) findViewById(2131297224);

        rtcContainer = (FrameLayout) findViewById(2131297469);

        rootLayout = (ConstraintLayout) findViewById(2131297783);

        chatPanel = (FrameLayout) findViewById(2131296776);

        setupKeyboardDetector();

        initViews();

        bottomSetting2();

        setupLandMenu();
        setupWebView();
    }

    /**
     * Returns true when the stream's "WIDTHxHEIGHT" quality is exactly 16:9.
     */
    public boolean qualityCheck() {
        String quality = AppController.getInstance().getCurrentLiveData().quality;
        boolean isWide = false;
        // Quality must look like "WIDTHxHEIGHT" with two integers; other text throws. Null or
        // empty gives false.
        if (quality != null && AppController.getInstance().getCurrentLiveData().quality.length() > 0) {
            String[] sizes = AppController.getInstance().getCurrentLiveData().quality.split("x");
            int width = Integer.valueOf(sizes[0]);
            int height = Integer.valueOf(sizes[1]);
            AppController.Debug("LiveVideoActivity - qualityCheck(width) : " + width);
            // Integer division rounds down. "1280x720" gives 720 and counts as wide, and "854x480"
            // gives 480 (from 480.375) and also counts as wide.
            int wideHeight = width * 9 / 16;
            AppController.Debug("LiveVideoActivity - qualityCheck(width * 9 / 16) : " + wideHeight);
            AppController.Debug("LiveVideoActivity - qualityCheck(height) : " + height);
            if (height == wideHeight) {
                isWide = true;
            }
        }
        return isWide;
    }

    public void removeWebView() {
        AppController.Debug("LiveView_WebView - removeWebView()");
        webView.loadUrl("");
        // The URL is cleared together with the page so the next open starts fresh.
        currentWebUrl = "";
        webViewContainer.setVisibility(View.GONE);
    }

    public void reset() {
        AppController.Debug("LiveVideoActivity - reset()");
        // The bye and relogin flags are cleared so that a new live does not inherit the previous
        // one's exit state.
        isReset = true;
        isByeRequested = false;
        isRelogin = false;

        if (chatInput.isFocused()) chatInput.clearFocus();

        resetViews();

        AppController.Debug("LiveView - reset(getScaleType) : " + AppController.getInstance().getScaleType());
        // Scale mode 0 is used only when the scale type is 0 and the stream is exactly 16:9; every
        // other case uses 1.
        if (AppController.getInstance().getScaleType() == 0) {
            if (qualityCheck()) {
                AppController.Debug("LiveView - reset(16:9)");
                scaleMode = 0;
                landMenuView.scale_IB.setImageResource(2131231736);
            } else {
                AppController.Debug("LiveView - reset(etc)");
                scaleMode = 1;
                landMenuView.scale_IB.setImageResource(2131231737);
            }
        } else {
            scaleMode = 1;
            landMenuView.scale_IB.setImageResource(2131231737);
        }

        AppController.networkCheck(context);
        liveLayout.showPreImageView();
        ticketButton.setVisibility(View.GONE);

        // A user key above 0 means logged in, which hides the login hint and switches the input
        // hint.
        if (AppController.getInstance().getUserData() != null && AppController.getInstance().getUserData().key > 0) {
            loginHintText.setVisibility(View.GONE);
            chatInput.setHint(2131689728);
        } else {
            loginHintText.setVisibility(View.VISIBLE);
            chatInput.setHint(2131689729);
        }

        updateChatState();
        updateMenuState();
        webChatSetting();
        goldText().setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));

        if (AppController.getInstance().getCurrentLiveData().isFreeze) {
            liveLayout.getFreezeView().setVisibility(View.VISIBLE);
            showFreeze();
        }

        if (dragonDialog != null) {
            dragonDialog.dismiss();
        }
        if (callingDragonDialog != null) {
            callingDragonDialog.dismiss();
        }

        setDragonBadgeVisibility(View.GONE);
        AppController.Debug("LiveView - reset(dragonCount) : " + AppController.getInstance().getCurrentLiveData().dragonCount);
        // Dragon and love info is only rebuilt when the live has a count or a sender list to show.
        if (AppController.getInstance().getCurrentLiveData().dragonCount > 0 || AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() > 0) {
            updateDragonInfo();
        }
        if (AppController.getInstance().getCurrentLiveData().loveCount > 0 || AppController.getInstance().getCurrentLiveData().loveSendUsers.size() > 0) {
            updateLoveInfo();
        }
        setScaleType(false);
    }

    public void returnWindow() {
        setScaleType(false);
    }

    public void sendStopRTCMsgToChatServer() {
        if (AppController.getInstance().getChat() != null) {
            AppController.getInstance().getChat().RTC_close();
        }
    }

    public void setBye() {
        AppController.Debug("LiveVideoActivity - setBye()");
        if (AppController.getInstance().getChat() != null) {
            // The flag marks that bye() came from leaving the live and not from relogin.
            isByeRequested = true;
            AppController.getInstance().getChat().bye();
        } else {
            finishActivity();
        }
    }

    public void setPortrait() {
        AppController.Debug("LiveVideoActivity - setPortrait()");
        liveLayout.getEffectView().gunHideEffect();
        itemAdapter2.setPortrait(true);
        landscapeIcon.setVisibility(View.GONE);
        landMenuView.scale_IB.setVisibility(View.VISIBLE);
        landMenuView.window_IB.setVisibility(View.VISIBLE);
        // The ticket button appears only for a logged-in user on a live with a purchased ticket
        // that is not a fan room.
        if (AppController.getInstance().getUserData().key > 0
                && AppController.getInstance().getCurrentLiveData().isPurchaseTicket
                && !AppController.getInstance().getCurrentLiveData().isFanRoom) {
            ticketButton.setVisibility(View.VISIBLE);
        } else {
            ticketButton.setVisibility(View.GONE);
        }

        // orientation must be 1 before the update methods below, which lay out for the current
        // value. Here 1 is portrait and 2 is landscape.
        orientation = 1;
        landMenuView.setOrientation(1);
        if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
        }
        backgroundLayout.setBackgroundColor(0xffffffff);
        chat_WV.loadUrl("javascript:set_background(1)");

        updatePortraitLayout();
        updatePortraitChat();
        updatePortraitMenu();
        updatePortraitVideo();

        chatPanel.setPadding(0, 0, 0, 0);
        leftLayout.setPadding(0, 0, 0, 0);
        centerLayout.setPadding(0, 0, 0, 0);
        rightLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams stickerParams = (FrameLayout.LayoutParams) stickerPanel.getLayoutParams();
        stickerParams.height = context.getResources().getDimensionPixelSize(2131165362);
        stickerPanel.setLayoutParams(stickerParams);

        if (landMenuView.more_LL.getVisibility() == View.VISIBLE) {
            landMenuView.more_LL.setVisibility(View.GONE);
        }
        setScaleType(false);

        if (popupWindow != null && popupWindow.isShowing()) {
            hideEmoticonView();
        }

        chatInput.setText("");
        chatInput.clearFocus();
        ((Activity) context).setRequestedOrientation(1);
        setKeyboardLayoutHeight(portKeyHeight);
        portraitLayout.setVisibility(View.VISIBLE);
        if (isChatVisible) {
            chat_WV.setVisibility(View.VISIBLE);
        }
        landMenuView.full_IB.setImageResource(2131231744);
        bottomLayout.setVisibility(View.VISIBLE);
        setChatEditVisible(false);
        setSendViewVisible(false);

        FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();
        // In landscape the chat can be narrower; portrait always gives it the full width.
        chatParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        chat_WV.setLayoutParams(chatParams);

        landMenuView.share_IB.setVisibility(View.VISIBLE);
        landMenuView.report_IB.setVisibility(View.VISIBLE);
        SystemBar(orientation);

        if (missionWV != null) {
            missionWV.getBackLayout().setBackgroundColor(0xff000000);
        }
    }

    public void setUserCount() {
        // viewCount must be numeric; other text makes parseInt() throw. Null or empty leaves the
        // count unchanged.
        if (AppController.getInstance().getCurrentLiveData().viewCount != null && AppController.getInstance().getCurrentLiveData().viewCount.length() > 0) {
            landMenuView.setUserCount(Integer.parseInt(AppController.getInstance().getCurrentLiveData().viewCount));
        }
    }

    public void showAlert(String text, String firstText, DialogInterface.OnClickListener firstHandler, String secondText, DialogInterface.OnClickListener secondHandler) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setMessage(text).setPositiveButton(firstText, firstHandler).setNegativeButton(secondText, secondHandler);

        alertDialog.show();
    }

    public void showLevelupDialog(String level) {
        if (Dialog_LevelupView.wantShowDialog(level)) {
            if (levelupDialog != null && !levelupDialog.isShowing()) {
                levelupDialog.dismiss();
            }
            // Every qualifying level creates a new dialog, which replaces the reference to the
            // previous one.
            levelupDialog = new Dialog_LevelupView(context, handler);
            levelupDialog.setting(AppController.getInstance().getCurrentLiveData().key, level);
            levelupDialog.show();
        }
    }

    public void showRTCCloseDialog() {
        // The dialog cannot be cancelled, so the user must choose. Confirming only sends the RTC
        // stop message and does not finish the view.
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(getResources().getString(2131690059))
                .setPositiveButton(getResources().getString(2131689999), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewLiveView.this.sendStopRTCMsgToChatServer();
                    }
                })
                .setNegativeButton(getResources().getString(2131689625), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }
}
