package com.brarelix.novel.base.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelix.novel.util.PageLoadListener;

/**
 * Template of the paged list fragments: createContentView builds the view, initView binds it and
 * loadData runs once it exists. The page state goes to the PageLoadListener the host sets (the
 * host's refresh layout); the host calls onReleaseResources to refresh and onSoftRefresh to load
 * the next page.
 */
public abstract class BaseRefreshFragment extends BaseFragment {

    /**
     * Set by the host. Until it is set, and if it never is, finishLoadMore, setAutoLoadMore and
     * finishRefresh do nothing.
     */
    private PageLoadListener callback;

    /**
     * createView and initViews hand the base class's steps to the abstract pair, so a subclass
     * only supplies createContentView and initView.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return createContentView(inflater, container);
    }

    @Override
    protected void initViews(View rootView) {
        initView(rootView);
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView(View contentView);

    /**
     * Reloads from the first page.
     */
    public void onReleaseResources() {
    }

    /**
     * Loads the next page.
     */
    public void onSoftRefresh() {
    }

    public void setCallback(PageLoadListener callback) {
        this.callback = callback;
    }

    public void finishLoadMore() {
        if (callback != null) callback.finishLoadMore();
    }

    public void setAutoLoadMore(boolean hasNext) {
        if (callback != null) callback.setAutoLoadMore(hasNext);
    }

    public void finishRefresh() {
        if (callback != null) callback.finishRefresh();
    }

    protected void launchActivity(Intent intent) {
        openActivity(intent);
    }
}
