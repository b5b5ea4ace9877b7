/*
 * Serializable model of one broadcast room. It carries the title, owner nickname, thumbnail and
 * join count; settings such as password, adult, hide, chat, VOD and RTC flags; category, item,
 * ticket and fan level lists; user lists; and gift counters. It nests other models, among them
 * BQ_DATA for stream settings and BROADCAST_CHANGE_DATA for a pending setting change. Each nested
 * model is created with the object except commingSoonData, which starts null.
 */
package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BROADCAST_DATA implements Serializable {


    /**
     * Static and not final. TYPE_NOMAL and TYPE_FAN are values for type, and the two cast strings
     * are the kind of value held in COMING_SOON_DATA.makeRoomType.
     */
    public static String TYPE_N_CAST = "ncast";
    public static String TYPE_P_CAST = "pcast";
    public static int TYPE_NOMAL = 0;
    public static int TYPE_FAN = 1;

    public int type = TYPE_NOMAL;

    public String title = "";
    public String bjNick = "";
    public String thum_path = "";
    public String content = "";
    public int joinCount = 0;

    public FINISH_MESSAGE_DATA finishMessageData = new FINISH_MESSAGE_DATA();

    public boolean isTotalSlang = false;
    public SLANG_DATA slangs = new SLANG_DATA();

    public MISSION_DATAS missionData = new MISSION_DATAS();

    public ArrayList<ITEM_DATA> items = new ArrayList<>();
    public TICKET_DATA ticket = new TICKET_DATA();
    public ArrayList<THEME_DATA> categoryDatas = new ArrayList<>();
    public ArrayList<THEME_DATA> categoryParentDatas = new ArrayList<>();
    public THEME_DATA categoryData = new THEME_DATA();

    public ArrayList<CATEGORY_DATA> newCategoryDatas = new ArrayList<>();

    public ITEM_DATA listUpItem = new ITEM_DATA();

    public String passWord = "";

    public int finishTime_hour = 0;
    public int finishTime_minute = 0;

    public int isAdult = 0;

    public boolean isHide = false;

    public THUMNAIL_DATA thumNailData = new THUMNAIL_DATA();
    public BROADCAST_CHANGE_DATA changeData = new BROADCAST_CHANGE_DATA();

    /**
     * maxUserCount starts at 300 and currentMaxUserCount at 0; BROADCAST_CHANGE_DATA writes a
     * CHANGE_MAX_USER_COUNT value only into currentMaxUserCount.
     */
    public int maxUserCount = 300;
    public int currentMaxUserCount = 0;

    public ArrayList<FAN_LEVEL> fanLevels = new ArrayList<>();

    public String chatKey = "";
    public String liveURL = "";
    public int totalUserCount = 0;
    public ArrayList<USER_DATA> userDatas = new ArrayList<>();
    public ArrayList<USER_DATA> giftSendUserDatas = new ArrayList<>();

    public BQ_DATA bqData = new BQ_DATA();

    public int vodSaveState = 1;
    public int vodShowState = 1;
    public int chatYesNo = 1;
    public int rtcYesNo = 0;

    public int screenType = 2;

    public String notice = "";

    public int isCameraType = 1;
    public int reCommendCount = 0;

    public COMING_SOON_DATA commingSoonData;

    public boolean isYoutube = false;
    public boolean isTwitch = false;
    public boolean isPandora = false;

    public int missionCount = 0;

    public int dragonCount = 0;
    /**
     * Each gift counter has a list of user strings kept beside it.
     */
    public ArrayList<String> dragonSendUsers  = new ArrayList<>();

    public int loveCount = 0;
    public ArrayList<String> loveSendUsers  = new ArrayList<>();

    public BROADCAST_DATA()
    {

    }
}
