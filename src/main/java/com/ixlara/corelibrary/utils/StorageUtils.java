/*
 * Works out where the app reads and writes files on the device, and builds file names and share
 * URIs for those files. Cache and storage lookups try shared external storage first, but only when
 * it is mounted and the write-storage permission is held. Otherwise they fall back to the app's
 * internal cache directory, and getImageCacheDir and getWifiTransferDir are built on these two
 * lookups. Other helpers read bundled assets, take a file name from a URL, wrap a file in a Uri
 * that suits the running API level, and list writable storage roots taken from the primary
 * external storage and from the output of the mount command.
 */
package com.ixlara.corelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixlara.corelibrary.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 存储目录相关工具
 */
public class StorageUtils {

    /**
     * Subfolder of the disk cache directory, created and returned by getImageCacheDir.
     */
    private static final String IMAGE_CACHE_DIR_NAME = "uil-images";
    /**
     * Checked before any path on shared external storage is used, so that without this permission
     * every lookup falls back to internal storage.
     */
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String IMREAD_DOWN_PATH = "com.ixlara.book/imread_down";
    //隐藏的app目录
    public static final String HIDDEN_APP_DIR = ".com.ixlara.book";
    public static final String CM_DOWNLOADS_PATH = "imread/book/CMdownloads";
    //app存放下载文件的子目录路径
    public static final String DOWNLOAD_PATH = "com.ixlara.book/download";
    //app存放图片文件的子目录路径
    public static final String IMAGE_PATH = "com.ixlara.book/image";

    /**
     * Only static helpers exist, so instances are never needed.
     */
    private StorageUtils() {
    }

    /**
     * 打开assets中的文件，失败时返回null
     */
    public static InputStream getAssetStream(Context context, String fileName) {
        try {
            // The caller owns the returned stream and must close it.
            return context.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以UTF-8读取assets中的文件内容，失败时返回null
     */
    public static String readAssetText(Context context, String fileName) {
        try {
            // If the asset cannot be opened, the null stream throws on the next line and the catch
            // below turns that into a null result.
            InputStream is = getAssetStream(context, fileName);
            // The buffer is sized from available() and filled by a single read call before being
            // decoded as UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * mkdir creates only the last level, so the parent cache directory must already exist. If
     * creation fails, the parent itself is returned in place of the missing subfolder.
     */
    public static File getImageCacheDir(Context context) {
        File dir = getDiskCacheDir(context);
        File cache = new File(dir, IMAGE_CACHE_DIR_NAME);
        if (!cache.exists()) {
            if (!cache.mkdir()) {
                cache = dir;
            }
        }
        return cache;
    }

    private static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission checks the IPC caller while one is being handled, and
        // otherwise checks this app itself.
        int perm = context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prefers <external root>/Android/data/<package>/cache and otherwise uses
     * Context.getCacheDir(). If both fail it can still return null, and that case is only logged.
     */
    public static File getDiskCacheDir(Context context) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        // Covers both paths to null here: external storage was unmounted or the permission was
        // missing, or getExternalCacheDir could not create its folder.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Log.i("sun", "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    /**
     * 这个目录不会设置 .nomedia文件，私有目录设置了.nomedia
     */
    public static File getStorageDir(Context context, String cacheDir) {
        // cacheDir is resolved against the external storage root. For example,
        // "com.ixlara.book/download/wifiTransfer" becomes
        // <root>/com.ixlara.book/download/wifiTransfer, with every missing level created. The
        // .nomedia marker is never added here.
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        }

        // If storage is unavailable or mkdirs fails, the requested subpath is dropped entirely and
        // the internal cache directory is returned as it is.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = context.getCacheDir();
        }

        return appCacheDir;
    }


    /**
     * Builds the app-specific external cache path by hand from the storage root and the package
     * name. The .nomedia marker is written only when the folder is first created, and a failure to
     * write it is just logged. Null is returned only when mkdirs fails.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.i("sun", "Unable to create external cache directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("sun", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        int endBookNameIndex = url.lastIndexOf('?');
        int nameStartIndex = url.lastIndexOf("/");
        //参数部分含有'/'时提取不出名字,则用随机数
        if (endBookNameIndex > 0 && nameStartIndex >= endBookNameIndex) {
            return UUID.randomUUID().toString();
        }
        // With no '?' the name runs to the end of the string. With no '/' at all, nameStartIndex
        // is -1, so the name starts at index 0.
        return url.substring(nameStartIndex + 1, endBookNameIndex < 0 ? url.length() : endBookNameIndex);
    }

    /**
     * A null context or file throws NullPointerException before the intent is touched.
     */
    public static Uri getShareUri(Intent intent, Context mContext, File file) {
        if (mContext == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;

        // These flags let the app that receives the intent open the returned Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= 24) {
            // 要共享文件的 Uri
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            // 给能处理该intent的应用授予临时访问权限
            if (intent != null) {
                // Every package that resolves the intent as a default activity gets explicit read
                // and write grants for the Uri.
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                String packageName = "";
                for (ResolveInfo resolveInfo : resInfoList) {
                    packageName = resolveInfo.activityInfo.packageName;
                    mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }


    /**
     * wifi传书目录
     */
    public static String getWifiTransferDir() {
        // Resolves DOWNLOAD_PATH/wifiTransfer through getStorageDir. When that call falls back,
        // the path returned is the internal cache directory itself rather than a wifiTransfer
        // folder.
        String wifiDirPath = StorageUtils.DOWNLOAD_PATH + File.separator + "wifiTransfer";
        File dirFile = StorageUtils.getStorageDir(BaseApplication.getInstance().getContext(), wifiDirPath);
        String dirPath = dirFile.getAbsolutePath();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 读取外置sd卡和内置存储设备的目录
     */
    public static List<String> listStoragePaths() {
        // The primary external storage is listed first, and extra mount points follow in the order
        // the mount command prints them.
        File phoneSdcard = Environment.getExternalStorageDirectory();
        //存储设备目录列表
        List<String> listStorageDev = new ArrayList<String>();
        //1. 读取内置存储设备
        String extarnalStroage = Environment.getExternalStorageState();
        // The primary storage root counts only if it is mounted, exists, is a directory and is
        // writable.
        if (extarnalStroage.equals(Environment.MEDIA_MOUNTED) &&
                phoneSdcard.exists() && phoneSdcard.isDirectory() &&
                phoneSdcard.canWrite()
                ) {
            listStorageDev.add(phoneSdcard.getAbsolutePath());
        }

        //2. 读取外置sd卡
        try
        {
            Runtime runtime = Runtime.getRuntime();
            // Each output line of the shell mount command is split on single spaces, and the
            // second column is taken as the mount point.
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                // Keeps lines that mention fat, fuse or storage, then drops any line containing
                // secure, asec, firmware, shell, obb, legacy or data.
                if (line.contains("fat") || line.contains("fuse") || line.contains("storage")) {
                    if (!line.contains("secure") && !line.contains("asec") && !line.contains("firmware")
                            && !line.contains("shell") && !line.contains("obb") && !line.contains("legacy") && !line.contains("data")) {
                        String columns[] = line.split(" ");
                        if (columns != null && 1 < columns.length) {
                            String otherPath = columns[1];
                            // The path must contain '/', must not contain data or Data, and must
                            // be a writable directory. It must also differ from the primary root,
                            // so the primary root is not listed twice.
                            if (otherPath.contains("/") && !otherPath.contains("data") && !otherPath.contains("Data")) {
                                File fileold = new File(otherPath);
                                if (fileold.exists() && fileold.isDirectory() && fileold.canWrite()
                                        && !otherPath.equals(phoneSdcard.getAbsolutePath())) {
                                    listStorageDev.add(otherPath);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from exec or from reading stops the scan, but the paths found so far
            // are still returned.
            e.printStackTrace();
        }

        return listStorageDev;
    }

}
