/*
 * Mutable holder for one quiz question: its text and answer list, the chosen and correct answer
 * numbers, participation and heart flags, and reward and winner totals.
 */
package com.obvolio.tv.data;

import java.util.ArrayList;

public class QUIZ_DATA {
	public int key 		= 0;	// 퀴즈 키 값
	public int num 		= 1;	// 퀴즈 번호
	public String question = "";	// 질문 내용
	public ArrayList<ANSWER_DATA> answers = new ArrayList<>();
	public int selectAnswerNum = 0;
	public int successAnswerNum = 0;
	public int joinUserCount = 0;

	public boolean isHeartUse = true;
	public boolean isEvent = false;
	public boolean isEndQuestion = false;

	public int totalRewardGold = 0;
	public int getMyGold = 0;
	public boolean isJoin = false;
	public ArrayList<String> userListDatas = new ArrayList<>();
	public int successUserCount = 0;
	public int successGold = 0;

}
