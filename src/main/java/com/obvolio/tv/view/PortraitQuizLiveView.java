/*
 * Runs the portrait live quiz screen: a video area, a chat WebView and a quiz panel, all driven by
 * messages posted to one main-thread handler. The constructor inflates the layout and wires the
 * keyboard, chat buttons, overlay and quiz view through preInit. reset then builds the video view,
 * loads the chat page and sizes the video from the stream quality. Chat messages reach the handler
 * and pass through setMessage into parseChatMessage, which updates quiz and user state, and then
 * into the page's chatData function for display. Flags such as isBye, isRoomClosed and isForceOut
 * are set by some messages and read by the later CHAT message to decide how the screen closes,
 * which ends in finishActivity tearing down chat, video and quiz and notifying the activity
 * handler.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.Global;
import com.obvolio.tv.QuizLiveActivity;
import com.obvolio.tv.R;
import com.obvolio.tv.data.ANSWER_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.QUIZ_DATA;
import com.obvolio.tv.data.USER_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ready to attach once constructed, because the constructor inflates and wires the layout. play
 * and setScaleType need liveLayout, which only initVideoView creates, so reset must run before
 * either of them.
 */
public class PortraitQuizLiveView extends FrameLayout
{

	/**
	 * Of these codes, only HANDLER_BUFFER_VIDEO_OUT and HANDLER_PLAYER_STOP have a case in
	 * eventHandler; a message with any of the others is logged at the top of handleMessage and
	 * otherwise ignored.
	 */
	public static final int HANDLER_BUFFER_START = 1;
	public static final int HANDLER_BUFFER_END = 2;
	public static final int HANDLER_SURFACE_SIZE = 3;
	public static final int HANDLER_WINDOW_SIZE = 4;
	public static final int HANDLER_BUFFER_VIDEO_OUT = 5;
	public static final int HANDLER_PLAYER_STOP = 8;
	public static final int HANDLER_PLAYER_RETURN_WINDOW = 9;

	/**
	 * Handler of the hosting activity; finishActivity posts Global.HANDLER_MSG_LIVE_FINISH to it
	 * as the last step of teardown.
	 */
	Handler activityHandler;
	/**
	 * Bound to the main looper, so every case may touch views directly whatever thread posted the
	 * message. It is handed to LiveLayout, QuizView, the quiz and exit dialogs and the chat
	 * connection, so their events all arrive in this switch.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			AppController.Debug("QuizLive - handler(msg.what)" + msg.what);
			switch (msg.what)
			{
			// The first video frame is out: the connect dialog and the placeholder image that
			// reset showed with showPreImageView are removed.
			case HANDLER_BUFFER_VIDEO_OUT :
				AppController.Debug("QuizLive - handler(HANDLER_BUFFER_VIDEO_OUT) ");
				AppController.getInstance().removeConnectDialog();
				liveLayout.hidePreImageView();
				break;

			// Player stop leaves through setBye, which sends a bye when a chat exists and
			// otherwise finishes at once.
			case HANDLER_PLAYER_STOP :
				AppController.Debug("QuizLive - handler(HANDLER_PLAYER_STOP) ");
				setBye();
				break;

			// Both codes lead to the store only when arg1 is 2004, and goStore itself returns
			// early unless the app data enables the store.
			case 2043 :
			case 2078 :
				if (msg.arg1 == 2004) goStore("AA");
				break;

			case 2101 :
				AppController.Debug("QuizLive - handler(PLAYER_MENU_VISIBLE)");
				break;

			case 3021 :
				AppController.Debug("QuizLive - handler(CONNECT_NETWORK_LIVE_USER)");
				break;

			case 7063 :
				AppController.Debug("QuizLive - handler(HANDLER_MSG_USER_LIST_CLOSE)");
				break;

			// Decides how the screen leaves. With isBye set it finishes directly. Otherwise a
			// pending room close either finishes at once or shows the exit dialog, clears the flag
			// and breaks before the final finishActivity. A pending force-out shows a toast first
			// and then finishes.
			case 8000 : // CHAT
				AppController.Debug("QuizLive - handler(CHAT)");
				AppController.Debug("QuizLive - handler(CHAT)_isBye : " + isBye);
				AppController.Debug("QuizLive - handler(CHAT)_isClose : " + isRoomClosed);
				AppController.Debug("QuizLive - handler(CHAT)_isForceOut : " + isForceOut);

				if (!isBye)
				{
					if (isRoomClosed)
					{
						// A user key of zero or less skips the exit dialog and closes at once.
						if (AppController.getInstance().getUserData().key <= 0)
						{
							finishActivity();
						} else
						{
							openExitDialog();
							AppController.Debug("QuizLive - handler(QuizLiveActivity).isPause : " + ((QuizLiveActivity) context).isPause);
							// When the activity reports isPause, the screen finishes right after
							// the dialog is shown instead of waiting for the user.
							if (((QuizLiveActivity) context).isPause) finishActivity();
						}
						// Cleared so a later CHAT message does not take the room-close path again.
						isRoomClosed = false;
						break;
					}

					// isForceOut is set by parseChatMessage for a type 7 message aimed at this
					// user; it is cleared after the toast so it shows once.
					if (isForceOut)
					{
						Toast.makeText(context, context.getResources().getString(R.string.force_out), Toast.LENGTH_SHORT).show();
						isForceOut = false;
					}
				}
				finishActivity();
				break;

			case 2079 :
				finishActivity();
				break;

			// An arg1 other than -1 marks the bye as done unless isByeBlocked is set, so the next
			// CHAT message finishes without dialog or toast; -1 finishes right away.
			case 8006 : // ROOM_BYE
				AppController.Debug("QuizLive - handler(ROOM_BYE)");
				if (msg.arg1 != -1)
				{
					if (!isByeBlocked) isBye = true;
				} else
				{
					finishActivity();
				}
				break;

			case 8007 : // ROOM_MSG_SEND
				AppController.Debug("QuizLive - handler(ROOM_MSG_SEND)_msg.arg1 : " + msg.arg1);
				// For arg1 -2 or -3 a system line from the matching string resource is appended
				// through the page's appendSystemMsg; other values are only logged.
				switch (msg.arg1)
				{
				case -2 :
					chat_WV.loadUrl("javascript:appendSystemMsg('" + context.getResources().getString(R.string.chat_server_no) + "')");
					AppController.Debug("LiveVideoActivity - javascript(현재 벙어리)");
					break;

				case -3 :

					chat_WV.loadUrl("javascript:appendSystemMsg('" + context.getResources().getString(R.string.chat_speed_error) + "')");
					AppController.Debug("LiveVideoActivity - javascript(빠른 입력)");
					break;
				}
				break;

			case 8015 :

				// obj carries the raw chat message string; setMessage updates the viewer count,
				// parses the message and forwards it to the page.
				setMessage((String) msg.obj);
				break;

			case 8016 : // ROOM_CLOSE
				AppController.Debug("QuizLive - handler(ROOM_CLOSE)");
				// Only records the close; the actual leave happens when the next CHAT message
				// arrives.
				isRoomClosed = true;
				break;

			// Reply to a quiz answer: arg1 1 stores arg2 as the user's heart count in the shared
			// user data, 0, 2 and 3 show their quiz_answer_error toasts, and any other value does
			// nothing.
			case 8035 :
				switch (msg.arg1)
				{
				case 1 :
					AppController.getInstance().getUserData().quizHeart = msg.arg2;
					break;
				case 0 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_answer_error_0), Toast.LENGTH_SHORT).show();
					break;
				case 2 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_answer_error_2), Toast.LENGTH_SHORT).show();
					break;
				case 3 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_answer_error_3), Toast.LENGTH_SHORT).show();
					break;
				}
				break;

			// Reply to using a heart, with the same shape: arg1 1 stores arg2 as the new heart
			// count and confirms with a toast, 0 and 2 to 5 show the matching error toasts.
			case 8036 :
				switch (msg.arg1)
				{
				case 1 :
					AppController.getInstance().getUserData().quizHeart = msg.arg2;
					AppController.Debug("CHAT - fireDataAcceptedEvent(QUIZ_USE_HEART)_msg.arg2 : " + msg.arg2);
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_used), Toast.LENGTH_SHORT).show();
					break;
				case 0 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_error_0), Toast.LENGTH_SHORT).show();
					break;
				case 2 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_error_2), Toast.LENGTH_SHORT).show();
					break;
				case 3 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_error_3), Toast.LENGTH_SHORT).show();
					break;
				case 4 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_error_4), Toast.LENGTH_SHORT).show();
					break;
				case 5 :
					Toast.makeText(context, context.getResources().getString(R.string.quiz_heart_error_5), Toast.LENGTH_SHORT).show();
					break;
				}
				break;

			case 7066 : // HANDLER_MSG_USER_LIST_WHISPER

				// Each of the three user-list actions stores the tapped user in clickedUser; for a
				// whisper, that stored user is what lets sendChatMessage send a secret message to
				// their key.
				clickedUser = (USER_DATA) msg.obj;
				AppController.Debug("QuizLive - handler(HANDLER_MSG_USER_LIST_WHISPER)");
				AppController.Debug("QuizLive - handler(HANDLER_MSG_USER_LIST_WHISPER)_nickName : " + clickedUser.nickName);

				userWhisper(clickedUser.nickName);
				break;

			case 7067 : // HANDLER_MSG_USER_LIST_MUTE

				clickedUser = (USER_DATA) msg.obj;
				userMute(clickedUser.key);
				AppController.Debug("QuizLive - handler(HANDLER_MSG_USER_LIST_MUTE)");
				break;

			case 7068 : // HANDLER_MSG_USER_LIST_OUT

				clickedUser = (USER_DATA) msg.obj;
				userRoomOut(clickedUser.key);
				AppController.Debug("QuizLive - handler(HANDLER_MSG_USER_LIST_OUT)");
				break;

			case 7071 :

				quizLayout.setVisibility(View.GONE);

				break;

			case 7072 :
			{
				// Opens the quiz dialog for a question: mode 1 with the question data when the
				// user has hearts left, mode 3 otherwise. A question whose num is 10 opens
				// nothing.
				QUIZ_DATA selectData = (QUIZ_DATA) msg.obj;
				if (selectData.num == 10) break;

				if (AppController.getInstance().getUserData().quizHeart > 0)
					quizDialog = new Custom_Dialog_Quiz(context, eventHandler, 1, selectData);
				else
					quizDialog = new Custom_Dialog_Quiz(context, eventHandler, 3);

				quizDialog.show();

				break;
			}

			case 7073 :

				AppController.getInstance().getChat().sendQuizAnswer((QUIZ_DATA) msg.obj);

				break;

			case 7074 :
			{
				// A tap on the quiz does nothing once the final question is marked; with no chosen
				// answer, selectAnswerNum 0 or less, it re-posts as 7072 to open the question
				// dialog; with a chosen answer it opens mode 2, or mode 3 when quizHeart is 0 or
				// less. E.g. selectAnswerNum 0 goes to 7072, while 2 with quizHeart 1 opens mode
				// 2.
				QUIZ_DATA clickData = (QUIZ_DATA) msg.obj;
				// Reads the shared quizData, which stays null until the first 800 or 801 message
				// has been parsed.
				if (quizData.isEndQuestion) break;
				if (clickData.selectAnswerNum <= 0)
				{
					// Posted rather than handled inline, so the 7072 case runs on a later loop
					// pass with the same QUIZ_DATA.
					eventHandler.sendMessage(eventHandler.obtainMessage(7072, clickData));
					break;
				}

				if (AppController.getInstance().getUserData().quizHeart > 0)
					quizDialog = new Custom_Dialog_Quiz(context, eventHandler, 2, clickData);
				else
					quizDialog = new Custom_Dialog_Quiz(context, eventHandler, 3);

				quizDialog.show();

				break;
			}

			case 7075 :

				finishView();

				break;
			}
		}
	};

	/**
	 * Must be the QuizLiveActivity: the CHAT case casts it to read isPause and setKeyboardListener
	 * casts it to Activity.
	 */
	Context context;

	InputMethodManager inputMethodManager;
	SoftKeyboardDectectorView keyboardDetector;

	/**
	 * Preferences under AppController.TAG keep PORT_FIRST_KEYBOARD and PORT_KEY_HEIGHT, so a
	 * measured keyboard height carries over to later sessions through preInit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Loaded from PORT_KEY_HEIGHT in preInit and raised there to at least keyboard_min_height; the
	 * keyboard listener may later replace it with a measured value.
	 */
	int keyboardHeight;
	/**
	 * Set in preInit when the saved height met the minimum and was used unchanged; otherwise it
	 * only appears in the log.
	 */
	boolean isPortKeyHeight = false;

	/**
	 * Starts true and preInit sets it false; while it is true, the back button and chat sending do
	 * nothing.
	 */
	boolean isReady = true;

	/**
	 * Set and cleared by the keyboard detector callbacks and by hideChatInput and onBackPressed;
	 * the quiz heart and result messages close the keyboard only when it is set.
	 */
	boolean keyboardShown = false;

	TextView userCountView;

	/**
	 * Measured once after the first layout of the chat background and used only for logging here.
	 */
	int chatBackHeight = 0;

	/**
	 * Set by setBye and by ROOM_BYE; the CHAT case reads it to skip the room-close and force-out
	 * handling.
	 */
	boolean isBye = false;

	boolean isByeBlocked = false;

	boolean isRoomClosed = false;

	/**
	 * Set by reset and consumed once by ChatWebViewClient.onPageFinished for the chat page that
	 * reset loads.
	 */
	boolean isReloading = false;

	LiveLayout liveLayout;
	FrameLayout bottomFrame;
	FrameLayout videoContainer;
	FrameLayout overlayLayout;
	QuizView quizView;
	FrameLayout quizLayout;

	FrameLayout videoBottomLayout;

	/**
	 * Starts as a 16:9 height for getScreenSize(0), the value also used as the bottom strip width;
	 * setScaleType later replaces it with the scaled video height. E.g. 1080 gives 1080 * 9 / 16 =
	 * 607 by integer division.
	 */
	private int videoViewHeight = AppController.getInstance().getScreenSize(0) * 9 / 16;

	public WebView chat_WV;
	FrameLayout chatBackLayout;
	EditText chatEdit;
	TextView sendText;
	FrameLayout chatKeyboardLayout;
	FrameLayout chatFrame;
	LinearLayout chatEditLayout;
	ImageButton chatToggleButton;
	ImageButton backButton;

	/**
	 * Last user picked from the user list; a whisper is sent only while it is set, and
	 * sendChatMessage clears it after one send.
	 */
	USER_DATA clickedUser;

	
	/**
	 * Looks up the bottom views, measures the chat background once, then builds the chat WebView
	 * before putting the bottom strip at its normal height; setChatViewSetting runs first so
	 * chat_WV exists for the pageDown in setBottomNormalLayout.
	 */
	private void setBottomSetting()
	{
		AppController.Debug("LiveView - bottomSetting()");
		videoBottomLayout = (FrameLayout) findViewById(R.id.videoBottom_FL);
		chatBackLayout = (FrameLayout) findViewById(R.id.chatback_FL);
		chatBackLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// Removed on its first call so the height is read once, after the first pass has
				// measured the layout.
				chatBackLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				chatBackHeight = chatBackLayout.getMeasuredHeight();
				AppController.Debug("LiveVideoActivity - onGlobalLayout(app.height) : " + AppController.getInstance().getScreenSize(1));
				AppController.Debug("LiveVideoActivity - onGlobalLayout(chatBack_FL)_height : " + chatBackHeight);
			}
		});

		bottomFrame = (FrameLayout) findViewById(R.id.bottom_FL);
		setChatViewSetting();
		setBottomNormalLayout();
	}

	
	/**
	 * Shrinks the strip under the video by the keyboard height so the chat area moves up above the
	 * keyboard. E.g. videoViewHeight 1200 and keyboardHeight 300 give 600 - 300 = 300 pixels.
	 */
	private void setBottomKeyboardLayout()
	{
		{
			LinearLayout.LayoutParams vbParams = (LinearLayout.LayoutParams) videoBottomLayout.getLayoutParams();
			vbParams.width = AppController.getInstance().getScreenSize(0);
			vbParams.height = videoViewHeight / 2 - keyboardHeight;
			videoBottomLayout.setLayoutParams(vbParams);
		}

		if (chat_WV != null)
		{
			AppController.Debug("LiveView - bottomTop_keyboard(pageDown)");
			// pageDown(true) scrolls the chat page to its end, so the newest lines stay in view
			// after the resize.
			chat_WV.pageDown(true);
		}
	}

	
	/**
	 * Sets the strip to half the video height, e.g. 607 gives 303; it runs when the keyboard
	 * hides, on back, on finish and after setScaleType changes videoViewHeight.
	 */
	private void setBottomNormalLayout()
	{
		AppController.Debug("LiveView - bottomTop_nomal(videoViewHeight) : " + videoViewHeight);
		{
			LinearLayout.LayoutParams vbParams = (LinearLayout.LayoutParams) videoBottomLayout.getLayoutParams();
			vbParams.width = AppController.getInstance().getScreenSize(0);
			vbParams.height = videoViewHeight / 2;
			videoBottomLayout.setLayoutParams(vbParams);
		}

		if (chat_WV != null)
		{
			AppController.Debug("LiveView - bottomTop_nomal(pageDown)");
			chat_WV.pageDown(true);
		}
	}

	
	/**
	 * Keeps the input row, the toggle icon, the chat frame's bottom padding and the input focus in
	 * step with each other.
	 */
	private void setChatEditVisible(boolean value)
	{
		AppController.Debug("PortraitLiveView - chatEditVisible(value) : " + value);
		if (value)
		{
			chatEditLayout.setVisibility(View.VISIBLE);
			chatToggleButton.setImageResource(R.drawable.chat_switch_btn_on);
			chatFrame.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.player_wapper_margin_bot));
			chatEdit.requestFocus();
		} else
		{
			chatEditLayout.setVisibility(View.GONE);
			chatToggleButton.setImageResource(R.drawable.chat_switch_btn_off);
			chatFrame.setPadding(0, 0, 0, 0);
			chatEdit.clearFocus();
		}
	}

	/**
	 * Sets up the chat WebView: hardware layer, the shared web settings and user agent from
	 * AppController, a transparent background, a client for page events, a touch listener that
	 * closes the input on a tap, and a chrome client that turns JavaScript alert and confirm into
	 * native dialogs.
	 */
	private void setChatViewSetting()
	{
		chatFrame = (FrameLayout) findViewById(R.id.chat_FL);

		chat_WV = (WebView) findViewById(R.id.chat_WV);
		{
			chat_WV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		AppController.getInstance().setWebViewWebSetting(chat_WV);
		chat_WV.setHorizontalScrollBarEnabled(false);
		chat_WV.setVerticalScrollBarEnabled(false);
		chat_WV.setBackgroundColor(0x00000000);
		
		AppController.getInstance().setUserAgent(context, chat_WV.getSettings());

		AppController.Debug("QuizLive - chatViewSetting(chatViewSetting)");
		chat_WV.setWebViewClient(new ChatWebViewClient());
		chat_WV.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN :
					AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_DOWN");
					touchDownX = event.getX();
					touchDownY = event.getY();
					break;

				case MotionEvent.ACTION_UP :
					chatWebTouch(touchDownX, touchDownY, event.getX(), event.getY());
					AppController.Debug("LiveView - onTouch(chat_WV)_ACTION_UP");
					break;
				}

				// Returning false lets the WebView still handle the touch, so the chat keeps
				// scrolling.
				return false;
			}

		});

		chat_WV.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				AppController.Debug("QuizLive - onJsAlert(url) : " + url);
				AppController.Debug("QuizLive - onJsAlert(message) : " + message);

				// The dialog cannot be cancelled, so the only way out is the button that calls
				// result.confirm, which the page's alert is waiting on.
				new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setCancelable(false).create().show();

				// Returning true tells the WebView the alert is handled here, so it does not show
				// its own.
				return true;
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
			{
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				AppController.Debug("QuizLive - onJsConfirm");
				// YES confirms and NO cancels, which the page's confirm() receives as true or
				// false.
				new AlertDialog.Builder(context).setMessage(message).setPositiveButton("YES", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				}).setCancelable(false).create().show();

				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
			{
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);

			}
		});
	}

	
	/**
	 * Closes the keyboard only while the input row is open, but resets the bottom strip to its
	 * normal height in every case.
	 */
	private void hideChatInput()
	{
		AppController.Debug("QuizLive - chatWebTouch()");
		if (chatEditLayout.getVisibility() == View.VISIBLE)
		{
			inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
			chatEdit.clearFocus();
			keyboardShown = false;
		}

		setBottomNormalLayout();
	}

	/** 오버레이 설정 */
	private void setOverlayClickListeners()
	{
		// The overlay is the leave prompt that onBackPressed shows; its empty click listener makes
		// it consume taps so the views beneath get none. Close hides it, while finish hides it and
		// calls finishView.
		overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);
		overlayLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		TextView cancelView = (TextView) findViewById(R.id.close_TV);
		TextView finishView = (TextView) findViewById(R.id.finish_TV);

		cancelView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				overlayLayout.setVisibility(View.GONE);
			}
		});

		finishView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				overlayLayout.setVisibility(View.GONE);
				finishView();
			}
		});
	}

	boolean isForceOut = false;

	
	/**
	 * Parses the outer JSON, reads its json_str field as a second JSON object and switches on
	 * n_msg_type. Many types only log; types 7, 11 and 12 compare user_key with the signed-in
	 * user's key to set isForceOut or the manager flag, 999 passes its type field to the video
	 * surface, and 800 to 803 drive the quiz panel. A missing field throws JSONException, which
	 * stops parsing at that field and prints the stack trace.
	 */
	private void parseChatMessage(String message)
	{
		AppController.Debug("QuizLive - getMessageType(msg) : " + message);
		// A plain text check skips JSON parsing for messages that do not contain the type key
		// anywhere.
		if (!message.contains("n_msg_type")) return;

		try
		{
			JSONObject object = new JSONObject(message);

			// The type lives in a nested JSON string, not in the outer object, so that string is
			// parsed a second time.
			String mString = object.getString("json_str");
			object = new JSONObject(mString);
			int type = object.getInt("n_msg_type");
			AppController.Debug("QuizLive - getMessageType(type) : " + type);
			switch (type)
			{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :

				break;

			case 6 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_LIKE_MESSAGE)");

				break;

			case 7 : // forced out of the room

				// Only a force-out aimed at this user sets the flag; the toast and the finish come
				// with the later CHAT message.
				int userKey = object.getInt("user_key");

				if (userKey == AppController.getInstance().getUserData().key) // 본인이면
				{
					isForceOut = true;
				}
				break;

			case 8 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_CHAT)");

				break;

			case 9 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_FREEZE_USER)");

				break;

			case 10 :

				break;

			case 11 :

				userKey = object.getInt("user_key");
				if (userKey == AppController.getInstance().getUserData().key)
				{
					AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_SET_MANAGER)");
					// The manager flag lives on the shared current live data, so other screens
					// reading it see the change.
					AppController.getInstance().getCurrentLiveData().isManager = true;
				}
				break;

			case 12 :

				userKey = object.getInt("user_key");
				if (userKey == AppController.getInstance().getUserData().key)
				{
					AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_OUT_MANAGER)");
					AppController.getInstance().getCurrentLiveData().isManager = false;
				}
				break;

			case 13 :

				userKey = object.getInt("user_key");
				// A message for another user returns here, ending the method without the log
				// below.
				if (userKey != AppController.getInstance().getUserData().key) return;

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_USER)");

				break;

			case 14 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_UNFREEZE_CHAT)");

				break;

			case 99 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_ROOM_OUT)");

				break;

			case 15 :
				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_SETTING_TICKET)");
				break;

			case 80 :

				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_DUSAN)");

				break;

			case 82 :
			case 83 :
				// the user key is read but not used
				object.getInt("user_key");
				int myKey = AppController.getInstance().getUserData().key;
				break;

			case 70 :
				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_MISSION_REFRESH)");
				break;

			case 999 :
				AppController.Debug("NewLiveView - getMessageType(CHAT_MESSAGE_TYPE_NETWORK_STATE)");
				// The numeric type field is passed unchanged to setBufferIMG on the video surface.
				int netDepth = object.getInt("type");
				liveLayout.getVideoSurface().setBufferIMG(netDepth);
				break;

			case 800 : // quiz info
			case 801 : // quiz answer

				// Both types rebuild quizData from scratch, first dismissing any open quiz dialog
				// so it does not act on the previous question.
				if (quizDialog != null && quizDialog.isShowing()) quizDialog.dismiss();
				quizData = new QUIZ_DATA();

				quizData.num = object.getInt("qi_num");
				quizData.key = object.getInt("qz_num");

				quizData.question = object.getString("q_str");

				ANSWER_DATA answer1 = new ANSWER_DATA();
				ANSWER_DATA answer2 = new ANSWER_DATA();
				ANSWER_DATA answer3 = new ANSWER_DATA();
				ANSWER_DATA answer4 = new ANSWER_DATA();

				answer1.title = object.getString("a1_str");
				answer2.title = object.getString("a2_str");
				answer3.title = object.getString("a3_str");
				answer4.title = object.getString("a4_str");

				// Four answers are added in order a1 to a4; each Y flag below becomes true, and
				// any other text, lowercase y included, becomes false.
				quizData.answers.add(answer1);
				quizData.answers.add(answer2);
				quizData.answers.add(answer3);
				quizData.answers.add(answer4);
				if (object.getString("heart_yn").equals("Y"))
					quizData.isHeartUse = true;
				else
					quizData.isHeartUse = false;

				if (object.getString("event_yn").equals("Y"))
					quizData.isEvent = true;
				else
					quizData.isEvent = false;

				if (object.getString("join_yn").equals("Y"))
					quizData.isJoin = true;
				else
					quizData.isJoin = false;

				AppController.Debug("QuizLive - getMessageType(heartInfo)_qi_num : " + quizData.num);
				AppController.Debug("QuizLive - getMessageType(heartInfo)_heart_yn : " + object.getString("heart_yn"));
				// heart is read only for this log, yet a missing heart field still throws and
				// stops the update before the panel changes.
				AppController.Debug("QuizLive - getMessageType(heartInfo)_heart : " + object.getInt("heart"));

				// 800 loads the question and starts the panel; 801 first adds the right answer,
				// the end flag, the prize, this user's answer, the join count and the per-answer
				// counts, then calls quizCheck.
				if (type == 800)
				{
					AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_QUIZ_INFO)");

					quizView.QuizDataSetting(quizData);

					if (quizLayout.getVisibility() != View.VISIBLE) quizLayout.setVisibility(View.VISIBLE);

					quizView.start();
				} else if (type == 801)
				{
					AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_QUIZ_ANSWER)");

					quizData.successAnswerNum = object.getInt("right_a");
					if (object.getString("end_yn").equals("Y"))
						quizData.isEndQuestion = true;
					else
						quizData.isEndQuestion = false;
					quizData.totalRewardGold = object.getInt("prize_money");
					quizData.selectAnswerNum = object.getInt("my_a");
					quizData.joinUserCount = object.getInt("join_cnt");

					// The counts go onto the ANSWER_DATA objects already in quizData.answers, so
					// quizCheck sees them without re-adding anything.
					answer1.selectCount = (object.getInt("a1_cnt"));
					answer2.selectCount = (object.getInt("a2_cnt"));
					answer3.selectCount = (object.getInt("a3_cnt"));
					answer4.selectCount = (object.getInt("a4_cnt"));

					quizView.quizCheck(quizData);

					if (quizLayout.getVisibility() != View.VISIBLE) quizLayout.setVisibility(View.VISIBLE);
				}

				// With the overlay already hidden this return ends the method as the break would;
				// otherwise the overlay is hidden so it does not cover the quiz.
				if (overlayLayout.getVisibility() != View.VISIBLE) return;

				overlayLayout.setVisibility(View.GONE);
				break;

			case 802 :
				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_QUIZ_HEART)");

				// Closes the keyboard only if the detector reported it open.
				if (keyboardShown) inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);

				if (overlayLayout.getVisibility() != View.VISIBLE) return;

				overlayLayout.setVisibility(View.GONE);
				break;

			case 803 :
				AppController.Debug("QuizLive - getMessageType(CHAT_MESSAGE_TYPE_RESULT)");

				QUIZ_DATA quizResultData = new QUIZ_DATA();
				quizResultData.successUserCount = object.getInt("winner_cnt");
				quizResultData.successGold = object.getInt("winner_money");

				ArrayList<String> userListDatas = new ArrayList<String>();
				// isNull is true for a missing key as well as a JSON null, so either case leaves
				// an empty winner list instead of throwing.
				if (!object.isNull("winner_user"))
				{
					JSONArray array = object.getJSONArray("winner_user");
					String mStringArray[] = new String[array.length()];

					for (int j = 0; j < mStringArray.length; j++)
					{
						mStringArray[j] = array.getString(j);
						userListDatas.add(mStringArray[j]);
					}
				}
				quizResultData.userListDatas = userListDatas;
				quizView.setResultLayout(quizResultData);
				
				// The result is shown even if the panel was hidden, unlike the 800 and 801 paths
				// that only show it when it is not visible.
				quizLayout.setVisibility(View.VISIBLE);

				if (keyboardShown) inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);

				if (overlayLayout.getVisibility() != View.VISIBLE) return;

				overlayLayout.setVisibility(View.GONE);
				break;
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Latest question built by parseChatMessage; the 7074 case reads isEndQuestion from it.
	 */
	QUIZ_DATA quizData;
	/**
	 * The single tracked quiz dialog; each new one replaces the reference, and a new question
	 * dismisses it if it is showing.
	 */
	Custom_Dialog_Quiz quizDialog;

	
	/**
	 * Adds a full-size detector view to the activity content to learn when the soft keyboard opens
	 * or closes, and resizes the bottom strip each time. Before PORT_FIRST_KEYBOARD is set, the
	 * first positive height that differs from the current one is stored and the flag set; after
	 * that, only heights above keyboard_min_height are stored and applied to the keyboard spacer.
	 * E.g. with the flag set and a minimum of 200, a report of 150 leaves keyboardHeight
	 * unchanged.
	 */
	private void setKeyboardListener()
	{
		AppController.Debug("QuizLive - keyboardSetting()");
		keyboardDetector = new SoftKeyboardDectectorView(context);
		((Activity) context).addContentView(keyboardDetector, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		keyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener()
		{
			@Override
			public void onShowSoftKeyboard(int keyHeight)
			{
				AppController.Debug("QuizLive - onShowSoftKeyboard(orientation)");
				AppController.Debug("QuizLive - onShowSoftKeyboard(keyHeight) : " + keyHeight);

				keyboardShown = true;

				if (prefs.getBoolean("PORT_FIRST_KEYBOARD", false))
				{
					AppController.Debug("QuizLive - onShowSoftKeyboard(PORT_KEY_HEIGHT) : " + prefs.getInt("PORT_KEY_HEIGHT", 0));
					if (keyHeight > (int) getResources().getDimension(R.dimen.keyboard_min_height))
					{
						prefsEditor.putInt("PORT_KEY_HEIGHT", keyHeight);
						// commit writes the preferences synchronously on this thread before
						// returning.
						prefsEditor.commit();
						keyboardHeight = keyHeight;

						{
							LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) chatKeyboardLayout.getLayoutParams();
							frameParams.height = keyboardHeight;
							chatKeyboardLayout.setLayoutParams(frameParams);
						}
					}
				} else
				{
					AppController.Debug("QuizLive - onShowSoftKeyboard(port_keyboardHeight) : " + keyboardHeight);
					AppController.Debug("QuizLive - onShowSoftKeyboard(keyHeight) : " + keyHeight);
					if (keyHeight > 0 && keyboardHeight != keyHeight)
					{
						keyboardHeight = keyHeight;
						prefsEditor.putBoolean("PORT_FIRST_KEYBOARD", true);
						prefsEditor.putInt("PORT_KEY_HEIGHT", keyboardHeight);
						prefsEditor.commit();
					}
				}

				// Runs on every show, even when nothing was stored, so the layout uses whatever
				// keyboardHeight is current.
				setBottomKeyboardLayout();
			}
		});

		keyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener()
		{
			@Override
			public void onHiddenSoftKeyboard()
			{
				AppController.Debug("QuizLive - onHiddenSoftKeyboard()");
				setBottomNormalLayout();
				keyboardShown = false;
			}
		});
	}

	
	/**
	 * Wires the toggle that opens and closes the input row and the on-screen back button, which
	 * shares onBackPressed with the hardware back path.
	 */
	private void setChatButtons()
	{
		chatEditLayout = (LinearLayout) findViewById(R.id.chat_edit_LL);

		chatToggleButton = (ImageButton) findViewById(R.id.chat_btn_IB);
		chatToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (chatEditLayout.getVisibility() == View.GONE)
				{
					setChatEditVisible(true);
				} else
				{
					// The keyboard is closed explicitly here, since setChatEditVisible only clears
					// focus when hiding the row.
					inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
					setChatEditVisible(false);
				}

			}
		});
		
		backButton = (ImageButton) findViewById(R.id.back_IB);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back is ignored while isReady is true or while the leave prompt is already
				// shown.
				if (isReady) return;
				if (overlayLayout.getVisibility() == View.VISIBLE) return;

				onBackPressed();
			}
		});
	}

	
	private void sendChatMessage()
	{
		if (AppController.getInstance().getChat() == null) return;

		if (isReady) return;

		if (chatEdit.getText().toString().length() > 0)
		{
			String msg = chatEdit.getText().toString();

			// Quotes are replaced before either path, so the text holds no raw quote when it is
			// wrapped in the quoted arguments below.
			msg = msg.replace("'", "&#39;");
			msg = msg.replace("\"", "&quot;");

			if (clickedUser == null)
			{
				AppController.Debug("QuizLive - sendMessage(clickUser == null)");
				AppController.getInstance().getChat().sendMSG(msg);
			} else
			{
				AppController.Debug("QuizLive - sendMessage(getMSG) : " + msg);

				String getMSG = msg;

				// Only text that starts with @ and has a space after its first character counts as
				// a whisper, and the part after the first space becomes the body. Any other text
				// goes out as a normal message, and clickedUser is cleared either way.
				if (getMSG.substring(0, 1).equals("@") && getMSG.indexOf(" ") > 0)
				{
					String sendMSG = getMSG.substring(getMSG.indexOf(" ") + 1, getMSG.length());

					AppController.Debug("QuizLive - sendMessage(getMSG_2) : " + sendMSG);

					// Backslashes are doubled and % is written as the JavaScript escape \x25, so
					// those characters reach secretChat as typed.
					msg = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + clickedUser.key + "','" + sendMSG.replace("\\", "\\\\").replace("%", "\\x25") + "'";

					AppController.Debug("QuizLive - sendMessage(SecretMSG) : " + msg);

					chat_WV.loadUrl("javascript:secretChat(" + msg + ")");

				} else
				{
					AppController.getInstance().getChat().sendMSG(msg);
				}
				clickedUser = null;
			}
		}

		chatEdit.setText("");
	}

	/**
	 * Closes the keyboard before showing the exit dialog; the dialog gets eventHandler so its
	 * choice comes back as a message.
	 */
	private void openExitDialog()
	{
		inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
		Custom_Dialog_Finish_Message finish = new Custom_Dialog_Finish_Message(context, eventHandler);
		finish.show();
	}

	/**
	 * Keeps one LiveLayout for the view's lifetime: each reset clears the container and re-adds
	 * the same instance rather than building a new one.
	 */
	private void initVideoView()
	{
		AppController.Debug("LiveView - vlcSetting()");

		if (videoContainer.getChildCount() > 0)
		{
			videoContainer.removeAllViews();
		}

		if (liveLayout == null)
		{
			liveLayout = new LiveLayout(context, eventHandler);
		}

		videoContainer.addView(liveLayout);
	}

	/**
	 * Layout and listeners are ready once preInit returns; video and chat do not start until
	 * reset.
	 */
	public PortraitQuizLiveView(Context context, Handler activityHandler)
	{
		super(context);

		this.activityHandler = activityHandler;
		this.context = context;

		preInit();
	}

	/**
	 * Uses the framework's config_showNavigationBar flag when it exists; otherwise a device
	 * lacking either a hardware back or home key is treated as showing the bar. Returns the system
	 * navigation_bar_height in pixels, or 0 when there is no bar or no such dimension.
	 */
	private int getNavigationBarHeight()
	{
		boolean showNavigationBar;
		int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if (resourceId > 0)
		{
			showNavigationBar = context.getResources().getBoolean(resourceId);
		} else
		{
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
			showNavigationBar = !hasBackKey || !hasHomeKey;
		}

		if (showNavigationBar)
		{
			int resourceId2 = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId2 > 0)
			{
				return context.getResources().getDimensionPixelSize(resourceId2);
			}
		}
		return 0;
	}
	
	/**
	 * Every chat message passes through here: a user_total_count field updates the count label,
	 * then the message is parsed for quiz and user state, and finally it is escaped and handed to
	 * the page's chatData function.
	 */
	private void setMessage(String msg)
	{
		AppController.Debug("QuizLive - setMessage(msg) : " + msg);
		if (msg.contains("user_total_count"))
		{
			try
			{
				JSONObject object = new JSONObject(msg);
				userCountView.setText(object.getInt("user_total_count") + "");
				AppController.Debug("QuizLive - setMessage(user_total_count) : " + object.getInt("user_total_count"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (chat_WV != null)
		{
			parseChatMessage(msg);

			// escape for the single-quoted JavaScript string literal
			msg = msg.replace("\\", "\\\\").replace("'", "\\'");

			// The two replacements above run in that order so the backslashes added before quotes
			// are not doubled again; e.g. it's becomes it\'s and a\b becomes a\\b inside
			// chatData('...').
			chat_WV.loadUrl("javascript:chatData('" + msg + "')");
			AppController.Debug("QuizLive - javascript(setMessage)");
		}
	}

	/**
	 * Fits the video to the screen height minus the status bar while keeping the aspect ratio from
	 * quality, which must hold two integers around an x. If the result is narrower than the
	 * screen, it switches to full width and derives the height instead. E.g. on a 1080 by 1920
	 * screen with a 60 status bar, 1280x720 gives height 1860 and width 3306, which is kept;
	 * 720x1280 gives width 1046, below 1080, so the size becomes 1080 by 1920.
	 */
	private void setScaleType(boolean changeOrientation)
	{
		String sizes[] = AppController.getInstance().getCurrentLiveData().quality.split("x");

		int viewHeight = AppController.getInstance().getScreenSize(1) - AppController.getInstance().getStatusHeight();
		int viewWidth = Integer.parseInt(sizes[0]) * viewHeight / Integer.parseInt(sizes[1]);

		AppController.Debug("QuizLive - setScaleType(height) : " + viewHeight);
		AppController.Debug("QuizLive - setScaleType(width) : " + viewWidth);

		if (viewWidth < AppController.getInstance().getScreenSize(0))
		{
			viewWidth = AppController.getInstance().getScreenSize(0);

			viewHeight = Integer.parseInt(sizes[1]) * viewWidth / Integer.parseInt(sizes[0]);
		}

		AppController.Debug("QuizLive - setScaleType(width)_setting : " + viewWidth);
		AppController.Debug("QuizLive - setScaleType(height)_setting : " + viewHeight);

		// Stored so the bottom strip, which is half this value, follows the new video height.
		videoViewHeight = viewHeight;
		AppController.Debug("QuizLive - setScaleType(width) : " + viewWidth);
		AppController.Debug("QuizLive - setScaleType(height) : " + viewHeight);

		LayoutParams params = (LayoutParams) videoContainer.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		videoContainer.setLayoutParams(params);

		LayoutParams liveParams = (LayoutParams) liveLayout.getLayoutParams();
		liveParams.width = viewWidth;
		liveParams.height = viewHeight;
		liveParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		LayoutParams innerParams = (LayoutParams) liveLayout.getVideoSurface().getLayoutParams();
		innerParams.width = viewWidth;
		innerParams.height = viewHeight;
		innerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		LayoutParams effectParmas = (LayoutParams) liveLayout.getEffectView().getLayoutParams();
		effectParmas.width = viewWidth;
		// The effect view is shorter than the video by the sticker panel height, which leaves that
		// band at its bottom free.
		effectParmas.height = viewHeight - context.getResources().getDimensionPixelSize(R.dimen.sticker_panel_height_port);
		effectParmas.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		liveLayout.setLayoutParams(liveParams);
		liveLayout.getVideoSurface().setLayoutParams(innerParams);
		liveLayout.getVideoSurface().setLayoutSize(viewWidth, viewHeight);
		liveLayout.getVideoSurface().invalidate();

		liveLayout.getEffectView().setLayoutParams(effectParmas);
		liveLayout.getEffectView().changeDisPlay(viewWidth, viewHeight);

		setBottomNormalLayout();
	}

	/**
	 * Always returns true, so onBackPressed shows the leave prompt whenever it was hidden.
	 */
	public boolean backCheck()
	{
		setBottomNormalLayout();
		inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
		return true;
	}

	
	float touchDownX = 0;
	float touchDownY = 0;

	/**
	 * A touch that moves at most 10 pixels on each axis counts as a tap and closes the chat input;
	 * larger moves are treated as scrolls. E.g. down at (100,200) and up at (105,208) closes it;
	 * up at (100,230) does not.
	 */
	public void chatWebTouch(float downX, float downY, float upX, float upY)
	{
		if (Math.abs(downX - upX) > 10 || Math.abs(downY - upY) > 10) return;

		hideChatInput();
	}

	/**
	 * Tears down in order: restores the bottom layout and keyboard, disconnects and drops the
	 * shared chat, releases the player, resets the chat page, releases the quiz view, and finally
	 * tells the activity. With the chat set to null, later finishView and setBye calls go straight
	 * back here.
	 */
	public void finishActivity()
	{
		finishCheck();
		AppController.Debug("LiveView - finishActivity()");
		if (AppController.getInstance().getChat() != null)
			AppController.getInstance().getChat().unConnet();
		AppController.getInstance().setChat(null);
		if (liveLayout != null) liveLayout.release();
		chat_WV.loadUrl("");

		if (chatEdit.isFocused()) chatEdit.clearFocus();
		quizView.release();
		activityHandler.sendEmptyMessage(Global.HANDLER_MSG_LIVE_FINISH);
	}

	public void finishCheck()
	{
		setBottomNormalLayout();
		videoBottomLayout.setVisibility(View.VISIBLE);

		inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
	}

	/**
	 * With a live chat connection the leave goes through setBye; without one it finishes at once.
	 */
	public void finishView()
	{
		if (AppController.getInstance().getChat() != null)
		{
			setBye();
		} else
		{
			finishActivity();
		}
	}

	public LiveLayout getLiveLayout()
	{
		return liveLayout;
	}

	/**
	 * Exposes the quiz view's own handler so callers can post quiz messages to it.
	 */
	public Handler getQuizeViewHandler()
	{
		return quizView.getViewHandler();
	}

	public Handler getViewHandler()
	{
		return eventHandler;
	}

	/**
	 * Saves the current live data as loginVideoData before moving to the store, and does nothing
	 * unless the app data enables the store.
	 */
	public void goStore(String store)
	{
		if (!AppController.getInstance().getAppData().isStore) return;

		AppController.getInstance().loginVideoData = AppController.getInstance().getCurrentLiveData();
		AppController.moveStore(context, store);
	}

	/**
	 * Closes the input and the quiz panel, then toggles the leave prompt: hides it if it is shown,
	 * otherwise runs backCheck and shows it.
	 */
	public void onBackPressed()
	{
		AppController.Debug("LiveView - onBackPressed()");

		if (chatEditLayout.getVisibility() == View.VISIBLE)
		{
			inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
			chatEdit.clearFocus();
			keyboardShown = false;
		} 

		if (quizLayout.getVisibility() == View.VISIBLE)
		{
			quizLayout.setVisibility(View.GONE);
		}

		if (overlayLayout.getVisibility() == View.VISIBLE)
		{
			overlayLayout.setVisibility(View.GONE);
		} else if (backCheck())
		{
			overlayLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Plays the current live data's vod_url on liveLayout, which exists only after reset.
	 */
	public void play()
	{
		liveLayout.play(AppController.getInstance().getCurrentLiveData().vod_url);
	}

	/**
	 * Inflates the layout into this view and wires it in a fixed order: keyboard detector, chat
	 * buttons, bottom area with the chat WebView, chat input, keyboard spacer, overlay and quiz
	 * view. The spacer height uses the keyboardHeight loaded from the preferences above.
	 */
	public void preInit()
	{
		AppController.Debug("LiveView - preInit()");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pip_live_trimming_portrait, this);

		isReady = false;

		prefs = context.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		userCountView = (TextView) findViewById(R.id.tv_viewCount);

		// Shows the saved view count only when live data exists and the count is not empty.
		if (AppController.getInstance().getCurrentLiveData() != null && AppController.getInstance().getCurrentLiveData().viewCount.length() > 0) userCountView.setText(AppController.getInstance().getCurrentLiveData().viewCount);
		keyboardHeight = prefs.getInt("PORT_KEY_HEIGHT", 0);

		AppController.Debug("LiveView - preInit(port_keyboardHeight)_save : " + keyboardHeight);
		// A saved height below keyboard_min_height, including the default 0 on first run, is
		// raised to that minimum; e.g. with a minimum of 250, a saved 0 becomes 250.
		if (keyboardHeight < (int) getResources().getDimension(R.dimen.keyboard_min_height))
		{
			keyboardHeight = (int) getResources().getDimension(R.dimen.keyboard_min_height);
		} else
		{
			isPortKeyHeight = true;
		}

		AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + keyboardHeight);
		AppController.Debug("LiveView - preInit(isPortKeyHeight) : " + isPortKeyHeight);
		AppController.Debug("LiveView - preInit(port_keyboardHeight) : " + keyboardHeight);

		videoContainer = (FrameLayout) findViewById(R.id.videoContainer);

		setKeyboardListener();
		setChatButtons();
		setBottomSetting();

		chatEdit = (EditText) findViewById(R.id.chat_et);
		chatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				switch (actionId)
				{
				case EditorInfo.IME_ACTION_SEND :
					sendChatMessage();
					return true;
				}
				return false;
			}

		});

		sendText = (TextView) findViewById(R.id.sendMsg_TV);
		sendText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendChatMessage();
			}
		});

		chatKeyboardLayout = (FrameLayout) findViewById(R.id.chatKeyboard_FL);

		{
			LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) chatKeyboardLayout.getLayoutParams();
			frameParams.height = keyboardHeight;
			chatKeyboardLayout.setLayoutParams(frameParams);
		}

		setOverlayClickListeners();
		quizViewSetting();
	}

	/**
	 * The quiz panel consumes taps through an empty listener, and QuizView gets eventHandler so
	 * its events reach this view's switch.
	 */
	public void quizViewSetting()
	{
		quizLayout = (FrameLayout) findViewById(R.id.quiz_layout);
		quizLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
		quizView = new QuizView(context, eventHandler);
		quizLayout.addView(quizView);
	}

	/**
	 * Order matters: initVideoView must create liveLayout before showPreImageView and setScaleType
	 * use it, and isReloading is set before the chat page loads so onPageFinished acts on that
	 * load.
	 */
	public void reset()
	{
		AppController.Debug("QuizLive - reset()");

		isReloading = true;

		if (chatEdit.isFocused()) chatEdit.clearFocus();

		initVideoView();

		AppController.Debug("QuizLive - reset(getScaleType) : " + AppController.getInstance().getScaleType());

		AppController.networkCheck(context);
		liveLayout.showPreImageView();
		chatEdit.setHint(R.string.chat);

		webChatSetting();

		AppController.Debug("QuizLive - reset(vData.vod_url) : " + AppController.getInstance().getCurrentLiveData().vod_url);
		AppController.Debug("QuizLive - reset(vData.key) : " + AppController.getInstance().getCurrentLiveData().key);
		setScaleType(false);
	}

	/**
	 * isBye is set before bye is sent, so the CHAT message that follows finishes without the
	 * room-close or force-out handling.
	 */
	public void setBye()
	{
		AppController.Debug("QuizLive - setBye()");

		if (AppController.getInstance().getChat() != null)
		{
			isBye = true;
			AppController.getInstance().getChat().bye();
		} else
		{
			finishActivity();
		}
	}

	/**
	 * Unlike preInit, this checks viewCount for null before reading its length.
	 */
	public void setUserCount()
	{
		if (AppController.getInstance().getCurrentLiveData().viewCount != null && AppController.getInstance().getCurrentLiveData().viewCount.length() > 0) userCountView.setText(AppController.getInstance().getCurrentLiveData().viewCount);
	}

	/**
	 * Passes the live key, own key, target key and bjKey as four quoted strings to the page's
	 * userMute; userRoomOut below builds the same list.
	 */
	public void userMute(int key)
	{
		String msg = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + key + "','" + AppController.getInstance().getCurrentLiveData().bjKey + "'";
		AppController.Debug("QuizLive - onclick(landUserClickMenu_mute_IV) : " + msg);
		chat_WV.loadUrl("javascript:userMute(" + msg + ")");
	}

	public void userRoomOut(int key)
	{
		String msg = "'" + AppController.getInstance().getCurrentLiveData().key + "','" + AppController.getInstance().getUserData().key + "','" + key + "','" + AppController.getInstance().getCurrentLiveData().bjKey + "'";
		AppController.Debug("QuizLive - onclick(landUserClickMenu_bye_IV) : " + msg);
		chat_WV.loadUrl("javascript:userRoomOut(" + msg + ")");
	}

	public void userWhisper(String nickName)
	{
		chatEdit.setText("@" + nickName + " ");
		chatEdit.setSelection(chatEdit.length());
	}

	/**
	 * Points the chat connection at eventHandler when one exists, then loads the chat page built
	 * from the live key and the user's own key.
	 */
	public void webChatSetting()
	{
		if (AppController.getInstance().getChat() != null) AppController.getInstance().getChat().setHandler(eventHandler);
		String url = AppController.getInstance().getChatURL(AppController.getInstance().getCurrentLiveData().key, AppController.getInstance().getUserData().key, false);

		chat_WV.loadUrl(url);
		AppController.Debug("QuizLive - onCreate(chatURL) : " + url);
	}

	/**
	 * Handles page events for the chat WebView: the one-time join notice after a reset, logging,
	 * and catching ppappcall links.
	 */
	class ChatWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			// After the load started by reset, appends the join notice once when LchatVisible
			// contains 1, then replaces that shared value so later loads skip it.
			if (isReloading)
			{
				isReloading = false;

				if (AppController.LchatVisible.contains("1"))
				{
					AppController.LchatVisible = "/0";
					AppController.Debug("QuizLive - chat_WV_onPageFinished(appendJoinAlarmMsg)");
					chat_WV.loadUrl("javascript:appendJoinAlarmMsg()");
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			AppController.Debug("QuizLive - onPageStarted(url) : " + url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			AppController.Debug("QuizLive - onReceivedSslError(error.url) : " + error.getUrl());
			// the default implementation cancels the load
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			AppController.Debug("QuizLive - shouldOverrideUrlLoading(url) : " + url);

			// Returning true keeps ppappcall links from loading in the WebView; every other URL
			// loads there as usual.
			if (url.startsWith("ppappcall"))
			{
				AppController.Debug("LiveView_WebView - shouldOverrideUrlLoading(ppappcall)");
				return true;
			}
			return false;
		}
	}

}
