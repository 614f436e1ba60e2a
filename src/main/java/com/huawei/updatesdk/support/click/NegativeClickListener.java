package com.huawei.updatesdk.support.click;

import android.view.View;

/*
* Negative button click listener.
*/
class NegativeClickListener implements View.OnClickListener {

    final DialogButtonBinder host;

    /**
     * Constructor of negative button click listener.
     */
    NegativeClickListener(DialogButtonBinder host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {

        // Without a listener set on the dialog, tapping the negative button is ignored; the
        // listener is looked up at click time.
        if (host.dialog.buttonListener != null) {
            host.dialog.buttonListener.onNegativeClick();
        }
    }
}
