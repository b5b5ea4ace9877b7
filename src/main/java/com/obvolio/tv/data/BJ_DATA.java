/*
 * Serializable record of one broadcaster's profile, visit counters, rank and last-view details,
 * plus an isSelect flag for list selection. Several numeric values are held as strings with
 * defaults such as "0" and "1", while bjKey, likeCount and lastViewKey are ints.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class BJ_DATA implements Serializable {
    public String siteKey = "0";
    public String vodKey = "";
    public int bjKey = 0;
    public String nickName = "";
    public String photo_url = "";
    public String msg = "";
    public String rnKey = "0";
    public String visitCount = "0";
    public String todayVisitCount = "0";
    public String rank = "1";
    public String rankScore = "0";
    public int likeCount = 0;
    public String id = "";
    public String uf_key = "";
    public int lastViewKey = 0;
    public String lastViewDate = "";
    public String pb_state = "";
    public boolean isSelect = false;

    public String userType = "0";

    public String userState = "1";

    public String joinType = "P";

    public BJ_DATA() {
    }
}
