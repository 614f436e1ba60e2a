/*
 * Callbacks the update dialog's two buttons call, one per button.
 */
package com.huawei.updatesdk.support.click;

public interface DialogButtonListener {

    void onPositiveClick();

    void onNegativeClick();
}
