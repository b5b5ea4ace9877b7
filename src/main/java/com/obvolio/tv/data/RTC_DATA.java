/*
 * Serializable record of a mode, either MODE constant or 0, with user, room and result fields.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class RTC_DATA implements Serializable{
	public static final int MODE_USER_TO_BROADCAST = 1;
	public static final int MODE_BROADCAST_TO_USER = 2;
    public int mode = 0;
	public int userKey = 0;
	public String userNick = "";
    public String roomKey = "";
	public int resultCode = 0;
}
