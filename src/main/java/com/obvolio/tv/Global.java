/*
 * Declares two public integer constants that other classes can share.
 */
package com.obvolio.tv;

public class Global {
    public static final int CONNECT_NETWORK_SEARCH_ALL = 3050;
    public static final int HANDLER_MSG_LIVE_FINISH = 7060;
}
