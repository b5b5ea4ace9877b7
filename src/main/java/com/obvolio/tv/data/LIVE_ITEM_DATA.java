/*
 * Serializable holder for one live item: its key, type, texts, image path, gold amount and a gift
 * flag, all empty, zero or false by default.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class LIVE_ITEM_DATA implements Serializable {
    public int key = 0;
    public int type = 0; // 0 골드
    public String name = "";
    public String content = "";
    public String imgPath = "";
    public int gold = 0;
    public boolean isGift = false;
}
