package com.brarelix.novel.util;

/**
 * Callbacks for loading one page of a paged list.
 */
public interface PageLoadListener {
    void onLoadStart();
    /**
     * hasNext tells whether another page can be requested.
     */
    void onLoadComplete(boolean hasNext);
    void onLoadFailed();
}
