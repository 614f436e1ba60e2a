package com.brarelix.novel.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brarelix.novel.R;
import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.util.PageLoadListener;
import com.ixlara.corelibrary.utils.Logger;
import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * Template of the paged list fragments: createContentView builds the view, initView binds it and
 * loadData runs once it exists. The page state goes to the PageLoadListener the host sets (the
 * host's refresh layout); the host calls onReleaseResources to refresh and onSoftRefresh to load
 * the next page.
 */
public abstract class BaseRefreshFragment extends RxFragment implements BaseView {

    private PageLoadListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenDelegate.subscribe(this);
    }

    @Override
    public void onDestroy() {
        ScreenDelegate.unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView(View contentView);

    public void loadData() {
    }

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

    public void onLoadStart() {
        if (callback != null) callback.onLoadStart();
    }

    public void onLoadComplete(boolean hasNext) {
        if (callback != null) callback.onLoadComplete(hasNext);
    }

    public void onLoadFailed() {
        if (callback != null) callback.onLoadFailed();
    }

    protected void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).hideLoading();
    }

    @Override
    public void showNoNetwork() {
        if (getContext() != null) {
            Toast.makeText(getContext().getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default handling of a failed request.
     */
    public void onError(Throwable e) {
        hideLoading();
        Logger.error(getClass().getSimpleName() + " request failed: " + e);
    }
}
