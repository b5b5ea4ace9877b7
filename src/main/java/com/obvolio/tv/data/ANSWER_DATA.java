/*
 * Holds one answer option: its title, selection count, percentage and selected flag.
 */
package com.obvolio.tv.data;

public class ANSWER_DATA{

	public int key = 0;
	public String title = "";
	public int selectCount = 0;
	public float percent = 0f;
	public boolean isSelect = false;

	public ANSWER_DATA(){

	}
}
