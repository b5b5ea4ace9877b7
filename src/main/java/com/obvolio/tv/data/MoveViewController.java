/*
 * Decides where a tap on a video entry leads and opens the matching playback screen. moveCheck may
 * first send an unverified member to partner authentication. Otherwise it ends any live or VOD
 * session in progress and calls HttpConnection.join_vod, whose reply arrives on the main-thread
 * handler. The handler then shows a refusal, opens AuthCheckActivity, or copies the server's room
 * settings into videoData and calls moveVideo. The context, videoData and isProcessing fields
 * carry state from the request to its reply.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obvolio.tv.AuthCheckActivity;
import com.obvolio.tv.Global;
import com.obvolio.tv.NewLiveActivity;
import com.obvolio.tv.NewReplayVideoActivity;
import com.obvolio.tv.PortraitLiveActivity;
import com.obvolio.tv.PortraitReplayVideoActivity;
import com.obvolio.tv.QuizLiveActivity;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.network.ROOM_MAKE_INFO;

public class MoveViewController {

	private Context context;
	/**
	 * Set true when a join request is sent and cleared once a 3076 or 3077 reply is handled; while
	 * true, moveCheck from a non-super user returns at once.
	 */
	boolean isProcessing = false;
	/**
	 * The entry being opened; the handler updates it in place from the reply before passing it to
	 * moveVideo.
	 */
	VIDEO_DATA videoData;

	public void moveCheck(Context _context, VIDEO_DATA _videoData) {


		// Signed-in members whose userCI is the string "false" go to partner authentication
		// instead of playback; super users skip this.
		if( !AppController.isSuperUser && AppController.getInstance().getUserData().key > 0
				&& AppController.getInstance().getUserData().userCI != null
				&&  AppController.getInstance().getUserData().userCI.equals("false"))
		{
			// The partner ID is AppController.TAG unless user_PID is non-empty.
			String partnerId = AppController.TAG;
			if ( AppController.getInstance().user_PID != null && AppController.getInstance().user_PID.length() > 0)
				partnerId  = AppController.getInstance().user_PID;

			AppController.getInstance().userAuthPartner( _context, "U", "MEMBER", partnerId);

			return;
		}

		AppController.Debug("MoveViewController - moveCheck(isCheck) : " + isProcessing);

		AppController.Debug("MoveViewController - moveCheck(vData.key) : " + _videoData.key);

		AppController.Debug("MoveViewController - moveCheck(vData.type) : " + _videoData.type);

		// Super users open the video with no server check and never touch isProcessing.
		if( AppController.isSuperUser )
		{
			moveVideo(_context, _videoData);

			return;
		}

		// Repeat taps while a request is pending are dropped.
		if (isProcessing)
			return;

		isProcessing = true;

		// A running live session is ended through chat bye when a chat exists, otherwise by
		// sending HANDLER_MSG_LIVE_FINISH to the live handler.
		if (AppController.getInstance().getCurrentLiveData() != null )
		{
			AppController.Debug("MoveViewController - moveCheck(111111)");

			AppController.Debug("MoveViewController - moveCheck(33333)");

			if (AppController.getInstance().getChat() != null)
				AppController.getInstance().getChat().bye();
			else
			{
				if (AppController.getInstance().getLiveHandler() != null)
					AppController.getInstance().getLiveHandler().sendEmptyMessage(Global.HANDLER_MSG_LIVE_FINISH);
			}
		}

		if (AppController.getInstance().getCurrentVodData() != null)
		{
			if (AppController.getInstance().vodHandler != null)
				AppController.getInstance().vodHandler.sendMessage(AppController.getInstance().vodHandler.obtainMessage(2060));
		}

		// Both fields must be set before join_vod, because the handler reads them when the reply
		// arrives.
		context = _context;

		videoData = _videoData;

		// Both branches send the same join_vod request with an empty last argument; the non-"1"
		// branch only logs the price first.
		if( videoData.type.equals("1"))
		{
			HttpConnection.join_vod(context, handler, videoData.key, "");
		}
		else
		{
			AppController.Debug("MoveViewController - moveVideo(videoData.price) : " + videoData.price);
			HttpConnection.join_vod(context, handler, videoData.key, "");
		}
	}

	/**
	 * Opens the screen without a server check. Type "1" is live: a quiz room needs a signed-in
	 * user (key > 0) or login starts with request code 1002. Other live rooms open NewLiveActivity
	 * for screenType 1, else PortraitLiveActivity.
	 */
	public void moveVideo(Context _context, VIDEO_DATA _videoData)
	{
		AppController.getInstance().setContext( _context );

		AppController.Debug("MoveViewController - moveVideo(vData.type)_data : " + _videoData.type);

		videoData = _videoData;

		context = _context;

		if( _videoData.type.equals("1"))
		{
			Intent intent;

			if( videoData.isQuiz )
			{
				if( AppController.getInstance().getUserData().key <= 0 )
				{
					AppController.getInstance().goLogin(_context, 1002);
					return;
				}

				intent = new Intent(_context, QuizLiveActivity.class);
			}
			else
			{
				if( videoData.screenType == 1)
					intent = new Intent(_context, NewLiveActivity.class);
				else
					intent = new Intent(_context, PortraitLiveActivity.class);
			}

			intent.putExtra("VIDEO_DATA", videoData);
			((Activity)_context).startActivityForResult(intent, 1028);
		}
		else
		{
			AppController.Debug("MoveViewController - moveVideo(VIDEO_TYPE_VOD/VIDEO_TYPE_HIGHLIGHT)");

			Intent intent;

			// Example: isYoutube false and screenType 2 gives PortraitReplayVideoActivity; a
			// YouTube entry or screenType 1 gives NewReplayVideoActivity.
			if( !videoData.isYoutube && videoData.screenType != 1 )
				intent = new Intent(_context, PortraitReplayVideoActivity.class);
			else
				intent = new Intent(_context, NewReplayVideoActivity.class);

			intent.putExtra("VIDEO_DATA", videoData);
			_context.startActivity(intent);

			// Only the replay branch clears the flag here; a live open from the handler is cleared
			// after the handler's switch.
			isProcessing = false;
		}
	}

	/**
	 * Runs on the main looper, so Toasts and activity starts happen on the UI thread. A handled
	 * 3076 or 3077 reply breaks out to clear isProcessing; 8006 and unknown codes return and leave
	 * it as is.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 3076: // AUTH_VOD
				{
					AppController.Debug("MoveViewController - handleMessage(AUTH_VOD)_msg.arg1 : " +  msg.arg1);

					// arg1 1 means more checks are needed, 2 means access is granted, and any
					// other value carries an error string in obj, shown only if non-null.
					switch( msg.arg1 )
					{
						case 1: // 권한체크를 위한 팝업을 띄워야 함
						{
							AUTH_DATA data = (AUTH_DATA)msg.obj;

							// Proceeds only if joinCount is the string "true"; otherwise it shows
							// the auth-failure toast.
							if( data.joinCount.equals("true")){

								// 회원은 밴 상태일때 막는다.
								if( AppController.getInstance().getUserData().key > 0 && !data.blackList.equals("true")){
									// Shown to a signed-in user whose blackList is anything but
									// "true"; guests skip this check.
									Toast.makeText(context, AppController.getInstance().getUserData().nickName +
											context.getResources().getString(R.string.move_user_restricted), Toast.LENGTH_SHORT).show();
									isProcessing = false;
									return;
								}

								// checkAuth shows its own reason, so only the flag is cleared
								// here.
								if( checkAuth(data) )
								{
									isProcessing = false;
									return;
								}

								// The gift sender lists travel to AuthCheckActivity inside
								// VIDEO_DATA.
								videoData.dragonSendUsers = data.dragonSendUsers;

								videoData.loveSendUsers = data.loveSendUsers;

								Intent intent = new Intent(context, AuthCheckActivity.class);
								intent.putExtra("VIDEO_DATA", videoData);
								intent.putExtra("AUTH_DATA", data);
								context.startActivity(intent);
							}
							else{
								Toast.makeText(context, context.getResources().getString(R.string.move_auth_fail), Toast.LENGTH_SHORT).show();
								isProcessing = false;
								return;
							}
						}
						break;

						case 2: // 권한 있음
						{
							// An arg2 of 1 marks the viewer as a manager.
							if( msg.arg2 == 1 )
								videoData.isManager = true;

							AUTH_DATA data = (AUTH_DATA)msg.obj;

							// The server's values overwrite the listing's; screenType and isQuiz
							// decide which activity moveVideo opens, so they are copied before the
							// call.
							videoData.chatHost = data.chatHost;
							videoData.isPurchaseTicket = data.isPurchaseTicket;
							videoData.isFanRoom = data.isFanRoom;
							videoData.isFreeze = data.isFreeze;

							videoData.dragonSendUsers = data.dragonSendUsers;

							videoData.loveSendUsers = data.loveSendUsers;

							videoData.hotTime = data.hotTime;

							videoData.screenType = data.screenType;

							videoData.jsonUserLevelupInfo = data.jsonUserLevelupInfo;

							videoData.reCommendCount = data.reCommendCount;

							videoData.isQuiz = data.isQuiz;

							videoData.viewCount = data.userCount;

							videoData.isAdultSticon = data.isAdultSticon;

							AppController.Debug("MoveViewController - handleMessage(videoData.isAdultSticon) : " + videoData.isAdultSticon);

							moveVideo(context, videoData);
						}
						break;

						default:
						{
							String msgString = (String)msg.obj;

							if( msgString != null ){
								AppController.Debug("MoveViewController - handleMessage(msg) : " + msgString);
								Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
							}

						}
						break;
					}

				}
				break;

				// Unlike 3076, case 1 here skips the joinCount and blacklist checks, and case 2
				// copies fewer fields, so isQuiz, isFreeze and isManager keep their earlier
				// values.
				case 3077: // AUTH_PURCHASE_VOD
				{
					AppController.Debug("MoveViewController - handleMessage(AUTH_PURCHASE_VOD)_msg.arg1 : " + msg.arg1);

					switch (msg.arg1)
					{
						case 1: // 권한체크를 위한 팝업을 띄워야 함
						{
							AUTH_DATA data = (AUTH_DATA)msg.obj;

							if( checkAuth(data) )
							{
								isProcessing = false;
								return;
							}

							Intent intent = new Intent(context, AuthCheckActivity.class);
							intent.putExtra("VIDEO_DATA", videoData);
							intent.putExtra("AUTH_DATA", data);
							context.startActivity(intent);
						}
						break;

						case 2: // 권한 있음
						{
							AUTH_DATA data = (AUTH_DATA)msg.obj;

							videoData.chatHost = data.chatHost;

							videoData.dragonSendUsers = data.dragonSendUsers;

							videoData.loveSendUsers = data.loveSendUsers;

							videoData.hotTime = data.hotTime;

							videoData.screenType = data.screenType;

							videoData.reCommendCount = data.reCommendCount;

							videoData.isAdultSticon = data.isAdultSticon;

							moveVideo(context, videoData);
						}
						break;

						default:
						{
							String msgString = (String)msg.obj;

							if( msgString != null ){
								AppController.Debug("MoveViewController - handleMessage(msg) : " + msgString);
								Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
							}

						}
						break;
					}
				}
				break;

				case 8006:
					// Sends a new ROOM_MAKE_INFO request that replies to this same handler.
					new ROOM_MAKE_INFO().ConnectServer(handler);
					return;

				default:
					return;
			}

			isProcessing = false;
		}
	};

	/**
	 * Returns true after a toast when the user must stop, checking in order: the server flag (live
	 * only), adult_age, then isRestriction, which also signs out. Example: a VOD with server
	 * "false" and the other two "true" returns false.
	 */
	private boolean checkAuth(AUTH_DATA data)
	{
		if( videoData.type.equals("1") && ! data.server.equals("true")){
			Toast.makeText(context, context.getResources().getString(R.string.move_server_check), Toast.LENGTH_SHORT).show();

			return true;
		}

		if( ! data.adult_age.equals("true")){
			Toast.makeText(context, context.getResources().getString(R.string.move_adult_age_limit), Toast.LENGTH_SHORT).show();

			return true;
		}

		if( ! data.isRestriction.equals("true")){
			Toast.makeText(context, context.getResources().getString(R.string.move_restricted_room), Toast.LENGTH_SHORT).show();

			logOut();

			return true;
		}

		return false;
	}

	/**
	 * Replaces the user data with a fresh USER_DATA and sends message 3003 to the main handler.
	 */
	private void logOut()
	{
		AppController.Debug("MoveViewController - logOut()");

		USER_DATA userData = new USER_DATA();
		AppController.getInstance().setUserData(userData);

		AppController.getInstance().getMainHandler().sendEmptyMessage(3003);
	}
}
