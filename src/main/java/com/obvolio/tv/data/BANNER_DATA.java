/*
 * Serializable holder for one banner's title, content, image path and two link fields, each
 * starting as an empty string.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class BANNER_DATA implements Serializable {

    public String title = "";
    public String content = "";
    public String imgPath = "";
    public String linkURL = "";
    public String detailURL = "";

    public BANNER_DATA() {
    }
}
