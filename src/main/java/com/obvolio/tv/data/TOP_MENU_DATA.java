package com.obvolio.tv.data;

import java.io.Serializable;

// 드로어 상단 메뉴 한 개 (AppController.getTopMenus())
public class TOP_MENU_DATA implements Serializable {
    public String name = "";
    public String iconPath = "";
    public String link = ""; // ...view_type=<웹 페이지 코드>
    public boolean isLogin = false; // 로그인 필요
}
