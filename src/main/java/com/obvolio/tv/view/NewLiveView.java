package com.obvolio.tv.view;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.data.USER_DATA;
import java.util.ArrayList;

public class NewLiveView extends FrameLayout implements
		Adapter_EmoticonsGrid.KeyClickListener  {

	public static int SEND_TYPE_NONE = 0, SEND_TYPE_GOLDCON = 1,
			SEND_TYPE_STICON = 2, SEND_TYPE_ADULT = 3, SEND_TYPE_ITEM = 4;

	public final static int HANDLER_BUFFER_START = 1, HANDLER_BUFFER_END = 2,
			HANDLER_SURFACE_SIZE = 3, HANDLER_WINDOW_SIZE = 4,
			HANDLER_BUFFER_VIDEO_OUT = 5, HANDLER_PLAYER_STOP = 8,
			HANDLER_PLAYER_RETURN_WINDOW = 9;

	public Handler handler;

	USER_DATA userData;

	ImageButton sendButton, goldconButton, sticonButton, adultButton, itemButton, closeButton, dusanButton;

	ImageButton backButton2;

	FrameLayout videoFrame, chatLayout, playerFrame, menuFrame, topFrame,
			noticeFrame, contentFrame, controlFrame, itemListFrame, sendFrame,
			inputFrame, stickerPanel, itemPanel, bannerFrame, bottomFrame,
			emptyLayout, chatOverlayLayout, leftLayout, centerLayout,
			rightLayout, infoPopupFrame, detailPopupFrame;

	private FrameLayout rtcContainer;

	private RTCView rtcView;

	WebView webView;

	public WebView chat_WV;

	public MissionWebView missionWV;

	public UserListWebView userListWebView;

	public ValueCallback<Uri[]> filePathCallbackLollipop;

	LinearLayout topBarLayout, dusanLayout, sendLayout, bottomBarLayout,
			menuLayout, webViewLayout, userInfoLayout, bottomBar3, goldLayout,
			infoLayout, extraLayout, chatEditPanel, bannerLayout, itemLayout,
			noticeLayout, inputLayout, autoPanel;

	private LinearLayout rootLayout;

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

	public int orientation = Configuration.ORIENTATION_PORTRAIT;

	InputMethodManager inputMethodManager;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ConstraintLayout chatConstraintLayout;

	SoftKeyboardDectectorView keyboardDetectorView;

	private int delayMs = 500;

	boolean isPlaying = false, isPaused = false,
			chatInputLocked = true, // Input Disabled
			isFullScreen = false, isMenuVisible = false,
			isKeyboardShown = false, chatMenuOpen = false,
			isEmoticonOpen = false, isItemOpen = false, isBuffering = false,
			isStopped = false, isVideoOut = false, isSurfaceReady,
			isLandscapeLocked, isLoading, isScrolling, isDragonShown,
			isMissionShown, isInfoPopupOpen, isDetailPopupOpen, chatEnabled,
			isAttached, isChatVisible, isDusanOpen, isUserListOpen,
			isMissionOpen, isCookieSet, isInitialized;

	private boolean isCalling;

	int chatHeight = 0, landKeyHeight, portKeyHeight, sendType,
			dragonCount, dragonEffectNum, retryCount, itemCount, userLevel,
			lastWidth, lastHeight;

	public final int SCALE_TYPE_16_9, SCALE_TYPE_4_3;

	private int videoWidth;

	private int videoHeight;

	float touchStartX, touchStartY, touchEndX, touchEndY;

	String missionTitle, missionContent, itemCode, cookieValue;

	CookieManager cookieManager;

	ArrayList itemList;

	LiveLayout liveLayout;

	LinearLayoutManager linearLayoutManager;

	GridLayoutManager gridLayoutManager;

	RecyclerView recyclerView, gridItemList;

	Adapter_NewLive_Item itemAdapter, itemAdapter2;

	Adapter_EmoticonsGrid emoticonsAdapter;

	Context context;

	DUSAN_DATA dusanData;

	NotiMissionRollingView missionRollingView;

	Custom_Dialog customDialog;

	Menu_Land_Live_View landMenuView;

	private Handler callbackHandler;

	Handler activityHandler;

	private View anchorView;

	private PopupWindow popupWindow;

	AlertDialog alertDialog;

	private void applyMissionData() {
		// The rolling view is refilled only when there is at least one mission or a non-empty
		// notice. Otherwise it keeps its earlier data, though visibility and layout are still
		// refreshed.
		if (AppController.getInstance().getCurrentLiveData().missionData != null && AppController.getInstance().getCurrentLiveData().missionData.missions != null && AppController.getInstance().getCurrentLiveData().missionData.missions.size() > 0 ||
				AppController.getInstance().getCurrentLiveData().notice != null && AppController.getInstance().getCurrentLiveData().notice.length() > 0)
			missionRollingView.setDatas(AppController.getInstance().getCurrentLiveData().missionData, AppController.getInstance().getCurrentLiveData().notice);
		updateMissionVisibility();
		applyNormalLayout();
	}
	private void hidePlayerMenu() {
		AppController.Debug("LiveView - playerMenuGone()");
		// Queued 2101 messages are dropped so a pending one cannot act after this change.
		handler.removeMessages(2101);
		landMenuView.setVisibility(View.GONE);
		setDragonBadgeVisibility(View.VISIBLE);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			chatLayout.setVisibility(View.VISIBLE);
			if (isChatVisible) chat_WV.setVisibility(View.VISIBLE);
		}
		// While the emoticon overlay is open, the quick bar stays hidden.
		if (chatOverlayLayout.getVisibility() == View.VISIBLE)
			return;
		if (bottomBar3.getVisibility() == View.GONE)
			bottomBar3.setVisibility(View.VISIBLE);
	}

	private void showPlayerMenu() {
		AppController.Debug("LiveView - playerMenuVisible()");
		handler.removeMessages(2101);
		landMenuView.setVisibility(View.VISIBLE);
		setDragonBadgeVisibility(View.GONE);
		// In landscape the menu replaces the chat edit panel and keyboard, so both are closed and
		// isKeyboardShown is kept in step.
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

	private void setSendViewVisible(boolean value) {
		AppController.Debug("LiveView - port_sendViewVisible(value) : " + value);
		if (value) {
			AppController.Debug("LiveView - port_sendViewVisible(isSendViewOpen) : " + chatMenuOpen);
			if (!chatMenuOpen) {
				setSendType(sendType);
				chatMenuOpen = true;
				bottomBarLayout.setVisibility(View.VISIBLE);
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					SystemBar(orientation);
			} else {
				// Change sendType
				AppController.Debug("LiveView - port_sendViewVisible(sendType) : " + sendType);
				// Sending again while the menu is open cycles GOLDCON → STICON → ADULT (only when
				// isAdultSticon) → ITEM → GOLDCON. With any other type, including NONE, the tap
				// does nothing.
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
			// The amount and unit are reset only when chatEnabled was set, so closing twice does
			// no extra work.
			if (chatEnabled) {
				chatEnabled = false;
				dusanIcon.setVisibility(View.VISIBLE);
				backButton2.setImageResource(2131230890);
				autoPanel.setVisibility(View.GONE);
				amountText.setText("1");
				unitText.setText(" G");
			}
			chatMenuOpen = false;
			bottomBarLayout.setVisibility(View.GONE);
			stickerPanel.setVisibility(View.GONE);
			itemPanel.setVisibility(View.GONE);
			stickerHintText.setVisibility(View.VISIBLE);
			setSendType(SEND_TYPE_NONE);
		}
	}

	private void removeChatManager(int chatManagerNum) {
		// The arguments are the live key, the user key, the manager number and the user key again,
		// in the order userManagerOut takes them.
		String sMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + chatManagerNum + "','" + AppController.getInstance().getUserData().key + "'";
		AppController.Debug("NewLiveView - removeManager(managerMSG) : " + sMSG);
		chat_WV.loadUrl("javascript:userManagerOut(" + sMSG + ")");
	}
	private void buyDusan(DUSAN_DATA dusanData) {
		// A purchase is allowed when gold exactly equals the total, and only a shortfall opens the
		// store.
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
		// chatInputLocked starts true, so every send is ignored until it is cleared.
		if (chatInputLocked)
			return;
		if (chatInput.getText().toString().length() > 0) {
			// Quotes are turned into HTML entities before either send path, so the secret path's
			// escapeJsString never sees a raw quote from the input.
			String sLog = chatInput.getText().toString().replace("'", "&#39;").replace("\"", "&quot;");
			if (userData == null) { // Public Message
				AppController.Debug("LiveVideoActivity - sendMessage(clickUser == null)");
				AppController.getInstance().getChat().sendMSG(sLog);
			} else {
				AppController.Debug("LiveVideoActivity - sendMessage(getMSG) : " + sLog);
				// A message starting with "@" that has a space after the first character goes only
				// to userData. The text after the first space is the body, e.g. "@nick hi there"
				// sends "hi there". Without a space it falls through to the public send. The
				// length check above makes substring(0,1) valid.
				if (sLog.substring(0,1).equals("@") && sLog.indexOf(" ") > 0) { //Secret
					sLog = sLog.substring(sLog.indexOf(" ") + 1, sLog.length());
					AppController.Debug("LiveVideoActivity - sendMessage(getMSG_2) : " + sLog);
					String sendMSG = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + userData.key + "','" + escapeJsString(sLog) + "'";
					AppController.Debug("LiveVideoActivity - sendMessage(SecretMSG) : " + sendMSG);
					chat_WV.loadUrl("javascript:secretChat(" + sendMSG + ")");
				} else //Public
					AppController.getInstance().getChat().sendMSG(sLog);
				// The whisper target is used for a single send only, and is cleared on empty input
				// too.
				userData = null;
			}
		} else
			userData = null;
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

	private void moveViewsForOrientation() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!(extraLayout.getParent() instanceof FrameLayout)) return;

			// Returns early when the views are already in the portrait frames. addView on a child
			// that still has a parent throws IllegalStateException.
			if ((FrameLayout)extraLayout.getParent() == bannerFrame)
				return;
			leftLayout.removeView(extraLayout);
			centerLayout.removeView(infoLayout);
			rightLayout.removeView(dusanIcon);

			bannerFrame.addView(extraLayout);
			bottomFrame.addView(infoLayout);
			emptyLayout.addView(dusanIcon);

			// The banner is shown only in portrait.
			bannerLayout.setVisibility(View.VISIBLE); // 배너는 포트레이트만 표시
			return;
		}

		bannerFrame.removeView(extraLayout);
		bottomFrame.removeView(infoLayout);
		emptyLayout.removeView(dusanIcon);

		leftLayout.addView(extraLayout);
		centerLayout.addView(infoLayout);
		rightLayout.addView(dusanIcon);

		bannerLayout.setVisibility(View.GONE);
	}

	private void setChatBottomMargin(final int chatSendType) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chat_WV.getLayoutParams();

		int marginBottom;

		// SEND_TYPE_NONE takes no margin. -1 is a separate case with its own dimension sum, and
		// every other send type shares the third sum.
		if (chatSendType == SEND_TYPE_NONE) {
			marginBottom = 0;
		} else if (chatSendType == -1) {
			marginBottom = context.getResources().getDimensionPixelSize(2131165347)
					+ context.getResources().getDimensionPixelSize(2131165345);
		} else {
			marginBottom = context.getResources().getDimensionPixelSize(2131165348)
					+ context.getResources().getDimensionPixelSize(2131165345);
		}

		params.bottomMargin = marginBottom;
		chat_WV.setLayoutParams(params);
		// Scrolls the chat to the bottom after the margin change so the latest message stays
		// visible above the send bar.
		chat_WV.pageDown(true);
	}
}
