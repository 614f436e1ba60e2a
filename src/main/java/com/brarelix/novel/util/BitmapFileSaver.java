package com.brarelix.novel.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.novel.module.circle.model.CompressModel;
import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件存储: where books, chapter caches and update packages are kept, and the compression of a
 * picture before it is uploaded.
 */
public final class BitmapFileSaver {

    /**
     * Also the prefix of update package names, so changing it moves both the folder and the
     * package files.
     */
    private static final String ROOT_DIR = "brarelix";

    private BitmapFileSaver() {
    }

    /**
     * A directory under external storage, or the app cache when external storage cannot be used.
     */
    public static File getStorageDir(String dirName) {
        return StorageUtils.getStorageDir(BaseApplication.getInstance().getContext(), dirName);
    }

    public static String getBookRootPath() {
        return getRootSubDir("book");
    }

    public static String getCacheRootPath() {
        return getRootSubDir("cache");
    }

    /**
     * Chapter texts fetched while reading are kept here, one folder per book.
     */
    public static String getSaveDir() {
        return getRootSubDir("chapter");
    }

    private static String getRootSubDir(String name) {
        File dir = new File(getStorageDir(ROOT_DIR), name);
        // Created on first use, so callers can write into the returned path straight away.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Marks the chapter cached at path as ready or not: a ".ready" file beside it exists only
     * while the chapter is ready.
     */
    public static void setChapterReady(String path, boolean ready) {
        // The mark is a sibling named after the chapter file, e.g. "12.txt" gets "12.txt.ready".
        File mark = new File(path + ".ready");
        if (ready) {
            try {
                // Returns false when the mark already exists, which still leaves the chapter
                // ready.
                mark.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mark.delete();
        }
    }

    /**
     * Makes sure the folder for downloaded update packages exists.
     */
    public static void prepareApkFile(String versionCode) {
        File apk = new File(getApkPath(versionCode));
        apk.getParentFile().mkdirs();
    }

    public static String getApkPath(String versionCode) {
        // For versionCode "120" this is <storage>/brarelix/apk/brarelix_120.apk.
        return getRootSubDir("apk") + File.separator + ROOT_DIR + "_" + versionCode + ".apk";
    }

    /**
     * An update package counts as downloaded when the file has the size the server gave, in bytes.
     */
    public static boolean isApkComplete(String apkPath, int fileSize) {
        File apk = new File(apkPath);
        // Needs an exact match, so a partial file and a longer one both count as not downloaded.
        // The exists check keeps a missing file from passing when fileSize is 0.
        return apk.exists() && apk.length() == fileSize;
    }

    /**
     * Deletes the file; a path that is not set, or names no file, is left alone.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Downsamples the picture to at most 1000 px a side into the cache; url is the new file.
     */
    public static CompressModel compress(Context context, String path) throws IOException {
        CompressModel model = new CompressModel();
        model.url = BitmapUtils.saveDownsampledJpeg1000(context, path, false);
        return model;
    }
}
