package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field, including each type list, starts non-null, so readers can use any of them before
 * the data is filled.
 */
public class APP_DATA implements Serializable{

	public String packageName = ""; //패키지 명
	public String essential = ""; //필수 업데이트 여부
	public String version = ""; //업데이트 버전 정보
	public String inspectyn = ""; //점검 상태 체크 정보
	public String inspectmsg = ""; //점검 내용
	public String inspectTitle = ""; //점검 제목
	public String inspectURL = ""; //점검 URL
	public String inspectBtnName = ""; //점검 버튼명
	/**
	 * Defaults to true, unlike the other flags in this class.
	 */
	public boolean inspectForceFinish = true; //점검 강제 종료

	public boolean isWhisper = false; //귓속말 기능 사용 여부
	public int blur_19 = 0; //성인

	public int blur_secret = 0; //비밀방
	public int blur_fan = 0; //팬방

	public int siteKey = 0; //사이트 구분

	/**
	 * This holds the text Y or N rather than a boolean, unlike the flags around it.
	 */
	public String isPartnerPage = "Y"; //Y : 보임, N: 안보임
	public boolean isStore = false; //스토어 기능
	public String blur_url = "";

	public boolean isBlur = true;

	//type 관련
	public ArrayList<CONSTANT_DATA> themeTypeList = new ArrayList<>();
	public ArrayList<CONSTANT_DATA> emailTypeList = new ArrayList<>();
	public ArrayList<CONSTANT_DATA> telecomTypeList = new ArrayList<>();
	public ArrayList<CONSTANT_DATA> joinTypeList = new ArrayList<>();
	public ArrayList<CONSTANT_DATA> alarmTypeList = new ArrayList<>();
	public ArrayList<CONSTANT_DATA> reportTypeList = new ArrayList<>();

	public String signup_banner_url = ""; //회원가입 배너 url
	public String agree_banner_url = ""; //동의 배너 url

	public boolean isRecommend = false; // 추천팬 대기방 유무 체크

	public boolean isGlobal = false; //글로벌기능 사용 여부
	public boolean isVR = false; //VR화면 모드

	public APP_DATA(){

	}
}
