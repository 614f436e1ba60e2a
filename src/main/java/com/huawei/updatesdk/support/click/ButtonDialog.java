package com.huawei.updatesdk.support.click;

/**
 * The update dialog as its buttons see it: the listener they call, set or changed at any time.
 */
public class ButtonDialog {

    /**
     * Null until assigned. Nothing in this class sets it.
     */
    public DialogButtonListener buttonListener;
}
