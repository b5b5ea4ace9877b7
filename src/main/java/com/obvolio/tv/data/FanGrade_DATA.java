/*
 * Serializable record keyed by plkey, bjKey, siteKey and userKey that carries score, gold and
 * fan-level values as strings. Its Strings default to empty, bjKey to 0 and isLive to false.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class FanGrade_DATA implements Serializable {
	
	public String plkey = "";
	public int bjKey = 0;
	public String siteKey = "";
	public String userKey = "";
	public String bjScore = "";
	public String bjGold = "";
	public String fanLevel = "";
	public String fanManagerLevel = "";
	public String bjNickName = "";
	public String userType = "";
	public String fanLevelName = "";
	public String imgPath = "";
	public boolean isLive = false;
	
}
