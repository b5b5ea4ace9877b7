/*
 * Carries one member's account, profile, push, broadcast and ranking values as public, mutable
 * fields with non-null defaults. HttpConnection.parse fills them by matching JSON keys to field
 * names, and the signup and social login calls send every public field back through fieldsJSON.
 * Renaming a field therefore changes both what is read from and what is sent to the server.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class USER_DATA implements Serializable {
    public int key = 0; // 0 이하 = 비회원
    public String id = "";
    public String passWord = "";
    /**
     * userInto sets this from the password used to log in or sign up, or carries it over from the
     * previous user record. The server's user object replaces the whole record, so this value
     * would otherwise be lost.
     */
    public String currentPassword = "";
    public String joinType = "P"; // P / K / N / G / F
    public String name = "";
    public String email = "";
    public String nickName = "";
    public String recommender = "";
    public String third_party_info = "N";
    public String userCI = "false";
    public String userType = "0";
    public String birth = "";
    public String gender = "";
    public String countryCode = "";
    public String phoneNumber = "";
    public String authNumber = "";
    public String address = "";
    public String eventAgree = "N";
    public boolean isCheck = false;
    public String userLevel = "";
    public String date = "";
    public int gold = 0;
    public String profilePath = "";
    public int siteKey = 0;
    public String isAdult = "false";
    public boolean isPCAST_MAKE = false;
    public int fanCount = 0;
    public int ticketCount = 0;
    public int ticketSet = 0;

    /**
     * updatePush sends these four flags and the two time strings as they stand on this record.
     */
    public boolean isPush_event = false;
    public boolean isPush_favorite = false;
    public boolean isPush_fan = false;
    public boolean isPush_time = false;
    public String push_time_start = "";
    public String push_time_finish = "";

    public int quizHeart = 0;
    public int newMessageCount = 0;

    public String joinMSG = "";
    public String finishMSG = "";
    public String youTubeKey = "";
    public String twitchKey = "";
    public String pandoraKey = "";

    public String messageUsersKeys = "";
    public String messageContent = "";

    public int manager = 0; // 99 BJ, 90 매니저
    public String managerName = "";
    public int rank = 0;
    public String rankString = "";
    public int bjFanGrade = 0;
    public String bjFanGradeName = "";

    public USER_DATA() {
    }
}
