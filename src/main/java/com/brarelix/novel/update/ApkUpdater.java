/*
 * Static helper for in-app updates, with two independent sides. A Downloader comes from
 * newDownloader and is set up with setUrl, setSavePath and setListener before start. It streams
 * the file through OkHttp on its own thread and posts every listener call to the main thread
 * through MAIN. The download that is running is kept in the static field current, so cleanUp can
 * cancel it; the IOException that follows is reported as onCancel, not onFail. For installing,
 * checkInstallPermission reports canInstall, openInstallPermissionSettings checks again after the
 * settings page returns, and install starts the system installer.
 */
package com.brarelix.novel.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.brarelix.novel.update.c.ActivityResultHelper;
import com.brarelix.novel.update.c.ActivityResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用内更新: downloads the update package, checks the "install unknown apps" permission and
 * hands the package to the system installer. Callbacks arrive on the main thread.
 */
public final class ApkUpdater {

    /**
     * Bound to the main looper, so every posted listener call runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The download that runs now; cleanUp() cancels it.
     */
    private static Downloader current;

    private ApkUpdater() {
    }

    public static Downloader newDownloader(Activity activity) {
        return new Downloader(activity);
    }

    /**
     * Opens the system installer on the package; a file that is missing, or no installer,
     * is reported through onFail.
     */
    public static void install(Activity activity, String apkPath, InstallCallback callback) {
        try {
            File apk = new File(apkPath);
            if (!apk.exists()) {
                // Throwing here sends a missing file to the same catch as a failed startActivity,
                // so both reach onFail.
                throw new IOException("apk not found: " + apkPath);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            // onStart only means the installer was launched, not that installation succeeded.
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(e);
            }
        }
    }

    /**
     * Calls exactly one of onAgree or onDeny, synchronously on the caller's thread.
     */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallback callback) {
        if (canInstall(activity)) {
            callback.onAgree();
        } else {
            callback.onDeny();
        }
    }

    /**
     * Opens the settings page of this app's "install unknown apps" permission and reports what
     * the user chose there when they come back.
     */
    public static void openInstallPermissionSettings(final Activity activity, final InstallPermissionCallback callback) {
        // Before Android O there is no per-app permission for installing unknown apps, so the
        // answer is onAgree at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.onAgree();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        // The result code is ignored. On return, the permission is read again, and that decides
        // between onAgree and onDeny.
        new ActivityResultHelper(activity).startForResult(intent, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                checkInstallPermission(activity, callback);
            }
        });
    }

    /**
     * Stops a download that still runs; its listener hears onCancel.
     */
    public static void cleanUp() {
        // current is read and cleared before cancelling, so a later cleanUp call finds nothing to
        // cancel.
        Downloader downloader = current;
        current = null;
        if (downloader != null) {
            downloader.cancel();
        }
    }

    private static boolean canInstall(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    public static class Downloader {
        private String url;
        private String savePath;
        private DownloadListener listener;
        /**
         * Both fields are volatile because cancel can be called from a thread other than the one
         * running the download.
         */
        private volatile Call call;
        private volatile boolean cancelled;

        Downloader(Activity activity) {
        }

        public Downloader setUrl(String url) {
            this.url = url;
            return this;
        }

        public Downloader setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Downloader setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Downloads url into savePath on a background thread, reporting progress as it goes.
         */
        public void start() {
            // Needs url and savePath set beforehand. With no listener set, post drops every
            // callback, but the file is still downloaded.
            current = this;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            // The call is created on the caller's thread before the worker starts, so a cancel
            // right after start already has a call to cancel.
            call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, "apk-download").start();
        }

        private void download() {
            File file = new File(savePath);
            try {
                // Blocks the worker thread. After cancel, this line or a later read throws
                // IOException.
                Response response = call.execute();
                ResponseBody body = response.body();
                // A response that is not 2xx, or that has no body, is closed and turned into an
                // IOException. The catch below then deletes the file and reports onFail.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    throw new IOException("download failed: HTTP " + response.code());
                }
                // -1 when the server sends no length.
                final long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Progress is posted only when the whole percent changes. For example,
                        // with total 1,000,000 the percent stays 0 until done reaches 10,000 and
                        // then becomes 1. When the total is unknown, the percent is always 0, so
                        // onLoading fires only after the first chunk.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long loaded = done;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // When the size is unknown, the bytes received so far are also
                                    // passed as the total.
                                    listener.onLoading(total > 0 ? total : loaded, loaded);
                                }
                            });
                        }
                    }
                }
                if (current == this) {
                    current = null;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(savePath);
                    }
                });
            } catch (final IOException e) {
                // The partial file is deleted after any failure, including a cancel.
                file.delete();
                if (current == this) {
                    current = null;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the runnable runs on the main thread. This is what
                        // separates a cancel from a real failure.
                        if (cancelled) {
                            listener.onCancel();
                        } else {
                            listener.onFail(e);
                        }
                    }
                });
            }
        }

        void cancel() {
            // The flag is set before the call is cancelled, so the IOException that follows is
            // reported as onCancel.
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }

        /**
         * Every listener call goes through here, and nothing is posted when the listener is null.
         */
        private void post(Runnable runnable) {
            if (listener != null) {
                MAIN.post(runnable);
            }
        }
    }

    public interface DownloadListener {
        void onStart();

        /**
         * Here current is the number of bytes received so far, not the static field of the same
         * name.
         */
        void onLoading(long total, long current);

        void onComplete(String path);

        void onFail(Exception e);

        void onCancel();
    }

    public interface InstallCallback {
        void onStart();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallback {
        void onAgree();

        void onDeny();
    }
}
