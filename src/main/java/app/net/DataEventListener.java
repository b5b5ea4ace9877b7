/*
 * Callback contract for connection requests: one method receives the opened stream and two report
 * failures, each tagged with the protocol name.
 */
package app.net;

import app.net2.SocketPacketStream;

import java.util.EventListener;

public interface DataEventListener extends EventListener {
	
	public abstract void fireDataAcceptedEvent(SocketPacketStream wss, String strProtocol);
	
	public abstract void fireDataAcceptedErrorEvent(String strProtocol);
	
	public abstract void fireDataErrorEvent(String strProtocol);
}
