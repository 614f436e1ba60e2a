package com.huawei.updatesdk.support.click;

import android.view.View;

/**
 * Wires the two buttons of an update dialog to its button listener.
 */
public class DialogButtonBinder {

    final ButtonDialog dialog;

    public DialogButtonBinder(ButtonDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Replaces any click listener already on either view. Both views must be non-null.
     */
    public void bind(View positiveButton, View negativeButton) {
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
    }
}
