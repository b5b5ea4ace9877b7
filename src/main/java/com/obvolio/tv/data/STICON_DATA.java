/*
 * Serializable sticon entry: a key, two image paths (img_path, img_thum), a count and a selection
 * flag.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class STICON_DATA implements Serializable {
    public int key = 0; // HttpConnection.sendSticon 이 보내는 스티콘 번호
    public String img_path = "";
    public String img_thum = "";
    public int count = 0;
    public boolean isSelect = false;
}
