/*
 * Serializable pairing of a string with a selection flag that is false by default.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class STRING_DATA implements Serializable {
    public String string = "";
    public boolean isSelect = false;
}
