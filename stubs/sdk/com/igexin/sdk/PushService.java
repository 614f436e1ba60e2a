// Stand-in for the GeTui push SDK (com.igexin.sdk.PushService, not served): the service the SDK keeps
// its server connection in. There is no push server here, so it only stays alive when started.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
