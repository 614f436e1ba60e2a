/*
 * Forwards a click to the wrapped listener only when its own DebounceTimer grants it; the gate is
 * consumed first, so even a null delegate starts a new interval.
 */
package com.ixlara.corelibrary.debounce;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    private DebounceTimer gate;

    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        gate = new DebounceTimer();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        if (gate.tryAcquire()) {
            if (delegate != null) {
                delegate.onClick(view);
            }
        }
    }
}
