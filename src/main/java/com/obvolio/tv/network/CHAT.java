/*
 * Keeps one chat-room session on a packet socket and reports every outcome to an Android Handler
 * as message codes. The session can create a broadcast room, join a room, or reattach using the
 * chat key stored in MAKE_ROOM. make(), join() or reConnect() store the handler (and, for join,
 * the video record) and register this object with WSocketManager under a protocol name. When the
 * socket is accepted, fireDataAcceptedEvent sends the matching handshake and reads the reply; on
 * result 1 it stays in a loop turning each server packet into a handler message. The AsyncTask
 * inner classes write outgoing requests on the socket saved by that method, post their code with
 * arg1 -1 when the write throws, and receive replies through that loop; room settings live in
 * AppController's shared MAKE_ROOM record.
 */
package com.obvolio.tv.network;

import static com.obvolio.tv.data.AppController.Debug;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BQ_DATA;
import com.obvolio.tv.data.BROADCAST_CHANGE_DATA;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.QUIZ_DATA;
import com.obvolio.tv.data.RTC_DATA;
import com.obvolio.tv.data.VIDEO_DATA;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.DataEventListener;
import app.net.WSocketManager;
import app.net2.PacketReader;
import app.net2.PacketWriter;
import app.net2.SocketPacketStream;

/**
 * One instance holds a single socket, handler and listening flag, and make, join and reConnect
 * reuse these same fields, so an instance serves one session at a time.
 */
public class CHAT implements DataEventListener {

	public static final int RTC_MODE_UtoB = 1;
	public static final int RTC_MODE_BtoU = 2;
	/**
	 * Receiver of every result message, used by both the background tasks and the reading loop;
	 * reConnect() does not set it, so make(), join() or setHandler() must have run first.
	 */
	private Handler handler;
	/**
	 * Set only by join(); the ROOM_JOIN handshake reads its key and writes the stream address and
	 * quiz flag back into it.
	 */
	private VIDEO_DATA videoData;
	/**
	 * Keeps the reading loop in fireDataAcceptedEvent running; it starts true, is cleared by
	 * unConnet() and by a failed reconnect, and is only checked between packets.
	 */
	boolean listening = true;
	/**
	 * Socket handed over by fireDataAcceptedEvent; it stays null until that method runs, so any
	 * send before then fails (ByeTask through its explicit check, the others through the exception
	 * they catch) and reports -1.
	 */
	SocketPacketStream connection;

	/**
	 * Sends a leave request with no payload. Unlike the other tasks, it posts 8006 with arg1 1 as
	 * soon as the write succeeds. The handler can therefore see 8006 twice: once from here, and
	 * again when the server's ROOM_BYE reply reaches the reading loop carrying the server's own
	 * result.
	 */
	private class ByeTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Debug("CHAT - BYE_Task()");
			try {
				if (connection != null) {
					PacketWriter wwp = new PacketWriter();
					wwp.writeProtocol("pang.chat.ROOM_BYE");
					connection.writeWPacket(wwp);
					connection.flush();
					wwp.close();

					Message msg = handler.obtainMessage(
							8006, 1, 0, null);
					handler.sendMessage(msg);
				} else {
					Debug("CHAT - BYE_Task(sock_null) : ");
					Message msg = handler.obtainMessage(
							8006, -1, 0, null);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Debug("CHAT - BYE_Task(IOException) : ");
				Message msg = handler.obtainMessage(8006, -1,
						0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Sends the room's current settings with one pending change applied. Field order is the wire
	 * format: type, adult flag, password, title, an empty string, category keys, fan level and max
	 * users. Then come visibility, the VOD, chat, RTC and VOD-show flags, and the video size. The
	 * server's answer arrives as ROOM_MAKE_UPDATE in the reading loop; this task reports only a
	 * failed write.
	 */
	private class UpdateRoomTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Debug("CHAT - UPDATE_ROOM_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.chat.ROOM_MAKE_UPDATE:7");
				// applyChangeData edits the shared MAKE_ROOM in place, so the change stays in
				// local state whatever the server later answers.
				BROADCAST_DATA updateData = applyChangeData();
				wwp.writeInt(updateData.type);
				wwp.writeInt(updateData.isAdult);
				wwp.writeString(updateData.passWord);
				wwp.writeString(updateData.title);
				wwp.writeString("");
				wwp.writeInt(updateData.categoryData.key);
				wwp.writeInt(updateData.categoryData.childKey);
				wwp.writeInt(updateData.ticket.fanLevel);
				wwp.writeInt(updateData.maxUserCount);
				// Visibility is sent inverted: a hidden room writes 0, a visible one writes 1.
				if (updateData.isHide) {
					wwp.writeInt(0);
				} else {
					wwp.writeInt(1);
				}
				wwp.writeInt(updateData.vodSaveState);
				wwp.writeInt(updateData.chatYesNo);
				wwp.writeInt(updateData.rtcYesNo);
				wwp.writeInt(updateData.vodShowState);

				Debug("CHAT - UPDATE_ROOM_Task(updateData.videoWidth) : "
						+ BQ_DATA.videoWidth);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.videoHeight) : "
						+ BQ_DATA.videoHeight);

				// screenType 1 sends width then height, and 2 sends height then width; for
				// example, width 1280 and height 720 with type 2 go out as 720, 1280. Any other
				// type writes no size, and unlike the create and fan packets, no screen type
				// follows.
				if (AppController.getInstance().getMAKE_ROOM().screenType == 1) {
					wwp.writeInt(BQ_DATA.videoWidth);
					wwp.writeInt(BQ_DATA.videoHeight);
				} else if (AppController.getInstance().getMAKE_ROOM().screenType == 2) {
					wwp.writeInt(BQ_DATA.videoHeight);
					wwp.writeInt(BQ_DATA.videoWidth);
				}

				Debug("CHAT - UPDATE_ROOM_Task(updateData.type) : "
						+ updateData.type);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.isAdult) : "
						+ updateData.isAdult);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.passWord) : ***");
				Debug("CHAT - UPDATE_ROOM_Task(updateData.title) : "
						+ updateData.title);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.categoryData.childKey) : "
						+ updateData.categoryData.key);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.categoryData.childKey) : "
						+ updateData.categoryData.childKey);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.fanLimit) : "
						+ updateData.ticket.fanLevel);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.maxUserCount) : "
						+ updateData.maxUserCount);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.isHide) : "
						+ updateData.isHide);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.vodSaveState) : "
						+ updateData.vodSaveState);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.chatYesNo) : "
						+ updateData.chatYesNo);
				Debug("CHAT - UPDATE_ROOM_Task(updateData.rtcYesNo) : "
						+ updateData.rtcYesNo);
				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();
			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8005, -1, 0, null);
				handler.sendMessage(msg);
			}
			return null;
		}

	}

	/**
	 * Asks the server to raise the viewer limit for the current user key; the new limit and the
	 * 8003 result come back through the USER_MAX_VIEWER_UP branch of the reading loop.
	 */
	private class MaxUserCountTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Debug("CHAT - MaxUserCount_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.user.USER_MAX_VIEWER_UP");
				wwp.writeInt(AppController.getInstance().getUserData().key);
				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();
			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8003, -1, 0, null);
				handler.sendMessage(msg);
			}
			return null;
		}

	}

	/**
	 * Sends one chat line taken from the first argument. The server's result is posted later as
	 * 8007 by the ROOM_MSG_SEND branch, so 8007 with -1 from here means the write itself failed.
	 */
	private class SendMsgTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Debug("CHAT - MSG_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.chat.ROOM_MSG_SEND");
				String msg = params[0];
				Debug("CHAT - MSG_Task(sendMSG) : " + msg);
				wwp.writeString(msg);

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();

			} catch (Exception e) {
				Message msg = handler.obtainMessage(8007,
						-1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Receives one Integer array packed by RTC_call as {mode, userKey}, since AsyncTask passes its
	 * arguments as varargs and params[0] is that inner array.
	 */
	private class RtcCallTask extends
			AsyncTask<Integer[], Integer, Void> {

		@Override
		protected Void doInBackground(Integer[]... params) {
			Debug("CHAT - RTC_call_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.rtc.RTC_CALL_REQ");

				int mode = params[0][0];
				int userKey = params[0][1];
				Debug("CHAT - RTC_call_Task(mode) : " + mode);
				Debug("CHAT - RTC_call_Task(userKey) : " + userKey);

				wwp.writeInt(mode);
				// The user key is written only in the broadcaster-to-user mode, so the packet
				// length depends on the mode.
				if (mode == RTC_DATA.MODE_BROADCAST_TO_USER) {
					wwp.writeInt(userKey);
				}

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();
			} catch (Exception e) {
				Message msg = handler.obtainMessage(8020,
						-1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Answers an incoming call request with {mode, result, userKey} as packed by RTC_request; all
	 * three are always written, in that order.
	 */
	private class RtcReceiveTask extends
			AsyncTask<Integer[], Integer, Void> {

		@Override
		protected Void doInBackground(Integer[]... params) {

			Debug("CHAT - RTC_receive_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.rtc.RTC_CALL_RES");
				int mode = params[0][0];
				int result = params[0][1];
				int userKey = params[0][2];
				Debug("CHAT - RTC_receive_Task(mode) : " + mode);
				Debug("CHAT - RTC_receive_Task(result) : " + result);
				Debug("CHAT - RTC_receive_Task(userKey) : " + userKey);

				wwp.writeInt(mode);
				wwp.writeInt(result);
				wwp.writeInt(userKey);

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();
			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8021, -1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Sends a bare call-close request; the reply is posted as 8022 by the reading loop, the same
	 * code this task uses for a failed write.
	 */
	private class RtcCloseTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			Debug("CHAT - RTC_close_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.rtc.RTC_CALL_CLOSE");
				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();

			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8022, -1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Sends {quiz number, chosen answer} as packed by sendQuizAnswer; the ROOM_QZ_ANSWER reply
	 * branch posts 8035 with the result and, on success, an extra int in arg2.
	 */
	private class SendQuizAnswerTask extends
			AsyncTask<Integer[], Integer, Void> {

		@Override
		protected Void doInBackground(Integer[]... params) {

			Debug("CHAT - RTC_receive_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.chat.ROOM_QZ_ANSWER");

				int quizNum = params[0][0];
				int answer = params[0][1];
				Debug("CHAT - Send_Quiz_Answer_Task(quizNum) : " + quizNum);
				Debug("CHAT - Send_Quiz_Answer_Task(answer) : " + answer);

				wwp.writeInt(quizNum);
				wwp.writeInt(answer);

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();

			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8035, -1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Takes a single boxed quiz number rather than an array, because userHeart passes the int
	 * straight to execute; the reply posts 8036 with the int that follows a success result in
	 * arg2.
	 */
	private class UserHeartTask extends
			AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			Debug("CHAT - RTC_receive_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.chat.ROOM_QZ_HEART_USE");

				int quizNum = params[0];
				Debug("CHAT - USER_HEART_Task(quizNum) : " + quizNum);

				wwp.writeInt(quizNum);

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();

			} catch (Exception e) {
				Message msg = handler.obtainMessage(
						8036, -1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Recreates the room as a fan room using the full creation layout: site key, user key, type,
	 * settings, device type 2, device info, video size and screen type. The password slot carries
	 * an empty string rather than the room's password.
	 */
	private class ChangeFanRoomTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Debug("CHAT - CHANGE_FAN_ROOM_Task()");
			PacketWriter wwp = new PacketWriter();
			try {
				wwp.writeProtocol("pang.chat.ROOM_MAKE_FAN:7");
				// The packet always carries the fan type; MAKE_ROOM.type is set only when the
				// server accepts the change.
				BROADCAST_DATA updateData = markRoomAsFan();
				wwp.writeInt(AppController.getInstance().getUserData().siteKey);
				wwp.writeInt(AppController.getInstance().getUserData().key);
				wwp.writeInt(BROADCAST_DATA.TYPE_FAN);
				wwp.writeInt(updateData.isAdult);
				wwp.writeString("");
				wwp.writeString(updateData.title);
				wwp.writeString("");
				wwp.writeInt(updateData.categoryData.key);
				wwp.writeInt(updateData.categoryData.childKey);
				wwp.writeInt(updateData.ticket.fanLevel);
				wwp.writeInt(updateData.maxUserCount);
				if (updateData.isHide) {
					wwp.writeInt(0);
				} else {
					wwp.writeInt(1);
				}
				wwp.writeInt(updateData.vodSaveState);
				wwp.writeInt(updateData.chatYesNo);
				wwp.writeInt(updateData.rtcYesNo);
				wwp.writeInt(updateData.vodShowState);
				wwp.writeInt(2);
				wwp.writeString(AppController.getInstance().deviceInfo);
				// Same ordering as the update packet: type 1 puts width first, type 2 puts height
				// first, and other types send no size; the screen type itself is still written
				// afterwards.
				if (updateData.screenType == 1) {
					wwp.writeInt(BQ_DATA.videoWidth);
					wwp.writeInt(BQ_DATA.videoHeight);
				} else if (updateData.screenType == 2) {
					wwp.writeInt(BQ_DATA.videoHeight);
					wwp.writeInt(BQ_DATA.videoWidth);
				}

				wwp.writeInt(updateData.screenType);

				Debug("CHAT - CHANGE_FAN_ROOM_Task(AppController.getInstance().getUserData().siteKey) : "
						+ AppController.getInstance().getUserData().siteKey);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(AppController.getInstance().getUserData().key) : "
						+ AppController.getInstance().getUserData().key);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.type) : "
						+ updateData.type);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.isAdult) : "
						+ updateData.isAdult);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.passWord) : ***");
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.title) : "
						+ updateData.title);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.categoryData.key) : "
						+ updateData.categoryData.key);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.categoryData.childKey) : "
						+ updateData.categoryData.childKey);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.fanLimit) : "
						+ updateData.ticket.fanLevel);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.maxUserCount) : "
						+ updateData.maxUserCount);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.isHide) : "
						+ updateData.isHide);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.vodSaveState) : "
						+ updateData.vodSaveState);
				Debug("CHAT - CHANGE_FAN_ROOM_Task(updateData.screenType) : "
						+ updateData.screenType);

				connection.writeWPacket(wwp);
				connection.flush();
				wwp.close();

			} catch (Exception e) {
				Message msg = handler
						.obtainMessage(8009, -1, 0, null);
				handler.sendMessage(msg);
			}

			return null;
		}

	}

	/**
	 * Returns the shared MAKE_ROOM itself, not a copy.
	 */
	private BROADCAST_DATA markRoomAsFan() {
		// Only logs the current fan level; no field of MAKE_ROOM is altered on the way out.
		Debug("CHAT - getChangeFanData(fanLevel) : "
				+ AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);
		return AppController.getInstance().getMAKE_ROOM();
	}

	/**
	 * Copies exactly one field from MAKE_ROOM.changeData into MAKE_ROOM itself, chosen by
	 * changeType, and returns that same object. For example, changeType CHANGE_TITLE copies only
	 * changeData.title and leaves password, limits and flags untouched. A changeType outside the
	 * listed cases copies nothing. changeData is not reset here; only a successful fan-room reply
	 * resets it.
	 */
	private BROADCAST_DATA applyChangeData() {
		BROADCAST_DATA updateData = AppController.getInstance().getMAKE_ROOM();
		if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_ADULT) {
			updateData.isAdult = AppController.getInstance().getMAKE_ROOM().changeData.isAdult;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_PASSWORD) {
			updateData.passWord = AppController.getInstance().getMAKE_ROOM().changeData.password;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_TITLE) {
			updateData.title = AppController.getInstance().getMAKE_ROOM().changeData.title;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_CONTENT) {
			updateData.content = AppController.getInstance().getMAKE_ROOM().changeData.content;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_FAN_LIMIT) {
			updateData.ticket.fanLevel = AppController.getInstance()
					.getMAKE_ROOM().changeData.fanLimit;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_MAX_USER_COUNT) {
			updateData.maxUserCount = AppController.getInstance()
					.getMAKE_ROOM().changeData.maxUserCount;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_HIDE) {
			updateData.isHide = AppController.getInstance().getMAKE_ROOM().changeData.isHide;
		} else if (AppController.getInstance().getMAKE_ROOM().changeData.changeType == BROADCAST_CHANGE_DATA.CHANGE_RTC_YES_NO) {
			updateData.rtcYesNo = AppController.getInstance().getMAKE_ROOM().changeData.rtcYesNo;
		}

		return updateData;
	}

	/**
	 * Runs the whole session on the caller's thread. It sends the handshake named by
	 * protocol_name, reads one reply and posts its result; on result 1 it blocks in a read loop
	 * until listening turns false. A protocol_name matching none of the three handshakes leaves
	 * result at 0, so the method returns without sending or listening.
	 */
	@Override
	public void fireDataAcceptedEvent(SocketPacketStream socket,
			String protocol_name) {

		// Saved before anything else so the send tasks write on the same socket this method goes
		// on reading.
		connection = socket;

		int result = 0;
		String rtc_result_msg = "";
		Message msg;
		Debug("CHAT - fireDataAcceptedEvent(protocol_name) : " + protocol_name);
		// Create-room handshake; the write order below is the wire format, and the site key here
		// comes from the app data record.
		if (protocol_name.contains("pang.chat.ROOM_MAKE:8")) {
			PacketWriter wwp = new PacketWriter();
			Debug("CHAT - fireDataAcceptedEvent(wwp) : " + wwp);
			wwp.writeProtocol("pang.chat.ROOM_MAKE:8");
			wwp.writeInt(AppController.getInstance().getAppData().siteKey);
			wwp.writeInt(AppController.getInstance().getUserData().key);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().type);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().isAdult);
			wwp.writeString(AppController.getInstance().getMAKE_ROOM().passWord);
			wwp.writeString(AppController.getInstance().getMAKE_ROOM().title);
			wwp.writeString("");
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().categoryData.key);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().categoryData.childKey);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().maxUserCount);
			if (AppController.getInstance().getMAKE_ROOM().isHide) {
				wwp.writeInt(0);
			} else {
				wwp.writeInt(1);
			}

			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().vodSaveState);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().chatYesNo);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().rtcYesNo);
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().vodShowState);

			// Device type is fixed at 2 in the create, fan and join packets, always followed by
			// AppController.deviceInfo.
			wwp.writeInt(2);
			wwp.writeString(AppController.getInstance().deviceInfo);
			
			if(AppController.getInstance().getMAKE_ROOM().screenType==1){
				wwp.writeInt(BQ_DATA.videoWidth);
				wwp.writeInt(BQ_DATA.videoHeight);
			}else if(AppController.getInstance().getMAKE_ROOM().screenType==2){
				// the smaller dimension is sent first
				if (BQ_DATA.videoHeight <= BQ_DATA.videoWidth) {
					// With width 1280 and height 720 this branch writes 720, 1280; with width 720
					// and height 1280 the else branch also writes 720, 1280. The order therefore
					// does not depend on orientation, and equal sides take this branch.
					wwp.writeInt(BQ_DATA.videoHeight);
					wwp.writeInt(BQ_DATA.videoWidth);
				} else {
					wwp.writeInt(BQ_DATA.videoWidth);
					wwp.writeInt(BQ_DATA.videoHeight);
				}
			}
			wwp.writeInt(AppController.getInstance().getMAKE_ROOM().screenType);
			
			
			Debug("CHAT - fireDataAcceptedEvent(input)__siteKey : "
					+ AppController.getInstance().getAppData().siteKey);
			Debug("CHAT - fireDataAcceptedEvent(input)__userKey : "
					+ AppController.getInstance().getUserData().key);
			Debug("CHAT - fireDataAcceptedEvent(input)__type : "
					+ AppController.getInstance().getMAKE_ROOM().type);
			Debug("CHAT - fireDataAcceptedEvent(input)__isAdult : "
					+ AppController.getInstance().getMAKE_ROOM().isAdult);
			Debug("CHAT - fireDataAcceptedEvent(input)__passWord : ***");
			Debug("CHAT - fireDataAcceptedEvent(input)__title : "
					+ AppController.getInstance().getMAKE_ROOM().title);
			Debug("CHAT - fireDataAcceptedEvent(input)__content : "
					+ AppController.getInstance().getMAKE_ROOM().title);
			Debug("CHAT - fireDataAcceptedEvent(input)__themeKey : "
					+ AppController.getInstance().getMAKE_ROOM().categoryData.key);
			Debug("CHAT - fireDataAcceptedEvent(input)__childKey : "
					+ AppController.getInstance().getMAKE_ROOM().categoryData.childKey);
			Debug("CHAT - fireDataAcceptedEvent(input)__gradeLimit : "
					+ AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);
			Debug("CHAT - fireDataAcceptedEvent(input)__maxUserCount : "
					+ AppController.getInstance().getMAKE_ROOM().maxUserCount);
			Debug("CHAT - fireDataAcceptedEvent(input)__isHide : "
					+ AppController.getInstance().getMAKE_ROOM().isHide);
			Debug("CHAT - fireDataAcceptedEvent(input)__isHide : "
					+ AppController.getInstance().getMAKE_ROOM().vodSaveState);

			Debug("CHAT - fireDataAcceptedEvent(input)__device_type : 2");
			Debug("CHAT - fireDataAcceptedEvent(input)__device_info : "
					+ AppController.getInstance().deviceInfo);

			Debug("CHAT - fireDataAcceptedEvent(input)__AppController.VIDEO_WIDTH : "
					+ BQ_DATA.videoWidth);
			Debug("CHAT - fireDataAcceptedEvent(input)__AppController.VIDEO_HEIGHT : "
					+ BQ_DATA.videoHeight);
			Debug("CHAT - fireDataAcceptedEvent(input)__screenType : "
					+ AppController.getInstance().getMAKE_ROOM().screenType);
			socket.writeWPacket(wwp);
			socket.flush();
			wwp.close();

			// The protocol name is consumed inside the Debug argument, and that read has to stay;
			// without it the following readInt would read the protocol field instead of the
			// result.
			PacketReader read_packet = socket.readRPacket();
			Debug("CHAT - fireDataAcceptedEvent(read_PROTOCOL) : "
					+ read_packet.readProtocol());
			result = read_packet.readInt();
			Debug("CHAT - fireDataAcceptedEvent(result) : " + result);

			// On success the reply carries the chat key, then two strings joined by "/" into
			// liveURL. Java evaluates the concatenation left to right, so the first string read
			// becomes the part before the slash.
			if (result == 1) {

				AppController.getInstance().getMAKE_ROOM().chatKey = read_packet
						.readString().trim();
				Debug("CHAT - fireDataAcceptedEvent(chatKey) : "
						+ AppController.getInstance().getMAKE_ROOM().chatKey);
				AppController.getInstance().getMAKE_ROOM().liveURL = read_packet
						.readString()
						+ "/" + read_packet.readString();
				Debug("CHAT - fireDataAcceptedEvent(liveURL) : "
						+ AppController.getInstance().getMAKE_ROOM().liveURL);

				// Registered before 8004 is posted, so a handler reacting to success already finds
				// this session through AppController.getChat().
				AppController.getInstance().setChat(this);

				msg = handler.obtainMessage(8004, 1,
						0, null);

			} else {
				// Only -3 carries a text reason, passed as obj; every other failure posts an empty
				// string as obj.
				if (result == -3) {

					rtc_result_msg = read_packet.readString();
					Debug("CHAT - fireDataAcceptedEvent(resultMSG) : "
							+ rtc_result_msg);

				}
				msg = handler.obtainMessage(8004, result,
						0, rtc_result_msg);
			}
			handler.sendMessage(msg);
			read_packet.close();
		} else if (protocol_name.indexOf("pang.chat.ROOM_JOIN:3") > -1) {

			PacketWriter wwp = new PacketWriter();
			wwp.writeProtocol("pang.chat.ROOM_JOIN:3");

			wwp.writeString(String.valueOf(videoData.key));
					
			// A super user joins with key 0 and a user with a non-negative key sends that key. A
			// negative key is replaced by AppController.getRandomInt(), so each such join may send
			// a different number.
			if (AppController.isSuperUser == true) {
				wwp.writeInt(0);
			} else {
				int nowUserKey = 0;
				Debug("ROOM_JOIN - fireDataAcceptedEvent(userKey) : "
						+ AppController.getInstance().getUserData().key);
				if (AppController.getInstance().getUserData().key < 0) {
					nowUserKey = AppController.getRandomInt();
					Debug("ROOM_JOIN - fireDataAcceptedEvent(randomInt) : "
							+ nowUserKey);
				} else {
					nowUserKey = AppController.getInstance().getUserData().key;
				}
				wwp.writeInt(nowUserKey);
			}

			wwp.writeInt(AppController.getInstance().getAppData().siteKey);
			wwp.writeInt(2);
			wwp.writeString(AppController.getInstance().deviceInfo);

			
			Debug("ROOM_JOIN - fireDataAcceptedEvent(videoData.key) : "
					+ videoData.key);
			Debug("ROOM_JOIN - fireDataAcceptedEvent(userKey) : "
					+ AppController.getInstance().getUserData().key);
			Debug("ROOM_JOIN - fireDataAcceptedEvent(siteKey) : "
					+ AppController.getInstance().getAppData().siteKey);
			Debug("ROOM_JOIN - fireDataAcceptedEvent(AppController.DEVICE_TYPE) : 2");
			Debug("ROOM_JOIN - fireDataAcceptedEvent(AppController.getInstance().deviceInfo) : "
					+ AppController.getInstance().deviceInfo);

			socket.writeWPacket(wwp);
			socket.flush();
			wwp.close();

			PacketReader read_packet = socket.readRPacket();
			Debug("ROOM_JOIN - fireDataAcceptedEvent(read_PROTOCOL) : "
					+ read_packet.readProtocol());
			result = read_packet.readInt();
			Debug("ROOM_JOIN - fireDataAcceptedEvent(result) : " + result);

			// A successful reply is read strictly in this order: server address, media name,
			// user-list JSON, quiz flag, current call user key.
			if (result == 1) {

				String liveUrl = read_packet.readString();
				String liveMedia = read_packet.readString();
				String userListJson = read_packet.readString();
				int isQuiz = read_packet.readInt();
				Debug("ROOM_JOIN - fireDataAcceptedEvent(isQuiz) : " + isQuiz);
				int rtcCallUserKey = read_packet.readInt();

				videoData.domain = liveUrl;
				// vod_url is address and media joined by "/", so address A and media M give A/M,
				// while domain keeps the address alone.
				videoData.vod_url = liveUrl + "/" + liveMedia;

				// Only 0 and 1 change the quiz flag; any other value leaves videoData.isQUIZ_start
				// as it was.
				if (isQuiz == 0) {
					videoData.isQUIZ_start = false;
				} else if (isQuiz == 1) {
					videoData.isQUIZ_start = true;
				}

				AppController.getInstance().setRtcUserKeyFromChatMsg(rtcCallUserKey);
	
				Debug("ROOM_JOIN - fireDataAcceptedEvent(liveURL) : " + liveUrl);
				Debug("ROOM_JOIN - fireDataAcceptedEvent(liveMedia) : "
						+ liveMedia);
				Debug("ROOM_JOIN - fireDataAcceptedEvent(isQUIZ_start) : "
						+ videoData.isQUIZ_start);
				Debug("ROOM_JOIN - fireDataAcceptedEvent(userList) : "
						+ userListJson);
				Debug("ROOM_JOIN - fireDataAcceptedEvent(nowRtcUserKey) : "
						+ AppController.getInstance().getRtcUserKeyFromChatMsg());

				// The viewer count is read from user_total_count and stored as text; a malformed
				// list only prints the stack trace, and the join still counts as successful.
				try {
					JSONObject jobj = new JSONObject(userListJson);
					AppController.getInstance().getCurrentLiveData().viewCount = String
							.valueOf(jobj.getInt("user_total_count"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A previous session is closed first. Its unConnet() sets AppController's chat to
				// null, so setChat(this) has to come after it.
				if (AppController.getInstance().getChat() != null) {
					AppController.getInstance().getChat().unConnet();
				}

				AppController.getInstance().setChat(this);

				msg = handler.obtainMessage(8008, 1, 0,
						null);
				handler.sendMessage(msg);
				read_packet.close();
			} else {
				read_packet.close();
				msg = handler.obtainMessage(8008, result, 0,
						null);
				handler.sendMessage(msg);
			}

		} else if (protocol_name.indexOf("pang.chat.ROOM_MAKE_RE") > -1) {
			PacketWriter wwp = new PacketWriter();
			wwp.writeProtocol("pang.chat.ROOM_MAKE_RE");
			wwp.writeString(AppController.getInstance().getMAKE_ROOM().chatKey);
			wwp.writeInt(AppController.getInstance().getUserData().key);
			Debug("CHAT - fireDataAcceptedEvent(ROOM_RECONNECT)_chatKey : "
					+ AppController.getInstance().getMAKE_ROOM().chatKey);
			Debug("CHAT - fireDataAcceptedEvent(ROOM_RECONNECT)_userKey : "
					+ AppController.getInstance().getUserData().key);

			socket.writeWPacket(wwp);
			socket.flush();
			wwp.close();
			PacketReader read_packet = socket.readRPacket();
			Debug("CHAT - fireDataAcceptedEvent(ROOM_RECONNECT) : "
					+ read_packet.readProtocol());
			result = read_packet.readInt();
			Debug("CHAT - fireDataAcceptedEvent(ROOM_RECONNECT)_result : "
					+ result);
			// A failed reconnect also clears listening, while the result check below already
			// returns before the loop is reached.
			if (result == 1) {
				listening = true;
			} else {
				listening = false;
			}

			read_packet.close();
			msg = handler.obtainMessage(8019, result,
					0, null);
			handler.sendMessage(msg);

		}
		Debug("CHAT - fireDataAcceptedEvent(result) : " + result);
		// Only a handshake result of 1 enters the loop; every other result has already been posted
		// to the handler.
		if (result != 1) {
			return;

		}

		Debug("CHAT - fireDataAcceptedEvent(isConnect) : " + listening);

		// Each pass reads one packet and dispatches on substrings of its protocol name, so branch
		// order matters: a name goes to the first branch whose text it contains. For example,
		// ROOM_MSG_SEND is handled by its own branch before the generic MSG test. A name matching
		// no branch is dropped without reading its body.
		while (listening) {
			Debug("CHAT - fireDataAcceptedEvent(wait)_1");
			PacketReader downPacket = socket.readRPacket();

			Debug("CHAT - fireDataAcceptedEvent(downPacket) : " + downPacket);
			// A null read is skipped and the loop reads again; only listening ends the loop.
			if (downPacket == null) {
				continue;
			}
			String eventProtocol = downPacket.readProtocol();
			Debug("CHAT - fireDataAcceptedEvent(eventProtocol) : "
					+ eventProtocol);

			// arg1 is 1 with the new limit stored in MAKE_ROOM.maxUserCount, or 0 on refusal,
			// which differs from the -1 the send task posts for a failed write.
			if (eventProtocol.contains("USER_MAX_VIEWER_UP")) {

				int resultCheck = downPacket.readInt();

				if (resultCheck == 1) {
					AppController.getInstance().getMAKE_ROOM().maxUserCount = downPacket
							.readInt();

					Debug("CHAT - fireDataAcceptedEvent(maxUserCount) : "
							+ AppController.getInstance().getMAKE_ROOM().maxUserCount);

					msg = handler.obtainMessage(
							8003, 1, 0, null);
					handler.sendMessage(msg);
				} else {

					msg = handler.obtainMessage(
							8003, 0, 0, null);
					handler.sendMessage(msg);
				}

			} else if (eventProtocol.contains("ROOM_MAKE_UPDATE")) {

				int resultCode = downPacket.readInt();
				Debug("CHAT - fireDataAcceptedEvent(ROOM_MAKE_UPDATE)_resultValue : "
						+ resultCode);
				String resultMSG = "";
				// As with creation, -3 carries a reason string passed as obj; other codes post an
				// empty string.
				if (resultCode == -3) {
					resultMSG = downPacket.readString();
					Debug("CHAT - fireDataAcceptedEvent(ROOM_MAKE_UPDATE)_resultMSG : "
							+ resultMSG);
				}
				msg = handler.obtainMessage(8005,
						resultCode, 0, resultMSG);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("ROOM_MAKE_FAN")) {
				Debug("CHAT - fireDataAcceptedEvent(ROOM_MAKE_FAN)");

				int resultValue = downPacket.readInt();

				Debug("CHAT - fireDataAcceptedEvent(ROOM_MAKE_FAN)_resultValue : "
						+ resultValue);
				// On success the room takes the new chat key and stream address, its type becomes
				// TYPE_FAN and its pending changeData is cleared; on failure MAKE_ROOM is left
				// untouched.
				if (resultValue == 1) {
					AppController.getInstance().getMAKE_ROOM().chatKey = downPacket
							.readString().trim();

					AppController.getInstance().getMAKE_ROOM().liveURL = downPacket
							.readString()
							+ "/"
							+ downPacket.readString();

					AppController.getInstance().getMAKE_ROOM().type = BROADCAST_DATA.TYPE_FAN;
					AppController.getInstance().getMAKE_ROOM().changeData.reset();

					Debug("CHAT - fireDataAcceptedEvent(ROOM_MAKE_FAN) : "
							+ AppController.getInstance().getMAKE_ROOM().liveURL);
					msg = handler.obtainMessage(8009,
							1, 0, null);
					handler.sendMessage(msg);
				} else {
					String resultMSG = "";
					if (resultValue == -3) {
						resultMSG = downPacket.readString();
					}
					msg = handler.obtainMessage(8009,
							resultValue, 0, resultMSG);
					handler.sendMessage(msg);
				}

			} else if (eventProtocol.contains("ROOM_MSG_SEND")) {
				// The server's send result goes straight into arg1 of 8007.
				int sendResult = downPacket.readInt();
				msg = handler.obtainMessage(8007,
						sendResult, 0, null);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("ROOM_BYE")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.ROOM_BYE)");
				int byeResult = downPacket.readInt();
				msg = handler.obtainMessage(8006, byeResult,
						0, null);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("JOIN")) {
				// JOIN, FREEZE_FREE, OUT and generic MSG events each carry one text line,
				// forwarded unchanged through setChatMsg as 8015.
				String chatMsg = downPacket.readString();
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.JOIN)__msg : "
						+ chatMsg);

				setChatMsg(chatMsg);
			} else if (eventProtocol.contains("FREEZE_FREE")) {
				String chatMsg = downPacket.readString();
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.FREEZE_FREE)__msg : "
						+ chatMsg);

				setChatMsg(chatMsg);
			} else if (eventProtocol.contains("OUT")) {
				String chatMsg = downPacket.readString();
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.OUT)__msg : "
						+ chatMsg);

				setChatMsg(chatMsg);
			} else if (eventProtocol.contains("MSG")&&!eventProtocol.contains("SERVER_EVENT_MSG")) {
				// A protocol containing SERVER_EVENT_MSG is kept out of this branch, and since no
				// later branch matches it either, such a packet is skipped.
				String chatMsg = downPacket.readString();

				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.MSG)__msg : "
						+ chatMsg);

				setChatMsg(chatMsg);
			} else if (eventProtocol.contains("OUTSIDE_MSG")) {
				String chatMsg = downPacket.readString();

				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.OUTSIDE_MSG)__msg : "
						+ chatMsg);

				Debug("HttpConnection - sendItem_time(OUT_MSG)");

				setChatMsg(chatMsg);
			} else if (eventProtocol.contains("ROOM_LIVE_START")) {

				// The server's int becomes arg1 of 8014.
				msg = handler.obtainMessage(
						8014,
						downPacket.readInt(), 0, null);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("ROOM_CLOSE")) {

				// The int payload is read and dropped; the handler receives a bare 8016.
				downPacket.readInt();
				handler.sendEmptyMessage(8016);

			} else if (eventProtocol
					.contains("pang.chat.event.ROOM_CHANGE")) {
				// The text reason becomes the message obj, with arg1 and arg2 left at 0.
				String resultMSG = downPacket.readString();
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.ROOM_TYPE_CHANGE)__resultMSG : "
						+ resultMSG);
				msg = handler.obtainMessage(
						8018, resultMSG);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.rtc.RTC_CALL_REQ")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_CALL_REQ)");
				// Replies to this client's own call requests: the server's int becomes arg1, with
				// arg2 0 and no obj; the RES and CLOSE replies below follow the same form.
				msg = handler.obtainMessage(8020,
						downPacket.readInt(), 0);
				handler.sendMessage(msg);
			} else if (eventProtocol.contains("pang.rtc.RTC_CALL_RES")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_CALL_RES)");
				msg = handler.obtainMessage(8021,
						downPacket.readInt(), 0);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.rtc.RTC_CALL_CLOSE")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_CALL_CLOSE)");
				msg = handler.obtainMessage(8022,
						downPacket.readInt(), 0);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.rtc.event.RTC_CALL_REQ")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)");
				// A call request from another party, read in wire order as mode, user key,
				// nickname and room key, then passed as obj of 8023 with arg1 1.
				RTC_DATA rtcData = new RTC_DATA();

				rtcData.mode = downPacket.readInt();
				rtcData.userKey = downPacket.readInt();
				rtcData.userNick = downPacket.readString();
				rtcData.roomKey = downPacket.readString();

				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.mode : "
						+ rtcData.mode);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.userKey : "
						+ rtcData.userKey);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.userNick : "
						+ rtcData.userNick);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.roomKey : "
						+ rtcData.roomKey);

				msg = handler.obtainMessage(
						8023, 1, 0, rtcData);
				handler.sendMessage(msg);

			} else if (eventProtocol
					.contains("pang.rtc.event.RTC_CALL_RES")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_RES)");
				// The answer to a call, read as mode, result code, user key and room key; unlike
				// the request, it carries no nickname.
				RTC_DATA rtcData = new RTC_DATA();

				rtcData.mode = downPacket.readInt();
				rtcData.resultCode = downPacket.readInt();
				rtcData.userKey = downPacket.readInt();
				rtcData.roomKey = downPacket.readString();

				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.mode : "
						+ rtcData.mode);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.resultCode : "
						+ rtcData.resultCode);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.userKey : "
						+ rtcData.userKey);
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_REQ)_rtcData.roomKey : "
						+ rtcData.roomKey);

				msg = handler.obtainMessage(8024,
						1, 0, rtcData);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.rtc.event.RTC_CALL_CLOSE")) {
				Debug("CHAT - fireDataAcceptedEvent(PROTOCOL_DATA.RTC_RECEIVE_CALL_CLOSE)");
				// Posted as a bare 8025 with no payload read.
				msg = handler.obtainMessage(8025);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.chat.ROOM_QZ_ANSWER")) {

				int resultValue = downPacket.readInt();

				Debug("CHAT - fireDataAcceptedEvent(QUIZ_ANSWER)_resultValue : "
						+ resultValue);

				// toKey stays 0 unless the result is 1, because only a success carries the extra
				// int; the heart reply below follows the same rule for myHeart.
				int toKey = 0;
				if (resultValue == 1) {
					toKey = downPacket.readInt();

				}
				msg = handler.obtainMessage(8035,
						resultValue, toKey);
				handler.sendMessage(msg);

			} else if (eventProtocol.contains("pang.chat.ROOM_QZ_HEART_USE")) {

				int resultValue = downPacket.readInt();

				Debug("CHAT - fireDataAcceptedEvent(QUIZ_ANSWER)_resultValue : "
						+ resultValue);

				int myHeart = 0;
				if (resultValue == 1) {
					myHeart = downPacket.readInt();

				}
				msg = handler.obtainMessage(8036,
						resultValue, myHeart);
				handler.sendMessage(msg);

			}
		}

	}

	/**
	 * Any accept failure, whatever its protocol, is posted as 8000 with arg1 8004 and arg2 -1, so
	 * create and join failures look the same to the handler.
	 */
	@Override
	public void fireDataAcceptedErrorEvent(String protocol_name) {
		Debug("CHAT - fireDataAcceptedErrorEvent(protocol_name) : "
				+ protocol_name);
		Message msg = handler.obtainMessage(8000,
				8004, -1, null);
		handler.sendMessage(msg);
	}

	/**
	 * A reconnect error goes out as 8019 with -1 in both args, the code the reconnect result uses;
	 * every other error takes the same 8000/8004 form as the accept error.
	 */
	@Override
	public void fireDataErrorEvent(String protocol_name) {
		Debug("CHAT - fireDataErrorEvent(protocol_name) : " + protocol_name);
		Message msg;
		if (protocol_name.contains("pang.chat.ROOM_MAKE_RE")) {

			msg = handler.obtainMessage(8019, -1, -1,
					null);

		} else {
			msg = handler.obtainMessage(8000,
					8004, -1, null);
		}
		handler.sendMessage(msg);

	}

	/**
	 * Starts creating a room; the settings sent are those in MAKE_ROOM when the socket is
	 * accepted, not at the time of this call.
	 */
	public void make(Handler returnHandler) {
		this.handler = returnHandler;
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG,
				"pang.chat.ROOM_MAKE:8");
	}

	/**
	 * Stores the room record before registering, because the ROOM_JOIN handshake reads its key and
	 * writes its stream fields.
	 */
	public void join(Handler returnHandler, VIDEO_DATA videoData) {

		this.handler = returnHandler;
		this.videoData = videoData;
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG,
				"pang.chat.ROOM_JOIN:3");
	}

	/**
	 * Registers only for the reattach handshake and keeps the existing handler and room record.
	 */
	public void reConnect() {

		Debug("CHAT - reConnect()");
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG,
				"pang.chat.ROOM_MAKE_RE");
	}

	/**
	 * Each send method starts a new AsyncTask; execute() with its default executor runs them one
	 * after another on a background thread, so requests leave in call order.
	 */
	public void sendMSG(String msg) {
		Debug("CHAT - sendMSG(sendMSG) : " + msg);
		new SendMsgTask().execute(msg);
	}

	public void bye() {
		Debug("CHAT - bye()");
		new ByeTask().execute();
	}

	/**
	 * Closes the socket only if it is open, but always stops the loop and clears AppController's
	 * chat, even when no socket was ever attached.
	 */
	public void unConnet() {
		if (connection != null && connection.isConnected()) {

			connection.close();

		}
		listening = false;
		AppController.getInstance().setChat(null);

	}

	public void updateRoom() {
		new UpdateRoomTask().execute();
	}

	public void getMaxUserCount() {
		new MaxUserCountTask().execute();
	}

	public void changeFanRoom() {
		Debug("CHAT - changeFanRoom()");
		new ChangeFanRoomTask().execute();
	}

	/**
	 * Replaces the receiver for all later messages, including those from a reading loop that is
	 * already running.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Posts the text as obj of 8015 with arg1 1; it is called from the reading loop, and the
	 * handler then processes the message on its own thread.
	 */
	public void setChatMsg(String MSG) {
		Debug("CHAT - setChatMsg(msg) : " + MSG);
		Message msg = handler.obtainMessage(8015, 1, 0, MSG);
		handler.sendMessage(msg);
	}

	public void RTC_call(int mode, int userKey) {
		Debug("CHAT - RTC_call(mode) : " + mode);
		Debug("CHAT - RTC_call(userKey) : " + userKey);
		// Packs the two ints in the order RtcCallTask reads them; RTC_request below packs mode,
		// result and user key the same way.
		Integer[][] rtcData = {{mode, userKey}};
		new RtcCallTask().execute(rtcData);

	}

	public void RTC_request(int mode, int result, int userKey) {
		Debug("CHAT - RTC_receive(mode) : " + mode);
		Debug("CHAT - RTC_receive(result) : " + result);
		Debug("CHAT - RTC_receive(userKey) : " + userKey);
		Integer[][] rtcData = {{mode, result, userKey}};
		new RtcReceiveTask().execute(rtcData);

	}

	public void RTC_close() {
		Debug("CHAT - RTC_close()");
		new RtcCloseTask().execute();

	}

	public void sendQuizAnswer(QUIZ_DATA quizData) {
		Debug("CHAT - sendQuizAnswer(quizNum) : " + quizData.num);
		Debug("CHAT - sendQuizAnswer(answer) : " + quizData.selectAnswerNum);
		// num and selectAnswerNum are boxed into the array now, so later edits to quizData do not
		// change the packet.
		Integer[][] rtcData = {{quizData.num, quizData.selectAnswerNum}};
		new SendQuizAnswerTask().execute(rtcData);
	}

	public void userHeart(int quizNum) {
		Debug("CHAT - userHeart(quizNum) : " + quizNum);
		// The quiz number is boxed to a single Integer and read back as params[0] by
		// UserHeartTask.
		new UserHeartTask().execute(quizNum);
	}

}
