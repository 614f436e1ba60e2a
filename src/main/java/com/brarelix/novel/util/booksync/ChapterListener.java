/*
 * Callback told, by book id, that a book's chapter has loaded.
 */
package com.brarelix.novel.util.booksync;

public interface ChapterListener {
    void onChapterLoaded(String bookId);
}
