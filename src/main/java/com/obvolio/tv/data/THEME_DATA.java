package com.obvolio.tv.data;

import java.io.Serializable;

public class THEME_DATA implements Serializable {
    public int key = 0;
    public String name = "";
    public int childKey = 0;
    public String childName = "";
    public int listCount = 0;
    public int startPosition = 0; // 카테고리 목록에서 이 부모 섹션이 시작하는 위치
}
