/*
 * Serializable mission entry made of a type, content text and a point value.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class MISSION_DATA implements Serializable {
    public int type = 0;
    public String content = "";
    public int point = 0;
}
