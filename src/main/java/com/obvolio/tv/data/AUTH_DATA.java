package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Most flags here are strings that default to the text "false", so compare them as strings, not as
 * booleans; joinCount may also hold 1 or 2.
 */
public class AUTH_DATA implements Serializable{

	public String login = "false";
	public String server = "false";
	public String password= "false";
	public String fanLevel = "false";
	public String joinCount = "false"; //동시 참여 방 갯수 / false / 1 / 2
	public String haveJoinFullRoomItem = "false"; //정원 초과 입장 티켓
	public String adult = "false"; //음란 방송 가능 여부
	public String adult_age = "false"; //성인 인증
	public String purchase = "false"; //골드 결제

	public String isManager = "false"; //매니저인 경우
	public String haveTicket = "false"; //시청 티켓 유무

	public boolean isPurchaseTicket = false; //구매한 티켓 보유

	public String blackList = "false"; //블랙 리스트 ID
	public String isRestriction = "false"; // false / 제한유저

	public String chatHost = "";

	public boolean isFanRoom = false;
	public boolean isFreeze = false;

	public ArrayList<String> dragonSendUsers = new ArrayList<>();
	public ArrayList<String> loveSendUsers = new ArrayList<>();

	public long hotTime = 0;

	/**
	 * Defaults to 1, not 0.
	 */
	public int screenType = 1; //화면 방향

	public String jsonUserLevelupInfo = "";

	public int reCommendCount = 0; //추천 횟수

	public String userCount = "";

	public boolean isQuiz = false; //퀴즈방 참여

	public boolean isAdultSticon = false; //성인 스티콘 구매


	public AUTH_DATA(){

	}
}
