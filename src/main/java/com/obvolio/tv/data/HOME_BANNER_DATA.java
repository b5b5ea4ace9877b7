/*
 * Serializable banner entry holding a link, an image and a vodKey, each defaulting to an empty
 * string.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class HOME_BANNER_DATA implements Serializable {
	
	public String link_URL = "";
	public String img = "";
	public String vodKey = "";
}
