/*
 * One chat entry held as raw JSON text, with a timestamp and a set flag.
 */
package com.obvolio.tv.data;

public class CHAT_DATA {
    public String jsonSTR = "";
    public long timeStamp = 0;

    public boolean isSet = false;

    public CHAT_DATA()
    {

    }
}
