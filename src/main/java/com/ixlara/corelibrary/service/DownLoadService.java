/*
 * Downloads the file named by a start intent straight to its final name in a download folder on
 * external storage, updating a progress notification, then starts a package-install view and
 * leaves a finished notification that reopens it. Start requests queue on a single-thread
 * executor; the worker reports percent changes through progressHandler, which owns notification
 * updates on the main thread. On an I/O error the handler cancels the notification and shows a
 * failure toast. Every queued task ends with stopSelf, and onDestroy interrupts the executor.
 */
package com.ixlara.corelibrary.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.R;
import com.ixlara.corelibrary.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadService extends Service {

    private static Context appContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Silences the lint warning about an anonymous Handler subclass; the handler runs on the main
     * thread because the service is constructed there.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int progress = msg.arg1;
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText(progress + "%");
                // Id 1000 is shared by the progress, finished and cancel calls, so each replaces
                // or removes the same notification.
                notificationManager.notify(1000, notificationBuilder.build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike DownLoadFileService the builder starts ongoing, so the progress notification
        // cannot be swiped away.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //只有必要的信息，但是并不是必须的属性
        notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(super.getResources(),
                                R.mipmap.logo))
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle(getResources().getString(R.string.loading))
                        .setTicker(getResources().getString(R.string.update_app))
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true);
    }

    @Override
    public void onDestroy() {
        // Interrupts a running download and discards queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, is stopped at once for this start id and is not
        // restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Network and file work run on the executor thread so this method returns without
        // blocking.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String SDCardPath = null;
                    // 判断是否有存储卡
                    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment
                            .MEDIA_MOUNTED);
                    // Without mounted external storage SDCardPath stays null and the task only
                    // stops the service.
                    if (sdCardExist) {
                        // SDCardPath
                        SDCardPath = Environment.getExternalStorageDirectory() + "/";
                    }
                    if (!TextUtils.isEmpty(SDCardPath)) {
                        String downloadPath = SDCardPath + "download";
                        InputStream inputStream = null;
                        FileOutputStream fo = null;
                        FileChannel fileChannel = null;
                        try {
                            // The URL comes from the intent_url extra, the same key
                            // DownLoadFileService.INTENT_URL_EXTRA names.
                            URL url = new URL(intent.getStringExtra("intent_url"));
                            //请求
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Referer", "m.reader.example");
                            //连接
                            conn.connect();
                            //获取文件总长度
                            int fileLength = conn.getContentLength();
                            // 读取大文件
                            //获取文件流
                            inputStream = conn.getInputStream();

                            File file = new File(downloadPath);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // Bytes go straight to the final fileName, so an interrupted download
                            // leaves a partial file under that name.
                            File updateFile = new File(downloadPath, intent.getStringExtra
                                    ("fileName"));
                            fo = new FileOutputStream(updateFile);
                            fileChannel = fo.getChannel();
                            // Chunks of up to 102400 bytes are read and copied into a same-sized
                            // ByteBuffer, so any chunk fits in one put.
                            byte[] bytes = new byte[102400];
                            ByteBuffer map = ByteBuffer.allocate(bytes.length);
                            int len = 0;
                            int i = 0;
                            int pre = 0;
                            while ((len = inputStream.read(bytes)) != -1) {
                                i += len;
                                // E.g. 512000 bytes of a 2048000-byte body gives 25;
                                // getContentLength returns -1 when the server sends no length.
                                int percent = (int) (((float) i / fileLength) * 100);
                                map.put(bytes, 0, len);
                                // flip limits the buffer to the len bytes just copied so write
                                // sends exactly those; clear readies it for the next read.
                                map.flip();
                                fileChannel.write(map);
                                map.clear();
                                // Only whole-percent changes are posted, which keeps the updates
                                // near one hundred however many reads occur.
                                if (percent != pre) {
                                    Message message = new Message();
                                    message.arg1 = percent;
                                    message.what = 0;
                                    progressHandler.sendMessage(message);
                                    pre = percent;
                                }
                            }

                            Intent install_apk = new Intent();
                            // Needed to start an activity from a service rather than an activity
                            // context.
                            install_apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install_apk.setAction(Intent.ACTION_VIEW);
                            Uri pt = StorageUtils.getShareUri(install_apk, BaseApplication.getInstance().getContext(), new File(updateFile.getPath()));
                            install_apk.setDataAndType(pt, "application/vnd.android.package-archive");
                            startActivity(install_apk);
                            // Wraps the install intent so tapping the finished notification opens
                            // the package again.
                            PendingIntent pendingIntent = PendingIntent.getActivity(DownLoadService
                                    .this, 0, install_apk, PendingIntent.FLAG_IMMUTABLE);

                            //下载完成
                            notificationBuilder.setContentIntent(pendingIntent);
                            // Turns the progress notification into the finished one: new text,
                            // default sound, vibration and lights, no bar, still ongoing.
                            notificationBuilder.setContentTitle(getResources().getString(R.string
                                    .load_ok)).setContentText(getResources().getString(R.string
                                    .click_install_app)).setDefaults(Notification.DEFAULT_ALL)
                                    .setProgress(0, 0, false).setOngoing(true);
                            notificationManager.notify(1000, notificationBuilder.build());


                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            // IOException covers connection, read and write failures;
                            // MalformedURLException is caught first as its subclass.
                            e.printStackTrace();
                            // Toast needs a thread with a Looper, so the cancel and the toast are
                            // posted to the main-thread handler.
                            progressHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notificationManager.cancel(1000);
                                    Toast.makeText(DownLoadService.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Each close is guarded on its own so one failure does not skip the
                            // others.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (fo != null) {
                                    fo.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (fileChannel != null) {
                                    fileChannel.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } finally {
                    // Runs on every path out of the task, success or failure, asking the service
                    // to stop.
                    stopSelf();
                }
            }
        });
        // The intent is known to be non-null here; the default start mode from Service applies.
        return super.onStartCommand(intent, flags, startId);
    }
}
