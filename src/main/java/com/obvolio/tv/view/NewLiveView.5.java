package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DUSAN_DATA;
import com.obvolio.tv.data.USER_DATA;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener{

	Context context;
	int playerPlusValue;

	LiveLayout liveLayout;
	FrameLayout anchorLayout;

	private View anchorView;
	private PopupWindow popupWindow;

	LinearLayout bottomBar4;
	FrameLayout bottomLayout;
	InputMethodManager inputMethodManager;
	
	EditText chatInput;
	Adapter_EmoticonsGrid emoticonsAdapter;
	
	private LinearLayout emoticonLayout;
	FrameLayout emoticonLayout2;
	ImageButton emoticonBtn;
	
	Animation showAnimation, slideAnimation;
	
	LinearLayout slideLayout;
	FrameLayout contentFrame;
	
	RecyclerView recyclerView, gridItemList;
	LinearLayoutManager linearLayoutManager;
	FrameLayout chatLayout;

	Adapter_NewLive_Item itemAdapter2;

	LinearLayout amountContainer;
	TextView amountText;
	TextView countText3;
	LinearLayout bottomBar2;

	LinearLayout dusanContainer;
	/**
	 * Holds the item containers built by addEmoticonItem, in creation order.
	 */
	ArrayList chatItems;
	DUSAN_DATA dusanData;

	FrameLayout badgeContainer;
	FrameLayout loveBadgeLayout;
	FrameLayout dragonBadgeLayout;
	TextView badgeCountText;

	Menu_Land_Live_View landMenuView;
	LinearLayout userListPanel;
	LinearLayout userListLayout;
	LinearLayout webViewContainer;
	FrameLayout chatOverlayLayout;
	FrameLayout topLayout;
	FrameLayout overlayLayout;

	ImageButton menuButton;
	ImageButton actionButton;
	TextView titleText;
	TextView infoText;
	ImageView iconView;

	public WebView chat_WV;
	public MissionWebView missionWV;
	public UserListWebView userListWebView;
	public Handler handler;

	/**
	 * Used as both the popup height and the emoticon grid height.
	 */
	int port_keyboardHeight;

	boolean emoticonShown = false;
	boolean isKeyboardShown = false;
	boolean chatMenuOpen = false;
	boolean menuShown = false;
	public int orientation = 1;
	boolean chatFrozen = false;
	float touchX;
	float touchY;
	int selectedPosition;
	boolean isLoading;
	String lastMessage;
	boolean disconnected;
	boolean userKicked;
	boolean climbingPending;

	boolean chatEnabled;

	private void setupEmoticonGrid() {


		// The adapter is built once. Later calls only refresh it, so the grid height is fixed at
		// the keyboard height known on first setup. anchorView must already be inflated.
		if (emoticonsAdapter == null) {
			GridView gridView = anchorView.findViewById(R.id.emoticons_grid);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)gridView.getLayoutParams();
			layoutParams.height = port_keyboardHeight;
			gridView.setLayoutParams(layoutParams);

			emoticonsAdapter = new Adapter_EmoticonsGrid(context,this);
			gridView.setAdapter(emoticonsAdapter);
		}else{
			emoticonsAdapter.notifyDataSetChanged();
		}


	}

	static void accessApplyKeyboardHeight(NewLiveView view, int height) {
		view.applyKeyboardHeight(height);
	}

	private void initEmoticonPopup(){
		AppController.Debug("LiveVideoActivity - emoticonSetting()");
		anchorView = ((Activity) context).getLayoutInflater().inflate(R.layout.emoticon_lay, null);
		// The popup is as wide as the screen and as tall as the keyboard, so it takes the
		// keyboard's place. Passing false keeps it from taking focus.
		popupWindow = new PopupWindow(anchorView, AppController.getInstance().getScreenSize(0), port_keyboardHeight, false);
		AppController.Debug("LiveVideoActivity - emoticonSetting(port_keyboardHeight) : " + port_keyboardHeight);

		// Whatever dismisses the popup, the emoticon panel is hidden too, so the panel never stays
		// visible without the popup.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				AppController.Debug("LiveVideoActivity - onDismiss(popupWindow)");
				getEmoticonPanel(NewLiveView.this).setVisibility(View.GONE);
			}
		});
		setupEmoticonGrid();
	}

	static void accessSetChatEditVisible(NewLiveView view, boolean visible) {
		view.setChatEditVisible(visible);
	}

	private void showEmoticonView(){
		AppController.Debug("LiveVideoActivity - emoticonViewShow()");
		if(popupWindow == null)
			return;
		AppController.Debug("LiveVideoActivity - emoticonViewShow(popupWindow.getHeight()) : " + popupWindow.getHeight());

		int navigationBarHeight = getNavigationBarHeight();
		AppController.Debug("LiveVideoActivity - emoticonViewShow(navigationBarHeight) : " + navigationBarHeight);

		// The popup is shown only when there is no navigation bar or orientation is 1 or 2. The
		// button image, flag and panel below change either way.
		if (navigationBarHeight <= 0 || orientation == 1 || orientation == 2) {
			popupWindow.showAtLocation(anchorLayout, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}


		emoticonBtn.setImageResource(R.drawable.btn_emotion_close_b);
		emoticonShown = true;
		emoticonLayout2.setVisibility(View.VISIBLE);
	}

	static void accessUpdateChatLayout(NewLiveView view) {
		view.updateChatLayout();
	}

	private void hideEmoticonView(){
		AppController.Debug("LiveVideoActivity - emoticonViewdismiss()");
		emoticonLayout2.setVisibility(View.GONE);
		if(popupWindow != null)
			popupWindow.dismiss();

		emoticonShown = false;
		emoticonBtn.setImageResource(R.drawable.btn_emotion_avtive_b);

		// The bottom bar comes back only when the keyboard is also closed and orientation is 1.
		// Otherwise the keyboard or the other layout still owns that space.
		if(!isKeyboardShown)
			if(orientation == 1)
				bottomLayout.setVisibility(VISIBLE);

	}

	static void accessRefreshMenu(NewLiveView view) {
		view.refreshMenu();
	}

	private void addEmoticonItem(int index){
        LinearLayout dusanItemContainer;	    // 두산 아이템 컨테이너
		dusanItemContainer = new LinearLayout(context);
	    // The tag holds the index into dusanData. The click handler reads it back, so the tag and
	    // the data order must match.
	    dusanItemContainer.setTag(index);
	    dusanItemContainer.setGravity(Gravity.CENTER);

	    dusanItemContainer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3),
				context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W3));

		dusanItemContainer.setOrientation(LinearLayout.VERTICAL);
		dusanContainer.addView(dusanItemContainer);

	    // The layout params only exist after addView, because the parent supplies them, and the
	    // cast relies on that parent being a LinearLayout.
	    LinearLayout.LayoutParams ll_dusanItem = (LinearLayout.LayoutParams) dusanItemContainer.getLayoutParams();
	    // Four items fit across the screen. For example, a width of 1080 px gives 270 px per item.
	    ll_dusanItem.width = AppController.getInstance().getScreenSize(0)/4;
	    ll_dusanItem.height = LayoutParams.MATCH_PARENT;
	    dusanItemContainer.setLayoutParams(ll_dusanItem);

	    // Every item container is kept in chatItems in the order it was added.
	    chatItems.add(dusanItemContainer);
	    
	    ImageView dusanIcon = new ImageView(context);
	    dusanItemContainer.addView(dusanIcon);

	    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) dusanIcon.getLayoutParams();
	    lp3.width = LayoutParams.MATCH_PARENT;
	    // Zero height with weight 1 lets the icon fill whatever space the title below leaves.
	    lp3.height = 0;
	    lp3.weight = 1;

	    dusanIcon.setLayoutParams(lp3);

		Picasso.get().load(AppController.getInstance().getCurrentLiveData().dusanData.get(index).imgPath).into(dusanIcon);
		TextView title = new TextView(context);
		dusanItemContainer.addView(title);

	    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) title.getLayoutParams();

	    lp1.width = LayoutParams.MATCH_PARENT;
	    lp1.height = LayoutParams.WRAP_CONTENT;
	    lp1.topMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_W1);
	    lp1.gravity = Gravity.CENTER;

	    title.setLayoutParams(lp1);

	    title.setGravity(Gravity.CENTER);

	    title.setText(AppController.getInstance().getCurrentLiveData().dusanData.get(index).title);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	    title.setTextColor(Color.WHITE);

	    dusanItemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int key = (int) v.getTag();
				applyShowDusanDialog(NewLiveView.this, AppController.getInstance().getCurrentLiveData().dusanData.get(key));
			}
		});
	}

	static void accessAppendDusanDigit(NewLiveView view, int digit) {
		view.appendDusanDigit(digit);
	}

	private void handleMessageType(String msg) {
		AppController.Debug("LiveVideoActivity - getMessageType(msg) : " + msg);
		// Cheap pre-check so messages without a type are never parsed.
		if (!msg.contains("n_msg_type"))
			return;
		
		JSONObject json, json1;
		int type;
		
		try {
			json = new JSONObject(msg);
			String json1_str = json.getString("json_str");
			json1 = new JSONObject(json1_str);
			type = json1.getInt("n_msg_type");
			AppController.Debug("NewLiveView - getMessageType(type) : " + type);
			switch (type) {
			case 1:

				// The payload is nested: the outer JSON carries the real message as a string under
				// "json_str". Any missing or mistyped key throws JSONException, which skips the
				// rest of the switch and the refresh step after it.
				if (!json1.isNull("sge_key") && json1.getInt("sge_key") == 65) {
					// Keeps at most two love senders, newest first. For [A, B] and a new sender C
					// the list becomes [C, A]. With fewer than two senders the nick is appended at
					// the end instead.
					if (AppController.getInstance().getCurrentLiveData().loveSendUsers.size() >= 2) {
						ArrayList<String> loveUsers = new ArrayList<String>();

						loveUsers.add(AppController.getInstance().getCurrentLiveData().loveSendUsers.get(0));
						loveUsers.add(0, json1.getString("nick"));
						AppController.getInstance().getCurrentLiveData().loveSendUsers = loveUsers;
					} else {
						AppController.getInstance().getCurrentLiveData().loveSendUsers.add(json1.getString("nick"));
					}

					// The old badge view is removed and the field cleared so that setLoveBadge6
					// builds it again from the updated sender list.
					if (loveBadgeLayout != null) {
						badgeContainer.removeView(loveBadgeLayout);
						loveBadgeLayout = null;
					}
					setLoveBadge6();
					setDragonBadgeVisibility(View.VISIBLE);

					hidePlayerMenu();
				} else if (!json1.isNull("sge_key") && json1.getInt("sge_key") == 0) {
					if (AppController.getInstance().getCurrentLiveData().dragonSendUsers.size() >= 2) {
						ArrayList<String> dragonUsers = new ArrayList<String>();

						dragonUsers.add(AppController.getInstance().getCurrentLiveData().dragonSendUsers.get(0));
						dragonUsers.add(0, json1.getString("nick"));
						AppController.getInstance().getCurrentLiveData().dragonSendUsers = dragonUsers;
					} else {
						AppController.getInstance().getCurrentLiveData().dragonSendUsers.add(json1.getString("nick"));
					}

					// Only the dragon badge view is dropped here; the sender list above is trimmed
					// the same way as the love list.
					if (dragonBadgeLayout != null) {
						badgeContainer.removeView(dragonBadgeLayout);
						dragonBadgeLayout = null;
					}
				}

				break;
			
			// Types 2 to 5 do nothing in the switch, but 2 still reaches the refresh step after
			// it.
			case 2:
			case 3:

			case 4:
			case 5:
				
				break;


			case 6:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_LIKE_MESSAGE)");
				if (AppController.getInstance().getCurrentLiveData() != null) {
					AppController.getInstance().getCurrentLiveData().reCommendCount = json1.getInt("vod_recommend_cnt");
				}
				landMenuView.setLikeCount();

				if (!json1.isNull("updated_mission_list")) {
					JSONArray array = json1.getJSONArray("updated_mission_list");
					missionWV.reLoad(array);
				}
				break;
			case 7:
				int key = json1.getInt("user_key");
				USER_DATA userData = AppController.getInstance().getUserData();
				// Only a kick aimed at this user sets the flag; kicks of other users are ignored.
				if (key == userData.key) {
					userKicked = true;
				}
				break;
			case 8:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_CHAT)");
				liveLayout.getFreezeView().setVisibility(View.VISIBLE);
				hidePanels();
				break;
			case 9:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_USER)");

				break;
			case 13:
				key = json1.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_USER)");
				}
				break;
			case 14:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_CHAT)");
				// chatFrozen is cleared here, while the freeze in case 8 only shows the freeze
				// view and hides panels.
				liveLayout.getFreezeView().setVisibility(View.GONE);
				chatFrozen = false;
				break;
			case 99:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_ROOM_OUT)");
				break;
			case 15:
				updateTicketSetting();
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_SETTING_TICKET)");
				break;
			case 700:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_19_DISCONNECT)");
                String msgText = json1.getString("msg");
                Toast.makeText(context, msgText, Toast.LENGTH_LONG).show();

                disconnected = true;
                break;

			case 11:
				key = json1.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_SET_MANAGER)");
					AppController.getInstance().getCurrentLiveData().isManager = true;
				}
				break;
			case 12:
				key = json1.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				if (key == userData.key) {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_OUT_MANAGER)");
					AppController.getInstance().getCurrentLiveData().isManager = false;
				}
				break;
			case 70:
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_MISSION_REFRESH)");

				if (!json1.isNull("updated_mission_list")) {
					JSONArray array = json1.getJSONArray("updated_mission_list");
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
					int dusanKey = json1.getInt("user_key");
					// Only a message aimed at the current user refreshes user info and the
					// climbing state. The web views below are reloaded for every user.
					if( dusanKey == AppController.getInstance().getUserData().key) {

						HttpConnection.getUserInfo(handler);

						if (!json1.isNull("climbing_info")) {

							JSONObject climbing = json1.getJSONObject("climbing_info");

							if (climbing.getString("umc_state").equals("1")) {
								// The pending flag is used up on the first matching state "1"
								// message, so the recharging label is set at most once per pending
								// request, and only when isAuto is "N".
								if (climbingPending) {
									climbingPending = false;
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
				HttpConnection.getLiveMissionList(handler, AppController.getInstance().getCurrentLiveData().key);
				break;
				case 999: {
					AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_NETWORK_STATE)");

					int networkState = json1.getInt("type");
					liveLayout.getVideoSurface().setBufferIMG(networkState);
					break;
				}
			case 82:
			case 83:
				json1.getInt("user_key");
				userData = AppController.getInstance().getUserData();
				key = userData.key;
				break;
			case 802:
				if( !json1.isNull("allow_video_chat") ) {
					int allowVideoChat = json1.getInt("allow_video_chat");

					// 0 hides the action button and any other value shows it. If the key is
					// absent, the button keeps its current visibility.
					if (allowVideoChat == 0) {
						actionButton.setVisibility(GONE);
					} else {
						actionButton.setVisibility(VISIBLE);
					}
				}
				break;
			}

			// Runs after the switch. Types 1, 2 and 6 reload the mission page when the chat
			// overlay is visible, and only 1 and 2 also reload the user list.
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

	static void accessCloseInputPanel(NewLiveView view) {
		view.closeInputPanel();
	}

	private void showExitDialog(){
		Custom_Dialog exitDialog;

		// Landscape is left first, closing the user panel and chat views and switching to
		// portrait. The web view, emoticon popup, chat menu and keyboard are then closed, so the
		// dialog opens over a plain portrait layout.
		if(orientation == 2){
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
		
		// The keyboard is hidden before the dialog opens, so it does not stay over the dialog.
		inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
		exitDialog = new Custom_Dialog(context, handler, context.getResources().getString(R.string.exit), context.getResources().getString(R.string.exit_msg1) + "\n" + context.getResources().getString(R.string.exit_msg2), context.getResources().getString(R.string.confirm), context.getResources().getString(R.string.exit), 2073);
		exitDialog.show();
	}

	static void accessSetupEmoticonGrid(NewLiveView view) {
		view.setupEmoticonGrid();
	}

	private void initViews2() {

		contentFrame = findViewById(R.id.contentContainer);
		slideLayout = findViewById(R.id.frame_keypad);
		// The empty listener consumes taps on the keypad so they do not reach the views beneath
		// it.
		slideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		// The keypad is made visible when the slide-up starts, and the content only when it ends.
		// The slide-down hides them in the reverse order.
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

		TextView dusanKey1 = findViewById(R.id.dusan_key_0);
		TextView dusanKey2 = findViewById(R.id.dusan_key_1);
		TextView dusanKey3 = findViewById(R.id.dusan_key_2);
		TextView dusanKey4 = findViewById(R.id.dusan_key_3);
		TextView dusanKey5 = findViewById(R.id.dusan_key_4);
		TextView dusanKey6 = findViewById(R.id.dusan_key_5);
		TextView dusanKey7 = findViewById(R.id.dusan_key_6);
		TextView dusanKey8 = findViewById(R.id.dusan_key_7);
		TextView dusanKey9 = findViewById(R.id.dusan_key_8);
		TextView dusanKey0 = findViewById(R.id.dusan_key_9);

		ImageView pointDel = findViewById(R.id.point_del);
		ImageView pointConfirm = findViewById(R.id.point_confirm);

		// Each key appends the digit of its id suffix. dusanKey1 is dusan_key_0 and appends 0, and
		// dusanKey0 is dusan_key_9 and appends 9.
		dusanKey1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(0);
			}
		});

		dusanKey2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(1);
			}
		});

		dusanKey3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(2);
			}
		});

		dusanKey4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(3);
			}
		});

		dusanKey5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(4);
			}
		});

		dusanKey6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(5);
			}
		});

		dusanKey7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(6);
			}
		});

		dusanKey8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(7);
			}
		});

		dusanKey9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(8);
			}
		});

		dusanKey0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                appendDusanDigit(9);
			}
		});

		pointDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deleting never leaves the amount empty. "0" stays as it is, a single digit
				// becomes "0", and longer values are shortened and parsed back to an int.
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

		pointConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// parseInt needs amountText to hold digits. With chat enabled, any amount below 10
				// is raised to 10 before the keypad closes.
				if (chatEnabled && Integer.parseInt(amountText.getText().toString()) < 10)
					amountText.setText("10");

				// Colour and background are reset only when the keypad is actually open, so
				// confirming twice does not restart the slide-down.
				if (slideLayout.getVisibility() == View.VISIBLE) {
					amountText.setTextColor(Color.parseColor("#545557"));
					amountContainer.setBackgroundResource(R.drawable.second_dusan_edit_round);
					slideLayout.startAnimation(slideAnimation);
				}
			}
		});
	}

}
