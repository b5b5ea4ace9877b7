/*
 * Serializable key and name pair, starting at 0 and an empty string.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class CONSTANT_DATA implements Serializable {

    public int key = 0;
    public String name = "";

    public CONSTANT_DATA() {
    }
}
