/*
 * Serializable record of a scheduled broadcast: owner, date, title, theme keys, thumbnail,
 * password, room type, fan level and ticket values, and hide and adult flags. makeRoomType is
 * copied from BROADCAST_DATA.TYPE_N_CAST each time an instance is built.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class COMING_SOON_DATA implements Serializable {
    public int key = 0;
    public int siteKey = 0;
    public int userKey = 0;
    public String date = "";
    public boolean isMission = false;
    public String title = "";
    public int userCount = 0;
    public int themeChildKey = 0;
    public int themeKey = 0;
    public int thumNailType = 1;
    public String password = "";
    public String makeRoomType = BROADCAST_DATA.TYPE_N_CAST;
    public int fanLevel = 0;
    public int fanTicket = 0;
    public int fanTicketSet = 0;
    public String saveDate = "";
    public boolean isHide = false;
    public int isAdult = 0;
    public int recommentCount = 0;
    public String nick = "";
    public String thumNail_path = "";

    public COMING_SOON_DATA() {
    }
}
