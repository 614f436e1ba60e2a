package com.brarelix.novel.base.view;

/**
 * The loading state a screen shows while a request runs, and its no-network state.
 */
public interface BaseView {

    /**
     * Paired with hideLoading, which the default onError handlers also call.
     */
    void showLoading();

    void hideLoading();

    void showNoNetwork();
}
