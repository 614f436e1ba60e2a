/*
 * Callback receiving a book id with its current ProgressEntity.
 */
package com.brarelix.novel.util.booksync;

public interface ProgressListener {
    void onProgress(String bookId, ProgressEntity entity);
}
