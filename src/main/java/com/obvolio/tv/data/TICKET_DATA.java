/*
 * Holds plain ticket counters and flags; ticketData builds one from the response's ticket object
 * by matching field names.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class TICKET_DATA implements Serializable {
    public int count = 0;
    public int set = 0;
    public int fanLevel = 0;
    public int countGold = 0;
    public int startCount = 0;
    public int enterCount = 0;
    public int purchaseUserCount = 0;
    public int live_purchaseUserCount = 0;
    public boolean isChangeTicket = false;
}
