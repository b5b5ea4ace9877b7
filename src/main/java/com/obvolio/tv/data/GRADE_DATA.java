/*
 * Serializable grade entry whose fields are all strings, useGold included, each starting empty.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class GRADE_DATA implements Serializable {
	
	public String grade = "";
	public String gradeName = "";
	public String title = "";
	public String useGold = "";
	
	public String onAir = "";//방송중 ( Y : 방송중 , N : 미방송중 )
}
