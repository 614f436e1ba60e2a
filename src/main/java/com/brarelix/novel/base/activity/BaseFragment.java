/*
 * Gives each tab fragment a fixed setup order and lets it share the host activity's loading
 * indicator. Android calls onCreateView, which runs createView then initViews, and afterwards
 * onViewCreated, which runs initData then loadData. Fragments that declare @Subscribe methods are
 * registered with EventBus from onCreate until onDestroy.
 */
package com.brarelix.novel.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelix.novel.base.view.BaseView;
import com.ixlara.corelibrary.utils.Logger;
import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * Template of the tab fragments: createView builds the view, initViews binds it, then initData and
 * loadData run once the fragment's view exists. Loading is shown by the hosting activity.
 */
public abstract class BaseFragment extends RxFragment implements BaseView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only when this class or a superclass below the framework's declares an
        // @Subscribe method, so other fragments stay off the bus.
        ScreenDelegate.subscribe(this);
    }

    @Override
    public void onDestroy() {
        ScreenDelegate.unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createView(inflater, container);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before loadData, so anything loadData needs, such as presenters, must be
        // made in initData.
        initData();
        loadData();
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews(View rootView);

    public void initData() {
    }

    public void loadData() {
    }

    protected void openActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        // While the fragment is detached, getActivity() is null and nothing is shown; the same
        // holds for a host that is not a BaseView.
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).hideLoading();
    }

    @Override
    public void showNoNetwork() {
        if (getContext() != null) {
            ScreenDelegate.showNoNetwork(getContext());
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
