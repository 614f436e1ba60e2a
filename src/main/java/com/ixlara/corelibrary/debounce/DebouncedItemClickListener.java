/*
 * Forwards list item clicks to the wrapped listener only when its private DebounceTimer lets them
 * through, so rapid repeat taps are dropped.
 */
package com.ixlara.corelibrary.debounce;

import android.view.View;
import android.widget.AdapterView;

public class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    private DebounceTimer gate;

    private AdapterView.OnItemClickListener delegate;

    public DebouncedItemClickListener(AdapterView.OnItemClickListener delegate) {
        gate = new DebounceTimer();
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Checking the delegate first means a null delegate never consumes the timer.
        if (delegate != null) {
            if (gate.tryAcquire()) {
                delegate.onItemClick(adapterView, view, i, l);
            }
        }
    }
}
