/*
 * Plain id and name pair; name starts as null, not as an empty string.
 */
package com.obvolio.tv.data;

public class FAN_LEVEL {

	public int id;
	public String name;
}
