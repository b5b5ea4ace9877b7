/*
 * Serializable bundle of the home screen's banner list and three video lists. Each list is created
 * empty, so callers can add to it without a null check.
 */
package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

public class HOME_DATAS implements Serializable {

	/**
	 * Codes naming the three video lists below; nothing in this class reads them.
	 */
	public static final int VIDEO_TYPE_VOD = 0;
	public static final int VIDEO_TYPE_RANK = 1;
	public static final int VIDEO_TYPE_LIVE = 2;
	
	
	public ArrayList<BANNER_DATA> bannerDatas = new ArrayList<BANNER_DATA>();
	public ArrayList<VIDEO_DATA> liveDatas = new ArrayList<VIDEO_DATA>();
	public ArrayList<VIDEO_DATA> vodDatas =  new ArrayList<VIDEO_DATA>();
	public ArrayList<VIDEO_DATA> rankDatas = new ArrayList<VIDEO_DATA>();
	
}
