package com.brarelix.novel.util;

/**
 * What a paged list asks of the screen that holds its refresh layout: end the refresh or the
 * load-more, and turn automatic load-more on or off.
 */
public interface PageLoadListener {
    void finishLoadMore();
    /**
     * hasNext tells whether another page can be requested.
     */
    void setAutoLoadMore(boolean hasNext);
    void finishRefresh();
}
