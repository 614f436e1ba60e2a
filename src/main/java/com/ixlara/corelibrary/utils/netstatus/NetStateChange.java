/*
 * Checks whether the active network is connected, and carries the result of a network change as an
 * immutable event object.
 */
package com.ixlara.corelibrary.utils.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：连通检查与网络变化事件
 */
public class NetStateChange {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires isConnected rather than just an active network, so a network that is still
        // connecting reads as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 网络变化事件：变化后是否有网络
     */
    public static class NetStateData {
        public final boolean isAvailable;

        public NetStateData(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }
    }
}
