package com.brarelix.novel.base.activity;

import android.os.Bundle;

import com.brarelix.novel.base.view.BaseView;
import com.ixlara.corelibrary.utils.Logger;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

/**
 * Base of the screens that host androidx fragments: keeps the activity stack, colours the status bar, shows a loading
 * indicator and handles a failed presenter request.
 */
public abstract class BaseFragmentActivity extends RxFragmentActivity implements BaseView {

    private ScreenDelegate screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the delegate puts this activity on the activity stack. The loading and
        // status-bar methods use it, so they work only after onCreate.
        screen = new ScreenDelegate(this);
        ScreenDelegate.subscribe(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no EventBus event reaches a destroyed screen.
        // destroy() then dismisses the loading dialog and drops the activity from the stack.
        ScreenDelegate.unsubscribe(this);
        screen.destroy();
        super.onDestroy();
    }

    protected void applyStatusBarColor(int colorRes) {
        screen.applyStatusBarColor(colorRes, false);
    }

    @Override
    public void showLoading() {
        screen.showLoading();
    }

    @Override
    public void hideLoading() {
        screen.hideLoading();
    }

    @Override
    public void showNoNetwork() {
        ScreenDelegate.showNoNetwork(this);
    }

    /**
     * Default handling of a failed request; screens call it first and then react themselves.
     */
    public void onError(Throwable e) {
        hideLoading();
        Logger.error(getClass().getSimpleName() + " request failed: " + e);
    }
}
