/*
 * Serializable item record with a default for every field, so a new instance is an unnamed type C
 * item that its own comments mark as usable neither while broadcasting nor while viewing. The
 * constant groups give the allowed values: state takes the ITEM_STATE codes, periodType the
 * ITEM_TYPE strings, the two usage flags YES or NO, and liveItemType the LIVE_ITEM_TYPE codes.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class ITEM_DATA implements Serializable {
	
	/**
	 * Values for the state field.
	 */
	public static final int ITEM_STATE_STORE = 0;
	public static final int ITEM_STATE_USEABLE = 1;
	public static final int ITEM_STATE_USING = 2;
	
	/**
	 * Values for periodType.
	 */
	public static final String ITEM_TYPE_PERIOD = "R";
	public static final String ITEM_TYPE_PERIOD_NONE = "C";
	
	public static final String YES = "Y";
	public static final String NO = "N";
	
	public static final int LIVE_ITEM_TYPE_GOLD_FEMALE = 0;
	public static final int LIVE_ITEM_TYPE_GOLD_MALE = 1;
	public static final int LIVE_ITEM_TYPE_GOLD = 2;
	public static final int LIVE_ITEM_TYPE_ITEM = 3;
	public static final int LIVE_ITEM_TYPE_GOLD_TOTAL = 4; //LIVE_ITEM_TYPE_GOLD + LIVE_ITEM_TYPE_ITEM	
	public static final int LIST_UP_ITEM_KEY = 8;
	
	public int key = 0;
	public String name = "";
	public int state = 0;
	public String periodType = ITEM_TYPE_PERIOD_NONE;  //R:기간제 C:구매시 1회 소비 이용
	public int period = 1;
	public String isBroadcastUse = NO;//방송중사용가능 여부
	public String isViewerUse = NO;//방청중 사용가능 여부
	public boolean isUse = false;//사용중 여부
	
	public int itemGroupKey = 0;
	public String itemGroupName = "";
	public int groupCount = 0;
	public String imgPath = "";
	
	public int liveItemType = LIVE_ITEM_TYPE_GOLD_FEMALE;
	/**
	 * totalCount, storeCount, presentCount and missionCount are separate counters; nothing here
	 * keeps their sum in step.
	 */
	public int totalCount = 0;
	public int storeCount = 0;
	public int presentCount = 0; //선물된 개수
	public int missionCount = 0; //미션에서 받은 개수
	public boolean isSelect = false; //현재 선택된 아이템 체크
	public int goldValue = 0;
	public int position = 0;
	public String content = "";
}
