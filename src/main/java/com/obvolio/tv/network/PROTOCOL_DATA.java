/*
 * Holds the protocol name strings used by the socket request classes. ROOM_INFO, ROOM_MAKE_INFO
 * and USER_INIT_INFO are each passed both as the listener registration key and as the protocol
 * written at the start of the request packet. Each value must match the name the server uses,
 * character for character.
 */
package com.obvolio.tv.network;

public class PROTOCOL_DATA
{
	public final static String ROOM_RECONNECT="pang.chat.ROOM_MAKE_RE";
	
	public final static String USER_MAX_VIEWER_UP="pang.user.USER_MAX_VIEWER_UP";
	public final static String QUIZ_HEART_USE="pang.chat.ROOM_QZ_HEART_USE";
	public final static String QUIZ_HEART_COUNT="pang.chat.ROOM_QZ_HEART_COUNT";
	public final static String QUIZ_ANSWER="pang.chat.ROOM_QZ_ANSWER";
	
	
	
	/**
	 * These names contain ".event."; the RTC pair differs from RTC_CALL_REQ, RTC_CALL_RES and
	 * RTC_CALL_CLOSE below only by that segment.
	 */
	public final static String OUTSIDE_MSG="pang.chat.event.OUTSIDE_MSG";
	
	public final static String RTC_RECEIVE_CALL_REQ="pang.rtc.event.RTC_CALL_REQ";
	public final static String RTC_RECEIVE_CALL_RES="pang.rtc.event.RTC_CALL_RES";
	public final static String RTC_RECEIVE_CALL_CLOSE="pang.rtc.event.RTC_CALL_CLOSE";
	
	
	
	
	public final static String ROOM_MSG_SEND="pang.chat.ROOM_MSG_SEND";
	public final static String ROOM_MAKE_INFO="pang.chat.ROOM_MAKE_INFO";
	public final static String ROOM_INFO="pang.chat.ROOM_INFO";
	/**
	 * The ":4", ":8", ":7" and ":3" suffixes in this group are part of the string, so changing one
	 * changes both the registration key and the packet header.
	 */
	public final static String USER_INIT_INFO="pang.user.USER_INIT_INFO:4";
	public final static String ROOM_MAKE="pang.chat.ROOM_MAKE:8";
	public final static String ROOM_MAKE_UPDATE="pang.chat.ROOM_MAKE_UPDATE:7";
	public final static String ROOM_MAKE_FAN="pang.chat.ROOM_MAKE_FAN:7";
	public final static String RTC_CALL_REQ="pang.rtc.RTC_CALL_REQ";
	public final static String RTC_CALL_RES="pang.rtc.RTC_CALL_RES";
	public final static String RTC_CALL_CLOSE="pang.rtc.RTC_CALL_CLOSE";
	
	
	public final static String ROOM_JOIN="pang.chat.ROOM_JOIN:3";
	public final static String MSG="pang.chat.event.MSG";
	public final static String JOIN="pang.chat.event.JOIN";
	public final static String OUT="pang.chat.event.OUT";
	public final static String ROOM_TYPE_CHANGE="pang.chat.event.ROOM_CHANGE";
	public final static String ROOM_CLOSE="pang.chat.event.ROOM_CLOSE";
	public final static String FREEZE_FREE="pang.chat.event.FREEZE_FREE";
	
	
	public final static String ROOM_LIVE_START="pang.chat.admin.ROOM_LIVE_START";
	public final static String ROOM_BYE="pang.chat.ROOM_BYE";
	
}
