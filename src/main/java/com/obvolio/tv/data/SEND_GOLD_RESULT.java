/*
 * Serializable holder of two strings, jsonUserLevelupInfo and result_MSG, both empty by default.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class SEND_GOLD_RESULT implements Serializable {
    public String jsonUserLevelupInfo = "";
    public String result_MSG = "";
}
