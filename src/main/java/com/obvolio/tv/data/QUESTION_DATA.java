/*
 * Plain mutable holder for one question's fields, with defaults.
 */
package com.obvolio.tv.data;

public class QUESTION_DATA {
	public int key = 0;

	public int processType = 0;
	public int questionType = 1;
	public String title = "";
	public String date = "";
	public String content = "";
}
