package com.obvolio.tv.data;

public class REPORT_DATA {
    public int key = 1;			// 신고 키 값
	public int type = 0;		// 신고 유형
    public String date = "";
	public String msg = "";
	/**
	 * Up to three image paths; unused slots stay null.
	 */
	public String[] imageFilePaths = new String[3];
}
