/*
 * Callback told, by book id, that a book's catalog has loaded.
 */
package com.brarelix.novel.util.booksync;

public interface CatalogListener {
    void onCatalogLoaded(String bookId);
}
