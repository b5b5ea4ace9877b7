/*
 * Holds one search's live, VOD and BJ result lists, each with its own count. reSet empties the
 * three lists in place and zeroes the counts, keeping the same list objects.
 */
package com.obvolio.tv.data;

import java.util.ArrayList;

// 검색 결과 (AppController.getSearch_datas())
public class SEARCH_DATAS {
    public ArrayList<VIDEO_DATA> searchLiveDatas = new ArrayList<VIDEO_DATA>();
    public ArrayList<VIDEO_DATA> searchVodDatas = new ArrayList<VIDEO_DATA>();
    public ArrayList<BJ_DATA> searchBJDatas = new ArrayList<BJ_DATA>();
    public int liveListCount = 0;
    public int vodListCount = 0;
    public int bjListCount = 0;

    public void reSet() {
        searchLiveDatas.clear();
        searchVodDatas.clear();
        searchBJDatas.clear();
        liveListCount = 0;
        vodListCount = 0;
        bjListCount = 0;
    }
}
