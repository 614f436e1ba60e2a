/*
 * Turns an unpacked EPUB directory into a BookInfo: findOpfFile locates the package file through
 * the rootfile path in META-INF/container.xml, or else by scanning the directory, then loadBook
 * runs OpfParser on it with the book directory as the root for its path checks and copies the
 * results into a new BookInfo. Either step failing makes loadBook return null.
 */
package com.ixlara.reader.epub;

import android.text.TextUtils;

import com.ixlara.reader.model.book.BookInfo;

import java.io.File;
import java.io.IOException;

/**
 * epub解析辅助
 */
public class EpubLoader {

    /**
     * .opf文件
     */
    public File findOpfFile(File bookDir) {
        File containerFile = new File(bookDir, "META-INF/container.xml");
        if (containerFile.exists()) {
            ContainerParser cp = new ContainerParser();
            cp.parseFile(containerFile);
            String opfPath = cp.getFullPath();
            if (opfPath != null) {
                File opfFile = new File(bookDir, opfPath);
                // A rootfile path resolving outside bookDir, such as "../x.opf", is rejected and
                // the directory scan is used instead.
                if (isInside(opfFile, bookDir)) {
                    return opfFile;
                }
            }
        }

        // Only direct children are scanned; the first name with a case-insensitive "opf" extension
        // wins, in whatever order listFiles gives.
        for (File f : bookDir.listFiles()) {
            String ext;
            int pos = f.getName().lastIndexOf('.');
            if (pos > 0) {
                ext = f.getName().substring(pos + 1).toLowerCase().intern();
            } else {
                ext = "";
            }

            if (ext.equals("opf")) {
                return f;
            }
        }
        return null;
    }

    private static boolean isInside(File file, File dir) {
        try {
            String root = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so "/books/ab" does not pass as inside "/books/a";
            // canonical paths have ".." and symbolic links resolved first.
            return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public BookInfo loadBook(File bookDir) {
        File opfFile = findOpfFile(bookDir);
        if (opfFile == null) {
            return null;
        }

        OpfParser opfParser = new OpfParser();
        if (opfParser.parseBook(opfFile, bookDir.getPath())) {
            String bookFileName = BookNameHelper.getFileName(bookDir.getName());
            // Example: a directory named "MyBook.epub" gives "mybook", since stripExtension
            // lowercases when it removes an extension.
            String bookName = BookNameHelper.stripExtension(bookFileName);
            BookInfo bookInfo = new BookInfo();
            bookInfo.setBookId(opfParser.getAuthor());
            bookInfo.setAuthor(opfParser.getTitle());
            bookInfo.setPublisher(opfParser.getFirstChapterId());
            if (!TextUtils.isEmpty(opfParser.getCoverPath())) {
                bookInfo.setDescription("file://" + opfParser.getCoverPath());
            }
            bookInfo.setFileName(bookName);
            bookInfo.setStatus(opfParser.getChapterCount());
            bookInfo.setAlias(opfParser.getBasePath());
            bookInfo.setReadCount(1);
            return bookInfo;
        }
        return null;
    }
}
