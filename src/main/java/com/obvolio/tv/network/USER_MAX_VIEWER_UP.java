/*
 * Registers with the shared socket manager for the "pang.user.USER_MAX_VIEWER_UP" protocol. Once
 * the connection is accepted, it sends the current user's key, reads back a result and, on
 * success, stores two viewer counts in the room-making data. Every outcome reaches the caller's
 * handler as message 8003, with arg1 set to 1 on success and 0 on any error or refusal.
 * ConnectServer must run first, because it stores the handler that all three callbacks use.
 */
package com.obvolio.tv.network;

import app.net.DataEventListener;
import app.net.WSocketManager;

import app.net2.PacketReader;
import app.net2.PacketWriter;
import app.net2.SocketPacketStream;

import android.os.Handler;
import android.os.Message;

import com.obvolio.tv.data.AppController;

public class USER_MAX_VIEWER_UP implements DataEventListener {

	private Handler handler;

	public void ConnectServer(Handler handler)
	{
		this.handler = handler;
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG, "pang.user.USER_MAX_VIEWER_UP");
	}

	@Override
	public void fireDataErrorEvent(String message)
	{
		Message message2 = handler.obtainMessage(8003, 0, 0, null);
		handler.sendMessage(message2);
	}

	@Override
	public void fireDataAcceptedErrorEvent(String message)
	{
		Message message2 = handler.obtainMessage(8003, 0, 0, null);
		handler.sendMessage(message2);
	}

	@Override
	public void fireDataAcceptedEvent(SocketPacketStream socketStream, String message)
	{
		AppController.Debug("USER_MAX_VIEWER_UP - fireDataAcceptedEvent()");
		Message message2 = null;

		PacketWriter out = new PacketWriter();
		out.writeProtocol("pang.user.USER_MAX_VIEWER_UP");
		out.writeInt(AppController.getInstance().getUserData().key);
		socketStream.writeWPacket(out);
		socketStream.flush();
		out.close();


		// The reply is read right after the flush on the same stream. The protocol name is read
		// only for the log, and the two counts are consumed only when the result is 1.
		PacketReader in = socketStream.readRPacket();
		AppController.Debug("USER_MAX_VIEWER_UP - fireDataAcceptedEvent(read_PROTOCOL) : " + in.readProtocol());
		int reault = in.readInt();
		if (reault == 1)
		{
			AppController.getInstance().getMAKE_ROOM().maxUserCount = in.readInt();
			AppController.getInstance().getMAKE_ROOM().currentMaxUserCount = in.readInt();
			message2 = handler.obtainMessage(8003, 1, 0, null);
		}
		else {
			message2 = handler.obtainMessage(8003, 0, 0, null);
		}
		handler.sendMessage(message2);
		in.close();
	}

}
