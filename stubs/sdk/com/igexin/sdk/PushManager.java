// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager, not served). There is no push server:
// initialize gives this install a client id (kept in preferences), and deliver() is the server's part,
// handing a message to the registered intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "gt_push_standin";

    private Class<?> intentService;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
        if (clientId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            clientId = prefs.getString("cid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("cid", clientId).apply();
            }
        }
        if (intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
        if (clientId != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /**
     * The id given by initialize, or null before it.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /**
     * Accepted once a client id was given and the message is named.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId);
    }

    /**
     * The push server's part: hands a GTTransmitMessage, GTNotificationMessage or GTCmdMessage to the
     * registered intent service (clicked selects onNotificationMessageClicked). False when none is registered.
     */
    public synchronized boolean deliver(Context context, Serializable message, boolean clicked) {
        if (intentService == null) {
            return false;
        }
        context.startService(new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_MESSAGE, message)
                .putExtra(GTIntentService.EXTRA_CLICKED, clicked));
        return true;
    }
}
