// Stand-in for the GeTui push SDK (com.igexin.sdk.GTIntentService, not served): the app's subclass is
// started with what the push server delivers (PushManager.deliver) and gets the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

public abstract class GTIntentService extends Service {

    static final String EXTRA_MESSAGE = "gt_message";
    static final String EXTRA_CLIENT_ID = "gt_client_id";
    static final String EXTRA_CLICKED = "gt_clicked";

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveServicePid(this, android.os.Process.myPid());
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                onReceiveOnlineState(this, true);
            } else if (message instanceof GTTransmitMessage) {
                onReceiveMessageData(this, (GTTransmitMessage) message);
            } else if (message instanceof GTNotificationMessage) {
                if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                    onNotificationMessageClicked(this, (GTNotificationMessage) message);
                } else {
                    onNotificationMessageArrived(this, (GTNotificationMessage) message);
                }
            } else if (message instanceof GTCmdMessage) {
                onReceiveCommandResult(this, (GTCmdMessage) message);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
