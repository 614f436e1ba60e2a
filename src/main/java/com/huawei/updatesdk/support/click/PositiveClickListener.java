package com.huawei.updatesdk.support.click;

import android.view.View;

/*
* Positive button click listener.
*/
class PositiveClickListener implements View.OnClickListener {

    final DialogButtonBinder host;

    /**
     * Constructor of positive button click listener.
     */
    PositiveClickListener(DialogButtonBinder host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {

        // The listener on the dialog may be unset, so a tap then does nothing; it is read on every
        // click, so a listener set later still applies.
        if (host.dialog.buttonListener != null) {
            host.dialog.buttonListener.onPositiveClick();
        }

    }
}
