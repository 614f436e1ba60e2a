/*
 * Two callbacks, onShow and onHide, with no parameters or return values.
 */
package com.ixlara.corelibrary.widget.placeholder;

public interface PlaceholderListener {

    void onShow();

    void onHide();
}
