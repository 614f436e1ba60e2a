/*
 * Lazily created singleton that returns per-book directories under the book root and the cache
 * root, creating each directory on first request.
 */
package com.brarelix.novel.util.booksync;

import com.brarelix.novel.util.BitmapFileSaver;
import com.ixlara.reader.settings.ReaderManager;

import java.io.File;

public class BookPathManager {
    private ReaderManager reader = ReaderManager.getInstance();
    private static BookPathManager instance;

    private BookPathManager() {
    }

    public static BookPathManager getInstance() {
        if (instance == null) {
            instance = new BookPathManager();
        }
        return instance;
    }

    public String getBookPath(String bookId) {
        String path= BitmapFileSaver.getBookRootPath()+ File.separator+bookId;
        File bFile=new File(path);
        if(!bFile.exists()){
            // mkdir makes only the last level, so the root must already exist; the path is
            // returned whether or not creation succeeds.
            bFile.mkdir();
        }
        return path;
    }


    public String getCachePath(String bookId){
        String path= BitmapFileSaver.getCacheRootPath()+ File.separator+bookId;
        File bFile=new File(path);
        if(!bFile.exists()){
            bFile.mkdir();
        }
        return path;
    }
}
