/*
 * Serializable notification record whose targetType and linkType hold the constants declared below
 * it.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class NOTI_DATA implements Serializable
{
	public int key = 0;
	public int type = 1;
	public String date = "";
	public String readDate = "";
	public String typeTitle = "";
	public String content = "";
	public String state = "";
	public String targetKey = "";
	/**
	 * Either TARGET_TYPE_ONE or TARGET_TYPE_ALL; it defaults to one.
	 */
	public int targetType = TARGET_TYPE_ONE;
	/**
	 * The link constants cover 1 through 13, each number used once, with LINK_TYPE_NONE as the
	 * default.
	 */
	public int linkType = LINK_TYPE_NONE;

	public static final int TARGET_TYPE_ONE = 1;
	public static final int TARGET_TYPE_ALL = 2;

	public static final int LINK_TYPE_1_1_QUESTION = 4;
	public static final int LINK_TYPE_1_1_PROPOSE = 5;
	public static final int LINK_TYPE_1_1_REPORT = 6;
	public static final int LINK_TYPE_NONE = 1;
	public static final int LINK_TYPE_NOTI = 2;
	public static final int LINK_TYPE_MESSAGE = 3;
	public static final int LINK_TYPE_VOD = 11;
	public static final int LINK_TYPE_LIVE_START = 12;
	public static final int LINK_TYPE_LIVE_END = 13;

	public static final int LINK_TYPE_PAN_DIARY = 7;
	public static final int LINK_TYPE_PAN_RECOMMENT = 8;
	public static final int LINK_TYPE_PAN_TIMELINE = 9;
	public static final int LINK_TYPE_PAN_TIME_RECOMMENT = 10;
}
