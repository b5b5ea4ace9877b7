/*
 * Serializable holder of fan-room join figures (ticket counts, gold amounts, a broadcast count,
 * and levels with their names), with every field starting at zero or an empty string.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class JOIN_FAN_ROOM_DATA implements Serializable {
    public String vodKey = "";
    public String bjNick = "";
    public int joinTicketCount = 0;
    public int myTicketCount = 0;
    public int saleTicketCount = 0;
    public int saleGold = 0;
    public int haveGold = 0;
    public int broadcastCount = 0;
    public int joinLevel = 0;
    public int myLevel = 0;
    public String joinLevelName = "";
    public String myLevelName = "";
}
