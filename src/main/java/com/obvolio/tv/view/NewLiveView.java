package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.Global;
import com.obvolio.tv.MessageSendActivity;
import com.obvolio.tv.NewLiveActivity;
import com.obvolio.tv.PortraitLiveActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BJ_DATA;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.data.JOIN_FAN_ROOM_DATA;
import com.obvolio.tv.data.LIVE_ITEM_DATA;
import com.obvolio.tv.data.MISSION_DATAS;
import com.obvolio.tv.data.RTC_DATA;
import com.obvolio.tv.data.SEND_GOLD_RESULT;
import com.obvolio.tv.data.STICON_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.CHAT;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live-view overlay that owns the chat input, the sticker and emoticon panels and the gold/dusan
 * send controls. Its listeners report to handler, which must be set before any of them can fire.
 * Most click handlers check the same guards in the same order before doing anything: chatFrozen,
 * then autoRotateLocked, then chatInputLocked, then login.
 *
 * Hosts the live screen's chat web view, item and emoticon panels, sender badges and orientation
 * switching. Emoticon key clicks arrive through KeyClickListener.
 *
 * Live screen view. It holds chat, item lists, mission bar, emoticon panels and keyboard handling,
 * and it receives emoticon key clicks from the emoticons grid.
 *
 * This is the live broadcast screen. Clicks, network replies and chat events all arrive as
 * messages on the main-looper handler below, so each case may touch views directly.
 *
 * Live broadcast screen built on a FrameLayout. It holds the chat WebView, a pop-up WebView, the
 * player menu and an RTC container, and it receives emoticon key clicks from the grid adapter.
 */
public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener {


	/**
	 * Send-bar modes held in sendType. They are public static but not final, so they act as
	 * constants only by convention. setSendViewVisible steps through them as GOLDCON, STICON,
	 * ADULT (skipped unless the live data allows adult sticons), ITEM and back to GOLDCON.
	 * SEND_TYPE_NONE is never stored in sendType: setSendType uses it to grey out the toggle icon,
	 * setChatBottomMargin uses it for a zero margin, and the plain gold send passes it to
	 * sendLiveItem as the item type.
	 */
	public static int SEND_TYPE_NONE = 0, SEND_TYPE_GOLDCON = 1,
			SEND_TYPE_STICON = 2, SEND_TYPE_ADULT = 3, SEND_TYPE_ITEM = 4;

	/**
	 * Message codes the player side can post to handler. Only 5, 8 and 9 have cases there: 5
	 * removes the connect dialog and the preview image, 8 leads to setBye and 9 lays the video out
	 * again through returnWindow. Codes 1 to 4 reach the default branch and are dropped.
	 */
	public final static int HANDLER_BUFFER_START = 1, HANDLER_BUFFER_END = 2,
			HANDLER_SURFACE_SIZE = 3, HANDLER_WINDOW_SIZE = 4,
			HANDLER_BUFFER_VIDEO_OUT = 5, HANDLER_PLAYER_STOP = 8,
			HANDLER_PLAYER_RETURN_WINDOW = 9;

	USER_DATA selectedUser;

	ImageButton sendButton, goldconButton, sticonButton, adultButton, itemButton, closeButton, dusanButton;

	/**
	 * Found only in setupDusanPanel, which runs on the 3405 message. Every reset that touches this
	 * button (and autoPanel) sits behind an isDusanMode check, and isDusanMode can only turn true
	 * from this button's own listener, so those resets cannot run before the field is set.
	 */
	ImageButton dusanToggleButton;

	FrameLayout videoFrame, chatLayout, playerFrame, menuFrame, topFrame,
			noticeFrame, contentFrame, controlFrame, itemListFrame, sendFrame,
			inputFrame, stickerPanel, stickerHeaderFrame, bannerFrame, bottomFrame,
			emptyLayout, chatOverlayLayout, leftLayout, centerLayout,
			rightLayout, infoPopupFrame, detailPopupFrame;

	/**
	 * Holds the RTCView during a call. startRTC sizes it for the orientation and adds a new
	 * RTCView; stopRTC hides it and removes the view again.
	 */
	private FrameLayout rtcContainer;

	/**
	 * Created fresh by each startRTC call. The handler cases test rtcView != null together with
	 * isAlive() to tell whether a call is running before stopping it or refusing a new one.
	 */
	private RTCView rtcView;

	WebView webView;

	/**
	 * Chat page web view. Native code reaches its page only by loading javascript: URLs
	 * (secretChat, userManager, userManagerOut, userMute, userRoomOut, appendSystemMsg,
	 * set_background, set_chat_line_mode and the font size calls) and by evaluateJavascript with
	 * chatData in setMessage.
	 */
	public WebView chat_WV;

	public MissionWebView missionWV;

	public UserListWebView userListWebView;

	/**
	 * Pending file-chooser callback from the side web view. The WebChromeClient in setupWebView
	 * stores it and asks the host activity, through 7200 on activityHandler, to pick files; the
	 * pick must end with onReceiveValue on this callback so the page's file input is released.
	 */
	public ValueCallback<Uri[]> filePathCallbackLollipop;

	LinearLayout topBarLayout, bottomBar2, sendLayout, bottomBarLayout,
			menuLayout, webViewLayout, userInfoLayout, bottomBar3, goldLayout,
			extraLayout, chatEditPanel, bannerLayout, itemLayout,
			noticeLayout, inputLayout, autoPanel;

	EditText chatInput;

	TextView countText, amountText, titleText, webTitleText, nickText,
			goldText, unitText, stickerHintText, viewerText, likeText,
			itemNameText, itemPriceText, timeText, itemCountText,
			infoPopupText, detailPopupText;

	ScrollView infoPopupScroll, detailPopupScroll;

	ImageView dusanIcon, badgeImage;

	Dialog_DragonView dragonDialog;

	DialogCallingDragonView callingDragonDialog;

	Animation slideAnimation, showAnimation;

	Dialog_LevelupView levelupDialog;

	/**
	 * Current layout mode. Within this class only setLandscape and setPortrait assign it, and each
	 * does so before calling the helpers that branch on it, such as applyMissionBarOrientation,
	 * attachUserList and moveViewsForOrientation.
	 */
	public int orientation = Configuration.ORIENTATION_PORTRAIT;

	InputMethodManager inputMethodManager;

	/**
	 * Preferences under AppController.TAG that hold PORT_KEY_HEIGHT, LAND_KEY_HEIGHT and the
	 * PORT_FIRST_KEYBOARD flag. preInit reads both heights; the keyboard detector writes the
	 * portrait values through prefsEditor with commit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ConstraintLayout chatConstraintLayout;

	SoftKeyboardDectectorView keyboardDetectorView;

	private int delayMs = 500;

	/**
	 * chatInputLocked starts true and is cleared only by the 3029 message; until then the chat
	 * box, the send bar, the amount keypad, the mission bar and many menu messages return without
	 * acting.
	 */
	boolean isPlaying = false, isPaused = false,
			chatInputLocked = true, // Input Disabled
			isFullScreen = false, isMenuVisible = false,
			isKeyboardShown = false, chatMenuOpen = false,
			isEmoticonOpen = false, isItemOpen = false, isBuffering = false,
			isStopped = false, isVideoOut = false, isSurfaceReady,
			isLandscapeLocked, isLoading, isScrolling, isDragonShown,
			isMissionShown, isInfoPopupOpen, isDetailPopupOpen, isDusanMode,
			isAttached, isDusanOpen, isUserListOpen,
			isMissionOpen, isCookieSet, isInitialized;

	private boolean isCalling;

	/**
	 * chatHeight is measured once by bottomSetting's layout listener. portKeyHeight and
	 * landKeyHeight are the soft-keyboard heights used to size the emoticon popup and its spacer
	 * panels; preInit loads them from prefs and falls back to defaults when nothing usable was
	 * saved.
	 */
	int chatHeight = 0, landKeyHeight, portKeyHeight,
			dragonCount, dragonEffectNum, retryCount, itemCount, userLevel,
			lastWidth, lastHeight;

	private int videoWidth;

	float touchStartX, touchStartY, touchEndX, touchEndY;

	String missionTitle, missionContent, itemCode, cookieValue;

	/**
	 * Assigned in setCookie. loadChatPage reads it right after calling setCookie, so that read
	 * always follows an assignment.
	 */
	CookieManager cookieManager;

	/**
	 * Player layout that owns the video surface, effect, freeze and preview views. setupVlcView
	 * creates it once and on later resets only adds the same instance back into framePanel.
	 */
	LiveLayout liveLayout;

	LinearLayoutManager linearLayoutManager;

	GridLayoutManager gridLayoutManager;

	RecyclerView recyclerView, gridItemList;

	Adapter_NewLive_Item itemAdapter, gridItemAdapter;

	Adapter_EmoticonsGrid emoticonsAdapter;

	Context context;

	DUSAN_DATA dusanData;

	NotiMissionRollingView missionRollingView;

	Custom_Dialog customDialog;

	Menu_Land_Live_View landMenuView;

	private Handler callbackHandler;

	/**
	 * Host activity's handler. This view posts 7062, 7200, 8027 and Global.HANDLER_MSG_LIVE_FINISH
	 * to it, and passes it to CHAT.join in connectChat and to getVideoDetailData when a live link
	 * is tapped in the side web view.
	 */
	Handler activityHandler;

	/**
	 * Content inflated from emoticon_lay for popupWindow. setupEmoticonGrid looks up the grid
	 * inside it, so initEmoticonPopup must inflate it before the grid is built.
	 */
	private View anchorView;

	/**
	 * Emoticon popup, null until initEmoticonPopup runs on 3020 or 3029. Its isShowing() is the
	 * test used across the class for whether the emoticon panel is open, and callers null-check it
	 * before use.
	 */
	private PopupWindow popupWindow;

	AlertDialog alertDialog;

	/**
	 * Called from the 7070 notice result. && binds tighter than ||, so the rolling view is fed
	 * when there are missions or the notice is non-empty; with no missions and a notice of "x" it
	 * still gets setDatas. The bar's visibility and the normal bottom layout are reapplied in both
	 * cases. The live data must be non-null, which the 7070 case checks before calling this.
	 */
	private void applyMissionData() {
		if (AppController.getInstance().getCurrentLiveData().missionData != null && AppController.getInstance().getCurrentLiveData().missionData.missions != null && AppController.getInstance().getCurrentLiveData().missionData.missions.size() > 0 ||
				AppController.getInstance().getCurrentLiveData().notice != null && AppController.getInstance().getCurrentLiveData().notice.length() > 0)
			missionRollingView.setDatas(AppController.getInstance().getCurrentLiveData().missionData, AppController.getInstance().getCurrentLiveData().notice);
		updateMissionBarVisibility();
		applyNormalLayout();
	}
	/**
	 * Closes the player menu overlay. Queued 2101 messages are removed first, so none of them acts
	 * after this call. In landscape the chat area comes back, with chat_WV shown only when
	 * isChatVisible holds.
	 */
	private void hidePlayerMenu() {
		AppController.Debug("LiveView - playerMenuGone()");
		handler.removeMessages(2101);
		landMenuView.setVisibility(View.GONE);
		// Showing the badges again has no effect in landscape, where setDragonBadgeVisibility
		// returns at once.
		setDragonBadgeVisibility(View.VISIBLE);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			chatLayout.setVisibility(View.VISIBLE);
			if (isChatVisible) chat_WV.setVisibility(View.VISIBLE);
		}
		// While the mission overlay is up, bottomBar3 stays hidden; this early return skips
		// restoring it.
		if (chatOverlayLayout.getVisibility() == View.VISIBLE)
			return;
		if (bottomBar3.getVisibility() == View.GONE)
			bottomBar3.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the player menu overlay and clears what would sit under it. In landscape that is the
	 * chat edit panel, the keyboard and the expanded more_LL row, which is set INVISIBLE so it
	 * keeps its space; in both modes bottomBar3 and the mission overlay are hidden. Queued 2101
	 * messages are dropped the same way hidePlayerMenu does.
	 */
	private void showPlayerMenu() {
		AppController.Debug("LiveView - playerMenuVisible()");
		handler.removeMessages(2101);
		landMenuView.setVisibility(View.VISIBLE);
		setDragonBadgeVisibility(View.GONE);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (chatEditPanel.getVisibility() == View.VISIBLE)
				setChatEditVisible(false);
			inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
			isKeyboardShown = false;
			if (landMenuView.more_LL.getVisibility() == View.VISIBLE) //More Menu GONE
				landMenuView.more_LL.setVisibility(View.INVISIBLE);
		}
		if (bottomBar3.getVisibility() == View.VISIBLE) //Quick View GONE
			bottomBar3.setVisibility(View.GONE);
		if (chatOverlayLayout.getVisibility() == View.VISIBLE) //Emoticon View GONE
			chatOverlayLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens, cycles or closes the send bar. With the bar closed, true opens it in the last
	 * sendType. With the bar already open, true advances sendType one step instead, so repeated
	 * taps on the gold toggle walk through the modes: STICON moves to ITEM when isAdultSticon is
	 * false and to ADULT when it is true. false leaves dusan mode, hides the bar and the sticker
	 * panel and calls setSendType(SEND_TYPE_NONE), which greys the icon but keeps sendType for the
	 * next opening.
	 */
	private void setSendViewVisible(boolean value) {
		AppController.Debug("LiveView - port_sendViewVisible(value) : " + value);
		if (value) {
			AppController.Debug("LiveView - port_sendViewVisible(isSendViewOpen) : " + chatMenuOpen);
			if (!chatMenuOpen) {
				setSendType(sendType);
				chatMenuOpen = true;
				bottomBarLayout.setVisibility(View.VISIBLE);
				// In landscape the full-screen system bar flags are applied again after the bar
				// appears.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					SystemBar(orientation);
			} else {
				// Change sendType
				AppController.Debug("LiveView - port_sendViewVisible(sendType) : " + sendType);
				// nextType follows the fixed cycle; a sendType outside the four modes returns with
				// the bar unchanged.
				int nextType;
				if (sendType == SEND_TYPE_GOLDCON) {
					nextType = SEND_TYPE_STICON;
				} else if (sendType == SEND_TYPE_STICON) {
					if (AppController.getInstance().getCurrentLiveData().isAdultSticon) nextType = SEND_TYPE_ADULT;
					else nextType = SEND_TYPE_ITEM;
				} else if (sendType == SEND_TYPE_ADULT) {
					nextType = SEND_TYPE_ITEM;
				} else if (sendType == SEND_TYPE_ITEM) {
					nextType = SEND_TYPE_GOLDCON;
				} else
					return;
				setSendType(nextType);
			}
		} else {
			// The amount and unit are reset only when isDusanMode was set, so closing twice does
			// no extra work.
			if (isDusanMode) {
				isDusanMode = false;
				dusanIcon.setVisibility(View.VISIBLE);
				dusanToggleButton.setImageResource(R.drawable.dusan_toggle_off);
				autoPanel.setVisibility(View.GONE);
				amountText.setText("1");
				unitText.setText(" G");
			}
			chatMenuOpen = false;
			bottomBarLayout.setVisibility(View.GONE);
			stickerPanel.setVisibility(View.GONE);
			stickerHeaderFrame.setVisibility(View.GONE);
			stickerHintText.setVisibility(View.VISIBLE);
			setSendType(SEND_TYPE_NONE);
		}
	}

	/**
	 * Asks the chat page to remove a manager by calling its userManagerOut function with four
	 * single-quoted arguments: the live key, this user's key, the given number (the chosen user's
	 * key when 7065 calls it) and this user's key again.
	 */
	private void removeChatManager(int chatManagerNum) {
		String sMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + chatManagerNum + "','" + AppController.getInstance().getUserData().key + "'";
		AppController.Debug("NewLiveView - removeManager(managerMSG) : " + sMSG);
		chat_WV.loadUrl("javascript:userManagerOut(" + sMSG + ")");
	}
	/**
	 * Starts a dusan purchase. When the user's gold is below Custom_Dialog_Dusan.getTotalGold for
	 * the data, the store dialog is offered instead, which itself shows nothing for a logged-out
	 * user or a disabled store. Otherwise a Custom_Dialog_Dusan bound to handler opens; the 3400
	 * case expects a DUSAN_DATA in obj and starts the run through dusanHandler.
	 */
	private void buyDusan(DUSAN_DATA dusanData) {
		if (AppController.getInstance().getUserData().gold < Custom_Dialog_Dusan.getTotalGold(dusanData))
			showStoreDialog();
		else {
			Custom_Dialog_Dusan dialog =
					new Custom_Dialog_Dusan(context, handler, dusanData);
			dialog.show();
		}
	}	private void sendChatMessage() {
		// Init Send
		if (AppController.getInstance().getChat() == null)
			return;
		// Nothing is sent when no chat client exists (checked just above) or before the first load
		// has finished; in both cases the typed text stays in the box.
		if (chatInputLocked)
			return;
		if (chatInput.getText().toString().length() > 0) {
			String sLog = chatInput.getText().toString().replace("'", "&#39;").replace("\"", "&quot;");
			if (selectedUser == null) { // Public Message
				AppController.Debug("LiveVideoActivity - sendMessage(clickUser == null)");
				AppController.getInstance().getChat().sendMSG(sLog);
			} else {
				AppController.Debug("LiveVideoActivity - sendMessage(getMSG) : " + sLog);
				// A secret chat needs a selected user, a leading '@' and a space after it. For
				// "@nick hi there" everything after the first space, "hi there", is JS-escaped and
				// passed to the page's secretChat with the live key, this user's key and the
				// selected user's key. "@nick" alone, or text not starting with '@', goes out
				// publicly, and the selection is dropped either way. The length check above makes
				// substring(0,1) safe.
				if (sLog.substring(0,1).equals("@") && sLog.indexOf(" ") > 0) { //Secret
					sLog = sLog.substring(sLog.indexOf(" ") + 1, sLog.length());
					AppController.Debug("LiveVideoActivity - sendMessage(getMSG_2) : " + sLog);
					String sendMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + selectedUser.key + "','" + escapeJsString(sLog) + "'";
					AppController.Debug("LiveVideoActivity - sendMessage(SecretMSG) : " + sendMSG);
					chat_WV.loadUrl("javascript:secretChat(" + sendMSG + ")");
				} else //Public
					AppController.getInstance().getChat().sendMSG(sLog);
				selectedUser = null;
			}
		} else
			selectedUser = null;
		// The box is cleared after every attempt that got this far, and a hidden chat is shown
		// again so the sent line is visible.
		chatInput.setText("");
		if (!isChatVisible) {
			isChatVisible = true;
			updateChatVisibility();
		}
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\') sb.append("\\\\");
			else if (c == '\'') sb.append("\\'");
			else if (c == '"') sb.append("\\\"");
			else if (c == '%') sb.append("\\x25");
			else if (c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Moves extraLayout, storeGoldLayout and dusanIcon between the landscape slots (leftLayout,
	 * centerLayout, rightLayout) and the portrait ones (bannerFrame, bottomFrame, emptyLayout).
	 * addView throws when the child still has a parent, so each view is removed from its old slot
	 * first. The portrait branch returns early when extraLayout's parent is not a FrameLayout or
	 * is already bannerFrame, which makes a second portrait call do nothing; the landscape branch
	 * expects the views to be in their portrait slots.
	 */
	private void moveViewsForOrientation() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!(extraLayout.getParent() instanceof FrameLayout)) return;

			if ((FrameLayout)extraLayout.getParent() == bannerFrame)
				return;
			leftLayout.removeView(extraLayout);
			centerLayout.removeView(storeGoldLayout);
			rightLayout.removeView(dusanIcon);

			bannerFrame.addView(extraLayout);
			bottomFrame.addView(storeGoldLayout);
			emptyLayout.addView(dusanIcon);

			bannerLayout.setVisibility(View.VISIBLE); // 배너는 포트레이트만 표시
			return;
		}

		bannerFrame.removeView(extraLayout);
		bottomFrame.removeView(storeGoldLayout);
		emptyLayout.removeView(dusanIcon);

		leftLayout.addView(extraLayout);
		centerLayout.addView(storeGoldLayout);
		rightLayout.addView(dusanIcon);

		bannerLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets chat_WV's bottom margin for the send-bar state: SEND_TYPE_NONE gives 0, -1 gives the
	 * closed margin plus the bar height, and any other value gives the send margin plus the bar
	 * height. The sticker panel's open path passes LinearLayout.LayoutParams.MATCH_PARENT, which
	 * is -1, so it takes the closed branch. pageDown(true) then scrolls the chat to its end so the
	 * newest line stays in view after the resize. All callers use it in portrait only.
	 */
	private void setChatBottomMargin(final int chatSendType) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();

		int marginBottom;

		if (chatSendType == SEND_TYPE_NONE) {
			marginBottom = 0;
		} else if (chatSendType == -1) {
			marginBottom = context.getResources().getDimensionPixelSize(R.dimen.live_chat_margin_closed)
					+ context.getResources().getDimensionPixelSize(R.dimen.live_chat_bar_height);
		} else {
			marginBottom = context.getResources().getDimensionPixelSize(R.dimen.live_chat_margin_send)
					+ context.getResources().getDimensionPixelSize(R.dimen.live_chat_bar_height);
		}

		params.bottomMargin = marginBottom;
		chat_WV.setLayoutParams(params);
		chat_WV.pageDown(true);
	}


    FrameLayout actionBarLayout;
    TextView closeText;
    LinearLayout userListLayout;
    FrameLayout roofPanelLayout;
    LinearLayout topLayout;
    ImageButton emoticonButton;
    TextView chatSendButton;
    LinearLayout slideLayout;
    ImageButton ticketButton;
    ImageButton chatToggleButton;
    ImageButton goldToggleButton;
    TextView countText3;
    ImageButton actionButton;
    LinearLayout amountContainer;
    ImageButton backButton;
    private LinearLayout mainLayout;
    ImageView clearFocusIcon;
    LinearLayout storeGoldLayout;
    FrameLayout buttonLayout;
    LinearLayout userListPanel;
    TextView loginHintText;
    TextView chatBottomView;
    TextView decreaseText;
    /**
     * emoticonShown is true while the emoticon panel is meant to be open; the keyboard detector's
     * hidden callback reads it to keep the spacer and the keyboard layout when the keyboard goes
     * away under the panel.
     */
    boolean emoticonShown = false;
    /**
     * isSending is set before a plain gold send and released by the 7016 refresh or by a 3023
     * result whose arg1 is not 1.
     */
    boolean isSending = false;
    /**
     * chatFrozen is set by hidePanels when the chat is frozen and cleared by the type-14 chat
     * message and by finishActivity; while it is true the guarded controls ignore taps.
     */
    boolean chatFrozen = false;
    boolean isClosing = false;
    boolean isReconnecting = false;
    /**
     * Checked right after chatFrozen by the guarded controls; showEffect also reads it to decide
     * whether to pin the requested screen orientation.
     */
    boolean autoRotateLocked;
    boolean isPortraitLocked;
    boolean isMenuOpen;
    boolean isDusanRunning;
    /**
     * goldOpenEnabled stays false until 3029, so the gold toggle ignores taps during the first
     * load.
     */
    boolean goldOpenEnabled;
    /**
     * isRTCStart is the constructor flag; its one use is actionButton's first visibility in
     * initViews, which is why the constructor stores it before calling preInit.
     */
    boolean isRTCStart;

    /**
     * Looks up the chat, send-bar and keypad views and attaches their listeners. Several listeners
     * refer to fields assigned further down (stickerPanel, slideLayout, storeGoldLayout) or in
     * other setup methods; they read those fields only when tapped, after preInit has finished.
     */
    private void initViews() {
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottomBar_LL);
        // An empty listener makes the bar clickable, so taps on its background are consumed
        // instead of reaching the views beneath it.
        bottomBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        chatEditPanel = (LinearLayout) findViewById(R.id.chatEditPanel_LL);
        bottomBar3 = (LinearLayout) findViewById(R.id.bottomBar3_LL);

        closeButton = (ImageButton) findViewById(R.id.close_IB);
        ticketButton = (ImageButton) findViewById(R.id.ticket_React);
        chatToggleButton = (ImageButton) findViewById(R.id.chatOpen_IB);
        goldToggleButton = (ImageButton) findViewById(R.id.goldOpen_IB);

        actionButton = (ImageButton) findViewById(R.id.action_React);
        // The starting visibility comes from the constructor flag. A later type-802 chat message
        // shows or hides the button by allow_video_chat, and finishActivity uses its visibility to
        // decide whether to remove the user from the RTC list.
        if (this.isRTCStart)
            this.actionButton.setVisibility(View.VISIBLE);
        else
            this.actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the 7219 case, which applies the usual guards and toggles the user
                // list in "rtc" mode.
                handler.sendEmptyMessage(7219);
            }
        });

        // Ticket purchase: after the guards an open landscape user list is closed, a logged-out
        // user gets the login prompt from showExitDialog, and otherwise a syncing dialog tagged
        // 2071 opens.
        ticketButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(ticket_TV)");
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && userListPanel.getVisibility() == View.VISIBLE) {
                    closeUserWeb();
                }
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    showExitDialog();
                    return;
                }
                new Custom_Dialog(NewLiveView.this.context, NewLiveView.this.handler,
                        getResources().getString(R.string.str_syncing_ticket), 2071).show();
            }
        });

        // Chat toggle: after the three guards, openChat opens or closes the chat edit panel
        // together with the keyboard.
        chatToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(chatOpen_IB)");
                openChat();
            }
        });

        // Gold toggle. goldOpenEnabled is checked first, so before 3029 nothing happens. In dusan
        // mode a tap only leaves dusan mode and restores the 1 G amount. Otherwise the balance
        // text is refreshed, the emoticon popup and the mission overlay are closed, the keyboard
        // layout is applied and setSendViewVisible(true) runs, which opens the send bar or, when
        // it is already open, moves to the next send type.
        goldToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NewLiveView.this.goldOpenEnabled)
                    return;
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                AppController.Debug("NewLiveView - onClick(goldOpen_IB)_1");

                if (NewLiveView.this.chatInputLocked)
                    return;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE && userListPanel.getVisibility() == View.VISIBLE) {
                    userListPanel.setVisibility(View.GONE);
                }
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    showExitDialog();
                    return;
                }

                AppController.Debug("NewLiveView - onClick(goldOpen_IB)_2");

                // isDusanMode selects the send mode. Leaving it here resets the amount to "1" with
                // a " G" unit, which is within the gold-mode minimum of 1.
                if (NewLiveView.this.isDusanMode) {
                    NewLiveView.this.isDusanMode = false;
                    dusanIcon.setVisibility(View.VISIBLE);
                    dusanToggleButton.setImageResource(R.drawable.selector_emo_btn);
                    autoPanel.setVisibility(View.GONE);

                    amountText.setText("1");
                    unitText.setText(" G");
                } else {
                    NewLiveView.this.goldText.setText(AppController.makeStringComma(""
                            + AppController.getInstance().getUserData().gold));

                    if (popupWindow != null && popupWindow.isShowing()) {
                        hideEmoticonView();
                    }
                    if (chatOverlayLayout.getVisibility() == View.VISIBLE)
                        setMissionViewVisible(false);

                    // applyKeyboardLayout shrinks bottomLayout so the send bar sits above it; for
                    // a portrait screenType 1 broadcast the new height is half of videoHeight.
                    applyKeyboardLayout();
                    AppController.Debug("LiveVideoActivity - onClick(goldOpen_IB)_isKeyboard : " + NewLiveView.this.isKeyboardShown);

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (NewLiveView.this.isKeyboardShown) {
                            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                            NewLiveView.this.isKeyboardShown = false;
                        }

                        setChatEditVisible(false);
                        setSendViewVisible(true);

                        // Checked again at this point. When it is false, the portrait path stops
                        // before noOp.
                        if (!NewLiveView.this.goldOpenEnabled)
                            return;

                        noOp();
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape hides the keyboard without first checking isKeyboardShown and
                        // clears the flag at once.
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                        NewLiveView.this.isKeyboardShown = false;

                        setChatEditVisible(false);
                        setSendViewVisible(true);
                    }
                }
            }
        });

        // Shown only in landscape (setLandscape shows it and setPortrait hides it); tapping it
        // drops the chat box's focus and the keyboard.
        clearFocusIcon = findViewById(R.id.clearFocusIcon);
        clearFocusIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
        });

        chatInput = (EditText) findViewById(R.id.chat_ET);
        loginHintText = (TextView) findViewById(R.id.login_TV);

        // Send key on the keyboard. Returning true marks the action handled; a logged-out user
        // gets the login prompt and false, so the editor falls back to its own handling of the
        // action.
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (AppController.getInstance().getUserData().key <= 0) {
                        showExitDialog();
                        return false;
                    }
                    sendChatMessage();
                    return true;
                }
                return false;
            }
        });
        // Visible only for logged-out users, as set by reset; tapping it opens the login prompt.
        loginHintText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getUserData().key <= 0) {
                    showExitDialog();
                }
            }
        });
        chatInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppController.Debug("LiveVideoActivity - OnFocusChangeListener(chat_ET)__hasFocus : " + hasFocus);
            }
        });

        // Tapping the box closes the emoticon popup, asks the window to keep the soft keyboard
        // visible if it was not up yet, and applies the keyboard layout. isKeyboardShown is set
        // here ahead of the detector; the detector's callbacks set and clear it again when the
        // keyboard actually appears or goes away.
        chatInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppController.Debug("LiveVideoActivity - onClick(chat_ET)");
                if (NewLiveView.this.chatInputLocked)
                    return;

                // close the emoticon popup before the keyboard opens
                if (NewLiveView.this.emoticonShown ||
                        (popupWindow != null
                                && popupWindow.isShowing())) {
                    hideEmoticonView();
                }
                if (!NewLiveView.this.isKeyboardShown) {
                    ((Activity) NewLiveView.this.context).getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                NewLiveView.this.isKeyboardShown = true;
                applyKeyboardLayout();
                AppController.Debug("LiveVideoActivity - onClick(chat_ET)__1");
            }
        });

        emoticonButton = (ImageButton) findViewById(R.id.emo_IB);
        // Emoticon button. After the guards and the login check the keyboard is hidden; landscape
        // also clears isKeyboardShown at once, while portrait leaves that to the detector's hidden
        // callback. If the popup exists but is closed, the sticon list is fetched first and the
        // 3028 case builds the grid and opens the panel; otherwise onEmoticonClick runs now and
        // toggles the popup.
        emoticonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    showExitDialog();
                    return;
                }
                AppController.Debug("LiveVideoActivity - onClick(emo_IB)__isKeyboard : " + NewLiveView.this.isKeyboardShown);

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    NewLiveView.this.isKeyboardShown = false;
                } else {
                    if (NewLiveView.this.isKeyboardShown) {
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    }
                }

                // popup not showing yet: load the sticker list first
                if (popupWindow != null && !popupWindow.isShowing()) {
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }

                    HttpConnection.liveSticonList(handler, AppController.getInstance().getCurrentLiveData().key);
                } else {
                    onEmoticonClick();
                }
            }
        });

        chatSendButton = (TextView) findViewById(R.id.count2_TV);
        // Send button: chatFrozen and autoRotateLocked are checked here, and sendChatMessage
        // checks chatInputLocked and the chat client itself.
        chatSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                // not logged in
                if (AppController.getInstance().getUserData().key <= 0) {
                    showExitDialog();
                    return;
                }
                sendChatMessage();
            }
        });

        countText3 = (TextView) findViewById(R.id.count3_TV);

        // Send-bar action. While a dusan run is active, an auto run ignores the tap and a manual
        // run is put on hold through 3403, which calls dusan_hold with "Y"; when that succeeds
        // dusanHandler clears isDusanRunning and shows the pause dialog. Otherwise the typed
        // amount is sent as a dusan or as gold, depending on isDusanMode.
        bottomBar2 = (LinearLayout) findViewById(R.id.bottomBar2_LL);
        bottomBar2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                if (NewLiveView.this.chatInputLocked)
                    return;

                AppController.Debug("LiveVideoActivity - onClick(sendGift_LL)");
                if (AppController.getInstance().getCurrentLiveData() == null) {
                    return;
                }
                if (NewLiveView.this.isDusanRunning) {
                    if (NewLiveView.this.dusanData.isAuto.equals("Y")) {
                        return;
                    } else {
                        handler.sendMessage(handler.obtainMessage(3403));
                        return;
                    }
                }

                // amountText only ever holds digits written by this class, eight at most, so
                // parseInt stays within int range (99,999,999 is the largest value).
                int value = Integer.parseInt(amountText.getText().toString());

                if (NewLiveView.this.isDusanMode) {
                    if (value <= 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_least_sel_dusan),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Builds a one-off manual dusan: the title is the amount followed by a fixed
                    // suffix, endGold is the amount, and goldTic and goldCycle are 1. buyDusan
                    // then checks the total gold before opening the confirm dialog.
                    DUSAN_DATA data = new DUSAN_DATA();
                    data.title = amountText.getText().toString() + "\ub450\uc0b0";
                    data.isAuto = "N";
                    data.endGold = Integer.parseInt(amountText.getText().toString());
                    data.goldTic = 1;
                    data.goldCycle = 1;

                    buyDusan(data);
                } else {
                    if (value <= 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_least_sel_gold),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // not enough gold
                    if (Integer.parseInt(amountText.getText().toString()) > AppController.getInstance().getUserData().gold) {
                        showStoreDialog();
                        return;
                    }

                    // The plain gold send passes item type SEND_TYPE_NONE and puts the amount
                    // where item sends put the item key.
                    int goldAmount = Integer.parseInt(amountText.getText().toString());
                    isSending = true;
                    HttpConnection.sendLiveItem(context, handler, SEND_TYPE_NONE, goldAmount,
                            AppController.getInstance().getCurrentLiveData().key, false);
                }
            }
        });

        goldText = (TextView) findViewById(R.id.gold2_TV);
        goldText.setText(AppController.makeStringComma("" + AppController.getInstance().getUserData().gold));
        unitText = (TextView) this.findViewById(R.id.unit_TV);

        decreaseText = (TextView) this.findViewById(R.id.decrease_TV);
        closeText = (TextView) this.findViewById(R.id.close2_TV);
        amountText = (TextView) this.findViewById(R.id.amount_TV);

        amountContainer = (LinearLayout) this.findViewById(R.id.amount_LL);

        // Decrement with floors: dusan mode stays at 10 or more and gold mode at 1 or more, so a
        // tap at 10 in dusan mode or at 1 in gold mode is ignored.
        decreaseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                int value = Integer.parseInt(amountText.getText().toString());

                // dusan mode keeps at least 10, gold mode at least 1
                if (NewLiveView.this.isDusanMode) {
                    if (value - 1 < 10)
                        return;
                } else {
                    if (value - 1 < 1)
                        return;
                }

                amountText.setText("" + (value - 1));
            }
        });

        // Increment; closeText here is close2_TV. Eight digits is the cap in both modes. Gold mode
        // cannot pass the user's balance, so with 5 gold the step from 5 to 6 shows a toast
        // instead; dusan mode cannot pass 300.
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                if (amountText.getText().toString().length() >= 8)
                    return;

                int value = Integer.parseInt(amountText.getText().toString());

                if (!NewLiveView.this.isDusanMode && value + 1 > AppController.getInstance().getUserData().gold) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_lack_gold),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (NewLiveView.this.isDusanMode) {
                    if (value + 1 > 300) {
                        Toast.makeText(context, context.getResources().getString(R.string.str_limit_gold),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                amountText.setText("" + (value + 1));

            }
        });

        // Highlights the amount and slides the number keypad up when it is hidden. The show
        // animation's listener makes slideLayout visible when it starts and contentFrame when it
        // ends.
        amountContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.chatInputLocked)
                    return;

                amountText.setTextColor(Color.parseColor("#c04a4a"));
                amountContainer.setBackgroundResource(R.drawable.bg_ticket_dark_2);

                if (slideLayout.getVisibility() == View.GONE) {
                    slideLayout.startAnimation(showAnimation);
                }
            }
        });

        dusanIcon = findViewById(R.id.dusan_IV);
        stickerHeaderFrame = (FrameLayout) findViewById(R.id.sticker_header_FL);
        stickerHintText = (TextView) findViewById(R.id.sticker_hint_TV);
        backButton = (ImageButton) findViewById(R.id.back_IB);

        // Opens the sticker panel over the send bar unless dusan mode is on. The grid scrolls to
        // the position getType returns for the current sendType; the grid's GridLayoutManager
        // extends LinearLayoutManager, so the cast holds. In portrait the chat margin is set with
        // MATCH_PARENT (-1), which setChatBottomMargin treats as the closed-bar case.
        dusanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;

                if (NewLiveView.this.isDusanMode)
                    return;

                stickerHeaderFrame.setVisibility(View.VISIBLE);
                stickerHintText.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
                // scroll the item list to the current send type
                LinearLayoutManager manager = ((LinearLayoutManager) gridItemList.getLayoutManager());
                manager.scrollToPositionWithOffset(
                        gridItemAdapter.getType(sendType, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);
                gridItemList.invalidate();

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setChatBottomMargin(LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
        });

        // Closes the sticker panel and, in portrait, puts the chat margin back for the current
        // sendType.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerHeaderFrame.setVisibility(View.GONE);
                stickerHintText.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setChatBottomMargin(sendType);
                }
            }
        });

        stickerPanel = (FrameLayout) findViewById(R.id.stickerFrame_FL);

        // initKeypad finds slideLayout and contentFrame and loads the two slide animations that
        // the listeners above start.
        initKeypad();

        storeGoldLayout = (LinearLayout) this.findViewById(R.id.store_gold_LL);
        // The store shortcut shows only when the app data enables the store. Its tap becomes
        // message 7035 with arg1 0, which switches to portrait and opens store page AA for a
        // logged-in user.
        if (AppController.getInstance().getAppData().isStore) {
            storeGoldLayout.setVisibility(View.VISIBLE);
        }
        storeGoldLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen)
                    return;
                if (autoRotateLocked)
                    return;
                handler.sendMessage(handler.obtainMessage(7035, 0, 0));
            }
        });

        // Slot containers used by moveViewsForOrientation; extraLayout, looked up below, is one of
        // the views it moves between them.
        bannerLayout = (LinearLayout) findViewById(R.id.banner_LL);
        bannerFrame = (FrameLayout) findViewById(R.id.bannerFrame_FL);
        leftLayout = (FrameLayout) findViewById(R.id.left_FL);
        rightLayout = (FrameLayout) findViewById(R.id.content_right_FL);
        bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame_FL);
        centerLayout = (FrameLayout) findViewById(R.id.center_FL);
        emptyLayout = (FrameLayout) findViewById(R.id.content_empty_FL);

        extraLayout = (LinearLayout) this.findViewById(R.id.amountLess_LL);
    }


    /**
     * Pushes isChatVisible into the landscape menu and chat_WV. Callers change the flag first:
     * 7210 flips it, and the send and result paths force it back to true.
     */
    private void updateChatVisibility() {
        landMenuView.setChat(isChatVisible);
        if (isChatVisible) {
            chat_WV.setVisibility(View.VISIBLE);
        } else {
            chat_WV.setVisibility(View.GONE);
        }
    }


    LinearLayout webViewContainer, backgroundLayout, bottomBar;
    FrameLayout badgeContainer, loveBadgeLayout, dragonBadgeLayout, chatBackLayout,
            bottomLayout, framePanel, chatPanel;
    ScrollView chatScrollView, loveScroll;
    TextView balanceText, loveUsersText;
    SoftKeyboardDectectorView keyboardDetector;
    ImageView iconImage;
    private boolean rtcStarted;
    ConstraintLayout rootLayout;
    /**
     * Last first-visible positions reported by the horizontal list and by the grid. setItemCheck
     * returns when a report repeats the stored value; both start at 0, so a first report of
     * position 0 is treated as a repeat.
     */
    int lastItemPosition, lastBigItemPosition;
    boolean skipItemCheck, isActive, dragonSentBySelf, disconnected;
    int currentStatus, aniStep;
    String lastDragonText, dragonMessage;

    /**
     * Builds the dragon badge on first use and refreshes its thanks text on every call. The badge
     * is an icon one sixth of getScreenSize(0) wide with a hidden name list to its right, whose
     * left margin is the icon width minus badge_list_overlap; tapping the icon shows or hides the
     * list. handleMessageType drops dragonBadgeLayout when the sender list changes so a later call
     * builds it again.
     */
    private void setDragonBadge() {
        AppController.Debug("LiveVideoActivity - setDragonBadge()");
        if (badgeContainer == null) {
            badgeContainer = new FrameLayout(context);
            chatPanel.addView(badgeContainer);
        }

        if (dragonBadgeLayout == null) {
            dragonBadgeLayout = new FrameLayout(context);
            badgeContainer.addView(dragonBadgeLayout);

            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            badgeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            dragonBadgeLayout.setLayoutParams(badgeParams);

            chatScrollView = new ScrollView(context);
            chatScrollView.setBackgroundResource(R.drawable.badge_scroll_bg);
            chatScrollView.setVisibility(View.GONE);

            balanceText = new TextView(context);
            FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // The list's height is fixed when the badge is built: more than two senders get a
            // scrolling list two fifths of videoHeight tall, fewer get a list that wraps its text.
            if (AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() > 2) {
                chatScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight * 2 / 5));
                scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                chatScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                scrollParams.gravity = Gravity.CENTER;
            }

            scrollParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            scrollParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());

            balanceText.setLayoutParams(scrollParams);
            chatScrollView.addView(balanceText);
            balanceText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            dragonBadgeLayout.addView(chatScrollView);

            FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) chatScrollView.getLayoutParams();
            chatParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6
                    - context.getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);
            chatScrollView.setLayoutParams(chatParams);

            ImageView dragonIcon = new ImageView(context);
            dragonIcon.setLayoutParams(new FrameLayout.LayoutParams(
                    AppController.getInstance().getScreenSize(0) / 6,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            dragonIcon.setImageResource(R.drawable.dragon_badge_icon);
            dragonBadgeLayout.addView(dragonIcon);

            dragonIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatScrollView.getVisibility() == View.VISIBLE) {
                        chatScrollView.setVisibility(View.GONE);
                    } else {
                        chatScrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The text is rebuilt from dragonSendUsers on each call, one gift_thanks_user entry per
        // name followed by gift_thanks_end, and parsed as HTML.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().dragonSendUsers.size(); i++) {
            builder.append(context.getString(R.string.gift_thanks_user,
                    AppController.getInstance().getCurrentLiveData().dragonSendUsers.get(i)));
        }
        builder.append(context.getString(R.string.gift_thanks_end, "감사합니다!"));
        balanceText.setText(AppController.fromHtml(builder.toString()));
    }

    /**
     * Applies a chat freeze. chatFrozen is set first so guarded controls ignore taps while the
     * panels close; then the side web view, emoticon popup, send bar and keyboard are closed, and
     * landscape switches back to portrait.
     */
    private void hidePanels() {
        chatFrozen = true;
        if (webViewContainer.getVisibility() == View.VISIBLE) {
            removeWebView();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            applyNormalLayout();
            hideEmoticonView();
        }
        if (chatMenuOpen) {
            chatMenuOpen = false;
            if (slideLayout.getVisibility() == View.VISIBLE) {
                slideLayout.startAnimation(slideAnimation);
            }
            setChatEditVisible(false);
            setSendViewVisible(false);
            applyNormalLayout();
            bottomLayout.setVisibility(View.VISIBLE);
        }
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPortrait();
        }
    }

    /**
     * Lets the landscape menu reload its data for the current broadcast.
     */
    private void refreshDataSetting() {
        landMenuView.dataSetting();
    }

    /**
     * 아이템 체크
     */
    private void setItemCheck(int Position, boolean isKeyboardOpen) {

        // Maps the first fully visible position of an item list to a send type and applies it.
        // Positions run through sections in order: goldcon, sticon, adult sticon (only when adult
        // data exists and isAdultSticon is true), then items. With 10 goldcons, 20 sticons and 5
        // adult sticons, position 25 is STICON, 32 is ADULT and 40 is ITEM; without the adult
        // section 32 is ITEM. -1 means nothing is fully visible, and skipItemCheck skips exactly
        // one report.
        if (Position < 0) return;
        if (skipItemCheck) {
            skipItemCheck = false;
            return;
        }

        // The two branches differ only in which last-position field filters repeats; each returns
        // early when the position's type already equals sendType, so setItemType runs only on a
        // change.
        if (!isKeyboardOpen) {
            if (Position == lastItemPosition) return;
            lastItemPosition = Position;
            AppController.Debug("NewLiveView - setItemCheck(position)_noBig : " + Position);

            if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
                if (sendType == SEND_TYPE_GOLDCON) return;
            } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
                if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size() +
                            AppController.getInstance().getLiveSticonAdultDatas().size()) {
                        if (sendType == SEND_TYPE_ADULT) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                } else {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    if (sendType == SEND_TYPE_STICON) return;
                } else {
                    if (sendType == SEND_TYPE_ITEM) return;
                }
            }
        } else {
            if (Position == lastBigItemPosition) return;
            lastBigItemPosition = Position;
            AppController.Debug("NewLiveView - setItemCheck(position)_big : " + Position);

            if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
                if (sendType == SEND_TYPE_GOLDCON) return;
            } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
                if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size() +
                            AppController.getInstance().getLiveSticonAdultDatas().size()) {
                        if (sendType == SEND_TYPE_ADULT) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                } else {
                    if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                            AppController.getInstance().getLiveSticonDatas().size()) {
                        if (sendType == SEND_TYPE_STICON) return;
                    } else {
                        if (sendType == SEND_TYPE_ITEM) return;
                    }
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    if (sendType == SEND_TYPE_STICON) return;
                } else {
                    if (sendType == SEND_TYPE_ITEM) return;
                }
            }
        }

        // Same section mapping as above, now producing the type to apply.
        int type;
        if (Position >= 0 && Position < AppController.getInstance().getLiveGoldconDatas().size()) {
            type = SEND_TYPE_GOLDCON;
        } else if (AppController.getInstance().getLiveSticonAdultDatas().size() > 0) {
            if (AppController.getInstance().getCurrentLiveData().isAdultSticon) {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    type = SEND_TYPE_STICON;
                } else if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size() +
                        AppController.getInstance().getLiveSticonAdultDatas().size()) {
                    type = SEND_TYPE_ADULT;
                } else {
                    type = SEND_TYPE_ITEM;
                }
            } else {
                if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                        AppController.getInstance().getLiveSticonDatas().size()) {
                    type = SEND_TYPE_STICON;
                } else {
                    type = SEND_TYPE_ITEM;
                }
            }
        } else {
            if (Position < AppController.getInstance().getLiveGoldconDatas().size() +
                    AppController.getInstance().getLiveSticonDatas().size()) {
                type = SEND_TYPE_STICON;
            } else {
                type = SEND_TYPE_ITEM;
            }
        }
        setItemType(type);
    }

    /**
     * Low-gold prompt. It shows nothing for a logged-out user or when the store is off; answering
     * dialog 2078 with arg1 2004 opens store page AA.
     */
    private void showStoreDialog() {
        if (AppController.getInstance().getUserData().key <= 0) return;
        if (!AppController.getInstance().getAppData().isStore) return;
        String message =
                "\n" + getResources().getString(R.string.gold_shortage) + "\n";
        Custom_Dialog dialog = new Custom_Dialog(context, handler, "",
                message,
                context.getResources().getString(R.string.dialog_close),
                context.getResources().getString(R.string.go_store),
                2078);
        dialog.show();
    }

    /**
     * Switches the screen to landscape with ADJUST_RESIZE soft input. orientation is set before
     * the helpers that branch on it, and the chat page gets a transparent background and, through
     * applyMissionBarOrientation, line mode 1. The chat is hidden while the layout changes, and
     * hidePlayerMenu near the end shows chatLayout again (and chat_WV when isChatVisible holds)
     * because orientation is already landscape by then.
     */
    private void setLandscape() {
        AppController.Debug("LiveVideoActivity - setLandscape()");
        itemAdapter.setPortrait(false);

        liveLayout.getEffectView().gunHideEffect();

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        orientation = Configuration.ORIENTATION_LANDSCAPE;

        landMenuView.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        if (badgeContainer != null) badgeContainer.setVisibility(View.GONE);
        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        chat_WV.loadUrl("javascript:set_background(0)");

        applyMissionBarOrientation();
        attachUserList();
        moveViewsForOrientation();

        leftLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.live_side_padding), 0,
                context.getResources().getDimensionPixelSize(R.dimen.live_side_padding), 0);
        centerLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.live_center_padding), 0,
                context.getResources().getDimensionPixelSize(R.dimen.badge_list_overlap), 0);
        rightLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.badge_list_overlap), 0,
                context.getResources().getDimensionPixelSize(R.dimen.live_right_padding), 0);
        chatPanel.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.overlay_top_padding_mission), 0, 0);
        // The sticker panel uses sticker_panel_height in landscape; setPortrait switches it to
        // sticker_panel_height_port.
        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) stickerPanel.getLayoutParams();
        panelParams.height = context.getResources().getDimensionPixelSize(R.dimen.sticker_panel_height);
        stickerPanel.setLayoutParams(panelParams);

        if (landMenuView.more_LL.getVisibility() == View.VISIBLE) {
            landMenuView.more_LL.setVisibility(View.GONE);
        }
        landMenuView.window_IB.setVisibility(View.GONE);
        landMenuView.scale_IB.setVisibility(View.GONE);
        clearFocusIcon.setVisibility(View.VISIBLE);

        AppController.Debug("LiveVideoActivity - setLandscape()");
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
        chatInput.setText("");
        chatInput.clearFocus();

        if (popupWindow != null && popupWindow.isShowing()) {
            hideEmoticonView();
        }

        // The emoticon popup and its spacers take the landscape keyboard height.
        changeKeyboardHeight(landKeyHeight);

        landMenuView.full_IB.setImageResource(R.drawable.land_full_exit);
        landMenuView.share_IB.setVisibility(View.GONE);
        landMenuView.report_IB.setVisibility(View.GONE);

        // The landscape chat column is half of getScreenSize(1) wide; setPortrait sets it back to
        // MATCH_PARENT.
        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();
        webParams.width = (AppController.getInstance().getScreenSize(1) / 2);
        chat_WV.setLayoutParams(webParams);

        chatLayout.setVisibility(GONE);
        chat_WV.setVisibility(GONE);
        setChatEditVisible(false);
        setSendViewVisible(false);
        bottomLayout.setVisibility(GONE);

        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The activity was just asked for SENSOR_LANDSCAPE, which allows either landscape
        // direction. Full-screen flags follow, and setScaleType(false) sizes the video to the
        // display without changing scaleMode.
        SystemBar(orientation);
        setScaleType(false);
        hidePlayerMenu();
        applyDusanButtonWidths();
        if (missionWV != null) {
            missionWV.getBackLayout().setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Handles the room-closed path from 8000 for a logged-in user. After a type-700 disconnect it
     * finishes at once. Otherwise it returns to portrait, closes the side web view, emoticon
     * popup, send bar and keyboard, and shows the finish dialog unless the activity is already
     * finishing; unlike the other close paths it leaves the chat edit panel open.
     */
    private void handleBackPressed() {
        if (disconnected) {
            finishActivity();
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setPortrait();
            }

            if (webViewContainer.getVisibility() == View.VISIBLE) {
                removeWebView();
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                applyNormalLayout();
                hideEmoticonView();
            }
            if (chatMenuOpen) {
                chatMenuOpen = false;
                if (slideLayout.getVisibility() == View.VISIBLE) {
                    slideLayout.startAnimation(slideAnimation);
                }
                setChatEditVisible(true);
                setSendViewVisible(false);
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            }

            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);

            if (!((Activity) context).isFinishing()) {
                AppController.Debug("NewLiveView - isFinishing(false)");
                Custom_Dialog_Finish_Message dialog = new Custom_Dialog_Finish_Message(context, handler);
                dialog.show();
            }
        }
    }

    /**
     * Asks the chat page to make a user a manager through userManager, with the live key, this
     * user's key, the given value (the chosen user's key when 7064 calls it) and this user's key
     * again, each in single quotes.
     */
    private void addManager(int level) {
        String managerMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','"
                + AppController.getInstance().getUserData().key + "','"
                + level + "','" + AppController.getInstance().getUserData().key + "'";
        AppController.Debug("NewLiveView - addManager(managerMSG) : " + managerMSG);

        chat_WV.loadUrl("javascript:userManager(" + managerMSG + ")");
    }

    /**
     * Plays a gift effect described by a chat message. Unless autoRotateLocked, the requested
     * orientation is first pinned to the current one. Only messages containing all three keys are
     * parsed; the inner json_str names the effect: "Lady" plays effect 0 and "Man" effect 1 with
     * sg_effect_num, and "CoinEffect" plays the gold effect with send_gold. isMe is true when
     * user_key is this user. A missing key throws JSONException, which is printed and the effect
     * skipped.
     */
    private void showEffect(String msg) {
        AppController.Debug("LiveVideoActivity - showEffect(msg) : " + msg);

        if (!autoRotateLocked) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppController.Debug("LiveVideoActivity - showEffect(ORIENTATION_PORTRAIT)");
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppController.Debug("LiveVideoActivity - showEffect(ORIENTATION_LANDSCAPE)");
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        if (msg.contains("sg_effect_name") && msg.contains("sg_effect_num") && msg.contains("json_str")) {
            try {
                JSONObject object = new JSONObject(msg);
                String jsonStr = object.getString("json_str");
                AppController.Debug("LiveVideoActivity - showEffect(jsonStr) : "
                        + jsonStr);

                JSONObject jsonObject = new JSONObject(jsonStr);
                String itemType = jsonObject.getString("sg_effect_name");
                AppController.Debug("LiveVideoActivity - showEffect(itemType) : "
                        + itemType);
                int itemNum = jsonObject.getInt("sg_effect_num");
                AppController.Debug("LiveVideoActivity - showEffect(itemNum) : "
                        + itemNum);
                int userKey = jsonObject.getInt("user_key");

                boolean isMe = false;
                if (AppController.getInstance().getUserData().key == userKey) {
                    isMe = true;
                }

                if (itemType.contains("Lady")) {
                    liveLayout.effectView.showEffect(0, itemNum, isMe);
                } else if (itemType.contains("Man")) {
                    liveLayout.effectView.showEffect(1, itemNum, isMe);
                } else if (itemType.contains("CoinEffect")) {
                    int goldCount = jsonObject.getInt("send_gold");
                    liveLayout.effectView.showGoldEffect(goldCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the love badge on first use and refreshes its text, in the same way as
     * setDragonBadge. It sits 15dp plus a third of videoHeight from the top, below the dragon
     * badge in the same container. handleMessageType drops loveBadgeLayout before calling this, so
     * the list-size rule is applied again to the new sender count.
     */
    private void setLoveBadge() {
        AppController.Debug("LiveVideoActivity - setLoveBadge()");
        if (badgeContainer == null) {
            badgeContainer = new FrameLayout(context);
            chatPanel.addView(badgeContainer);
        }

        if (loveBadgeLayout == null) {
            loveBadgeLayout = new FrameLayout(context);
            badgeContainer.addView(loveBadgeLayout);

            FrameLayout.LayoutParams loveParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            loveParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, context.getResources().getDisplayMetrics());
            loveParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    15, context.getResources().getDisplayMetrics()) + (videoHeight / 3);
            loveBadgeLayout.setLayoutParams(loveParams);

            loveScroll = new ScrollView(context);
            loveScroll.setBackgroundResource(R.drawable.badge_scroll_bg);
            loveScroll.setVisibility(View.GONE);

            loveUsersText = new TextView(context);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // As with the dragon badge, more than two senders give a scrolling list two fifths of
            // videoHeight tall, fixed when the badge is built.
            if (AppController.getInstance().getCurrentLiveData().loveSendUsers.size() > 2) {
                loveScroll.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight * 2 / 5));
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                loveScroll.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                textParams.gravity = Gravity.CENTER;
            }

            textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            textParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics());
            loveUsersText.setLayoutParams(textParams);
            loveScroll.addView(loveUsersText);
            loveUsersText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            loveBadgeLayout.addView(loveScroll);

            FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) loveScroll.getLayoutParams();
            scrollParams.leftMargin = AppController.getInstance().getScreenSize(0) / 6
                    - context.getResources().getDimensionPixelSize(R.dimen.badge_list_overlap);
            loveScroll.setLayoutParams(scrollParams);

            ImageView loveIcon = new ImageView(context);
            loveIcon.setLayoutParams(new FrameLayout.LayoutParams(
                    AppController.getInstance().getScreenSize(0) / 6,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            loveIcon.setImageResource(R.drawable.love_badge_icon);
            loveBadgeLayout.addView(loveIcon);

            loveIcon.setOnClickListener(new OnClickListener() {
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

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().loveSendUsers.size(); i++) {
            builder.append(context.getString(R.string.gift_thanks_user,
                    AppController.getInstance().getCurrentLiveData().loveSendUsers.get(i)));
        }
        builder.append(context.getString(R.string.gift_thanks_end, "감사합니다!"));
        loveUsersText.setText(AppController.fromHtml(builder.toString()));
    }

    private void noOp() {

    }

    /**
     * Ends a call on this side. rtcView.stopRTC runs only when a call had started, but the
     * container is hidden and emptied, the RTC buttons are hidden and 8027 is posted in any case;
     * the handler forwards 8027 to the host activity. The 8022 case is the caller, and only while
     * rtcView is alive.
     */
    private void stopRTC() {
        AppController.Debug("NewLiveView - stopRTC()");
        if (rtcStarted) {
            rtcView.stopRTC();
        }
        rtcStarted = false;
        if (rtcContainer != null) rtcContainer.setVisibility(View.GONE);
        if (rtcContainer != null) rtcContainer.removeView(rtcView);
        landMenuView.setVisibilityRTCButtons(false);
        handler.sendEmptyMessage(8027);
    }

    /**
     * Finds the bottom-area views and runs the chat, keypad and mission setup. The one-shot layout
     * listener reads chatBackLayout's height after the first layout pass, when measured sizes
     * exist. applyNormalLayout runs before setupChatView, so its null checks skip chat_WV and
     * chatBottomView on this first call.
     */
    private void bottomSetting() {
        AppController.Debug("LiveView - bottomSetting()");

        bottomBar = findViewById(R.id.bottomBar);
        bottomLayout = findViewById(R.id.newLive_bottom_FL);
        chatBackLayout = findViewById(R.id.chatBack_FL);
        chatBackLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // layout이 모두 완성되었으므로 해당 이벤트를 listener에서 제거
                        chatBackLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // 이 지점부터 각 view의 크기를 가져올 수 있음
                        chatHeight = chatBackLayout.getMeasuredHeight();
                        AppController.Debug("LiveVideoActivity - onGlobalLayout(app.height) : "
                                + AppController.getInstance().getScreenSize(1));
                        AppController.Debug("LiveVideoActivity - onGlobalLayout(chatBack_FL)_height : "
                                + chatHeight);
                    }
                });
        chatLayout = findViewById(R.id.chatLayout);

        applyNormalLayout();
        setupChatView();

        initViews();
        setupMissionBar();
    }

    /**
     * Decides whether the ticket button may show. For a logged-in user with isPurchaseTicket set
     * outside a fan room it asks the server, and the 3321 case sets the button from the reply;
     * otherwise the button is hidden. A logged-out user keeps the current state.
     */
    private void ticketSetting() {
        AppController.Debug("LiveVideoActivity - ticketSetting()");
        if (AppController.getInstance().getUserData().key > 0) {
            if (AppController.getInstance().getCurrentLiveData().isPurchaseTicket
                    && !AppController.getInstance().getCurrentLiveData().isFanRoom) {
                HttpConnection.joinFanRoomPurchaseTicket(context, handler,
                        AppController.getInstance().getCurrentLiveData().key);
            } else {
                ticketButton.setVisibility(View.GONE);
            }
        }
    }


    LinearLayout dusanContainer;
    TextView userNicText;
    private LinearLayout bottomBar4;
    FrameLayout emoticonFrame;
    FrameLayout emoticonFrame2;
    FrameLayout emoticonLayout2;
    boolean isMuted = false;
    boolean mutedByVolume = false;
    boolean isDraggable = true;
    float touchDownX;
    float touchUpX;
    float downY;
    float touchUpY;
    TextView noticeText;
    boolean forceMuteAfterVol;

    private class AdParamsInterface {
        @JavascriptInterface
        public void setAndADParams(String orderID, String productID, String productName, String price) {
            AppController.Debug("LiveVideoActivity - setAndADParams(orderID) : " + orderID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productID) : " + productID);
            AppController.Debug("LiveVideoActivity - setAndADParams(productName) : " + productName);
            AppController.Debug("LiveVideoActivity - setAndADParams(price) : " + price);
        }
    }

    /**
     * Sizes bottomLayout for when the keyboard or a bottom panel is up. screenType 2 keeps
     * videoHeight; screenType 1 uses half of videoHeight in portrait and 0 in landscape; other
     * screenType values leave the current height; missing live data uses videoHeight. The
     * chatBottomView spacer gets half of videoHeight in portrait and 0 otherwise, so with
     * videoHeight 607 both become 303 in portrait. The chat then scrolls to its end.
     */
    private void applyKeyboardLayout() {
        AppController.Debug("LiveView - bottomTop_keyboard()");
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
        p.width = AppController.getInstance().getScreenSize(0);
        if (AppController.getInstance().getCurrentLiveData() != null) {
            if (AppController.getInstance().getCurrentLiveData().screenType == 2) {
                p.height = this.videoHeight;
                AppController.Debug("LiveView - bottomTop_keyboard(p.height) : " + p.height);
            } else if (AppController.getInstance().getCurrentLiveData().screenType == 1) {
                if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    p.height = this.videoHeight / 2;
                } else {
                    p.height = 0;
                }
                AppController.Debug("LiveView - bottomTop_keyboard(p.height) : " + p.height);
            }
        } else {
            p.height = this.videoHeight;
        }
        this.bottomLayout.setLayoutParams(p);
        if (this.chatBottomView != null) {
            LinearLayout.LayoutParams chatBottomParams = (LinearLayout.LayoutParams)this.chatBottomView.getLayoutParams();
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                chatBottomParams.height = this.videoHeight / 2;
            } else {
                chatBottomParams.height = 0;
            }
            this.chatBottomView.setLayoutParams(chatBottomParams);
        }
        if (this.chat_WV != null) {
            AppController.Debug("LiveView - bottomTop_keyboard(pageDown)");
            this.chat_WV.pageDown(true);
        }
    }

    /**
     * Moves userListWebView to the container for the current orientation: emoticonFrame in
     * landscape, userListLayout in portrait. userListLayout is a LinearLayout, so a FrameLayout
     * parent here means emoticonFrame; if the view still has a parent after that removal it
     * already sits in userListLayout and is left there, because addView throws for a child that
     * has a parent.
     */
    private void attachUserList() {
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.userListLayout.removeView(this.userListWebView);
            this.emoticonFrame.addView(this.userListWebView);
        } else if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.userListWebView.getParent() instanceof FrameLayout) {
                this.emoticonFrame.removeView(this.userListWebView);
            }
            if (this.userListWebView.getParent() != null) {
                return;
            }
            this.userListLayout.addView(this.userListWebView);
        }
    }

    /**
     * Restores bottomLayout to the full videoHeight and collapses the chatBottomView spacer, the
     * layout used when no keyboard or panel is up. chatBottomView and chat_WV are null-checked
     * because bottomSetting calls this before setupChatView finds them.
     */
    private void applyNormalLayout() {
        AppController.Debug("LiveView - bottomTop_nomal(videoViewHeight) : " + this.videoHeight);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.bottomLayout.getLayoutParams();
        p.width = AppController.getInstance().getScreenSize(0);
        p.height = this.videoHeight;
        this.bottomLayout.setLayoutParams(p);
        if (this.chatBottomView != null) {
            LinearLayout.LayoutParams chatBottomParams = (LinearLayout.LayoutParams)this.chatBottomView.getLayoutParams();
            chatBottomParams.height = 0;
            this.chatBottomView.setLayoutParams(chatBottomParams);
        }
        if (this.chat_WV != null) {
            AppController.Debug("LiveView - bottomTop_nomal(pageDown)");
            this.chat_WV.pageDown(true);
        }
    }

    /**
     * Creates the user list web view in its portrait screen type inside user_list_web_LL, and
     * finds userListPanel and emoticonFrame, the landscape panel and container that attachUserList
     * moves it into.
     */
    private void setupUserList() {
        AppController.Debug("LiveVideoActivity - usersSetting()");
        this.userListLayout = this.findViewById(R.id.user_list_web_LL);
        this.userListWebView = new UserListWebView(this.context, this.handler, UserListWebView.SCREEN_TYPE_PORT);
        this.userListLayout.addView(this.userListWebView);
        // Layout params exist only after addView assigns them, so this must follow the add.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.userListWebView.getLayoutParams();
        p.height = LayoutParams.MATCH_PARENT;
        p.width = LayoutParams.MATCH_PARENT;
        this.userListWebView.setLayoutParams(p);
        this.userListPanel = this.findViewById(R.id.user_list_panel_LL);
        this.emoticonFrame = this.findViewById(R.id.emoticon_FL);
    }

    /**
     * Gives the emoticon popup, the bottomBar4 spacer and emoticonLayout2 the keyboard height, so
     * the emoticon panel covers the same area the keyboard does. The popup is getScreenSize(0)
     * wide in portrait and getScreenSize(1) wide in landscape.
     */
    private void changeKeyboardHeight(int keyboardHeight) {
        AppController.Debug("LiveVideoActivity - changeKeyboardHeight(height) : " + keyboardHeight);
        if (this.popupWindow != null) {
            this.popupWindow.setHeight(keyboardHeight);
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.popupWindow.setWidth(AppController.getInstance().getScreenSize(0));
            }
            else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.popupWindow.setWidth(AppController.getInstance().getScreenSize(1));
            }
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.bottomBar4.getLayoutParams();
        p.height = keyboardHeight;
        this.bottomBar4.setLayoutParams(p);
        LinearLayout.LayoutParams emoticonPanelParams = (LinearLayout.LayoutParams)this.emoticonLayout2.getLayoutParams();
        emoticonPanelParams.height = keyboardHeight;
        this.emoticonLayout2.setLayoutParams(emoticonPanelParams);
    }

    /**
     * Puts the player layout into framePanel. framePanel is emptied first so a second reset does
     * not add liveLayout twice; liveLayout itself is created once and reused. Tapping it toggles
     * the video menu.
     */
    private void setupVlcView() {
        AppController.Debug("LiveView - vlcSetting()");
        if (this.framePanel.getChildCount() > 0) {
            this.framePanel.removeAllViews();
        }
        if (this.liveLayout == null) {
            this.liveLayout = new LiveLayout(this.context, this.handler);
        }
        this.liveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLiveView.this.showVideoViewMenu();
            }
        });
        this.framePanel.addView(this.liveLayout);
    }

    /**
     * Shows or hides the chat edit panel. When shown, bottomBar3 and backgroundLayout get a bottom
     * padding of chat_edit_panel_height so they sit above the panel, and the box takes focus; when
     * hidden the padding goes back to 0 and focus is cleared.
     */
    private void setChatEditVisible(final boolean visible) {
        AppController.Debug("PortraitLiveView - chatEditVisible(value) : " + visible);
        if (visible) {
            this.chatEditPanel.setVisibility(View.VISIBLE);
            this.chatToggleButton.setImageResource(R.drawable.port_chat_toggle_on);
            this.bottomBar3.setPadding(0,
                    0,
                    this.bottomBar3.getPaddingRight(),
                    context.getResources().getDimensionPixelSize(R.dimen.chat_edit_panel_height));
            backgroundLayout.setPadding(0,
                    0,
                    0, context.getResources().getDimensionPixelSize(R.dimen.chat_edit_panel_height));
            chatInput.requestFocus();
        } else {
            this.chatEditPanel.setVisibility(View.GONE);
            this.chatToggleButton.setImageResource(R.drawable.port_chat_toggle_off);
            this.bottomBar3.setPadding(0, 0, this.bottomBar3.getPaddingRight(), 0);
            backgroundLayout.setPadding(0,0,0, 0);
            chatInput.clearFocus();
        }
    }

    /**
     * Passes the string to loadChatPage, which opens it as a URL in the side web view after
     * setting the user cookie.
     */
    private void runJavascript(String script) {
        loadChatPage(script);
    }

    /**
     * Opens or closes the chat edit panel. The landscape user list is closed and a logged-out user
     * gets the login prompt. Dusan mode is left and the 1 G amount restored. If the emoticon popup
     * is showing, the tap only closes it and returns. Otherwise the keypad slides down, the panel
     * toggles together with the keyboard, and the send bar is closed at the end.
     */
    private void openChat() {
        AppController.Debug("LiveView - chatOpen()");
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (userListPanel.getVisibility() == View.VISIBLE)
                userListPanel.setVisibility(View.GONE);
        }
        if (AppController.getInstance().getUserData().key <= 0) {
            this.showExitDialog();
            return;
        }

        AppController.Debug("LiveView - chatOpen(isDusanOpen) : " + this.isDusanMode);
        // Leaving dusan mode restores the default "1 G" amount and hides autoPanel.
        if (this.isDusanMode) {
            this.isDusanMode = false;

            dusanIcon.setVisibility(View.VISIBLE);
            dusanToggleButton.setImageResource(R.drawable.dusan_toggle_off);
            autoPanel.setVisibility(View.GONE);
            amountText.setText("1");
            unitText.setText(" G");
        }
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            applyNormalLayout();
            hideEmoticonView();
            return;
        }

        this.chatMenuOpen = false;
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
        // Opening requests focus and shows the keyboard,
        // while closing hides it and clears isKeyboardShown.
        if (chatEditPanel.getVisibility() == View.GONE) {
            setChatEditVisible(true);
            chatInput.requestFocus();
            inputMethodManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
            hidePlayerMenu();
        } else {
            setChatEditVisible(false);
            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            chatInput.clearFocus();
            isKeyboardShown = false;
        }
        setSendViewVisible(false);
    }

    /**
     * Sets up the side web view that loadChatPage opens URLs in: hardware layer, the app's shared
     * settings and user agent, the AdParamsInterface bridge, a chrome client for file pickers and
     * LiveWebViewClient for link handling.
     */
    private void setupWebView() {
        this.webViewContainer = this.findViewById(R.id.side_web_LL);
        this.webTitleText = this.findViewById(R.id.side_web_TV);
        this.webView = this.findViewById(R.id.side_web_view);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(this.webView);
        AppController.getInstance().setUserAgent(context, this.webView.getSettings());
        this.webView.addJavascriptInterface(new AdParamsInterface(), AppController.JAVASCRIPT_INTERFACE_NAME);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                AppController.Debug("NewLiveView - onShowFileChooser(5.0+)");
                // Returning true from onShowFileChooser commits to a later onReceiveValue. An
                // older pending callback is answered with null first, so that request is released
                // before the new one is stored.
                if (filePathCallbackLollipop != null)
                    filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = filePathCallback;
                activityHandler.sendEmptyMessage(7200);
                return true;
            }
        });
        this.webView.setWebViewClient(new LiveWebViewClient());
    }

    /**
     * Sets up the chat web view. The touch listener records the down point and on the up event
     * hands both points to chatWebTouch; it returns false so the WebView still receives and
     * scrolls with the touch. The chrome client replaces page alert and confirm boxes with native
     * dialogs and leaves the other callbacks to the defaults.
     */
    private void setupChatView() {
        chat_WV = findViewById(R.id.chat_web_view);
        backgroundLayout = findViewById(R.id.background_LL);
        chatBottomView = findViewById(R.id.chat_bottom_TV);
        chat_WV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AppController.getInstance().setWebViewWebSetting(chat_WV);
        AppController.getInstance().setUserAgent(context, chat_WV.getSettings());
        AppController.Debug("LiveVideoActivity - javascript(chatViewSetting)");
        chat_WV.setWebViewClient(new ChatWebClient(this));
        chat_WV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_DOWN");
                        touchDownX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        chatWebTouch(touchDownX, downY, event.getX(), event.getY());
                        AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_UP");
                        break;
                }
                return false;
            }
        });
        chat_WV.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AppController.Debug("LiveVideoActivity - onJsAlert(url) : " + url);
                AppController.Debug("LiveVideoActivity - onJsAlert(message) : " + message);
                // The dialog cannot be cancelled, so the JsResult is answered through the OK
                // button; an unanswered result would leave the page's alert call waiting.
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                AppController.Debug("LiveVideoActivity - onJsConfirm");
                // YES confirms and NO cancels; because the dialog is not cancellable, one of the
                // two answers the page's confirm call.
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Tap on the chat. Landscape toggles the video menu. Portrait leaves dusan mode and closes the
     * emoticon popup, then either closes an open send bar or, when the chat edit panel is closed,
     * opens the player menu; last, the keyboard is hidden and the chat edit panel closed.
     */
    private void handleChatWebTouch() {
        AppController.Debug("LiveVideoActivity - chatWebTouch()");
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showVideoViewMenu();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isDusanMode) {
                isDusanMode = false;

                dusanIcon.setVisibility(View.VISIBLE);
                dusanToggleButton.setImageResource(R.drawable.dusan_toggle_off);
                autoPanel.setVisibility(View.GONE);
                amountText.setText("1");
                unitText.setText(" G");
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                applyNormalLayout();
                hideEmoticonView();
            }
            if (chatMenuOpen) {
                chatMenuOpen = false;
                if (slideLayout.getVisibility() == View.VISIBLE) {
                    slideLayout.startAnimation(slideAnimation);
                }
                setSendViewVisible(false);
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            } else if (chatEditPanel.getVisibility() == View.GONE) {
                showPlayerMenu();
            }
            if (isKeyboardShown) {
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
            }
            setChatEditVisible(false);
        }
    }

    /**
     * Toggles the emoticon panel. A popup that exists but is closed opens with the keyboard layout
     * and the bottomBar4 spacer. Otherwise, with no keyboard up, the popup is closed and the
     * normal layout restored; with the keyboard up the panel stays marked open and is shown again
     * with the spacer, taking the space the emoticon button frees by hiding the keyboard.
     */
    private void onEmoticonClick() {
        AppController.Debug("LiveVideoActivity - clickEmoticon(getSticonDatas).size : " + AppController.getInstance().getSticonDatas().size());
        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            hidePlayerMenu();
            this.emoticonShown = true;
            AppController.Debug("LiveVideoActivity - onClick(emo_IB)_11111_isKeyboard : " + this.isKeyboardShown);
            applyKeyboardLayout();
            this.bottomBar4.setVisibility(View.VISIBLE);
        } else {
            AppController.Debug("LiveVideoActivity - onClick(emo_IB)_isKeyboard : " + this.isKeyboardShown);
            if (!this.isKeyboardShown) {
                applyNormalLayout();
                hideEmoticonView();
                this.emoticonShown = false;
                return;
            }
            hidePlayerMenu();
            this.emoticonShown = true;
            this.bottomBar4.setVisibility(View.VISIBLE);
            applyKeyboardLayout();
        }
        showEmoticonView();
    }

    /**
     * Appends a keypad digit. Eight digits is the cap. parseInt drops leading zeros, so "0"
     * followed by 5 becomes "5". Gold mode has no upper bound here; the send path checks the
     * balance.
     */
    private void appendDusanDigit(int digit) {
        if (chatFrozen) return;
        if (autoRotateLocked) return;
        if (amountText.getText().toString().length() >= 8) return;
        String uv = amountText.getText().toString() + digit;
        // The 300 limit applies only while isDusanMode. "30" + 1 = 301 is clamped to "300" with a
        // toast.
        if (isDusanMode && Integer.parseInt(uv) > 300) {
            Toast.makeText(context, context.getResources().getString(R.string.dusan_max_count), Toast.LENGTH_SHORT).show();
            amountText.setText("300");
            return;
        }
        amountText.setText(Integer.parseInt(uv) + "");
    }

    /**
     * Closes the send bar and hides the portrait user list.
     */
    private void hideUserList() {
        setSendViewVisible(false);
        userListLayout.setVisibility(View.GONE);
    }

    /**
     * Checks a chat message for a dragon gift (sg_key 48) and returns true when the message is
     * consumed and must not reach the chat page. All seven inner keys must exist; a missing one
     * makes it return false and the message goes on as an ordinary chat line. For the current
     * broadcast, a message containing site_key is consumed silently, and any other has its effect
     * number, sender flag, nick and gold stored for the 7058 animation steps and returns false. A
     * dragon in another broadcast opens Dialog_DragonView for that room and is consumed.
     */
    private boolean handleDragonMessage(final String msg) {
        AppController.Debug("LiveView - dragonCheck(msg) : " + msg);

        JSONObject json;
        String json_str;
        int sg_key;
        String vod_key;
        String bj_nick;
        String nick;
        int send_gold;
        int sg_effect_num;
        int user_key;
        boolean isSelfMsg;
        try {
            json = new JSONObject(msg);
            json_str = json.getString("json_str");
            json = new JSONObject(json_str);
            sg_key = json.getInt("sg_key");
            vod_key = json.getString("vod_key");
            bj_nick = json.getString("bj_nick");
            nick = json.getString("nick");
            send_gold = json.getInt("send_gold");
            sg_effect_num = json.getInt("sg_effect_num");
            user_key = json.getInt("user_key");
            isSelfMsg = AppController.getInstance().getUserData().key == user_key;
            if (sg_key != 48) {
                return false;
            }

            if (AppController.getInstance().getCurrentLiveData().key.equals(vod_key)) { // 현재 방송인 경우
                if (msg.contains("site_key")) return true;
                // aniEndCount restarts so the next man6sfx animation end shows the calling dialog
                // and the one after it shows the badge.
                this.aniEndCount = 0;
                this.dragonEffectNum = sg_effect_num;
                this.dragonSentBySelf = isSelfMsg;
                this.dragonMessage = nick;
                this.currentStatus = send_gold;
                this.setDragonBadgeVisibility(View.GONE);
                if (this.callingDragonDialog != null)
                    this.callingDragonDialog.dismiss();
                return false;
            }

            // 현재 방송이 아닌 다른 방송인 경우 팝업메세지
            if (this.dragonDialog == null)
                this.dragonDialog = new Dialog_DragonView(context);
            this.dragonDialog.setting(bj_nick, nick, vod_key, handler);
            if (!this.dragonDialog.isShowing())
                this.dragonDialog.show();

        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets each dusan item to a quarter of the width: getScreenSize(0) in portrait,
     * getScreenSize(1) plus the navigation height in landscape. With 1080 in portrait each item is
     * 270 px wide. chatItems holds the containers addEmoticonItem created.
     */
    private void applyDusanButtonWidths() {
        AppController.Debug("NewLiveView - dusanBTNOrientationSetting()");
        AppController.Debug("NewLiveView - dusanBTNOrientationSetting(navigationHeight) : " + AppController.getInstance().getNavigationHeight());
        for (int i = 0; i < chatItems.size(); i++) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)((LinearLayout)chatItems.get(i))
                    .getLayoutParams();
            p.width = (orientation == Configuration.ORIENTATION_PORTRAIT ?
                    AppController.getInstance().getScreenSize(0) :
                    AppController.getInstance().getScreenSize(1) + AppController.getInstance().getNavigationHeight()) / 4;
            ((LinearLayout)chatItems.get(i)).setLayoutParams(p);
        }
    }

    /**
     * Builds the dusan controls when 3405 arrives. The toggle flips isDusanMode: turning it on
     * hides dusanIcon (INVISIBLE in landscape so its slot keeps its width, GONE in portrait),
     * shows autoPanel and sets the amount to 10 with the dusan unit; turning it off restores 1 G.
     * Then one item per dusanData entry is added, with a divider before each entry except the
     * first. Without live data only the toggle gets wired.
     */
    private void setupDusanPanel() {
        AppController.Debug("NewLiveView - dusanSetting(1)");
        this.dusanToggleButton = this.findViewById(R.id.back2_IB);
        this.autoPanel = this.findViewById(R.id.auto_panel_LL);
        this.dusanToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFrozen) return;
                if (autoRotateLocked) return;
                isDusanMode = !isDusanMode;
                if (isDusanMode) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        dusanIcon.setVisibility(View.INVISIBLE);
                    } else {
                        dusanIcon.setVisibility(View.GONE);
                    }
                    dusanToggleButton.setImageResource(R.drawable.dusan_toggle_on);
                    autoPanel.setVisibility(View.VISIBLE);
                    amountText.setText("10");
                    unitText.setText(" " + getResources().getString(R.string.dusan_unit));
                } else {
                    dusanIcon.setVisibility(View.VISIBLE);
                    dusanToggleButton.setImageResource(R.drawable.dusan_toggle_off);
                    autoPanel.setVisibility(View.GONE);
                    amountText.setText("1");
                    unitText.setText(" G");
                }
            }
        });
        this.dusanContainer = this.findViewById(R.id.dusan_container_LL);
        AppController.Debug("NewLiveView - dusanSetting(2)");
        if (AppController.getInstance().getCurrentLiveData() == null) {
            return;
        }

        for (int i = 0; i < AppController.getInstance().getCurrentLiveData().dusanData.size(); ++i) {
            if (i > 0 && i < AppController.getInstance().getCurrentLiveData().dusanData.size()) {
                TextView line = new TextView(context);
                dusanContainer.addView(line);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)line.getLayoutParams();
                p.width = context.getResources().getDimensionPixelSize(R.dimen.line_width);
                p.height = LayoutParams.MATCH_PARENT;
                line.setLayoutParams(p);
                line.setBackgroundColor(Color.parseColor("#323232"));
            }
            addEmoticonItem(i);
        }
        AppController.Debug("NewLiveView - dusanSetting(3)");
    }


	int playerPlusValue;
	FrameLayout anchorLayout;
	TextView badgeCountText;
	FrameLayout overlayLayout;

	ImageButton menuButton;
	TextView infoText;
	ImageView iconView;
	boolean menuShown = false;
	float touchX;
	float touchY;
	int selectedPosition;
	String lastMessage;
	boolean isForceOut;

	/**
	 * On first call attaches the emoticon adapter to the grid inside anchorView, sets the grid to
	 * portKeyHeight and registers this view as its KeyClickListener; later calls only refresh the
	 * data. anchorView must already exist, which initEmoticonPopup ensures.
	 */
	private void setupEmoticonGrid() {


		if (emoticonsAdapter == null) {
			GridView gridView = anchorView.findViewById(R.id.emoticons_grid);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)gridView.getLayoutParams();
			layoutParams.height = portKeyHeight;
			gridView.setLayoutParams(layoutParams);

			emoticonsAdapter = new Adapter_EmoticonsGrid(context,this);
			gridView.setAdapter(emoticonsAdapter);
		}else{
			emoticonsAdapter.notifyDataSetChanged();
		}


	}


	/**
	 * Creates the emoticon popup: emoticon_lay inflated without a parent, screen-wide and
	 * portKeyHeight tall. focusable false keeps the popup from taking input focus away from the
	 * chat box. Dismissing it hides the bottomBar4 spacer. 3029 calls this only while popupWindow
	 * is null; 3020 calls it directly.
	 */
	private void initEmoticonPopup(){
		AppController.Debug("LiveVideoActivity - emoticonSetting()");
		anchorView = ((Activity) context).getLayoutInflater().inflate(R.layout.emoticon_lay, null);
		popupWindow = new PopupWindow(anchorView, AppController.getInstance().getScreenSize(0), portKeyHeight, false);
		AppController.Debug("LiveVideoActivity - emoticonSetting(port_keyboardHeight) : " + portKeyHeight);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				AppController.Debug("LiveVideoActivity - onDismiss(popupWindow)");
				bottomBar4.setVisibility(View.GONE);
			}
		});
		setupEmoticonGrid();
	}


	/**
	 * Shows the popup at the bottom-left of the window that holds anchorLayout, switches the
	 * emoticon button to its close icon and shows the emoticonLayout2 spacer. Nothing happens
	 * while popupWindow is null.
	 */
	private void showEmoticonView(){
		AppController.Debug("LiveVideoActivity - emoticonViewShow()");
		if(popupWindow == null)
			return;
		AppController.Debug("LiveVideoActivity - emoticonViewShow(popupWindow.getHeight()) : " + popupWindow.getHeight());

		int navigationBarHeight = getNavigationBarHeight();
		AppController.Debug("LiveVideoActivity - emoticonViewShow(navigationBarHeight) : " + navigationBarHeight);

		if (navigationBarHeight <= 0 || orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popupWindow.showAtLocation(anchorLayout, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}


		emoticonButton.setImageResource(R.drawable.btn_emotion_close_b);
		emoticonShown = true;
		emoticonLayout2.setVisibility(View.VISIBLE);
	}


	/**
	 * Closes the popup and its spacer; the dismiss listener also hides bottomBar4. bottomLayout is
	 * shown again only in portrait with no keyboard up.
	 */
	private void hideEmoticonView(){
		AppController.Debug("LiveVideoActivity - emoticonViewdismiss()");
		emoticonLayout2.setVisibility(View.GONE);
		if(popupWindow != null)
			popupWindow.dismiss();

		emoticonShown = false;
		emoticonButton.setImageResource(R.drawable.btn_emotion_avtive_b);

		if(!isKeyboardShown)
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				bottomLayout.setVisibility(VISIBLE);

	}


	/**
	 * Adds one dusan item to dusanContainer: a vertical box with the image loaded by Picasso from
	 * imgPath above its title. The box is a quarter of getScreenSize(0) wide and tagged with its
	 * index; the click listener reads the tag back (a boxed Integer unboxed to int) to pick the
	 * dusanData entry for buyDusan. The box is also kept in chatItems so applyDusanButtonWidths
	 * can resize it on rotation.
	 */
	private void addEmoticonItem(int index){
        LinearLayout dusanItemContainer;	    // 두산 아이템 컨테이너
		dusanItemContainer = new LinearLayout(context);
	    dusanItemContainer.setTag(index);
	    dusanItemContainer.setGravity(Gravity.CENTER);

	    dusanItemContainer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3));

		dusanItemContainer.setOrientation(LinearLayout.VERTICAL);
		dusanContainer.addView(dusanItemContainer);

	    LinearLayout.LayoutParams ll_dusanItem = (LinearLayout.LayoutParams) dusanItemContainer.getLayoutParams();
	    ll_dusanItem.width = AppController.getInstance().getScreenSize(0)/4;
	    ll_dusanItem.height = LayoutParams.MATCH_PARENT;
	    dusanItemContainer.setLayoutParams(ll_dusanItem);

	    chatItems.add(dusanItemContainer);
	    
	    ImageView dusanIcon = new ImageView(context);
	    dusanItemContainer.addView(dusanIcon);

	    // The image fills whatever height the title leaves: height 0 with weight 1 in a vertical
	    // LinearLayout.
	    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) dusanIcon.getLayoutParams();
	    iconParams.width = LayoutParams.MATCH_PARENT;
	    iconParams.height = 0;
	    iconParams.weight = 1;

	    dusanIcon.setLayoutParams(iconParams);

		Picasso.get().load(AppController.getInstance().getCurrentLiveData().dusanData.get(index).imgPath).into(dusanIcon);
		TextView title = new TextView(context);
		dusanItemContainer.addView(title);

	    LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();

	    titleParams.width = LayoutParams.MATCH_PARENT;
	    titleParams.height = LayoutParams.WRAP_CONTENT;
	    titleParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W1);
	    titleParams.gravity = Gravity.CENTER;

	    title.setLayoutParams(titleParams);

	    title.setGravity(Gravity.CENTER);

	    title.setText(AppController.getInstance().getCurrentLiveData().dusanData.get(index).title);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	    title.setTextColor(Color.WHITE);

	    dusanItemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int key = (int) v.getTag();
				buyDusan(AppController.getInstance().getCurrentLiveData().dusanData.get(key));
			}
		});
	}


	/**
	 * Acts on chat messages that carry n_msg_type inside json_str. Type 1 updates gift sender
	 * lists, 6 the like count and missions, 7 flags a forced exit for this user, 8 and 14 freeze
	 * and unfreeze the chat, 11 and 12 set the manager flag, 15 rechecks tickets, 70, 71 and 80
	 * refresh missions and dusan state, 92 refetches the notice, 700 records a disconnect, 999
	 * sets the buffer image and 802 shows or hides the call button. Malformed JSON is printed and
	 * ignored.
	 */
	private void handleMessageType(String msg) {
		AppController.Debug("LiveVideoActivity - getMessageType(msg) : " + msg);
		if (!msg.contains("n_msg_type"))
			return;
		
		JSONObject json, payload;
		int type;
		
		try {
			json = new JSONObject(msg);
			String payloadStr = json.getString("json_str");
			payload = new JSONObject(payloadStr);
			type = payload.getInt("n_msg_type");
			AppController.Debug("NewLiveView - getMessageType(type) : " + type);
			switch (type) {
			case 1:

				// isNull is checked before getInt because getInt throws on a missing key.
				if (!payload.isNull("sge_key") && payload.getInt("sge_key") == 65) {
					// Once the love sender list holds two names it keeps only two, newest first:
					// with [A, B] and a new C it becomes [C, A]. Below two the new name is
					// appended, so [A] plus C gives [A, C].
					if (AppController.getInstance().getCurrentLiveData().loveSendUsers.size() >= 2) {
						ArrayList<String> loveUsers = new ArrayList<String>();

						loveUsers.add(AppController.getInstance().getCurrentLiveData().loveSendUsers.get(0));
						loveUsers.add(0, payload.getString("nick"));
						AppController.getInstance().getCurrentLiveData().loveSendUsers = loveUsers;
					} else {
						AppController.getInstance().getCurrentLiveData().loveSendUsers.add(payload.getString("nick"));
					}

					// The old badge view is removed and the field cleared so that setLoveBadge
					// builds it again from the updated sender list.
					if (loveBadgeLayout != null) {
						badgeContainer.removeView(loveBadgeLayout);
						loveBadgeLayout = null;
					}
					// The rebuilt love badge is shown at once in portrait, and the player menu is
					// closed so it does not cover it.
					setLoveBadge();
					setDragonBadgeVisibility(View.VISIBLE);

					hidePlayerMenu();
				} else if (!payload.isNull("sge_key") && payload.getInt("sge_key") == 0) {
					// Dragon senders follow the same two-name rule, but here the badge is only
					// dropped; setDragonBadge builds it again on the second man6sfx animation end
					// or on reset.
					if (AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() >= 2) {
						ArrayList<String> dragonUsers = new ArrayList<String>();

						dragonUsers.add(AppController.getInstance().getCurrentLiveData().dragonSendUsers.get(0));
						dragonUsers.add(0, payload.getString("nick"));
						AppController.getInstance().getCurrentLiveData().dragonSendUsers = dragonUsers;
					} else {
						AppController.getInstance().getCurrentLiveData().dragonSendUsers.add(payload.getString("nick"));
					}

					if (dragonBadgeLayout != null) {
						badgeContainer.removeView(dragonBadgeLayout);
						dragonBadgeLayout = null;
					}
				}

				break;
			
			case 2:
			case 3:

			case 4:
			case 5:
				
				break;


			case 6:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_LIKE_MESSAGE)");
				if (AppController.getInstance().getCurrentLiveData() != null) {
					// Type 6 carries the new recommend count and, when present, the updated
					// mission list.
					AppController.getInstance().getCurrentLiveData().reCommendCount = payload.getInt("vod_recommend_cnt");
				}
				landMenuView.setLikeCount();

				if (!payload.isNull("updated_mission_list")) {
					JSONArray array = payload.getJSONArray("updated_mission_list");
					missionWV.reLoad(array);
				}
				break;
			case 7:
				int key = payload.getInt("user_key");
				USER_DATA userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					// Only the flag is set here; the 8000 case shows the forced-exit toast and
					// finishes when it sees the flag.
					isForceOut = true;
				}
				break;
			case 8:
				// Type 8 shows the freeze view and closes panels; hidePanels is what sets
				// chatFrozen.
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_CHAT)");
				liveLayout.getFreezeView().setVisibility(View.VISIBLE);
				hidePanels();
				break;
			case 9:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_USER)");

				break;
			case 13:
				key = payload.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_USER)");
				}
				break;
			case 14:
				// Type 14 hides the freeze view and clears chatFrozen; panels closed by the freeze
				// stay closed until the user reopens them.
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_CHAT)");
				liveLayout.getFreezeView().setVisibility(View.GONE);
				chatFrozen = false;
				break;
			case 99:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_ROOM_OUT)");
				break;
			case 15:
				// Type 15 runs ticketSetting again, which may ask the server about the ticket once
				// more.
				ticketSetting();
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_SETTING_TICKET)");
				break;
			case 700:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_19_DISCONNECT)");
                // After type 700, handleBackPressed finishes at once instead of showing the finish
                // dialog.
                String msgText = payload.getString("msg");
                Toast.makeText(context, msgText, Toast.LENGTH_LONG).show();

                disconnected = true;
                break;

			case 11:
				// Types 11 and 12 set or clear isManager only when user_key is this user.
				key = payload.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_SET_MANAGER)");
					AppController.getInstance().getCurrentLiveData().isManager = true;
				}
				break;
			case 12:
				key = payload.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_OUT_MANAGER)");
					AppController.getInstance().getCurrentLiveData().isManager = false;
				}
				break;
			case 70:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_MISSION_REFRESH)");

				// Type 70 reloads missions from the payload and reloads a user list that is open
				// in either orientation.
				if (!payload.isNull("updated_mission_list")) {
					JSONArray array = payload.getJSONArray("updated_mission_list");
					missionWV.reLoad(array);
				}

                if( userListPanel.getVisibility() == View.VISIBLE || userListLayout.getVisibility() == View.VISIBLE ){
                    userListWebView.reLoad();
                }

				break;

			case 92: {

				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_NOTI)");

				HttpConnection.getLiveNoti(handler, AppController.getInstance().getCurrentLiveData().key);

			}
			break;

				case 80: {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_DUSAN)");
					// Type 80 concerns dusan. For this user the profile is refetched, and when
					// climbing_info's umc_state is "1" an active run ends: a manual run also shows
					// the recharging label on a red bar, an auto run only clears isDusanRunning.
					// Open mission and user-list views reload whichever user sent it.
					int dusanKey = payload.getInt("user_key");
					if( dusanKey == AppController.getInstance().getUserData().key) {

						HttpConnection.getUserInfo(handler);

						if (!payload.isNull("climbing_info")) {

							JSONObject climbing = payload.getJSONObject("climbing_info");

							if (climbing.getString("umc_state").equals("1")) {
								if (isDusanRunning) {
									isDusanRunning = false;
									if (dusanData.isAuto.equals("N")) {
										countText3.setText(context.getResources().getString(R.string.recharging));
										bottomBar2.setBackgroundColor(Color.parseColor("#a43939"));
									}
								}
							}
						}
					}
					if( chatOverlayLayout.getVisibility() == VISIBLE ){
						missionWV.getWebView().reload();
					}
					
					if( userListPanel.getVisibility() == VISIBLE || userListLayout.getVisibility() == VISIBLE ) {
						userListWebView.reLoad();
					}
					break;
				}
			case 71:
				// Type 71 refetches the mission list for this broadcast.
				HttpConnection.getLiveMissionList(handler, AppController.getInstance().getCurrentLiveData().key);
				break;
				case 999: {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_NETWORK_STATE)");

					// Type 999 hands its type value to the video surface's buffer image.
					int networkState = payload.getInt("type");
					liveLayout.getVideoSurface().setBufferIMG(networkState);
					break;
				}
			case 82:
			case 83:
				payload.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				key = userData.key;
				break;
			case 802:
				// Type 802 shows the call button unless allow_video_chat is 0.
				if( !payload.isNull("allow_video_chat") ) {
					int allowVideoChat = payload.getInt("allow_video_chat");

					if (allowVideoChat == 0) {
						actionButton.setVisibility(GONE);
					} else {
						actionButton.setVisibility(VISIBLE);
					}
				}
				break;
			}

			// Types 1, 2 and 6 also reload an open mission view, and types 1 and 2 an open user
			// list.
			if( type == 1 || type == 2 || type == 6 ){
				if( chatOverlayLayout.getVisibility() == VISIBLE ){
					missionWV.getWebView().reload();
				}
				
				if( (type == 1 || type == 2 ) && ( userListPanel.getVisibility() == VISIBLE || userListLayout.getVisibility() == VISIBLE ) ){
					userListWebView.reLoad();
				}
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Login prompt for logged-out users; its confirm reaches the 2073 case, which starts login.
	 * Before showing it, landscape switches to portrait with the user list and chat hidden, and
	 * the side web view, emoticon popup, send bar and keyboard are closed.
	 */
	private void showExitDialog(){
		Custom_Dialog exitDialog;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(userListPanel.getVisibility() == VISIBLE) {
				closeUserWeb();
			}

			chatLayout.setVisibility(GONE);
			chat_WV.setVisibility(GONE);

			setPortrait();
		}

		if( webViewContainer.getVisibility() == VISIBLE ){
			removeWebView();
		}

		if(popupWindow != null && popupWindow.isShowing()){
			applyNormalLayout();
			hideEmoticonView();
		}

		if( chatMenuOpen ) {
			chatMenuOpen = false;
			if (slideLayout.getVisibility() == VISIBLE) {
				slideLayout.startAnimation(slideAnimation);
			}
			setChatEditVisible(false);
			setSendViewVisible(false);
			applyNormalLayout();
			bottomLayout.setVisibility(VISIBLE);
		}
		
		inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
		exitDialog = new Custom_Dialog(context, handler, context.getResources().getString(R.string.exit), context.getResources().getString(R.string.exit_msg1) + "\n" + context.getResources().getString(R.string.exit_msg2), context.getResources().getString(R.string.confirm), context.getResources().getString(R.string.exit), 2073);
		exitDialog.show();
	}


	/**
	 * Sets up the number keypad for amounts. slide_up shows slideLayout when it starts and
	 * contentFrame when it ends; slide_down hides contentFrame first and slideLayout last. Callers
	 * start slideAnimation only while slideLayout is visible and showAnimation only while it is
	 * GONE, which keeps the two in step.
	 */
	private void initKeypad() {

		contentFrame = findViewById(R.id.contentContainer);
		slideLayout = findViewById(R.id.frame_keypad);
		// An empty listener makes the keypad clickable so taps between keys stay on it.
		slideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				slideLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				contentFrame.setVisibility(View.VISIBLE);
			}
		});

		slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				contentFrame.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				slideLayout.setVisibility(View.GONE);
			}
		});

		TextView dusanKey0 = findViewById(R.id.dusan_key_0);
		TextView dusanKey1 = findViewById(R.id.dusan_key_1);
		TextView dusanKey2 = findViewById(R.id.dusan_key_2);
		TextView dusanKey3 = findViewById(R.id.dusan_key_3);
		TextView dusanKey4 = findViewById(R.id.dusan_key_4);
		TextView dusanKey5 = findViewById(R.id.dusan_key_5);
		TextView dusanKey6 = findViewById(R.id.dusan_key_6);
		TextView dusanKey7 = findViewById(R.id.dusan_key_7);
		TextView dusanKey8 = findViewById(R.id.dusan_key_8);
		TextView dusanKey9 = findViewById(R.id.dusan_key_9);

		ImageView pointDel = findViewById(R.id.point_del);
		ImageView pointConfirm = findViewById(R.id.point_confirm);

		// Each key appends the digit of its id suffix. dusanKey0 is dusan_key_0 and appends 0, and
		// dusanKey9 is dusan_key_9 and appends 9.
		dusanKey0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(0);
			}
		});

		dusanKey1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(1);
			}
		});

		dusanKey2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(2);
			}
		});

		dusanKey3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(3);
			}
		});

		dusanKey4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(4);
			}
		});

		dusanKey5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(5);
			}
		});

		dusanKey6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(6);
			}
		});

		dusanKey7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(7);
			}
		});

		dusanKey8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(8);
			}
		});

		dusanKey9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(9);
			}
		});

		// Backspace: "0" stays as it is, a single digit becomes "0", and anything longer loses its
		// last digit, so "125" becomes 12. deleteValue is therefore only given strings of two or
		// more characters.
		pointDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!amountText.getText().toString().equals("0")) {
					if (amountText.getText().toString().length() > 0) {

						if (amountText.getText().toString().length() == 1) {
							amountText.setText("" + 0);
						} else {
							int value = Integer.parseInt(deleteValue(amountText.getText()
									.toString()));
							amountText.setText("" + value);
						}
					}
				}
			}
		});

		// Confirm: dusan mode lifts anything under 10 to 10, then the amount loses its highlight
		// and the keypad slides down. Gold mode keeps a 0 here; the send path rejects it with a
		// toast.
		pointConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isDusanMode && Integer.parseInt(amountText.getText().toString()) < 10)
					amountText.setText("10");

				if (slideLayout.getVisibility() == View.VISIBLE) {
					amountText.setTextColor(Color.parseColor("#545557"));
					amountContainer.setBackgroundResource(R.drawable.second_dusan_edit_round);
					slideLayout.startAnimation(slideAnimation);
				}
			}
		});
	}


    ImageView hostImage;
    LinearLayout missionBarLayout;                       // 미션 + 공지 슬라이드
    TextView sideTitle;
    TextView missionLabel;
    TextView userCountText;
    boolean managerMode = false;
    boolean isAnimating = false;
    boolean liveStarted;
    boolean chatBanned;
    String cookieDomain;


    /**
     * Adds a full-size keyboard detector view to the activity and reacts to its callbacks. When
     * the keyboard shows, isKeyboardShown is set and the emoticon popup closed, and in portrait
     * the keyboard height is recorded and the keyboard layout applied. When it hides, the spacer
     * goes away unless the emoticon panel is open, portrait picks a layout for the send-bar and
     * emoticon state, and the flag is cleared last.
     */
    private void setupKeyboardDetector(){
        AppController.Debug("LiveVideoActivity - keyboardSetting()");

        keyboardDetector = new SoftKeyboardDectectorView(context);
        ((Activity) context).addContentView(keyboardDetector, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard(int keyboardHeight) {

                AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(orientation)");
                AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);

                isKeyboardShown = true;

                if (popupWindow != null && popupWindow.isShowing()) {
                    hideEmoticonView();
                }

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 처음 키보드가 올라올 때 세로 모드 키보드 높이를 저장한다.
                    if (!prefs.getBoolean("PORT_FIRST_KEYBOARD", false)) {

                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(port_keyboardHeight) : " + portKeyHeight);
                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(keyHeight) : " + keyboardHeight);

                        // First portrait show: the panels are sized with the stored height, and if
                        // the measured one differs it is saved and PORT_FIRST_KEYBOARD set. With a
                        // default D and a measured 850, the panels get D now; later shows apply
                        // 850 to the spacers if 850 exceeds D.
                        if (keyboardHeight > 0) {
                            changeKeyboardHeight(portKeyHeight); // 높이 보정값
                            if(portKeyHeight != keyboardHeight){
                                portKeyHeight = keyboardHeight;
                                prefsEditor.putBoolean("PORT_FIRST_KEYBOARD", true);
                                prefsEditor.putInt("PORT_KEY_HEIGHT", portKeyHeight).commit();
                            }
                        }

                    } else {
                        AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(PORT_KEY_HEIGHT) : " + prefs.getInt("PORT_KEY_HEIGHT", 0));

                        // Later shows save any height above keyboard_default_height and resize
                        // both spacers; the popup keeps its size until changeKeyboardHeight runs
                        // on the next rotation.
                        if (keyboardHeight > (int) getResources().getDimension(R.dimen.keyboard_default_height)) {

                            prefsEditor.putInt("PORT_KEY_HEIGHT", keyboardHeight).commit();
                            portKeyHeight = keyboardHeight;

                            LinearLayout.LayoutParams emoParams = (LinearLayout.LayoutParams) bottomBar4.getLayoutParams();
                            emoParams.height = portKeyHeight;
                            bottomBar4.setLayoutParams(emoParams);

                            LinearLayout.LayoutParams emoticonPanelParams = (LinearLayout.LayoutParams) emoticonLayout2.getLayoutParams();
                            emoticonPanelParams.height = portKeyHeight;
                            emoticonLayout2.setLayoutParams(emoticonPanelParams);
                        }
                    }

                    // The spacer is hidden because the keyboard itself now takes that space.
                    bottomBar4.setVisibility(GONE);

                    hidePlayerMenu();

                    applyKeyboardLayout();
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    AppController.Debug("LiveVideoActivity - onShowSoftKeyboard(ORIENTATION_LANDSCAPE)");
                }
            }
        });

        keyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                AppController.Debug("LiveVideoActivity - onHiddenSoftKeyboard()");

                AppController.Debug("LiveVideoActivity - onHiddenSoftKeyboard(isEmo) : " + emoticonShown);

                if (!emoticonShown) {
                    bottomBar4.setVisibility(View.GONE);
                }

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // With the send bar closed, an open emoticon panel keeps the keyboard layout
                    // and otherwise the normal one returns; with the bar open the player menu is
                    // closed and the keyboard layout kept so the bar stays raised.
                    if(!chatMenuOpen){
                        if (!emoticonShown) // 이모티콘 보임이 아니면
                            applyNormalLayout();
                        else
                            applyKeyboardLayout();
                    }else{
                        hidePlayerMenu();
                        applyKeyboardLayout();
                    }
                }

                isKeyboardShown = false;
            }
        });
    }


    /**
     * Builds the horizontal item list and the sticker grid (3 columns on phones, 5 on tablets;
     * setSendType switches them to 6 or 8 in landscape). Both take their entries from
     * getSendItemDatas by position. Scrolling feeds the first fully visible position to
     * setItemCheck, so scrolling into another section changes sendType.
     */
    private void setupRecyclerViews(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_land);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        itemAdapter = new Adapter_NewLive_Item(context, handler, false);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, recyclerView, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Item tap: zero gold or an unaffordable item opens the store dialog. Entries with
                // key <= 0 do nothing, type 4 opens Custom_Dialog_Live_Item, and other affordable
                // items are sent with their type and key.
                if (AppController.getInstance().getUserData().gold > 0){

                    AppController.Debug("liveItemSetting - gold_RV(onItemClick)_position : " + position + "_______________________");

                    final LIVE_ITEM_DATA data = AppController.getInstance().getSendItemDatas().get(position);

                    if (data.key <= 0) {
                        return;
                    }

                    if(data.type == 4){
                        Custom_Dialog_Live_Item itemDia = new Custom_Dialog_Live_Item(context, handler, data);
                        itemDia.show();
                        return;
                    }

                    if (AppController.getInstance().getUserData().gold >= data.gold) {

                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.type : " + data.type);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.key : " + data.key);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.name : " + data.name);
                        AppController.Debug("liveItemSetting - gold_RV(onItemClick)_data.gold : " + data.gold);

                        HttpConnection.sendLiveItem(context, handler,  data.type, data.key, AppController.getInstance().getCurrentLiveData().key, false); // 아이템 전송

                        return;
                    }
                }

                showStoreDialog();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        gridItemList = (RecyclerView)findViewById(R.id.grid_RV);
        if(!AppController.getInstance().isTablet) gridLayoutManager = new GridLayoutManager(context, 3);
        else    gridLayoutManager = new GridLayoutManager(context, 5);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.scrollToPosition(0);
        gridItemList.setLayoutManager(gridLayoutManager);

        RecyclerView.ItemDecoration gridDivider = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        gridItemAdapter = new Adapter_NewLive_Item(context, handler, true);
        gridItemList.setAdapter(gridItemAdapter);
        gridItemList.addItemDecoration(gridDivider);
        gridItemList.setItemAnimator(new DefaultItemAnimator());
        gridItemList.addOnItemTouchListener(new RecyclerViewOnItemClickListener(context, gridItemList, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same tap rules as the horizontal list, without the debug logging.
                if (AppController.getInstance().getUserData().gold > 0){

                    final LIVE_ITEM_DATA data = AppController.getInstance().getSendItemDatas().get(position);

                    if (data.key <= 0) {
                        return;
                    }

                    if(data.type == 4){
                        Custom_Dialog_Live_Item itemDia = new Custom_Dialog_Live_Item(context, handler, data);
                        itemDia.show();
                        return;
                    }

                    if (AppController.getInstance().getUserData().gold >= data.gold) {
                        HttpConnection.sendLiveItem(context, handler,  data.type, data.key, AppController.getInstance().getCurrentLiveData().key, false); // 아이템 전송
                        return;
                    }
                }

                showStoreDialog();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        recyclerView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible.
                // The boolean tells setItemCheck which list is reporting: false for the
                // horizontal list, true for the grid.
                setItemCheck(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), false);
            }
        });

        gridItemList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                setItemCheck(gridLayoutManager.findFirstCompletelyVisibleItemPosition(), true);
            }
        });
    }


    /**
     * Opens a URL in the side web view. setCookie runs first so the userInfo cookie is in place
     * before the request, and the URL is kept in cookieDomain, which setCookie uses when it is
     * later given an empty URL.
     */
    private void loadChatPage(String url){

        setCookie(url);

        AppController.Debug("LiveVideoActivity - cookie : " + cookieManager.getCookie(url));

        webViewContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

        cookieDomain = url;
    }


    /**
     * Adds the landscape menu view to control_FL and creates the user list. screenType 2 hides the
     * full-screen and scale buttons. The live data must already be set when this view is built.
     */
    private void setupLandMenu(){
        controlFrame = (FrameLayout)findViewById(R.id.control_FL);
        landMenuView = new Menu_Land_Live_View(context, handler);
        controlFrame.addView(landMenuView);
        setupUserList();

        if(AppController.getInstance().getCurrentLiveData().screenType == 2){
            landMenuView.full_IB.setVisibility(GONE);
            landMenuView.scale_IB.setVisibility(GONE);
        }
    }


    /**
     * Shows or hides the mission overlay. Showing closes what would overlap it: the emoticon panel
     * through openChat when bottomBar4 is up, the landscape chat edit panel and the send bar; in
     * portrait with a notice bottomLayout is set to videoHeight, and bottomBar is hidden. Hiding
     * restores the normal layout in the same notice case and shows bottomBar again.
     */
    private void setMissionViewVisible(boolean show){
        if (show) {
            if (bottomBar4.getVisibility() == VISIBLE) {
                openChat();
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE && chatEditPanel.getVisibility() == VISIBLE) {
                chatEditPanel.setVisibility(GONE);
            }

            if (chatMenuOpen) {
                setSendViewVisible(false);
            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT && AppController.getInstance().getCurrentLiveData() != null
                    && AppController.getInstance().getCurrentLiveData().notice != null
                    && AppController.getInstance().getCurrentLiveData().notice.length() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.height = videoHeight;
                bottomLayout.setLayoutParams(params);
            }

            chatOverlayLayout.setVisibility(VISIBLE);
            missionWV.show();

            if (bottomBar.getVisibility() == VISIBLE) {
                bottomBar.setVisibility(GONE);
            }
        }
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT && AppController.getInstance().getCurrentLiveData() != null
                    && AppController.getInstance().getCurrentLiveData().notice != null
                    && AppController.getInstance().getCurrentLiveData().notice.length() > 0) {
                applyNormalLayout();
            }

            chatOverlayLayout.setVisibility(GONE);

            if (bottomBar.getVisibility() == GONE) {
                bottomBar.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Builds the mission bar: a NotiMissionRollingView filling the bar's width and a click handler
     * that opens or closes the mission overlay, then requests the mission list for this broadcast.
     */
    private void setupMissionBar(){
        missionBarLayout = (LinearLayout)findViewById(R.id.mission_bar_LL);
        missionLabel = (TextView)findViewById(R.id.mission_label_TV);
        setupMissionWebView();

        missionRollingView = new NotiMissionRollingView(context, 1);
        missionBarLayout.addView(missionRollingView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) missionRollingView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        missionRollingView.setLayoutParams(params);

        missionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored during animation, in full screen, or until the first load
                // ends (chatInputLocked, cleared by 3029).
                if (isAnimating || isFullScreen || chatInputLocked) {
                    return;
                }

                // The bar acts only when there are missions; with just a notice a tap does
                // nothing.
                MISSION_DATAS missionData = AppController.getInstance().getCurrentLiveData().missionData;

                if (missionData != null && missionData.missions != null && missionData.missions.size() > 0) {
                    AppController.Debug("LiveVideoActivity - onClick(missionBack_LL)");

                    if (slideLayout.getVisibility() == VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }

                    if (userListLayout != null && userListLayout.getVisibility() == VISIBLE) {
                        userListLayout.setVisibility(GONE);
                    }

                    // An open send bar is closed by the tap instead of toggling the overlay.
                    if (chatMenuOpen) {
                        setSendViewVisible(false);
                        return;
                    }

                    if (chatOverlayLayout.getVisibility() == VISIBLE) {
                        setMissionViewVisible(false);
                    } else {
                        // 표시할 미션이 없으면 열지 않는다.
                        if (missionRollingView.itemCount == 0) {
                            return;
                        }
                        setMissionViewVisible(true);
                    }
                }
            }
        });

        HttpConnection.getLiveMissionList(handler, AppController.getInstance().getCurrentLiveData().key);
    }


    /**
     * Finds the mission overlay container and puts a MissionWebView for this broadcast into it,
     * filling it; the side title is half of getScreenSize(1) wide.
     */
    private void setupMissionWebView(){
        chatOverlayLayout = (FrameLayout)findViewById(R.id.mission_container_FL);
        sideTitle = (TextView)findViewById(R.id.side_title_TV);

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) sideTitle.getLayoutParams();
        titleParams.width = AppController.getInstance().getScreenSize(1) / 2;
        sideTitle.setLayoutParams(titleParams);

        missionWV = new MissionWebView(context, handler, AppController.getInstance().getCurrentLiveData().key, false, false);
        chatOverlayLayout.addView(missionWV);

        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) missionWV.getLayoutParams();
        webParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        missionWV.setLayoutParams(webParams);
    }


    /**
     * Shows the calling dialog with the stored nick and gold, then after 5000 ms on the main
     * thread dismisses it and plays effect 1 with dragonEffectNum and dragonSentBySelf. Those
     * fields are read when the delay ends, so a newer dragon message arriving in between changes
     * what is played. Both steps are skipped while the activity is finishing.
     */
    private void showDragonDialog(){
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (callingDragonDialog == null) {
            callingDragonDialog = new DialogCallingDragonView(context);
        }
        callingDragonDialog.setting(dragonMessage, currentStatus);
        if (!callingDragonDialog.isShowing()) {
            callingDragonDialog.show();
        }

        // 5초 후 다이얼로그를 닫고 드래곤 효과를 보여준다.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                callingDragonDialog.dismiss();
                liveLayout.effectView.showEffect(1, dragonEffectNum, dragonSentBySelf);
            }
        }, 5000L);
    }


    /**
     * Applies orientation to the mission bar: portrait shows the label on white and hides the side
     * title, landscape does the reverse on a transparent bar. The chat page gets
     * set_chat_line_mode(0) or (1) to match.
     */
    private void applyMissionBarOrientation(){
        missionRollingView.setOrientation(orientation);

        String script;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            missionLabel.setVisibility(VISIBLE);
            missionBarLayout.setBackgroundColor(Color.WHITE);
            sideTitle.setVisibility(GONE);
            script = "javascript:set_chat_line_mode(0)";
        } else {
            missionLabel.setVisibility(GONE);
            missionBarLayout.setBackgroundColor(Color.TRANSPARENT);
            sideTitle.setVisibility(VISIBLE);
            script = "javascript:set_chat_line_mode(1)";
        }
        chat_WV.loadUrl(script);
    }


    /**
     * The live data must be non-null here; the bar is hidden when it has neither missions nor a
     * notice.
     */
    private void updateMissionBarVisibility(){
        MISSION_DATAS missionData = AppController.getInstance().getCurrentLiveData().missionData;

        // 미션이나 공지가 있을 때만 보인다.
        if ((missionData != null && missionData.missions != null && missionData.missions.size() > 0)
                || (AppController.getInstance().getCurrentLiveData().notice != null
                && AppController.getInstance().getCurrentLiveData().notice.length() > 0)) {
            missionBarLayout.setVisibility(VISIBLE);
        } else {
            missionBarLayout.setVisibility(GONE);
        }
    }


    Custom_Dialog rtcDialog;
    TextView titleTextView;
    FrameLayout videoLayout;
    ImageView profileImageView;
    LinearLayout chatInputLayout;
    private View popupView;
    TextView sendButtonText;
    TextView viewerCountText;
    TextView bjNameText;
    ImageButton fullScreenButton;
    boolean isMenuShowing = false;
    boolean isChatFrozen = false;
    private int animationDuration = 500;
    boolean isBye = false;
    boolean isReconnect = false;
    boolean isClose = false;
    /**
     * Named scale values; scaleMode uses the same 0 and 1.
     */
    public final int SCALE_TYPE_16_9 = 0;
    public final int SCALE_TYPE_4_3 = 1;
    private int scaleType = 0;
    /**
     * Portrait video height. The field initializer gives 16:9 of getScreenSize(0) (1080 gives 607)
     * before the constructor body runs; setScaleType recomputes it in portrait. The badges,
     * bottomLayout and the keyboard layout size themselves from it.
     */
    private int videoHeight = AppController.getInstance().getScreenSize(0) * 9 / 16;
    boolean isLikeSending = false;
    float touchDownY = 0.0F;
    float touchMoveX = 0.0F;
    float touchMoveY = 0.0F;
    /**
     * Current send mode, starting at GOLDCON. setSendType and setItemType only ever store one of
     * the four modes here, never SEND_TYPE_NONE.
     */
    int sendType = SEND_TYPE_GOLDCON;
    /**
     * Sticon send throttle: keyClickedIndex clears it and a delayed 7046 sets it again after
     * AppController.STICON_RESET_TIME.
     */
    boolean isSticonReset = true;
    boolean isEffectOn = true;
    /**
     * Counts man6sfx animation ends since the last dragon message: at 0 the calling dialog shows,
     * at 1 the badge.
     */
    int aniEndCount = 0;
    int aniMaxCount = 6;
    boolean isAniPlaying = false;
    String aniFileName = null;
    int aniIndex = 0;
    ScrollView noticeScroll = null;
    FrameLayout landNoticeLayout = null;
    TextView landNoticeText = null;
    ScrollView landNoticeScroll = null;
    boolean isRoomTypeChanged = false;
    /**
     * Mission gift in progress: filled by 3093 and used then cleared by 2077.
     */
    int missionGold = 0;
    String missionId = "";
    /**
     * Raw list of the dusan item containers added by addEmoticonItem.
     */
    ArrayList chatItems = new ArrayList<>();
    boolean isItemLoaded = false;

    /**
     * Main-looper handler that receives clicks, dialog answers, HttpConnection results and chat
     * events by what code, so each case can touch views directly. It is built by a field
     * initializer, which runs before the constructor body, so preInit and the listeners it
     * attaches can already use it. Dialog results come in arg1, and these cases act on 2004.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AppController.Debug("LiveVideoActivity - handler(msg.what)" + message.what);
            switch (message.what) {
                // Video output has started: the connect dialog and the preview image are removed.
                case HANDLER_BUFFER_VIDEO_OUT:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_BUFFER_VIDEO_OUT) ");
                    AppController.getInstance().removeConnectDialog();
                    liveLayout.hidePreImageView();
                    return;
                case HANDLER_PLAYER_STOP:
                    AppController.Debug("LiveView - handler(HANDLER_PLAYER_STOP) ");
                    setBye();
                    return;
                case HANDLER_PLAYER_RETURN_WINDOW:
                    AppController.Debug("LiveView - handler(HANDLER_PLAYER_RETURN_WINDOW) ");
                    returnWindow();
                    return;
                // Answer to the incoming-call dialog. Duplicate queued 2036 messages are dropped
                // first. 2003 declines, shows a toast and goes through 8025, which sends RTC_close
                // to the chat server; 2004 starts the local RTC view and then answers with
                // RTC_request, using the mode and userKey that 8023 stored.
                case 2036: {
                    NewLiveView.this.handler.removeMessages(2036);
                    if (rtcDialog.isShowing()) {
                        rtcDialog.dismiss();
                    }
                    AppController.Debug("LiveView - handler(CUSTOM_DIALOG_TYPE_RTC_INFO)");
                    int result = message.arg1;
                    if (result == 2003) {
                        Toast.makeText(context, NewLiveView.this.getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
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
                // Store prompt answer: confirming opens store page AA in goldcon mode and AB in
                // item mode; other modes do nothing.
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
                // Login prompt from showExitDialog: confirming starts login with request code
                // 1002.
                case 2073:
                    if (message.arg1 == 2004) {
                        AppController.getInstance().goLogin(context, 1002);
                    }
                    return;
                // Mission gift answer: 2004 sends the gift with the stored id and gold. The stash
                // is cleared whatever the answer.
                case 2077:
                    if (message.arg1 == 2004) {
                        HttpConnection.giftMission(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().key, missionId, missionGold);
                    }
                    missionId = "";
                    missionGold = 0;
                    return;
                case 2078:
                    if (message.arg1 == 2004) {
                        goStore("AA");
                    }
                    return;
                case 2079:
                    finishActivity();
                    return;
                // Auto-hide for the player menu; a visibility of 0 is View.VISIBLE. Landscape also
                // folds the more row.
                case 2101: {
                    AppController.Debug("LiveView - handler(PLAYER_MENU_VISIBLE)");
                    int visibility = landMenuView.getVisibility();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (visibility == 0) {
                            hidePlayerMenu();
                        }
                        return;
                    }
                    if (visibility == 0) {
                        hideLandscapeMenu();
                        hidePlayerMenu();
                    }
                    return;
                }
                case 3020:
                    initEmoticonPopup();
                    return;
                case 3021:
                    AppController.Debug("LiveView - handler(CONNECT_NETWORK_LIVE_USER)");
                    return;
                // Gold send result. On success (arg1 1) a level-up dialog may open and the balance
                // is redrawn; otherwise isSending is released. Any result message is toasted and a
                // hidden chat is shown again.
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
                        Toast.makeText(context, result.result_MSG, Toast.LENGTH_SHORT).show();
                    }
                    if (!isChatVisible) {
                        isChatVisible = true;
                        updateChatVisibility();
                    }
                    return;
                }
                // A result of 1 refetches user detail and posts 7016 to refresh balances and
                // adapters; -1 toasts the server text and 0 a generic error.
                case 3024: {
                    int result = message.arg1;
                    if (result == 1) {
                        HttpConnection.userDetailInfo(NewLiveView.this.handler);
                        NewLiveView.this.handler.sendEmptyMessage(7016);
                        return;
                    }
                    if (result == -1) {
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.alert_user_handler_error_1), Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                    }
                    return;
                // The sticon list (getSticonDatas) the emoticon button asked for: the panel opens with it.
                case 3028:
                    if (message.arg1 == 1) {
                        setupEmoticonGrid();
                        onEmoticonClick();
                    }
                    return;
                // The item list is built only if it does not exist yet. The chat connects only
                // when there is no client. Favorite and like state are requested only for a
                // logged-in user (key > 0) with live data present. The emoticon popup is made once.
                case 3029:
                    if (recyclerView == null) {
                        setupRecyclerViews();
                    }
                    goldOpenEnabled = true;
                    chatInputLocked = false; // 첫 로딩 끝
                    if (popupWindow == null) initEmoticonPopup();
                    if (AppController.getInstance().getChat() == null) {
                        connectChat();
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
                        loadChatPage((String) message.obj);
                        AppController.Debug("LiveVideoActivity - handleMessage(CONNECT_NETWORK_GET_WEB_URL)_msg.arg1 : 1");
                        return;
                    }
                    removeWebView();
                    return;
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
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    AppController.getInstance().getCurrentLiveData().bjData = (BJ_DATA) message.obj;
                    landMenuView.setLikeFavoriteSetting();
                    return;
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
                        Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 3080: {
                    if (message.arg1 == 1) {
                        HttpConnection.getLikeState(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().key);
                    }
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    isLikeSending = false;
                    return;
                }
                case 3090: {
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    if (message.arg1 != 1) {
                        AppController.getInstance().getCurrentLiveData().missionData = null;
                        if (message.obj != null) {
                            Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                    }
                    return;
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
                            Spanned spanned = AppController.getInstance().fromHtml(context.getString(R.string.mission_gold_confirm,
                                    title, String.valueOf(missionGold)));
                            missionId = parts[1];
                            Custom_Dialog missionDialog = new Custom_Dialog(context,
                                    NewLiveView.this.handler, "", spanned,
                                    context.getResources().getString(R.string.dialog_close),
                                    context.getResources().getString(R.string.dialog_confirm),
                                    2077);
                            missionDialog.show();
                        }
                        return;
                    }
                    showStoreDialog();
                    return;
                }
                case 3094:
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    isLikeSending = true;
                    HttpConnection.liveLike(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().key,
                            AppController.getInstance().getCurrentLiveData().bjKey);
                    return;
                case 3099:
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        SystemBar(orientation);
                    }
                    return;
                case 3108: {
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (AppController.getInstance().getCurrentLiveData() != null) {
                        HttpConnection.favorite_PB_Data(NewLiveView.this.handler,
                                AppController.getInstance().getCurrentLiveData().bjKey);
                    }
                    return;
                }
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
                                ticketButton.setVisibility(View.VISIBLE);
                                AppController.getInstance().getCurrentLiveData().isPurchaseTicket = true;
                                return;
                            }
                            AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                            ticketButton.setVisibility(View.GONE);
                            return;
                        }
                        AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                        return;
                    }
                    String msg = (String) message.obj;
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 3322: {
                    String msg = (String) message.obj;
                    if (message.arg1 == 1) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.ticket_purchase_done) + msg, Toast.LENGTH_SHORT)
                                .show();
                        AppController.getInstance().getCurrentLiveData().isPurchaseTicket = false;
                        ticketButton.setVisibility(View.GONE);
                        return;
                    }
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 3400:
                    dusanData = (DUSAN_DATA) message.obj;
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_start(dusanHandler,
                            AppController.getInstance().getCurrentLiveData().key, dusanData.endGold, dusanData.isAuto);
                    if (!isChatVisible) {
                        isChatVisible = true;
                        updateChatVisibility();
                    }
                    return;
                case 3401:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_hold(dusanHandler, 3401,
                            AppController.getInstance().getCurrentLiveData().key, "N");
                    return;
                case 3402:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_stop(dusanHandler,
                            AppController.getInstance().getCurrentLiveData().key);
                    return;
                case 3403:
                    AppController.getInstance()
                            .setConnectDialog(new ConnectDialog(context));
                    HttpConnection.dusan_hold(dusanHandler, 3403,
                            AppController.getInstance().getCurrentLiveData().key, "Y");
                    return;
                case 3405:
                    setupDusanPanel();
                    return;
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
                case 7016:
                    goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance()
                            .getUserData().gold)));
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }
                    if (gridItemAdapter != null) {
                        gridItemAdapter.notifyDataSetChanged();
                    }
                    if (emoticonsAdapter != null) {
                        emoticonsAdapter.notifyDataSetChanged();
                    }
                    isSending = false;
                    return;
                case 7020:
                    goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance()
                            .getUserData().gold)));
                    webView.setVisibility(View.GONE);
                    return;
                case 7021:
                    AppController.Debug("LiveView - handler(VIDEO_ACTIVITY_MOVE_START)");
                    if (landMenuView.getVisibility() == View.VISIBLE) {
                        hidePlayerMenu();
                    }
                    return;
                case 7023:
                    setChatEditVisible(false);
                    if (landMenuView.getVisibility() == View.GONE) {
                        if (popupWindow != null
                                && popupWindow.isShowing()) {
                            hideEmoticonView();
                        }
                        showPlayerMenu();
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                        return;
                    }
                    hidePlayerMenu();
                    return;
                case 7035:
                    if (AppController.getInstance().getUserData().key <= 0) {
                        return;
                    }
                    if (!AppController.getInstance().getAppData().isStore) {
                        return;
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
                    isSticonReset = true;
                    return;
                case 7058: {
                    String fileName = (String) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_LIVE_ANI_END)_fileName : "
                            + fileName);
                    if ("man6sfx".equals(fileName)) {
                        if (aniEndCount == 0) {
                            showDragonDialog();
                        } else if (aniEndCount == 1) {
                            setDragonBadge();
                            setDragonBadgeVisibility(0);
                        }
                        aniEndCount++;
                    }
                    return;
                }
                // The room is kept in lastDragonText, which finishActivity() hands to the main
                // screen. While a chat client exists, the view goes through setBye() instead of
                // finishing directly. Without a chat client it finishes at once.
                case 7059:
                    lastDragonText = (String) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_MSG_MOVE_ROOM) : "
                            + lastDragonText);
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
                case 7064:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_ADD_MANAGER)");
                    selectedUser = (USER_DATA) message.obj;
                    addManager(selectedUser.key);
                    closeUserWeb();
                    return;
                case 7065:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_REMOVE_MANAGER)");
                    selectedUser = (USER_DATA) message.obj;
                    removeChatManager(selectedUser.key);
                    closeUserWeb();
                    return;
                case 7066:
                    selectedUser = (USER_DATA) message.obj;
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_WHISPER)");
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_WHISPER)_nickName : "
                            + selectedUser.nickName);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        userListPanel.setVisibility(View.GONE);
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
                // The notice text is replaced only on success with a non-null obj. applyMissionData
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
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                    }
                    applyMissionData();
                    return;
                case 7078:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_MSG_MISSION_WEBVIEW_CLOSE) ");
                    setMissionViewVisible(false);
                    return;
                // A call is not placed while an RTC view is alive or another call is pending.
                // isRTCCalling is set before RTC_call and stays set until the 8024 result arrives
                // or the request fails (8020).
                case 7079:
                    AppController.Debug("LiveView - handler(HANDLER_MSG_USER_LIST_1_1)");
                    closeUserWeb();
                    if ((rtcView != null && rtcView.isAlive()) || isRTCCalling) {
                        return;
                    }
                    isRTCCalling = true;
                    selectedUser = (USER_DATA) message.obj;
                    AppController.getInstance().getChat().RTC_call(RTC_DATA.MODE_USER_TO_BROADCAST, selectedUser.key);
                    new RTC_DATA().resultCode = 0;
                    return;
                case 7200:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (!liveLayout.isPlaying()) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(window_IV)");
                    activityHandler.sendEmptyMessage(7062);
                    return;
                case 7201:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (slideLayout.getVisibility() == View.VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }
                    AppController.getInstance()
                            .share(context,
                            AppController.getInstance().getCurrentLiveData());
                    AppController.Debug("LiveVideoActivity - onClick(share_IB)");
                    return;
                case 7202:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        showExitDialog();
                        return;
                    }
                    if (AppController.getInstance().getCurrentLiveData() == null) {
                        return;
                    }
                    HttpConnection.getWebURL(context, NewLiveView.this.handler, "N", 9,
                            AppController.getInstance().getCurrentLiveData().key);
                    return;
                case 7205:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(usersOpen_IV)");
                    toggleUserList("viewer");
                    return;
                case 7207:
                    if (chatInputLocked) {
                        return;
                    }
                    onBackPressed();
                    return;
                case 7208:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (isLikeSending) {
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        showExitDialog();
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
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (slideLayout.getVisibility() == View.VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setPortrait();
                    }
                    HttpConnection.getWebURL(context, NewLiveView.this.handler, "P", 0,
                            String.valueOf(AppController.getInstance().getCurrentLiveData().bjKey));
                    return;
                case 7210:
                    isChatVisible = !isChatVisible;
                    updateChatVisibility();
                    return;
                case 7211:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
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
                case 7212:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        showExitDialog();
                        return;
                    }
                    if (AppController.getInstance().getUserData().key
                            == AppController.getInstance().getCurrentLiveData().bjData.bjKey) {
                        Toast.makeText(context, NewLiveView.this.getResources().getString(R.string.own_broadcast_not_allowed), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    HttpConnection.liveFavoriteUpdate(NewLiveView.this.handler,
                            AppController.getInstance().getCurrentLiveData().bjKey);
                    return;
                case 7213:
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    setScaleType(true);
                    return;
                case 7214:
                    AppController.Debug("NewLiveView - onClick(full_IB)isFreeze : "
                            + chatFrozen);
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatFrozen) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)_isFirstLoading : "
                            + chatInputLocked);
                    if (chatInputLocked) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)_isPlaying : "
                            + liveLayout.isPlaying());
                    if (!liveLayout.isPlaying()) {
                        return;
                    }
                    AppController.Debug("NewLiveView - onClick(full_IB)");
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    if (slideLayout.getVisibility() == View.VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }
                    stickerPanel.setVisibility(View.GONE);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        userListLayout.setVisibility(View.GONE);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        userListPanel.setVisibility(View.GONE);
                    }
                    setMissionViewVisible(false);
                    AppController.Debug("LiveVideoActivity - onClick(full_IB)");
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setPortrait();
                        return;
                    }
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setLandscape();
                    }
                    return;
                case 7217:
                    chat_WV.loadUrl("javascript:dec_font_size()");
                    return;
                case 7218:
                    chat_WV.loadUrl("javascript:inc_font_size()");
                    return;
                case 7219:
                    if (chatFrozen) {
                        return;
                    }
                    if (autoRotateLocked) {
                        return;
                    }
                    if (chatInputLocked) {
                        return;
                    }
                    AppController.Debug("LiveVideoActivity - onClick(rtcOpen_IB)");
                    toggleUserList("rtc");
                    return;
                case 7220:
                    if (!isChatVisible) {
                        isChatVisible = true;
                        updateChatVisibility();
                    }
                    return;
                case 7232:
                    AppController.Debug("LiveVideoActivity - handler(HANDLER_MSG_NOT_INTERESTED)");
                    if (isRTC()) {
                        Toast.makeText(context, R.string.rtc_in_call, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppController.getInstance().getUserData().key <= 0) {
                        showExitDialog();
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
                    if (isClose) {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setPortrait();
                        }
                        if (AppController.getInstance().getUserData().key <= 0) {
                            finishActivity();
                        } else {
                            handleBackPressed();
                            AppController.Debug("LiveView - handler(NewLiveActivity).isPause : "
                                    + isActivityPaused());
                            if (isActivityPaused()) {
                                finishActivity();
                            }
                        }
                        isClose = false;
                        return;
                    }
                    if (isForceOut) {
                        Toast.makeText(context, context.getResources().getString(R.string.force_out), Toast.LENGTH_SHORT).show();
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setPortrait();
                        }
                        isForceOut = false;
                        finishActivity();
                        return;
                    }
                    if (isReconnect) {
                        isReconnect = false;
                        return;
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setPortrait();
                    }
                    finishActivity();
                    return;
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
                case 8007: {
                    AppController.Debug("LiveView - handler(ROOM_MSG_SEND)_msg.arg1 : "
                            + message.arg1);
                    int result = message.arg1;
                    if (result == -2) {
                        chat_WV.loadUrl("javascript:appendSystemMsg('"
                                + context.getResources().getString(R.string.chat_muted) + "')");
                        AppController.Debug("LiveVideoActivity - javascript(\ud604\uc7ac \ubc99\uc5b4\ub9ac)");
                        return;
                    }
                    if (result == -3) {
                        chat_WV.loadUrl("javascript:appendSystemMsg('"
                                + context.getResources().getString(R.string.chat_too_fast) + "')");
                        AppController.Debug("LiveVideoActivity - javascript(\ube60\ub978 \uc785\ub825)");
                    }
                    return;
                }
                case 8015:
                    setMessage((String) message.obj);
                    return;
                case 8016:
                    AppController.Debug("LiveView - handler(ROOM_CLOSE)");
                    isClose = true;
                    return;
                case 8018:
                    AppController.Debug("LiveView - handler(ROOM_TYPE_CHANGE)");
                    Toast.makeText(context, context.getResources().getString(R.string.room_type_changed), Toast.LENGTH_SHORT).show();
                    isRoomTypeChanged = true;
                    return;
                case 8020:
                    AppController.Debug("LiveView - handler(RTC_CALL_REQ)");
                    if (message.arg1 == 1) {
                        Toast.makeText(context, context.getResources().getString(R.string.rtc_requested), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isRTCCalling = false;
                    Toast.makeText(context, context.getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                    return;
                case 8021:
                    AppController.Debug("LiveView - handler(RTC_CALL_RES) : " + message.arg1);
                    if (message.arg1 == 1) {
                        Toast.makeText(context, context.getResources().getString(R.string.rtc_accepted), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, context.getResources().getString(R.string.rtc_request_fail), Toast.LENGTH_SHORT).show();
                    return;
                case 8022:
                    AppController.Debug("LiveView - handler(RTC_CALL_CLOSE)");
                    if (rtcView != null
                            && rtcView.isAlive()) {
                        stopRTC();
                    }
                    return;
                case 8023:
                    if (rtcView != null
                            && rtcView.isAlive()) {
                        return;
                    }
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_REQ)");
                    AppController.getInstance().getCurrentLiveData().bqData.rtc_data = (RTC_DATA) message.obj;
                    rtcDialog = new Custom_Dialog(context,
                            NewLiveView.this.handler, NewLiveView.this.getResources().getString(R.string.rtc_request_title),
                            AppController.getInstance().getCurrentLiveData().bqData.rtc_data.userNick
                            + NewLiveView.this.getResources().getString(R.string.rtc_request_from),
                            NewLiveView.this.getResources().getString(R.string.rtc_decline),
                            NewLiveView.this.getResources().getString(R.string.rtc_accept), 2036);
                    rtcDialog.show();
                    return;
                case 8024: {
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_RES)");
                    NewLiveView.this.handler.removeMessages(8024);
                    isRTCCalling = false;
                    RTC_DATA rtcData = (RTC_DATA) message.obj;
                    int resultCode = rtcData.resultCode;
                    if (resultCode == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.rtc_declined), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (resultCode == 1) {
                        AppController.getInstance().getCurrentLiveData().bqData.rtc_data = rtcData;
                        startRTC();
                        return;
                    }
                    if (resultCode == -1) {
                        Toast.makeText(context, context.getResources().getString(R.string.rtc_busy), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 8025:
                    AppController.Debug("LiveView - handler(RTC_RECEIVE_CALL_CLOSE)");
                    sendStopRTCMsgToChatServer();
                    if (isRTC()) {
                        Toast.makeText(context, context.getResources().getString(R.string.rtc_ended), Toast.LENGTH_SHORT).show();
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
                    if (isRTC() && rtcView != null) {
                        rtcView.switchCamera();
                    }
                    return;
                default:
                    return;
            }
        }

        // Opens the user list in the given mode, or closes it when it is already open.
        private void toggleUserList(String mode) {
            if (slideLayout.getVisibility() == View.VISIBLE) {
                slideLayout.startAnimation(slideAnimation);
            }
            if (userListLayout.getVisibility() != View.VISIBLE
                    && userListPanel.getVisibility() != View.VISIBLE) {
                setMissionViewVisible(false);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    userListLayout.setVisibility(View.VISIBLE);
                    userListLayout.bringToFront();
                    userListWebView.show(mode);
                    return;
                }
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    userListPanel.bringToFront();
                    userListWebView.show(mode);
                    chatLayout.setVisibility(View.GONE);
                    chat_WV.setVisibility(View.GONE);
                    userListPanel.setVisibility(View.VISIBLE);
                    hidePlayerMenu();
                }
                return;
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                userListLayout.setVisibility(View.GONE);
                return;
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                userListPanel.setVisibility(View.GONE);
            }
        }
    };

    boolean isChatVisible = true;

    private Handler dusanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            AppController.getInstance().removeConnectDialog();
            switch (message.what) {
                case 3400:
                    if (message.arg1 == 1) {
                        isDusanRunning = true;
                        if (!dusanData.isAuto.equals("N")) {
                            return;
                        }
                        countText3.setText("HOLD");
                        bottomBar2.setBackgroundColor(Color.parseColor("#3b2a5f"));
                        return;
                    }
                    break;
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
                        countText3.setText("HOLD");
                        bottomBar2.setBackgroundColor(Color.parseColor("#3b2a5f"));
                        return;
                    }
                    break;
                case 3402:
                    if (message.arg1 == 1) {
                        isDusanRunning = false;
                        countText3.setText(context.getResources().getString(R.string.dusan_state_stopped));
                        bottomBar2.setBackgroundColor(Color.parseColor("#a43939"));
                        return;
                    }
                    break;
                default:
                    return;
            }
            if (message.obj == null) {
                return;
            }
            Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
        }
    };
    int dusanDelay = 1000;
    boolean isRTCCalling = false;
    int rtcStartTime = 0;
    int rtcElapsedTime = 0;
    private boolean isRTCMenuShowing = false;
    String rtcUserNick = "";
    boolean isRTCClosed = false;

    private void hideLandscapeMenu() {
        if (landMenuView.more_LL.getVisibility() == View.VISIBLE) landMenuView.more_LL.setVisibility(View.INVISIBLE);
    }

    private void connectChat() {
        new CHAT().join(activityHandler, AppController.getInstance().getCurrentLiveData());
    }

    // PortraitLiveActivity also hosts this view
    private boolean isActivityPaused() {
        return context instanceof PortraitLiveActivity ? ((PortraitLiveActivity) context).isPause : ((NewLiveActivity) context).isPause;
    }

    public NewLiveView(Context context, Handler activityHandler, boolean isRTCStart) {
        super(context);
        this.activityHandler = activityHandler;
        this.context = context;
        this.isRTCStart = isRTCStart;
        preInit();
    }


    boolean autoScrolling;
    ImageView imageView;

    private int scaleMode;


    // **************************************************************************************
    private int getNavigationBarHeight() {
        int result = 0;
        // 네비게이션바 높이 구하기 --S
        boolean showNavigationBar;

        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        if(id > 0)
            showNavigationBar = context.getResources().getBoolean(id);
        else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            showNavigationBar = !hasBackKey || !hasHomeKey;
        }

        if (showNavigationBar) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
        // 네비게이션바 높이 구하기 --E
    }
    // **************************************************************************************


    // **************************************************************************************
	// 디바이스에 패키지 설치 여부 확인
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    // **************************************************************************************


    // **************************************************************************************
    private void setCookie(String url) {
    	AppController.Debug("LiveView_WebView - setCookie : " + url);

        CookieSyncManager.createInstance(context);
    	
    	cookieManager = CookieManager.getInstance();
        String preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("LiveView_WebView - preCookie : " + preCookie);

        String cookieString;
        
        if(AppController.getInstance().getUserData().key <= 0) {
            cookieString = "userInfo=" + "0" + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage() + ";";
        } else {
            cookieString = "userInfo=" + AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage() + ";";
        }

        AppController.Debug("LiveView_WebView - cookieString : " + cookieString);

        if(preCookie == null || !preCookie.contains(AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage())) {
            cookieManager.removeAllCookies(null);
            
            if(url.length() <= 0) {
            	cookieManager.setCookie(cookieDomain, cookieString);
            } else {
            	cookieManager.setCookie(url, cookieString);
            }

            CookieSyncManager.getInstance().sync();
        }
    }


    // 용머리 표시
    private void setDragonBadgeVisibility(int visibility) {
    	if(orientation == Configuration.ORIENTATION_LANDSCAPE)	return;

        if(badgeContainer != null) {
        	badgeContainer.setVisibility(visibility);
        	chatPanel.setVisibility(visibility);

            AppController.Debug("LiveView - setDragonBadgeVisibility(visibility) : " + visibility);
        }
    }


    private void setItemType(int n) {
    	this.sendType = n;

    	if(sendType == SEND_TYPE_GOLDCON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold);
    	} else if(sendType == SEND_TYPE_STICON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st);
    	} else if(sendType == SEND_TYPE_ADULT) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult);
    	} else if(sendType == SEND_TYPE_ITEM) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item);
    	} else {
    		return;
    	}
    }


    private void setMessage(String msg) {
		AppController.Debug("LiveVideoActivity - setMessage(msg) : " + msg);

		if(msg.contains("user_total_count")) {
			try {
				JSONObject temp = new JSONObject(msg);

				int userCount = temp.getInt("user_total_count");

				AppController.Debug("LiveVideoActivity - setMessage(userCount) : " + userCount);

				landMenuView.setUserCount(userCount);

				if(userListPanel.getVisibility() == View.VISIBLE || userListLayout.getVisibility() == View.VISIBLE) {
					userListWebView.reLoad();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


        if(chat_WV != null) {
        	// 메시지를 가지고 드래곤 메시지 판단..
        	boolean messageHandled = false;

        	if(msg.contains("sg_key")) {
            	if(handleDragonMessage(msg)) {
            		messageHandled = true;
            	}
        	}


        	if(!messageHandled) {
            	// 메시지로 드래곤 메시지가 아니면 진행...

                if(isEffectOn) {
                    showEffect(msg);
                }

            	handleMessageType(msg);

                AppController.Debug("LiveVideoActivity - chatData(msg)_msg1 : " + msg);
    			AppController.Debug("HttpConnection - sendItem_time(wetView - input)");

    			String chatScript = "chatData(" + JSONObject.quote(msg) + ")";

    			chat_WV.evaluateJavascript(chatScript, null);

    			AppController.Debug("LiveVideoActivity - javascript(setMessage)javascript:" + chatScript);

        	}
        }


        if(userListWebView != null) {
    		JSONObject jsonObject = null;

			try {
				jsonObject = new JSONObject(msg);

				if(!jsonObject.isNull("json_str")) {
	    			String rtcMsg = jsonObject.getString("json_str");
	    			JSONObject rtcObject = new JSONObject(rtcMsg);

	    			if(!rtcObject.isNull("n_msg_type")) {
	    				if(rtcObject.getInt("n_msg_type") == 800 || rtcObject.getInt("n_msg_type") == 801 ||
	    				rtcObject.getInt("n_msg_type") == 802 || rtcObject.getInt("n_msg_type") == 810) {

		    				if(rtcObject.getInt("n_msg_type") == 800) {
		    					if(!rtcObject.isNull("user_key")) {
			    					AppController.getInstance().setRtcUserKeyFromChatMsg(rtcObject.getInt("user_key"));
		    					}
		    				} else if(rtcObject.getInt("n_msg_type") == 801) {
		    					AppController.getInstance().setRtcUserKeyFromChatMsg(0);
		    				}

		    				msg = msg.replace("\\", "\\\\");

		    				userListWebView.rtcListUpdate(msg);
	    				}
	    			}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }


    public void SystemBar(int orientation) {
        // ----------------------------------------------------------------------------------------
        // 시스템 바 변경
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppController.Debug("WindowView - SystemBar(Configuration.ORIENTATION_PORTRAIT)");

            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            AppController.Debug("WindowView - SystemBar(Configuration.ORIENTATION_LANDSCAPE)");

            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // ----------------------------------------------------------------------------------------
    }


    private void setScaleType(boolean b) {
        if(b) {
            liveLayout.getEffectView().gunHideEffect();

            if(scaleMode == 0) {
                scaleMode = 1;

                landMenuView.scale_IB.setImageResource(R.drawable.play_icon_crop);
            } else {
                scaleMode = 0;

                landMenuView.scale_IB.setImageResource(R.drawable.play_icon_full);
            }
        }

        int width = 0;
        int height = 0;

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 방송 해상도 얻기
            String quality = AppController.getInstance().getCurrentLiveData().quality;
            String[] qualitys = quality.split("x");

            if (AppController.getInstance().getCurrentLiveData().screenType == 2) {
                width = AppController.getInstance().getScreenSize(1) * Integer.parseInt(qualitys[0]) / Integer.parseInt(qualitys[1]);
                height = AppController.getInstance().getScreenSize(1);
            } else if (AppController.getInstance().getCurrentLiveData().screenType == 1) {
                width = AppController.getInstance().getScreenSize(0);

                if(scaleMode == 0) {
                    height = width * 9 / 16;
                } else {
                    height = width * 3 / 4;

                    AppController.Debug("LiveVideoActivity - setScaleType(quality) : " + AppController.getInstance().getCurrentLiveData().quality);

                    if(qualitys != null && qualitys.length > 0) {
                        AppController.Debug("LiveVideoActivity - setScaleType(qualitys[0]) : " + qualitys[0]);
                        AppController.Debug("LiveVideoActivity - setScaleType(qualitys[1]) : " + qualitys[1]);

                        if(Integer.parseInt(qualitys[1]) < 720) {
                            height = width * Integer.parseInt(qualitys[1]) / Integer.parseInt(qualitys[0]);
                        }
                    } else {
                        height = AppController.getInstance().getScreenSize(0) * 3 / 4;
                    }
                }
            }

            videoHeight = height;

            if(AppController.getInstance().getCurrentLiveData().screenType == 2) {
                height = AppController.getInstance().getScreenSize(1) - context.getResources().getDimensionPixelSize(R.dimen.live_video_top_bar_size);
                width = AppController.getInstance().getScreenSize(0);

                videoHeight = AppController.getInstance().getScreenSize(1) * 3 / 5;
            }

            AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
            AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);

            ConstraintSet set = new ConstraintSet();

            set.clone(rootLayout);

            set.clear(R.id.gamePanel, ConstraintSet.BOTTOM);

            set.connect(R.id.gamePanel, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.gamePanel, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.applyTo(rootLayout);

            FrameLayout.LayoutParams params;

            // 부모 레이아웃 조정 --S
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) framePanel.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            framePanel.setLayoutParams(layoutParams);
            // 부모 레이아웃 조정 --E


            // 종속요소 자식 레이아웃 조정 --S
            // LiveLayout
            params = (FrameLayout.LayoutParams) liveLayout.getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            // VideoSurface
            params = (FrameLayout.LayoutParams) liveLayout.getVideoSurface().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            // EffectView
            params = (FrameLayout.LayoutParams) liveLayout.getEffectView().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            if(AppController.getInstance().getCurrentLiveData().screenType == 2) {
                params.height = videoHeight;
            }

            // FreezeView
            params = (FrameLayout.LayoutParams) liveLayout.getFreezeView().getLayoutParams();

            params.width = width;
            params.height = height;


            // FreezeImageView
            params = (FrameLayout.LayoutParams) liveLayout.getFreezeImageView().getLayoutParams();

            params.width = width / 3;
            params.height = width / 3;

            liveLayout.setLayoutParams(liveLayout.getLayoutParams());

            liveLayout.getVideoSurface().setLayoutParams(liveLayout.getVideoSurface().getLayoutParams());
            liveLayout.getVideoSurface().setLayoutSize(width, height);
            liveLayout.getVideoSurface().invalidate();

            liveLayout.getEffectView().setLayoutParams(liveLayout.getEffectView().getLayoutParams());
            liveLayout.getFreezeView().setLayoutParams(liveLayout.getFreezeView().getLayoutParams());
            liveLayout.getFreezeImageView().setLayoutParams(liveLayout.getFreezeImageView().getLayoutParams());

            liveLayout.getEffectView().changeDisPlay(width, height);
            // 종속요소 자식 레이아웃 조정 --E


            applyNormalLayout();
        } else {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getRealSize(size);

            width = size.x;
            height = width * 9 / 16;

            AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
            AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);

            if(height < size.y) {
                height = size.y;
                width = size.y * 16 / 9;

                AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
                AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);
            }

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) framePanel.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;

            framePanel.setLayoutParams(layoutParams);


            FrameLayout.LayoutParams params;

            params = (FrameLayout.LayoutParams) liveLayout.getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.CENTER;

            liveLayout.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) liveLayout.getVideoSurface().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.CENTER;

            liveLayout.getVideoSurface().setLayoutParams(params);

            liveLayout.getVideoSurface().setLayoutSize(params.width, params.height);

            params = (FrameLayout.LayoutParams) liveLayout.getEffectView().getLayoutParams();

            params.width = size.x;
            params.height = size.y;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            liveLayout.getEffectView().setLayoutParams(params);

            liveLayout.getEffectView().changeDisPlay(size.x, size.y);

            params = (FrameLayout.LayoutParams) liveLayout.getFreezeView().getLayoutParams();

            params.width = size.x;
            params.height = size.y;

            liveLayout.getFreezeView().setLayoutParams(params);

            params = (FrameLayout.LayoutParams) liveLayout.getFreezeImageView().getLayoutParams();

            params.width = size.y / 3;
            params.height = size.y / 3;

            liveLayout.getFreezeImageView().setLayoutParams(params);

            AppController.Debug("LiveVideoActivity - setScaleType(size.x) : " + size.x);
            AppController.Debug("LiveVideoActivity - setScaleType(size.y) : " + size.y);
        }
    }


	private void setSendType(int type) {
		AppController.Debug("NewLiveView - setSendType(setType) : " + type);

        if(type == SEND_TYPE_NONE) {
        	if(sendType == SEND_TYPE_GOLDCON) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold_dis);
        	} else if(sendType == SEND_TYPE_STICON) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st_dis);
        	} else if(sendType == SEND_TYPE_ADULT) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult_dis);
        	} else if(sendType == SEND_TYPE_ITEM) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item_dis);
        	}
        } else {
        	this.sendType = type;
        }

        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        	setChatBottomMargin(type);

        if(gridLayoutManager != null) {
        	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        		if(AppController.getInstance().isTablet) {
        			gridLayoutManager.setSpanCount(8);
        		} else {
        			gridLayoutManager.setSpanCount(6);
        		}
        	} else {
        		if(AppController.getInstance().isTablet) {
        			gridLayoutManager.setSpanCount(5);
        		} else {
        			gridLayoutManager.setSpanCount(3);
        		}
        	}
        }

        if(liveLayout != null) {
        	if(liveLayout.getEffectView() != null) {
            	liveLayout.getEffectView().gunHideEffect();
        	}
        }

        if(type == SEND_TYPE_GOLDCON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold);
    	} else if(type == SEND_TYPE_ITEM) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item);
    	} else if(type == SEND_TYPE_STICON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st);
    	} else if(type == SEND_TYPE_ADULT) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult);
    	}


        if(AppController.getInstance().getCurrentLiveData() != null) {	// 방송관련 데이터가 있으면..
	        if(stickerPanel.getVisibility() == View.GONE) {
	        	if(itemAdapter != null) {
    		    	autoScrolling = true;

	    		    LinearLayoutManager linearlayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	    		    linearlayoutManager.scrollToPositionWithOffset(itemAdapter.getType(type, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);

		    		recyclerView.invalidate();
	        	}
	        }

    		if(stickerPanel.getVisibility() == View.VISIBLE) {
	        	if(gridItemAdapter != null) {
	        		autoScrolling = true;

	        		LinearLayoutManager linearlayoutManager = (LinearLayoutManager) gridItemList.getLayoutManager();
	        		linearlayoutManager.scrollToPositionWithOffset(gridItemAdapter.getType(type, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);

	            	gridItemList.invalidate();
	        	}
    		}
        }


		amountText.setText("1");

        if(slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
    }


    TextView statusText;
    boolean isPortKeyHeight = false;
    boolean isLandKeyHeight = false;
    boolean beforeInit = true;
    private int viewState;
    boolean isBackLocked;
    boolean isTouched;
    int countValue;
    FrameLayout subLayout;
    boolean isSubOpen;
    String currentWebUrl;
    boolean isChatFirstLoad;

    /**
     * Closes the topmost open panel. Returns true only when nothing was left to close.
     */
    public boolean backCheck() {
        if (isBackLocked) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && userListPanel.getVisibility() == View.VISIBLE) {
            closeUserWeb();
            return false;
        }
        if (chatOverlayLayout.getVisibility() == View.VISIBLE) {
            setMissionViewVisible(false);
            return false;
        }
        if (isDusanMode) {
            isDusanMode = false;
            dusanIcon.setVisibility(View.VISIBLE);
            dusanToggleButton.setImageResource(R.drawable.dusan_toggle_off);
            autoPanel.setVisibility(View.GONE);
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
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && chatEditPanel.getVisibility() == View.VISIBLE) {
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
            if (chatMenuOpen && sendType == SEND_TYPE_ITEM) {
                HttpConnection.livePlayerItemList(handler, "A");
            }
            return false;
        }
        AppController.Debug("LiveView - onBackPressed(isSendViewOpen) : " + chatMenuOpen);
        if (chatMenuOpen) {
            chatMenuOpen = false;
            if (slideLayout.getVisibility() == View.VISIBLE) {
                slideLayout.startAnimation(slideAnimation);
            }
            setChatEditVisible(false);
            setSendViewVisible(false);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                applyNormalLayout();
                bottomLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        if (isRTC()) {
            showRTCCloseDialog();
            return false;
        }
        return true;
    }

    public void chatWebTouch(float sX, float sY, float eX, float eY) {
        // Only a tap, not a drag, counts as a touch on the chat
        if (Math.abs(sX - eX) > 10 || Math.abs(sY - eY) > 10) return;

        handleChatWebTouch();
    }

    public void closeUserWeb() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppController.Debug("LiveView - closeUserWeb(ORIENTATION_PORTRAIT)");
            userListLayout.setVisibility(View.GONE);
            hideUserList();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppController.Debug("LiveView - closeUserWeb(ORIENTATION_LANDSCAPE)");
            userListPanel.setVisibility(View.GONE);
            hidePlayerMenu();
        }
    }

    public String deleteValue(String value) {
        return value.substring(0, value.length() - 1);
    }

    public void finishActivity() {

        // RTC動作中の場合、Chatサーバーへ終了メッセージを送信
        if (rtcView != null && rtcView.isAlive()) {
            sendStopRTCMsgToChatServer();
        }

        finishCheck();

        if (dragonDialog != null && dragonDialog.isShowing()) {
            dragonDialog.dismiss();
        }
        if (levelupDialog != null && levelupDialog.isShowing()) {
            levelupDialog.dismiss();
        }

        if (missionRollingView != null) {
            missionRollingView.release();
        }
        AppController.Debug("LiveView - finishActivity()");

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
        setMissionViewVisible(false);

        hideUserList();

        if (chatInput.isFocused()) chatInput.clearFocus();

        if (lastDragonText != null && lastDragonText.length() > 0) {
            AppController.getInstance().getMainHandler().sendMessage(AppController.getInstance().getMainHandler().obtainMessage(7059, lastDragonText));
        }

        if (actionButton.getVisibility() == View.VISIBLE) {
            HttpConnection.removeUserAtRtcList(AppController.getInstance().getCurrentLiveData().key, String.valueOf(AppController.getInstance().getUserData().key));
        }

        activityHandler.sendEmptyMessage(Global.HANDLER_MSG_LIVE_FINISH);
        lastDragonText = null;
    }

    public void finishCheck() {
        removeWebView();
        applyNormalLayout();
        chatMenuOpen = false;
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
        AppController.getInstance().loginVideoData = AppController.getInstance().getCurrentLiveData();
        AppController.moveStore(context, url);
    }

    public boolean isRTC() {
        return rtcStarted;
    }

    @Override
    public void keyClickedIndex(int position) {
        AppController.Debug("LiveVideoActivity - keyClickedIndex(isSticonReset) : " + isSticonReset);

        if (AppController.getInstance().getUserData().gold < 3) {
            showStoreDialog();
            return;
        }

        if (isSticonReset) {
            isSticonReset = false;
            handler.sendEmptyMessageDelayed(7046, AppController.STICON_RESET_TIME);
            AppController.Debug("LiveVideoActivity - keyClickedIndex(position) : " + position);

            HttpConnection.sendSticon(handler, AppController.getInstance().getSticonDatas().get(position), AppController.getInstance().getCurrentLiveData().key);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.sticon_send_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void login() {
        isReconnect = true;

        AppController.getInstance().getChat().bye();
        loginHintText.setVisibility(View.GONE);
        chatInput.setHint(R.string.chat_hint);

        if (missionWV != null) {
            missionWV.login();
        }

        webChatSetting();
        goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));
        HttpConnection.favorite_PB_Data(handler, AppController.getInstance().getCurrentLiveData().bjKey);
        HttpConnection.getLikeState(handler, AppController.getInstance().getCurrentLiveData().key);
    }

    public boolean onBackPressed() {
        AppController.Debug("LiveView - onBackPressed()");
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
        mInflater.inflate(R.layout.view_new_live, this);

        beforeInit = false;

        prefs = context.getSharedPreferences(AppController.TAG, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        portKeyHeight = prefs.getInt("PORT_KEY_HEIGHT", 0);
        landKeyHeight = prefs.getInt("LAND_KEY_HEIGHT", 0);

        AppController.Debug("LiveView - preInit(port_keyboardHeight)_save : " + portKeyHeight);
        AppController.Debug("LiveView - preInit(land_keyboardHeight)_save : " + landKeyHeight);

        // Fall back to a default height until the real keyboard height has been measured
        if (portKeyHeight >= (int) getResources().getDimension(R.dimen.keyboard_default_height)) {
            isPortKeyHeight = true;
        } else {
            portKeyHeight = (int) getResources().getDimension(R.dimen.keyboard_default_height);
        }

        if (landKeyHeight > 0) {
            isLandKeyHeight = true;
        } else {
            landKeyHeight = AppController.getInstance().getScreenSize(0) / 2;
        }

        AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + portKeyHeight);
        AppController.Debug("LiveView - preInit(isPortKeyHeight) : " + isPortKeyHeight);
        AppController.Debug("LiveView - preInit(land_keyboardHeight) : " + landKeyHeight);
        AppController.Debug("LiveView - preInit(isLandKeyHeight) : " + isLandKeyHeight);

        bottomBar4 = (LinearLayout) findViewById(R.id.bottom_bar4_LL);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) bottomBar4.getLayoutParams();
        mParams.height = portKeyHeight;
        bottomBar4.setLayoutParams(mParams);

        emoticonLayout2 = (FrameLayout) findViewById(R.id.emoticon_layout2_FL);
        LinearLayout.LayoutParams wParams = (LinearLayout.LayoutParams) emoticonLayout2.getLayoutParams();
        wParams.height = portKeyHeight;
        emoticonLayout2.setLayoutParams(wParams);

        AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + portKeyHeight);

        anchorLayout = (FrameLayout) findViewById(R.id.anchor_FL);

        closeText = (TextView) findViewById(R.id.content_close_TV);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        framePanel = (FrameLayout) findViewById(R.id.gamePanel);

        rtcContainer = (FrameLayout) findViewById(R.id.rtc_container_FL);

        rootLayout = (ConstraintLayout) findViewById(R.id.root_CL);

        chatPanel = (FrameLayout) findViewById(R.id.overlay_FL);

        setupKeyboardDetector();

        initViews();

        bottomSetting();

        setupLandMenu();
        setupWebView();
    }

    /**
     * Returns true when the stream's "WIDTHxHEIGHT" quality is exactly 16:9.
     */
    public boolean qualityCheck() {
        String quality = AppController.getInstance().getCurrentLiveData().quality;
        boolean isWide = false;
        if (quality != null && AppController.getInstance().getCurrentLiveData().quality.length() > 0) {
            String[] sizes = AppController.getInstance().getCurrentLiveData().quality.split("x");
            int width = Integer.valueOf(sizes[0]);
            int height = Integer.valueOf(sizes[1]);
            AppController.Debug("LiveVideoActivity - qualityCheck(width) : " + width);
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
        currentWebUrl = "";
        webViewContainer.setVisibility(View.GONE);
    }

    public void reset() {
        AppController.Debug("LiveVideoActivity - reset()");
        isChatFirstLoad = true;
        isBye = false;
        isReconnect = false;

        if (chatInput.isFocused()) chatInput.clearFocus();

        setupVlcView();

        AppController.Debug("LiveView - reset(getScaleType) : " + AppController.getInstance().getScaleType());
        if (AppController.getInstance().getScaleType() == 0) {
            if (qualityCheck()) {
                AppController.Debug("LiveView - reset(16:9)");
                scaleMode = 0;
                landMenuView.scale_IB.setImageResource(R.drawable.land_scale_fit);
            } else {
                AppController.Debug("LiveView - reset(etc)");
                scaleMode = 1;
                landMenuView.scale_IB.setImageResource(R.drawable.land_scale_fill);
            }
        } else {
            scaleMode = 1;
            landMenuView.scale_IB.setImageResource(R.drawable.land_scale_fill);
        }

        AppController.networkCheck(context);
        liveLayout.showPreImageView();
        ticketButton.setVisibility(View.GONE);

        if (AppController.getInstance().getUserData() != null && AppController.getInstance().getUserData().key > 0) {
            loginHintText.setVisibility(View.GONE);
            chatInput.setHint(R.string.chat_hint);
        } else {
            loginHintText.setVisibility(View.VISIBLE);
            chatInput.setHint(R.string.chat_hint_login);
        }

        updateChatVisibility();
        refreshDataSetting();
        webChatSetting();
        goldText.setText(AppController.makeStringComma(String.valueOf(AppController.getInstance().getUserData().gold)));

        if (AppController.getInstance().getCurrentLiveData().isFreeze) {
            liveLayout.getFreezeView().setVisibility(View.VISIBLE);
            hidePanels();
        }

        if (dragonDialog != null) {
            dragonDialog.dismiss();
        }
        if (callingDragonDialog != null) {
            callingDragonDialog.dismiss();
        }

        setDragonBadgeVisibility(View.GONE);
        AppController.Debug("LiveView - reset(dragonCount) : " + AppController.getInstance().getCurrentLiveData().dragonCount);
        if (AppController.getInstance().getCurrentLiveData().dragonCount > 0 || AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() > 0) {
            setDragonBadge();
        }
        if (AppController.getInstance().getCurrentLiveData().loveCount > 0 || AppController.getInstance().getCurrentLiveData().loveSendUsers.size() > 0) {
            setLoveBadge();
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
            isBye = true;
            AppController.getInstance().getChat().bye();
        } else {
            finishActivity();
        }
    }

    public void setPortrait() {
        AppController.Debug("LiveVideoActivity - setPortrait()");
        liveLayout.getEffectView().gunHideEffect();
        itemAdapter.setPortrait(true);
        clearFocusIcon.setVisibility(View.GONE);
        landMenuView.scale_IB.setVisibility(View.VISIBLE);
        landMenuView.window_IB.setVisibility(View.VISIBLE);
        if (AppController.getInstance().getUserData().key > 0
                && AppController.getInstance().getCurrentLiveData().isPurchaseTicket
                && !AppController.getInstance().getCurrentLiveData().isFanRoom) {
            ticketButton.setVisibility(View.VISIBLE);
        } else {
            ticketButton.setVisibility(View.GONE);
        }

        orientation = Configuration.ORIENTATION_PORTRAIT;
        landMenuView.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
        }
        backgroundLayout.setBackgroundColor(0xffffffff);
        chat_WV.loadUrl("javascript:set_background(1)");

        applyMissionBarOrientation();
        attachUserList();
        moveViewsForOrientation();
        applyDusanButtonWidths();

        chatPanel.setPadding(0, 0, 0, 0);
        leftLayout.setPadding(0, 0, 0, 0);
        centerLayout.setPadding(0, 0, 0, 0);
        rightLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams stickerParams = (FrameLayout.LayoutParams) stickerPanel.getLayoutParams();
        stickerParams.height = context.getResources().getDimensionPixelSize(R.dimen.sticker_panel_height_port);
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
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        changeKeyboardHeight(portKeyHeight);
        chatLayout.setVisibility(View.VISIBLE);
        if (isChatVisible) {
            chat_WV.setVisibility(View.VISIBLE);
        }
        landMenuView.full_IB.setImageResource(R.drawable.land_full_enter);
        bottomLayout.setVisibility(View.VISIBLE);
        setChatEditVisible(false);
        setSendViewVisible(false);

        FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();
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
            if (levelupDialog != null && levelupDialog.isShowing()) {
                levelupDialog.dismiss();
            }
            levelupDialog = new Dialog_LevelupView(context, handler);
            levelupDialog.setting(AppController.getInstance().getCurrentLiveData().key, level);
            levelupDialog.show();
        }
    }

    public void showRTCCloseDialog() {
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(getResources().getString(R.string.rtc_close_confirm))
                .setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewLiveView.this.sendStopRTCMsgToChatServer();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }


    boolean flagEnabled;

    class LiveWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppController.Debug("LiveVideoActivity - onPageFinished(url) : "+url);
            webTitleText.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppController.Debug("LiveVideoActivity - onPageStarted(url) : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppController.Debug("LiveVideoActivity - onReceivedSslError(error.url) : " + error.getUrl());
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppController.Debug("LiveView_WebView - shouldOverrideUrlLoading(url) : " + url);
            if (url.startsWith("intent:")) {
                String packageName = null;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    packageName = intent.getPackage();
                    ((Activity) context).startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // app not installed: open its store page instead
                    if (packageName != null) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                        try {
                            ((Activity) context).startActivity(marketIntent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        return true;
                    }
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (!url.startsWith("ppappcall")) {
                return false;
            } else {
                AppController.Debug("LiveView_WebView - shouldOverrideUrlLoading(ppappcall)");
                if (url.contains("type=wv_exit")) {
                    removeWebView();
                    if (chatMenuOpen) {
                        if(sendType == SEND_TYPE_ITEM){
                            HttpConnection.livePlayerItemList(handler,"A");
                        }else if(sendType == SEND_TYPE_STICON){
                            HttpConnection.liveGiftSticonList(handler);
                        }
                    }
                    if (url.contains("&after=go_main")) {
                        AppController.getInstance().goMainActivityWithReload(context);
                    }
                } else if (url.contains("type=wv_refresh")) {
                    setCookie(webView.getUrl());
                    webView.reload();
                } else if (url.contains("type=live")) {
                    String[] targetParts = url.split("target=");
                    if (targetParts.length <= 1) {
                        return true;
                    }
                    try {
                        String targetKey = URLDecoder.decode(targetParts[1], "UTF-8");
                        if (targetKey.equals(AppController.getInstance().getCurrentLiveData().key)){
                            Toast.makeText(context, context.getResources().getString(R.string.live_chat_cell_click_me), Toast.LENGTH_SHORT).show();
                        } else {
                            HttpConnection.getVideoDetailData(activityHandler, targetKey);
                            removeWebView();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("type=memo")) {
                    String[] nickParts = url.split("nick=");
                    if (nickParts.length <= 1) {
                        return true;
                    }
                    Intent memoIntent = new Intent(context, MessageSendActivity.class);
                    memoIntent.putExtra("TYPE", 4);
                    try {
                        memoIntent.putExtra("USER_NICK", URLDecoder.decode(nickParts[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(memoIntent);
                    removeWebView();
                }
                return true;
            }
        }
    }

    public void showVideoViewMenu() {
        AppController.Debug("LiveView - showVideoViewMenu()");

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(userListPanel.getVisibility() == VISIBLE){
                closeUserWeb();
                return;
            }else{
                AppController.Debug("LiveView - showVideoViewMenu(1111)");
                if (slideLayout.getVisibility() == VISIBLE) {
                    slideLayout.startAnimation(slideAnimation);
                }
                AppController.Debug("LiveView - showVideoViewMenu(2222)");
                if (popupWindow != null && popupWindow.isShowing()) {
                    AppController.Debug("LiveView - showVideoViewMenu(3333)");
                    hideEmoticonView();
                    return;
                } else if (chatMenuOpen)
                {
                    AppController.Debug("LiveView - showVideoViewMenu(5555)");
                    chatMenuOpen = false;
                    setSendViewVisible(false);
                    setChatEditVisible(false);
                    chatLayout.setVisibility(VISIBLE);
                }else {
                    AppController.Debug("LiveView - showVideoViewMenu(6666)");
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    if (landMenuView.getVisibility() == GONE) {
                        if(bottomBar4.getVisibility() == VISIBLE) bottomBar4.setVisibility(GONE);
                        showPlayerMenu();
                    }else {
                        updateMissionBarVisibility();
                        hidePlayerMenu();
                    }
                }
                SystemBar(orientation);
            }
        }else {
            if (landMenuView.getVisibility() == GONE) {
                AppController.Debug("LiveView - showVideoViewMenu(playerMenu_FL_GONE)");
                if (popupWindow != null && popupWindow.isShowing()) {
                    applyNormalLayout();
                    hideEmoticonView();
                }
                if (chatMenuOpen) {
                    chatMenuOpen = false;
                    if (slideLayout.getVisibility() == VISIBLE) {
                        slideLayout.startAnimation(slideAnimation);
                    }
                    setChatEditVisible(false);
                    setSendViewVisible(false);
                    applyNormalLayout();
                    bottomLayout.setVisibility(VISIBLE);
                } else if (chatEditPanel.getVisibility() == GONE) {
                    showPlayerMenu();
                }
                if (isKeyboardShown) {
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                }
                setChatEditVisible(false);
            } else if (landMenuView.getVisibility() == VISIBLE) {
                AppController.Debug("LiveView - showVideoViewMenu(playerMenu_FL_GONE)");
                hidePlayerMenu();
            }
        }
    }

    public void startRTC() {
        AppController.Debug("NewLiveView - startRTC()");
        hidePlayerMenu();

        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) rtcContainer.getLayoutParams();
        String key;
        param.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.height = 0;
            param.dimensionRatio = "16:9";
            rtcContainer.setLayoutParams(param);
            key = "RTC_LANDSCAPE_BROADCAST_LANDSCAPE_RTC";
        }else {
            param.height = AppController.getInstance().getScreenSize(0) * 16 / 9;
            param.dimensionRatio = "";
            rtcContainer.setLayoutParams(param);
            key = "RTC_LANDSCAPE_BROADCAST_PORTRAIT_RTC";
        }

        rtcView = new RTCView(context, handler, AppController.getInstance().getCurrentLiveData().bqData, AppController.getInstance().getCurrentLiveData().bqData.rtc_data.roomKey, key);
        rtcContainer.addView(rtcView);
        rtcView.startRTC();
        rtcStarted = true;
        rtcContainer.setVisibility(VISIBLE);
        landMenuView.setVisibilityRTCButtons(true);
        if(getLiveLayout() != null) {
            getLiveLayout().pause();
            if(!getLiveLayout().isMute()) getLiveLayout().getEffectView().SoundOff();
        }
    }

    public void userMute(int pos){
        String params = "'"+AppController.getInstance().getCurrentLiveData().key+"','"+AppController.getInstance().getUserData().key+"','"+pos+"','"+AppController.getInstance().getCurrentLiveData().bjKey+"'";
        AppController.Debug("NewLiveView - onclick(landUserClickMenu_mute_IV) : "+params);
        chat_WV.loadUrl("javascript:userMute("+params+")");
    }

    public void userRoomOut(int pos){
        String params = "'"+AppController.getInstance().getCurrentLiveData().key+"','"+AppController.getInstance().getUserData().key+"','"+pos+"','"+AppController.getInstance().getCurrentLiveData().bjKey+"'";
        AppController.Debug("LiveVideoActivity - onclick(landUserClickMenu_bye_IV) : "+params);
        chat_WV.loadUrl("javascript:userRoomOut("+params+")");
    }

    public void userWhisper(String nickName){
        chatInput.setText("@" + nickName +" ");
        chatInput.setSelection(chatInput.length());
        openChat();
    }

    public void webChatSetting(){
        if(AppController.getInstance().getChat() != null) {
            AppController.getInstance().getChat().setHandler(handler);
        }

        String url = AppController.getInstance().getChatURL(AppController.getInstance().getCurrentLiveData().key, AppController.getInstance().getUserData().key, false);
        AppController.getInstance().setCookie(context, url);
        chat_WV.loadUrl(url);
        AppController.Debug("LiveVideoActivity - onCreate(chatURL) : "+url);
    }

}
