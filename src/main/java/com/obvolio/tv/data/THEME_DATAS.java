/*
 * Groups three independent theme lists; getTheme replaces the live or VOD list object outright
 * instead of refilling it.
 */
package com.obvolio.tv.data;

import java.util.ArrayList;

// 라이브 / VOD / 방송예정 테마 목록 (AppController.getThemeDatas())
public class THEME_DATAS {
    public ArrayList<THEME_DATA> liveThemes = new ArrayList<THEME_DATA>();
    public ArrayList<THEME_DATA> vodThemes = new ArrayList<THEME_DATA>();
    public ArrayList<THEME_DATA> comingSoonThemes = new ArrayList<THEME_DATA>();
}
