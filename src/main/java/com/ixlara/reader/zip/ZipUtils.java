package com.ixlara.reader.zip;

import android.text.TextUtils;

import b.a.a.a.c_2;
import b.a.a.c.a_2;
import b.a.a.e.h;
import b.a.a.e.p;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipUtils {

    /**
     * Same as the File overload; the path string is wrapped in a File first.
     */
    public static File[] unzip(String zipFilePath, String targetFolder, String password) throws a_2 {
        return unzip(new File(zipFilePath), targetFolder, password);
    }

    /**
     * Uses no password and no save path, so the archive goes next to the source.
     */
    public static String compress(String filePath) {
        return compress(filePath, null);
    }

    public static String compress(String filePath, String password) {
        return compress(filePath, null, password);
    }

    /**
     * Extracts into the folder that holds the archive itself. A path with no parent directory
     * fails on getParentFile().
     */
    public static File[] unzipToParent(String zipFilePath, String password)
            throws a_2 {
        File zipFile = new File(zipFilePath);
        return unzip(zipFile, zipFile.getParentFile().getAbsolutePath(),
                password);
    }

    public static String compress(String filePath, String savePath,
                                  String password) {
        return compress(filePath, savePath, true, password);
    }

    /**
     * Every entry name is checked against the target folder before anything is written. If any
     * entry would land outside that folder, nothing is extracted. Returns the extracted files,
     * leaving out entries that h.z() reports.
     */
    public static File[] unzip(File zipFile, String targetFolder,
                               String password) throws a_2 {
        c_2 zf = new c_2(zipFile);
        zf.f("GBK");
        if (! zf.i()) {
            throw new a_2("压缩文件不合法,可能被损坏");
        }
        File destDir = new File(targetFolder);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        // The password is only read when this check passes. A null password reaching this line
        // throws.
        if (zf.f())
            zf.a(password.toCharArray());
        List<h> headerList = zf.c();
        // This pass must finish before extraction starts. If it ran during extraction, a bad entry
        // could be rejected after earlier entries were already on disk.
        for (h fileHeader : headerList) {
            checkEntryPath(destDir, fileHeader.m());
        }
        zf.a(targetFolder);
        List<File> extractedFileList = new ArrayList<File>();
        // Output paths are built from the entry names, so a returned File is not checked for
        // existence.
        for (h fileHeader : headerList) {
            if (!fileHeader.z()) {
                extractedFileList.add(new File(destDir, fileHeader.m()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);

        return extractedFiles;
    }

    /**
     * asFolder applies only to directories. When it is false, the directory's children are added
     * at the top level of the archive instead of the directory itself. Returns the archive path,
     * or null when the library throws a_2.
     */
    public static String compress(String filePath, String savePath,
                                  boolean asFolder, String password) {
        p parameters = new p();
        parameters.c(8);
        parameters.b(5);
        // Parameters for a password are set only for a non-empty password. Null and "" both give
        // an archive without one.
        if (!TextUtils.isEmpty(password)) {
            parameters.a(true);
            parameters.d(0);
            parameters.a(password.toCharArray());
        }
        File sourceFile = new File(filePath);
        savePath = resolveZipPath(sourceFile, savePath);
        try {
            c_2 zipFile = new c_2(savePath);
            if (sourceFile.isDirectory()) {
                if (!asFolder) {
                    File[] childFiles = sourceFile.listFiles();
                    ArrayList<File> fileList = new ArrayList<File>();
                    // listFiles() returns null for an unreadable directory, so this line would
                    // throw.
                    Collections.addAll(fileList, childFiles);
                    zipFile.a(fileList, parameters);
                } else {
                    zipFile.b(sourceFile, parameters);
                }
            } else {
                zipFile.a(sourceFile, parameters);
            }
        } catch (a_2 e) {
            e.printStackTrace();
            return null;
        }
        return savePath;
    }

    /**
     * An empty savePath puts the archive beside the source. A savePath ending in the separator is
     * treated as a folder and gets a file name added. Any other savePath is used as given.
     * Example: "/a/b.txt" with no savePath gives "/a/b.zip".
     */
    private static String resolveZipPath(File sourceFile, String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            if (sourceFile.isDirectory()) {
                savePath = sourceFile.getParent() + File.separator + sourceFile.getName() + ".zip";
            } else {
                String name = sourceFile.getName();
                // Only the last extension is dropped, so "x.tar.gz" becomes "x.tar.zip". A name
                // with no dot is kept whole.
                int dot = name.lastIndexOf(".");
                String sub = dot < 0 ? name : name.substring(0, dot);
                savePath = sourceFile.getParent() + File.separator + sub + ".zip";
            }
        } else {
            // Creates the folder the archive will be written into before any name is added.
            ensureParentDir(savePath);
            if (savePath.endsWith(File.separator)) {
                if (sourceFile.isDirectory()) {
                    savePath += sourceFile.getName() + ".zip";
                } else {
                    String name = sourceFile.getName();
                    int dot = name.lastIndexOf(".");
                    String sub = dot < 0 ? name : name.substring(0, dot);
                    savePath += sub + ".zip";
                }
            }
        }
        return savePath;
    }

    /**
     * Both paths are made canonical, so ".." parts and symlinks are resolved before the
     * comparison. The trailing separator on the prefix means "/data/out" does not match
     * "/data/outer/x". An entry that resolves to the folder itself is allowed.
     */
    private static void checkEntryPath(File destDir, String entryName) throws a_2 {
        try {
            File base = destDir.getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String entryPath = new File(base, entryName).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
                throw new a_2("压缩文件条目路径不合法: " + entryName);
            }
        } catch (IOException e) {
            // I/O failures while resolving paths are reported as a_2, carrying only the message.
            throw new a_2(e.getMessage());
        }
    }

    /**
     * A path ending in the separator is the folder itself. Otherwise the folder is everything
     * before the last separator. A path with no separator makes substring(0, -1) throw.
     */
    private static void ensureParentDir(String savePath) {
        File parentDir;
        if (savePath.endsWith(File.separator)) {
            parentDir = new File(savePath);
        } else {
            parentDir = new File(savePath.substring(0, savePath.lastIndexOf(File.separator)));
        }
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
    }
}
