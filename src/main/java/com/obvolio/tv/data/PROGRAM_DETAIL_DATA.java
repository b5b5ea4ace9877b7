/*
 * Program credits held as strings, plus three int fields that default to 0.
 */
package com.obvolio.tv.data;

public class PROGRAM_DETAIL_DATA
{
	public String title = "";
	public String content = "";
	public String bj = "";
	public String pd = "";
	public String writer = "";
	public String staff = "";
	public String cameraStaff = "";
	public String etcStaff = "";

	public int favoriteKey = 0;
	public int isOnAir = 0;
	public int level = 0;
}
