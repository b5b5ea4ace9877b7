/*
 * One category with a key, a name, a list of child THEME_DATA entries and a selection flag.
 */
package com.obvolio.tv.data;

import java.util.ArrayList;

public class CATEGORY_DATA {
    public int key = 0;
    public String name = "";
    public ArrayList<THEME_DATA> childCategoryDatas = new ArrayList<>();

    public boolean isSelect = false;

    public CATEGORY_DATA()
    {

    }
}
