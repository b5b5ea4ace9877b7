/*
 * Serializable record with defaults, so a new instance has no null String and isAuto starts as
 * "Y".
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class DUSAN_DATA implements Serializable {

	public int id = 0;
	public String title = "";
	public String isAuto = "Y";
	public int endGold = 0;
	public int goldTic = 0;
	public int goldCycle = 0;
	public String imgPath = "";
}
