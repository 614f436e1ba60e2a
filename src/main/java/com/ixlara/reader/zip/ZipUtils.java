/*
 * Static helpers that extract and create ZIP archives with the zip4j library. Extraction runs
 * through one unzip method, which opens the archive with GBK entry names, checks that it is valid,
 * applies the password if the archive is encrypted, validates every entry path, extracts
 * everything and rebuilds the file list from the headers. Compression funnels into the
 * four-argument compress, which sets the parameters, derives the output path with resolveZipPath
 * and adds a file, a folder or a folder's children.
 */
package com.ixlara.reader.zip;

import android.text.TextUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipUtils {

    /**
     * Wraps the path in a File and delegates to the File-based unzip.
     */
    public static File[] unzip(String zipFilePath, String targetFolder, String password) throws ZipException {
        return unzip(new File(zipFilePath), targetFolder, password);
    }

    /**
     * Default chain: no password, then no save path, then asFolder true, so a directory is stored
     * as itself in an archive next to the source.
     */
    public static String compress(String filePath) {
        return compress(filePath, null);
    }

    public static String compress(String filePath, String password) {
        return compress(filePath, null, password);
    }

    /**
     * Extracts into the folder that contains the archive, so "/sdcard/books/a.zip" unpacks under
     * "/sdcard/books".
     */
    public static File[] unzipToParent(String zipFilePath, String password)
            throws ZipException {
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
     * leaving out entries that FileHeader.isDirectory() reports.
     */
    public static File[] unzip(File zipFile, String targetFolder,
                               String password) throws ZipException {
        ZipFile zf = new ZipFile(zipFile);
        // Entry names are decoded as GBK, which also shapes the paths checked and returned below.
        zf.setFileNameCharset("GBK");
        if (! zf.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏");
        }
        File destDir = new File(targetFolder);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        // The password is used only for encrypted archives; for other archives it is never read.
        if (zf.isEncrypted())
            zf.setPassword(password.toCharArray());
        List<FileHeader> headerList = zf.getFileHeaders();
        for (FileHeader fileHeader : headerList) {
            checkEntryPath(destDir, fileHeader.getFileName());
        }
        zf.extractAll(targetFolder);
        List<File> extractedFileList = new ArrayList<File>();
        // The returned files are built from header names resolved against destDir, not by listing
        // the disk, so they cover only this archive's entries.
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(destDir, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);

        return extractedFiles;
    }

    /**
     * asFolder applies only to directories. When it is false, the directory's children are added
     * at the top level of the archive instead of the directory itself. Returns the archive path,
     * or null when the library throws ZipException.
     */
    public static String compress(String filePath, String savePath,
                                  boolean asFolder, String password) {
        ZipParameters parameters = new ZipParameters();
        // Same compression method and level on every call; encryption is added below only when a
        // password is given.
        parameters.setCompressionMethod(8);
        parameters.setCompressionLevel(5);
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(0);
            parameters.setPassword(password.toCharArray());
        }
        File sourceFile = new File(filePath);
        // The save path may be derived or completed here, and this resolved path is what the
        // method returns on success.
        savePath = resolveZipPath(sourceFile, savePath);
        try {
            ZipFile zipFile = new ZipFile(savePath);
            if (sourceFile.isDirectory()) {
                // An empty directory passes an empty list to addFiles.
                if (!asFolder) {
                    File[] childFiles = sourceFile.listFiles();
                    ArrayList<File> fileList = new ArrayList<File>();
                    Collections.addAll(fileList, childFiles);
                    zipFile.addFiles(fileList, parameters);
                } else {
                    zipFile.addFolder(sourceFile, parameters);
                }
            } else {
                zipFile.addFile(sourceFile, parameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
        return savePath;
    }

    /**
     * With no save path, "/sdcard/books/novel.txt" gives "/sdcard/books/novel.zip" and the
     * directory "/sdcard/books/cache" gives "/sdcard/books/cache.zip". A given save path is used
     * as it is unless it ends with the separator, in which case the derived name is appended:
     * "/sdcard/out/" with "novel.txt" gives "/sdcard/out/novel.zip".
     */
    private static String resolveZipPath(File sourceFile, String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            if (sourceFile.isDirectory()) {
                savePath = sourceFile.getParent() + File.separator + sourceFile.getName() + ".zip";
            } else {
                String name = sourceFile.getName();
                // Only the last dot is cut: "a.tar.gz" gives "a.tar.zip", ".hidden" gives ".zip",
                // and "README" with no dot keeps its full name.
                int dot = name.lastIndexOf(".");
                String sub = dot < 0 ? name : name.substring(0, dot);
                savePath = sourceFile.getParent() + File.separator + sub + ".zip";
            }
        } else {
            // Runs before any name is appended, so the target folder already exists when ZipFile
            // is created on the resolved path.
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
     * Both paths are made canonical, so "..", "." and symbolic links are resolved before they are
     * compared: with base "/data/out", "a/b.txt" passes, while "../x.txt" resolves to
     * "/data/x.txt" and is rejected.
     */
    private static void checkEntryPath(File destDir, String entryName) throws ZipException {
        try {
            File base = destDir.getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/data/output/x" from passing a bare
            // prefix test against "/data/out".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String entryPath = new File(base, entryName).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
                throw new ZipException("压缩文件条目路径不合法: " + entryName);
            }
        } catch (IOException e) {
            // I/O failures while resolving paths are reported as ZipException, carrying only the message.
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Creates the folder that will hold the archive: for "/sdcard/out/" it is that folder itself,
     * and for "/sdcard/out/a.zip" it is the part before the last separator, "/sdcard/out". A
     * folder that already exists is left as it is.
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
