/*
 * Serializable grouping of items: one premium item, female, male and combined item lists, plus
 * gift items and gift sticons. Every member is created up front, so callers can fill the lists
 * directly.
 */
package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ITEM_DATAS implements Serializable {
	
	public ITEM_DATA p_Item =  new ITEM_DATA();//프리미엄아이템
	public ArrayList<ITEM_DATA> f_Items = new ArrayList<ITEM_DATA>();//여성 아이템
	public ArrayList<ITEM_DATA> m_Items = new ArrayList<ITEM_DATA>();;//남성 아이템
	public ArrayList<ITEM_DATA> t_Items = new ArrayList<ITEM_DATA>();;//남성+여성
	
	/**
	 * Gift items and gift sticons are kept in two lists of different element types.
	 */
	public ArrayList<ITEM_DATA> giftItemData = new ArrayList<ITEM_DATA>();
	public ArrayList<STICON_DATA> giftSticonData = new ArrayList<STICON_DATA>();
}
