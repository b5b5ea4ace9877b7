/*
 * Opens socket connections and wraps each in a SocketPacketStream, which is returned as a
 * LookupResult. baseLookup targets the base server chosen by AppController.apiTypePosition.
 * chatLookup targets the room host on the base server port, and lookup targets the room host and
 * room port. WSocketManager picks among them by protocol name, and connection failures from
 * NetworkUtil.getSocket propagate to it.
 */
package app.net;

import com.obvolio.tv.data.AppController;

import app.config.LookupConfig;
import app.lookup.LookupResult;
import app.net2.SocketPacketStream;

import java.util.HashMap;

public class LookupManager {
	// Lookup 을 관리하는 핵심 도구.
	private static HashMap cache = new HashMap();

	public static LookupResult baseLookup(String service_name) throws java.io.IOException {
		AppController.Debug("WLookupManager - baseLookup : " + service_name);
			
		AppController.Debug("WLookupManager - baseLookup(AppController.getInstance().ROOM_MAKE_HOST) : " +
				 LookupConfig.LOOKUP_BASE_SERVER_HOST[AppController.apiTypePosition]);
		AppController.Debug("WLookupManager - baseLookup(AppController.getInstance().ROOM_MAKE_PORT) : " +
				 LookupConfig.LOOKUP_BASE_SERVER_PORT);

		// The host array is indexed by apiTypePosition, so that index must lie within
		// LOOKUP_BASE_SERVER_HOST. The 10000 ms bounds both the connect and later reads.
		return new SocketPacketStream(NetworkUtil.getSocket(LookupConfig.LOOKUP_BASE_SERVER_HOST[AppController.apiTypePosition],
			LookupConfig.LOOKUP_BASE_SERVER_PORT, 10000));
	}

	public static LookupResult chatLookup(String service_name) throws java.io.IOException {
		AppController.Debug("WLookupManager - chatLookup service_name : " + service_name);
		
		AppController.Debug("WLookupManager - chatLookup host : " + AppController.getInstance().ROOM_MAKE_HOST);
		AppController.Debug("WLookupManager - chatLookup port : " + AppController.getInstance().ROOM_MAKE_PORT);

		// A timeout of 0 lets the connect and later reads wait without limit. The port comes from
		// LookupConfig, not from ROOM_MAKE_PORT.
		return new SocketPacketStream(NetworkUtil.getSocket(
		AppController.getInstance().ROOM_MAKE_HOST, LookupConfig.LOOKUP_BASE_SERVER_PORT, 0));
	}

	public static LookupResult lookup(String service_name) throws java.io.IOException {
		AppController.Debug("WLookupManager - lookup : " + service_name);

		// With no room host or a port of 0 this returns null without connecting, and
		// WSocketManager reports that as an accepted-error event.
		if (AppController.getInstance().ROOM_MAKE_HOST.equals("") || AppController.getInstance().ROOM_MAKE_PORT == 0) {
			return null;
		}
		
		AppController.Debug("WLookupManager - lookup(AppController.getInstance().ROOM_MAKE_HOST) : " +
					 AppController.getInstance().ROOM_MAKE_HOST);
		AppController.Debug("WLookupManager - lookup(AppController.getInstance().ROOM_MAKE_PORT) : " +
					 AppController.getInstance().ROOM_MAKE_PORT);

		AppController.Debug("WLookupManager - lookup(LookUpInfo.NETWORK_CHAT_TIMEOUT)");

		return new SocketPacketStream(NetworkUtil.getSocket(AppController.getInstance().ROOM_MAKE_HOST, AppController.getInstance().ROOM_MAKE_PORT, 10000));
	}
}
