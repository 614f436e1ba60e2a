/*
 * Carries one int star flag, stored as given; the code places no limit on which values it may
 * hold.
 */
package com.brarelix.novel.model.eventbus.book;

// 刷新书架 状态
public class RefreshBookShelfStatusNotify {

    private int isStar;

    public RefreshBookShelfStatusNotify(int isStar) {
        this.isStar = isStar;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }
}
