/*
 * Serializable record of one message: the other user's key and nickname, the date and text, and
 * flags for read, selected, blocked and reported.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

// 쪽지 한 건 (AppController.getMessageDatas())
public class MESSAGE_DATA implements Serializable {
    public int key = 0;
    public int type = 0; // 0 받은 쪽지
    public int userKey = 0; // 상대방
    public String nick = "";
    public String date = "";
    public String msg = "";
    public boolean isRead = false;
    public boolean isSelect = false;
    public boolean isBlock = false;
    public boolean isReport = false;
}
