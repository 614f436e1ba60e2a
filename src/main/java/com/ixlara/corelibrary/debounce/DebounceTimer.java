package com.ixlara.corelibrary.debounce;

import android.os.SystemClock;

/**
 * Gate that passes at most one operation per interval. Each instance keeps its own last-pass time,
 * so separate listeners never block each other.
 */
public class DebounceTimer {

    private static long minIntervalMs = 1200L;     //设置两次点击间最短的间隔时间

    /**
     * The last passed operation's elapsed time
     */
    private long lastPassTime;

    /**
     * checks if the current timestamp exceeds the
     * last passed operation, by interval time.
     * <p><tt>true</tt> means pass,
     * <tt>false</tt> means reject.
     * </p>
     *
     * @return if current timestamp exceeds
     * the last passed operation by interval time
     */
    public boolean tryAcquire() {
        long currentTime = SystemClock.elapsedRealtime();
        // The check is strictly greater. With the 1200 ms interval, a call exactly 1200 ms after
        // the last pass is rejected and one at 1201 ms passes.
        if (currentTime - lastPassTime > minIntervalMs) {
            // Only passed calls move the window, so rejected taps never extend it.
            lastPassTime = currentTime;
            return true;
        } else {
            return false;
        }
    }
}
