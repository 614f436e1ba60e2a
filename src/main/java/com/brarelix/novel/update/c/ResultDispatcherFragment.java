/*
 * Headless retained fragment that starts activities and sends each result back to the listener
 * that asked for it. Requests are keyed by the listener's hash code, which is also used as the
 * request code.
 */
package com.brarelix.novel.update.c;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ResultDispatcherFragment extends Fragment {
    private SparseArray<ActivityResultListener> listeners = new SparseArray<ActivityResultListener>();
    public static final String TAG = "on_act_result_event_dispatcher";

    public void startForResult(Intent intent, ActivityResultListener listener) {
        // The listener is registered before the launch, so it is already in place when the result
        // arrives; a second listener with the same hash code replaces the first.
        this.listeners.put(listener.hashCode(), listener);
        this.startActivityForResult(intent, listener.hashCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = this.listeners.get(requestCode);
        // Removing the entry right after lookup means each listener is called at most once per
        // launch, and a result with an unknown request code is ignored.
        this.listeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes such as rotation, so the listener map
        // and its pending callbacks are kept.
        this.setRetainInstance(true);
    }
}
