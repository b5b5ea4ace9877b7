/*
 * Serializable country entry with a name, a code and an image path.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class COUNTRY_DATA implements Serializable {

    public String name = "";
    public String code = "";
    public String imgPath = "";

    public COUNTRY_DATA() {
    }
}
