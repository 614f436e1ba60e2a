/*
 * Carries one locked-chapter order number, stored as given with no range check; toString renders
 * it as RefreshLockChapterNotify{lockOrder=N}.
 */
package com.brarelix.novel.model.eventbus;

public class RefreshLockChapterNotify {

    private int lockOrder;

    public RefreshLockChapterNotify(int lockOrder) {
        this.lockOrder = lockOrder;
    }

    public int getLockOrder() {
        return lockOrder;
    }

    public void setLockOrder(int lockOrder) {
        this.lockOrder = lockOrder;
    }

    @Override
    public String toString() {
        return "RefreshLockChapterNotify{" +
                "lockOrder=" + lockOrder +
                '}';
    }
}
