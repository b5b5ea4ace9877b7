/*
 * Asks the chat socket for a room's details by video key and reports the outcome to the caller's
 * handler as message 8017. ConnectServer stores the handler and key, then registers this object
 * with WSocketManager. When the listener is accepted, the request is written, the reply is read in
 * order, and the host is stored in AppController. Error callbacks send the same 8017 message as a
 * failure.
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

public class ROOM_INFO implements DataEventListener
{
	private Handler handler;
	private String videoKey="";
	
	
	public void ConnectServer(Handler handler, String videoKey)
	{
		// Both values are stored before registration, so they are set when a callback uses them.
		this.handler=handler;
		this.videoKey=videoKey;
		
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG, PROTOCOL_DATA.ROOM_INFO);
	}
	
	
	@Override
	public void fireDataAcceptedEvent(SocketPacketStream io, String group)
	{
		AppController.Debug("ROOM_INFO - fireDataAcceptedEvent(videoKey) : " + videoKey);
		
		// The request is the protocol name followed by the video key.
		PacketWriter pw=new PacketWriter();
		pw.writeProtocol(PROTOCOL_DATA.ROOM_INFO);
		pw.writeString(videoKey);
		io.writeWPacket(pw);
		io.flush();
		pw.close();
		
		
		// result
		PacketReader pr=io.readRPacket();
		
		// readProtocol in this log call consumes the reply header; it must stay ahead of the
		// status readInt.
		AppController.Debug("ROOM_INFO - fireDataAcceptedEvent(read_PROTOCOL) : " + pr.readProtocol());
		
		
		Message msg=null;
		
		if(pr.readInt()==1)
		{
			// set
			AppController.getInstance().ROOM_MAKE_HOST=pr.readString();
			
			AppController.Debug("ROOM_INFO - fireDataAcceptedEvent(ROOM_MAKE_HOST) : " + AppController.getInstance().ROOM_MAKE_HOST);
			
			// Reads two more strings left to right; they are logged and not stored.
			AppController.Debug("ROOM_INFO - fireDataAcceptedEvent(video_url) : " + pr.readString() + "/" + pr.readString());
			
			
			// pass
			msg=handler.obtainMessage(8017, 1, 0, null);
		}
		else	// fail
		{
			// pass
			msg=handler.obtainMessage(8017, 0, 0, null);
		}
		
		// arg1 1 means the host was read; arg1 0 means the status was not 1.
		handler.sendMessage(msg);
		
		
		pr.close();
	}
	
	
	
	@Override
	public void fireDataErrorEvent(String group)
	{
		// pass
		Message msg=handler.obtainMessage(8017, 0, 0, null);
		handler.sendMessage(msg);
	}
	
	
	
	@Override
	public void fireDataAcceptedErrorEvent(String group)
	{
		// pass
		Message msg=handler.obtainMessage(8017, 0, 0, null);
		handler.sendMessage(msg);
	}
	
	
	
}
