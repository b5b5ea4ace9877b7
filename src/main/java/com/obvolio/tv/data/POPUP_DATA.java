/*
 * Popup record holding an image path, a link, a use flag and a day count.
 */
package com.obvolio.tv.data;

public class POPUP_DATA {

	public int key = 0;
	public String imgPath = "";
	public String link = "";
	public boolean isUse = false;
	public int day = 0;
}
