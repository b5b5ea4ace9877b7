/*
 * Runs connection requests off the caller's thread and reports the results through
 * DataEventListener callbacks. Callers enqueue a PendingEvent on the singleton's BlockingList, and
 * up to two WriterThreads drain it. Each worker picks a LookupManager method by protocol name,
 * then fires an accepted, accepted-error or error event on its own thread. The manager's monitor
 * guards both the queue-size check and threadCount, so a worker exits only after seeing an empty
 * queue under the same lock that producers hold while pushing and deciding whether to start a
 * thread.
 */
package app.net;

import com.obvolio.tv.data.AppController;

import app.net2.SocketPacketStream;

public class WSocketManager
{
	class PendingEvent {
		public DataEventListener wscel;
		public SocketEventListener wsel;
		public String service_name;
		public String protocol_name;
	}

	class WriterThread extends Thread
	{
		public void run()
		{
			for (; ; )
			{
				try
				{
					PendingEvent wsd;
					synchronized (WSocketManager.this)
					{
						// Because the worker exits and decrements under the lock, a push made just
						// after it sees threadCount below 2 and starts a new worker.
						if (queue.size() <= 0)
						{
							threadCount--;
							break;
						}
						// The size was checked under the same lock, so this pop returns at once
						// instead of waiting.
						wsd = (PendingEvent)queue.pop();
					}
					write(wsd);
				} catch(Exception ex) {
				}
			}
		}

		
		public void write(PendingEvent wsd) {
			// A request without a DataEventListener has no one to notify and is skipped.
			if(wsd == null || wsd.wscel == null) {
				return;
			}
			
			try {
				AppController.Debug("WSocketManager - write(wsd.protocol_name) : " + wsd.protocol_name);
				SocketPacketStream wss = null;
				// Matching is by substring in this order. A room-info name uses the base server, a
				// join or make name uses the room host on the base port, and anything else uses
				// the room host and room port.
				if (wsd.protocol_name.indexOf("pang.chat.ROOM_MAKE_INFO") > -1 || wsd.protocol_name.indexOf("pang.chat.ROOM_INFO") > -1) {
					wss = (SocketPacketStream)LookupManager.baseLookup(wsd.service_name);
				}
				else if (wsd.protocol_name.indexOf("pang.chat.ROOM_JOIN:3") > -1 || wsd.protocol_name.indexOf("pang.chat.ROOM_MAKE:8") > -1 ||
						 wsd.protocol_name.indexOf("pang.chat.ROOM_MAKE_RE") > -1 ) {
					wss = (SocketPacketStream)LookupManager.chatLookup(wsd.service_name);
				} else {
					wss = (SocketPacketStream)LookupManager.lookup(wsd.service_name);
				}
					
				if(wss == null) {
					wsd.wscel.fireDataAcceptedErrorEvent(wsd.protocol_name);
					return;
				}

				wsd.wscel.fireDataAcceptedEvent(wss, wsd.protocol_name);

			}catch(Exception ex){
				AppController.Debug("WSocketManager ex : " + ex.toString());
				wsd.wscel.fireDataErrorEvent(wsd.protocol_name);				
			}
		}		

		public WriterThread()
		{
			start();
		}
	}
	
	public static synchronized WSocketManager sharedManager()
	{
		if(instance == null)
		{
			instance = new WSocketManager();
		}
		return instance;
	}

	private WSocketManager()
	{
		queue = new BlockingList();
		threadCount = 0;
	}

	public void addWSocketChatEventListener(DataEventListener wscel, String service_name, String protocol_name)
	{
		AppController.Debug("WSocketManager - addWSocketChatEventListener()");
		PendingEvent wsd = new PendingEvent();
		wsd.wscel = wscel;
		wsd.service_name = service_name;
		AppController.Debug("WSocketManager - addWSocketChatEventListener(service_name) : " + service_name);
		wsd.protocol_name = protocol_name;
		AppController.Debug("WSocketManager - addWSocketChatEventListener(protocol_name) : " + protocol_name);
		synchronized (this)
		{
			queue.push(wsd);
			// Caps the pool at two workers. Extra requests wait in the queue for a running worker.
			if(threadCount < 2)
			{
				threadCount++;
				new WriterThread();
			}
		}
	}

	public void addWSocketEventListener(SocketEventListener wsel, String service_name, String protocol_name)
	{
		AppController.Debug("WSocketManager - addWSocketEventListener()");
		PendingEvent wsd = new PendingEvent();
		wsd.service_name = service_name;
		wsd.protocol_name = protocol_name;
		AppController.Debug("WSocketManager - addWSocketEventListener(service_name) : " + service_name);
		AppController.Debug("WSocketManager - addWSocketEventListener(protocol_name) : " + protocol_name);
		synchronized (this)
		{
			queue.push(wsd);
			if(threadCount < 2)
			{
				threadCount++;
				new WriterThread();
			}
		}
	}
	private static WSocketManager instance = null;
	private BlockingList queue;
	private int threadCount;
}
