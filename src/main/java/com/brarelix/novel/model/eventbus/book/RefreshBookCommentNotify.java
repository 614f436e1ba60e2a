/*
 * Carries one novel id string; the constructor and setter store it as given, so a null id is kept.
 */
package com.brarelix.novel.model.eventbus.book;

// 刷新书评
public class RefreshBookCommentNotify {

    private String novelId;

    public RefreshBookCommentNotify(String novelId) {
        this.novelId = novelId;
    }

    public String getNovelId() {
        return novelId;
    }

    public void setNovelId(String novelId) {
        this.novelId = novelId;
    }
}
