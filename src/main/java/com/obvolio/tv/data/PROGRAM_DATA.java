/*
 * Program record whose fields are strings apart from the isSelect flag and the nested detail
 * object.
 */
package com.obvolio.tv.data;

public class PROGRAM_DATA
{
	public String lastViewKey = "";
	public String siteKey = "";

	/**
	 * Unlike the other strings, key defaults to "0" rather than empty.
	 */
	public String key = "0";
	public String title = "";
	public String content = "";
	public String fanBookKey = "";

	public String totalVisitCount = "";
	public String todayVisitCount = "";

	public String startDate = "";
	public String endDate = "";
	public String backgroundPath = "";
	public String uf_key = "";
	public String vodKey = "";

	public boolean isSelect = false;

	/**
	 * Created eagerly, so detailData is non-null unless reassigned.
	 */
	public PROGRAM_DETAIL_DATA detailData = new PROGRAM_DETAIL_DATA();
}
