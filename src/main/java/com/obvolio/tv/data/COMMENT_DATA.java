/*
 * One comment on a post; userKey is the value Adapter_Vod_Comment compares with the current user's
 * key.
 */
package com.obvolio.tv.data;

public class COMMENT_DATA {
    public int commentKey = 0;
    public String pbKey = "";          // 게시물키
    public int userKey = 0;           // 작성자IDX
    public String nickName = "";       // 닉네임
    public String content = "";        // 내용
    public String date = "";           // 등록일시

    public COMMENT_DATA() {
    }
}
