/*
 * Asks the chat socket where to create a room for the current user and stores the reply in
 * AppController's ROOM_MAKE_HOST and ROOM_MAKE_PORT. ConnectServer stores the caller's handler and
 * then registers this object with WSocketManager. The accepted callback writes the request, reads
 * the reply in order and sends 8001 with arg1 1 on success. A failed status and both error
 * callbacks send 8001 with arg1 0.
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

public class ROOM_MAKE_INFO implements DataEventListener
{
	private Handler handler;
	
	
	public void ConnectServer(Handler handler)
	{
		this.handler=handler;
		
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG, PROTOCOL_DATA.ROOM_MAKE_INFO);
	}


	@Override
	public void fireDataAcceptedEvent(SocketPacketStream io, String group)
	{
		AppController.Debug("ROOM_MAKE_INFO - fireDataAcceptedEvent()");
		
		
		// send
		PacketWriter pw=new PacketWriter();
		pw.writeProtocol(PROTOCOL_DATA.ROOM_MAKE_INFO);
		// The request is the protocol name followed by the current user's integer key.
		pw.writeInt(AppController.getInstance().getUserData().key);
		io.writeWPacket(pw);
		io.flush();
		pw.close();
		
		
		// result
		PacketReader pr=io.readRPacket();
		
		// readProtocol inside the log consumes the reply header before the status is read.
		AppController.Debug("ROOM_MAKE_INFO - fireDataAcceptedEvent(read_PROTOCOL) : " + pr.readProtocol());
		
		
		Message msg=null;
		
		if(pr.readInt()==1)
		{
			// set
			AppController.getInstance().ROOM_MAKE_HOST=pr.readString();
			// Host then port is the reply order; swapping these reads would misread both fields.
			AppController.getInstance().ROOM_MAKE_PORT=pr.readInt();
			
			AppController.Debug("ROOM_MAKE_INFO - fireDataAcceptedEvent(ROOM_MAKE_HOST) : " + AppController.getInstance().ROOM_MAKE_HOST);
			AppController.Debug("ROOM_MAKE_INFO - fireDataAcceptedEvent(ROOM_MAKE_PORT) : " + AppController.getInstance().ROOM_MAKE_PORT);
			
			
			// pass
			msg=handler.obtainMessage(8001, 1, 0, null);
		}
		else	// fail
		{
			// pass
			msg=handler.obtainMessage(8001, 0, 0, null);
		}
		
		// The owner receives the outcome only through this message; success is when arg1 is 1.
		handler.sendMessage(msg);
		
		
		pr.close();
	}



	@Override
	public void fireDataErrorEvent(String group)
	{
		// pass
		Message msg=handler.obtainMessage(8001, 0, 0, null);
		// An error before or after acceptance is reported as a failed 8001.
		handler.sendMessage(msg);
	}



	@Override
	public void fireDataAcceptedErrorEvent(String group)
	{
		// pass
		Message msg=handler.obtainMessage(8001, 0, 0, null);
		handler.sendMessage(msg);
	}
	
	
	
	
	
}
