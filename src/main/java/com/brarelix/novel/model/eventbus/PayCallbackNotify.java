package com.brarelix.novel.model.eventbus;

/**
 * Result of a payment made in an H5 page, posted when the page reports back.
 */
public class PayCallbackNotify {

    private boolean isSuccess;

    public PayCallbackNotify(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
