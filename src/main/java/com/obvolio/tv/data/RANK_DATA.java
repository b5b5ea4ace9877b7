/*
 * Serializable ranking entry with text and image fields and three VIDEO_DATA slots that start as
 * null.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class RANK_DATA implements Serializable {
	public String key = "";
	public String siteKey = "";
	public String title = "";
	public String titleImage = "";
	public String titleBackImage = "";
	public String content = "";
	public String date = "";
	public int childCount = 0;
	public VIDEO_DATA[] videoDatas = new VIDEO_DATA[3];
}
