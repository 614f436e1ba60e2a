/*
 * Callback contract that a book detail or reading host implements on top of BaseView: it receives
 * the detail entity, book content with its storage config, chapter records with or without a page
 * type, and page-load requests by origin and page index.
 */
package com.brarelix.novel.presenter.book.view;

import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.model.BookDetailEntity;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.view.PageBitmapCache;

public interface BookDetailView extends BaseView {
    void showDetail(BookDetailEntity entity);

    void showContent(BookInfo bookInfo, StorageConfig storageConfig);

    void showChapter(StorageConfig record);

	void showChapterWithMenu(StorageConfig record,PageBitmapCache.PageType paintPageType);

    void loadPage(String where, int nowPageIndex);
}
