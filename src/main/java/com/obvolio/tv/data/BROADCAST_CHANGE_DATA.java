/*
 * Holds one pending change to a broadcast room setting and applies it to the room returned by
 * AppController.getInstance().getMAKE_ROOM(). changeType, one of the CHANGE_ constants, picks
 * which field setText copies, so a caller sets changeType and the matching value before calling
 * it. reset puts every value back to its default.
 */
package com.obvolio.tv.data;

import android.widget.TextView;

import java.io.Serializable;

public class BROADCAST_CHANGE_DATA implements Serializable {
    public static final int CHANGE_ADULT = 0;
    public static final int CHANGE_PASSWORD = 1;
    public static final int CHANGE_TITLE = 2;
    public static final int CHANGE_CONTENT = 3;
    public static final int CHANGE_FAN_LIMIT = 5;
    public static final int CHANGE_MAX_USER_COUNT = 6;
    public static final int CHANGE_HIDE = 7;
    public static final int CHANGE_SIZE = 8;
    public static final int CHANGE_RTC_YES_NO = 9;

    /**
     * Starts as CHANGE_SIZE, which setText does not handle, while reset sets CHANGE_ADULT instead.
     */
    public int changeType = CHANGE_SIZE;

    public int isAdult = 0;
    public String password = "";
    public String title = "";
    public String content = "";
    public int fanLimit = 0;
    public int maxUserCount = 0;
    public boolean isHide = false;
    public int rtcYesNo = 0;

    public BROADCAST_CHANGE_DATA() {
    }

    public void reset()
    {
        changeType = CHANGE_ADULT;
        isAdult = 0;
        password = "";
        title = "";
        content = "";
        fanLimit = 0;
        maxUserCount = 0;
        isHide = false;
        rtcYesNo = 0;
    }

    /**
     * Only the title and fan limit cases write to the given TextView; the other cases copy their
     * value into the room and leave the TextView as it is.
     */
    public void setText(TextView text)
    {
        if(changeType == CHANGE_ADULT)
        {
            AppController.getInstance().getMAKE_ROOM().isAdult = isAdult;
        }
        else if(changeType == CHANGE_PASSWORD)
        {
            AppController.getInstance().getMAKE_ROOM().passWord = password;
        }
        else if(changeType == CHANGE_TITLE)
        {
            text.setText(title);
            AppController.getInstance().getMAKE_ROOM().title = title;
        }
        else if(changeType == CHANGE_CONTENT)
        {
            // content changes are not applied to the room here
        }
        else if(changeType == CHANGE_FAN_LIMIT)
        {
            // Finds the fan level whose id equals fanLimit and shows the label at the same index
            // of FAN_LEVEL_STRING_VALUES. With ids 0, 1, 2 and fanLimit 2, the label at index 2 is
            // used. If no id matches, the text stays as it was, and the ticket's fanLevel is set
            // in either case.
            for(int i = 0; i < AppController.getInstance().getMAKE_ROOM().fanLevels.size(); i++)
            {
                if(fanLimit == AppController.getInstance().getMAKE_ROOM().fanLevels.get(i).id)
                {
                    text.setText(AppController.FAN_LEVEL_STRING_VALUES.get(i));
                }
            }

            AppController.getInstance().getMAKE_ROOM().ticket.fanLevel = fanLimit;
        }
        else if(changeType == CHANGE_MAX_USER_COUNT)
        {
            AppController.getInstance().getMAKE_ROOM().currentMaxUserCount = maxUserCount;
        }
        else if(changeType == CHANGE_HIDE)
        {
            AppController.getInstance().getMAKE_ROOM().isHide = isHide;
        }
        else if(changeType == CHANGE_RTC_YES_NO)
        {
            AppController.getInstance().getMAKE_ROOM().rtcYesNo = rtcYesNo;
        }
    }
}
