/*
 * Carries one chapter order number, set in the constructor and replaceable through its setter,
 * with no range check.
 */
package com.brarelix.novel.model.eventbus;

public class RefreshChapterSeekbarNotify {

    private int currentOrder;

    public RefreshChapterSeekbarNotify(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    public int getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }
}
