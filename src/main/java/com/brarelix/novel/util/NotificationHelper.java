/*
 * Posts four kinds of notification, each opening the main activity when tapped. Every public
 * method gets the NotificationManager, fills a builder with title, text, max priority, auto-cancel
 * and vibration, and attaches a PendingIntent from one of the two private builders. It then
 * registers a high-importance channel on Android O and later, sets the launcher icon and posts
 * under a fixed id. Chapter uses channel, jump_page_type and request code 1 with id 10; novel uses
 * 2 and 20; default 3 and 30; download 4 and 40. Default carries a URL, the others a book id and
 * order.
 */
package com.brarelix.novel.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brarelix.novel.R;
import com.brarelix.novel.activity.NewMainActivity;


public class NotificationHelper {

    /**
     * bookId and order reach the tap intent as novel_id and order, with jump_page_type 1.
     */
    public static void showChapterNotification(Context context, String bookId, String order, String s, String notifyTitle,
                                               String notifyContent) {
        NotificationManager notificaManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is attached further down, and only on O and later; older versions have no
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String channelId = "1";
        int priority = NotificationCompat.PRIORITY_MAX;
        // Because the id is fixed, a new chapter notification replaces one still showing instead
        // of stacking beside it.
        int notificationId = 10;
        // A small icon must be set before posting, or the system rejects the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // PRIORITY_MAX governs display below O; from O the channel's importance decides.
        // Auto-cancel removes the notification on tap, and only the vibration default is applied,
        // not sound or lights.
        builder.setContentTitle(notifyTitle)
                .setContentText(notifyContent)
                .setContentIntent(
                        buildNovelPendingIntent(context, "1",
                                bookId, order, s, 1, 16))
                .setTicker("").setPriority(priority).setAutoCancel(true)
                .setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // From O a notification with no valid channel is not shown. Creating a channel whose id
        // already exists keeps the existing one and the user's settings for it, so this can run on
        // every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "brarelix", NotificationManager.IMPORTANCE_HIGH);
            notificaManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        notificaManager.notify(notificationId, builder.build());
    }

    /**
     * Same flow as the chapter notification, with type, request code and channel 2 and id 20; the
     * icon is set after the channel here, which works because nothing reads the builder until
     * build().
     */
    public static void showNovelNotification(Context context, String bookId, String order, String s, String notifyTitle,
                                             String notifyContent) {
        NotificationManager notificaManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String channelId = "2";
        int priority = NotificationCompat.PRIORITY_MAX;
        int notificationId = 20;

        builder.setContentTitle(notifyTitle)
                .setContentText(notifyContent)
                .setContentIntent(
                        buildNovelPendingIntent(context, "2",
                                bookId, order, s, 2, 16))
                .setTicker("").setPriority(priority).setAutoCancel(true)
                .setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "brarelix", NotificationManager.IMPORTANCE_HIGH);
            notificaManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificaManager.notify(notificationId, builder.build());
    }

    /**
     * jumpUrl travels as the jump_url extra instead of a book id; type, request code and channel
     * are 3, and the id is 30.
     */
    public static void showDefaultNotification(Context context, String jumpUrl, String notifyTitle, String notifyContent) {
        NotificationManager notificaManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String channelId = "3";
        int priority = NotificationCompat.PRIORITY_MAX;
        int notificationId = 30;

        builder.setContentTitle(notifyTitle)
                .setContentText(notifyContent)
                .setContentIntent(buildUrlPendingIntent(context, "3",
                        jumpUrl, 3, 16))
                .setTicker("").setPriority(priority).setAutoCancel(true)
                .setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "brarelix", NotificationManager.IMPORTANCE_HIGH);
            notificaManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        notificaManager.notify(notificationId, builder.build());
    }

    /**
     * Same shape again, with type, request code and channel 4 and id 40.
     */
    public static void showDownloadNotification(Context context, String bookId, String order, String s, String notifyTitle,
                                                String notifyContent) {
        NotificationManager notificaManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String channelId = "4";
        int priority = NotificationCompat.PRIORITY_MAX;
        int notificationId = 40;

        builder.setContentTitle(notifyTitle)
                .setContentText(notifyContent)
                .setContentIntent(
                        buildNovelPendingIntent(context, "4",
                                bookId, order, s, 4, 16))
                .setTicker("").setPriority(priority).setAutoCancel(true)
                .setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "brarelix", NotificationManager.IMPORTANCE_HIGH);
            notificaManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificaManager.notify(notificationId, builder.build());
    }

    /**
     * Returns a launcher-style intent aimed explicitly at NewMainActivity, with noveId stored as
     * novel_id and cid as order. Two PendingIntents match when their intents are equal apart from
     * extras and their request codes are equal. If the request codes were not distinct,
     * FLAG_UPDATE_CURRENT would overwrite the extras of another kind's posted notification.
     */
    private static PendingIntent buildNovelPendingIntent(Context context, String type, String noveId, String cid,
                                                         String contentId, int requestCode, int flag) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("jump_page_type", type);
        intent.putExtra("novel_id", noveId);
        intent.putExtra("order", cid);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, NewMainActivity.class));
        // flag is the raw PendingIntent flags value; every caller here passes 16. Target SDK 31+
        // requires a mutability flag; FLAG_UPDATE_CURRENT gives the intent this message's extras.
        return PendingIntent.getActivity(context, requestCode, intent, flag | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same target and flags as the novel builder, but the only extras are the type and the URL
     * under jump_url.
     */
    private static PendingIntent buildUrlPendingIntent(Context context, String type, String url, int requestCode, int flag) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("jump_page_type", type);
        intent.putExtra("jump_url", url);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, NewMainActivity.class));
        return PendingIntent.getActivity(context, requestCode, intent, flag | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
