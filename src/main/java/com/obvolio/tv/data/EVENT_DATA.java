/*
 * Plain holder of an event's image path, title, date text and type code, defaulting to empty
 * strings and zero.
 */
package com.obvolio.tv.data;

public class EVENT_DATA {

	public String imagePath = "";
	public String title = "";
	public String date = "";
	public int type = 0;
}
