/*
 * Describes one live broadcast or VOD as returned by the list, search, detail and purchase calls.
 * parse fills scalar fields by name, builds nested objects with their no-argument constructors and
 * fills ArrayLists with the element type named in the field's declaration. Counters such as
 * viewCount, likeCount and price are strings, so whatever the server sends, number or text, is
 * stored as its text.
 */
package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

public class VIDEO_DATA implements Serializable {
    public String key = "";
    public String fullVodKey = "";
    public String type = ""; // "1" 라이브
    public String title = "";
    public int bjKey = 0;
    public String bjNick = "";
    /**
     * Nested objects start non-null so screens can read their fields before any response. parse
     * replaces one only when the JSON has a key of the same name holding an object.
     */
    public BJ_DATA bjData = new BJ_DATA();
    public String thumnail_path = "";
    public String thumPath = "";
    public String adult = "N";
    public String price = "0";
    public int userGold = 0;
    public int deviceType = 0;
    public String date = "";
    public String startTime = "";
    public String duration = "";
    public String limitDate = "";
    public String viewPeriod = "";
    public String newViewPeriod = "";
    public String vodInfo = "";
    public String viewCount = "0";
    public int stackUserCount = 0;
    public String likeCount = "0";
    public int newTag = 0;
    public int rank = 0;
    public int grade = 0;
    public int ticketCount = 0;
    public boolean isTicketUse = false;
    public boolean isUseListUpItem = false;
    public boolean isSelect = false;
    public String uf_key = "";
    public String favoriteKey = "";
    public int lastViewKey = 0;

    public boolean isFanRoom = false;
    public boolean isPurchaseTicket = false;
    public boolean isQuiz = false;
    public boolean isQUIZ_start = false;
    public boolean isYoutube = false;
    public boolean isFreeze = false;
    public boolean isManager = false;
    public boolean isLike = false;
    public boolean isAdultSticon = false;
    public int screenType = 1; // 1 가로, 2 세로
    public String quality = "1280x720"; // 가로x세로
    public String allow_video_chat = "N";

    public String chatHost = "";
    public String chat_url = "";
    public String vod_url = "";
    public String domain = "";
    public long hotTime = 0;
    public String jsonUserLevelupInfo = "";
    public int reCommendCount = 0;
    public String notice = "";

    public int dragonCount = 0;
    /**
     * Both sender lists start empty; a JSON array under the same name replaces them with a new
     * list of strings.
     */
    public ArrayList<String> dragonSendUsers = new ArrayList<>();
    public int loveCount = 0;
    public ArrayList<String> loveSendUsers = new ArrayList<>();

    public MISSION_DATAS missionData = new MISSION_DATAS();
    public JOIN_FAN_ROOM_DATA fanRoomData = new JOIN_FAN_ROOM_DATA();
    /**
     * getDusanList refills this list in place for the current live instead of replacing it.
     */
    public ArrayList<DUSAN_DATA> dusanData = new ArrayList<>();
    public ArrayList<USER_DATA> userDatas = new ArrayList<>();
    public BQ_DATA bqData = new BQ_DATA();

    public VIDEO_DATA() {
    }
}
