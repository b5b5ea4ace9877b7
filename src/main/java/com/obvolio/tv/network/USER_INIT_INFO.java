/*
 * Fetches start-up settings for the current user over the chat socket and stores them for room
 * creation. The request carries the site key and user key. A reply with status 1 is read strictly
 * in order: the maximum viewer count, the fan level list, the theme entries, then eight stream
 * quality integers. It fills a BROADCAST_DATA, rebuilds AppController's two fan level string
 * lists, stores the result with setMAKE_ROOM and sends 8002 with arg1 1. A failed status and both
 * error callbacks send 8002 with arg1 0.
 */
package com.obvolio.tv.network;

import app.net.DataEventListener;
import app.net.WSocketManager;

import app.net2.PacketReader;
import app.net2.PacketWriter;
import app.net2.SocketPacketStream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.BROADCAST_DATA;
import com.obvolio.tv.data.FAN_LEVEL;
import com.obvolio.tv.data.THEME_DATA;

public class USER_INIT_INFO implements DataEventListener
{
	private Handler handler;
	private Context context;
	

	/**
	 * context is needed later to read string resources while the reply is parsed, so it is stored
	 * before registration.
	 */
	public void ConnectServer(Context context, Handler handler)
	{
		this.handler=handler;
		this.context=context;
		
		WSocketManager.sharedManager().addWSocketChatEventListener(this, AppController.TAG, PROTOCOL_DATA.USER_INIT_INFO);
	}


	@Override
	public void fireDataAcceptedEvent(SocketPacketStream io, String group)
	{
		AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent()");
		
		
		// The request is the protocol name, then siteKey, then the user key.
		PacketWriter pw=new PacketWriter();
		pw.writeProtocol(PROTOCOL_DATA.USER_INIT_INFO);
		
		// siteKey.
		pw.writeInt(AppController.getInstance().getAppData().siteKey);
		
		// siteUserKey.
		pw.writeInt(AppController.getInstance().getUserData().key);
		
		
		io.writeWPacket(pw);
		io.flush();
		pw.close();
		
		
		// result
		PacketReader pr=io.readRPacket();
		
		// The protocol read inside this log consumes the reply header and must stay before the
		// status read.
		AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(read_PROTOCOL) : " + pr.readProtocol());
		
		
		Message msg=null;
		
		if(pr.readInt()==1)
		{
			BROADCAST_DATA makeRoom=new BROADCAST_DATA();
			
			// get room data.
			makeRoom.maxUserCount=pr.readInt();
			
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(MAKE_ROOM.maxUserCount) : " + makeRoom.maxUserCount);
			
			
			// 팬등급리스트 카운트.
			int flCount=pr.readInt();
			
			// fan level string values init.
			AppController.getInstance().FAN_LEVEL_STRING_VALUES.clear();
			AppController.getInstance().FAN_LEVEL_ONLY_STRING.clear();
			
			
			for(int i=0; i<flCount; i++)
			{
				FAN_LEVEL fl=new FAN_LEVEL();
				
				AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(MAKE_ROOM.FAN_LEVEL)_______" + i);
				
				// fan id,
				fl.id=pr.readInt();
				// fan name,
				fl.name=pr.readString();
				
				
				// Both fields are read before this test, so the stream stays aligned. Levels 0 and
				// 99 are left out of both string lists and fanLevels.
				if(fl.id==99 || fl.id==0)
				{
					continue;
				}
				
				AppController.getInstance().FAN_LEVEL_STRING_VALUES.add(String.format(context.getResources().getString(R.string.fan_level_format), fl.name));
				
				AppController.getInstance().FAN_LEVEL_ONLY_STRING.add(fl.name);
				
				AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(MAKE_ROOM.FAN_LEVEL)_fl.id : " + fl.id);
				AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(MAKE_ROOM.FAN_LEVEL)_fl.name : " + fl.name);
				
				makeRoom.fanLevels.add(fl);
			}
			
			
			// The extra level, id 127, goes into fanLevels and FAN_LEVEL_STRING_VALUES but not
			// FAN_LEVEL_ONLY_STRING. For example, levels 0, 1 and 2 from the server give fanLevels
			// 3 entries, FAN_LEVEL_STRING_VALUES 3 and FAN_LEVEL_ONLY_STRING 2.
			FAN_LEVEL fl=new FAN_LEVEL();
			fl.id=127;
			fl.name=context.getResources().getString(R.string.fan_level_extra);
			
			makeRoom.fanLevels.add(fl);
			
			AppController.getInstance().FAN_LEVEL_STRING_VALUES.add(fl.name);
			
			
			// 방송 카테고리.
			int tCount=pr.readInt();
			
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(themeCount) : " + tCount);
			
			// Each theme entry has four fields: key, name, child key and child name. All of them
			// must be read for the quality fields that follow to line up.
			for(int i=0; i<tCount; i++)
			{
				THEME_DATA themeData=new THEME_DATA();
				
				AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(THEME_DATA)_______" + i);
				
				themeData.key=pr.readInt();
				themeData.name=pr.readString();
				themeData.childKey=pr.readInt();
				themeData.childName=pr.readString();
			}
			
			
			// Eight quality integers follow in this fixed order, from fps to keyFrameInterval.
			makeRoom.bqData.fps=pr.readInt();
			makeRoom.bqData.baseBitRate=pr.readInt();
			makeRoom.bqData.minBitRate=pr.readInt();
			makeRoom.bqData.maxBitRate=pr.readInt();
			makeRoom.bqData.audioBitRate=pr.readInt();
			makeRoom.bqData.audioSampleRate=pr.readInt();
			makeRoom.bqData.audioChannel=pr.readInt();
			makeRoom.bqData.keyFrameInterval=pr.readInt();
			
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(fps) : " + makeRoom.bqData.fps);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(baseBitRate) : " + makeRoom.bqData.baseBitRate);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(minBitRate) : " + makeRoom.bqData.minBitRate);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(maxBitRate) : " + makeRoom.bqData.maxBitRate);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(audioBitRate) : " + makeRoom.bqData.audioBitRate);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(audioSampleRate) : " + makeRoom.bqData.audioSampleRate);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(audioChannel) : " + makeRoom.bqData.audioChannel);
			AppController.Debug("USER_INIT_INFO - fireDataAcceptedEvent(keyFrameInterval) : " + makeRoom.bqData.keyFrameInterval);
			
			
			// set
			AppController.getInstance().setMAKE_ROOM(makeRoom);
			
			// pass
			msg=handler.obtainMessage(8002, 1, 0, null);
		}
		else	// fail
		{
			// pass
			msg=handler.obtainMessage(8002, 0, 0, null);
		}
		
		handler.sendMessage(msg);
		
		
		pr.close();
	}


	@Override
	public void fireDataErrorEvent(String message)
	{
		// pass
		Message msg=handler.obtainMessage(8002, 0, 0, null);
		handler.sendMessage(msg);
	}



	@Override
	public void fireDataAcceptedErrorEvent(String message)
	{
		// pass
		Message msg=handler.obtainMessage(8002, 0, 0, null);
		handler.sendMessage(msg);
	}
	
	
	
	
	
}
