package com.brarelix.novel.reader.contract;

import com.brarelix.novel.presenter.Startable;
import com.ixlara.reader.view.PageBitmapCache;
import com.ixlara.reader.widget.ReaderWidget;

/**
 * Presenter contract for the reader screen; each load call ends in one of the view's show methods
 * or a navigation.
 */
public interface ReadContract extends Startable {

    void openBook();

    /**
     * Loads the chapter with the given order as the previous one; order 0 is ignored.
     */
    void loadChapter(String cid, int order);

    void switchPage(String cid, int order, int readpos, PageBitmapCache.PageType pageType);

    /**
     * Preloads the chapter with the given order.
     */
    void preloadChapter(int order);

    void applyPageAnimation(ReaderWidget readerWidget, int animation);

    /**
     * The argument is not used by the shown implementation, which returns the size saved in reader
     * settings.
     */
    float getFontSize(int selectFontSize);
}
