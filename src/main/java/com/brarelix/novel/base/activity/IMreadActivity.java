/*
 * Fixes the setup order of the reader screen and ties it to the loading dialog, the activity
 * stack, a connectivity receiver and day/night tracking. onCreate builds a ScreenDelegate, records
 * the night flag, sets the layout, runs initView then initData, optionally joins EventBus and
 * starts the receiver, and onDestroy undoes these steps. Unlike the other bases, it does not scan
 * for @Subscribe methods: subclasses opt in by returning true from isBindEventBus.
 */
package com.brarelix.novel.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelix.novel.base.view.BaseView;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.netstatus.NetStateChange;
import com.ixlara.corelibrary.widget.swipebacklayout.SwipeBackHelper;
import com.trello.rxlifecycle3.components.RxActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Template of the reader screen: onCreate sets getLayoutId() as content, then runs initView and
 * initData, registers with EventBus when isBindEventBus() says so and reports network changes to
 * onNetworkStateChanged and day/night changes to onNightModeChanged.
 */
public abstract class IMreadActivity extends RxActivity implements BaseView {

    private static final long DOUBLE_CLICK_INTERVAL = 500L;

    private ScreenDelegate screen;
    private long lastClickTime;
    private boolean nightMode;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast becomes a NetStateData that carries whether a network is
            // available now, and is handed to the subclass.
            onNetworkStateChanged(new NetStateChange.NetStateData(NetStateChange.isNetworkAvailable(context)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new ScreenDelegate(this);
        // Captured here so onConfigurationChanged reports only real switches; a recreated activity
        // reads the new value and gets no onNightModeChanged call.
        nightMode = isNight(getResources().getConfiguration());
        // The layout is set before initView so the subclass can look up its views there.
        setContentView(getLayoutId());
        initView();
        initData();
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (isBindEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Removes the EventBus registration made in onCreate, if there is one; screen.destroy then
        // hides the loading dialog and drops the activity from the stack.
        ScreenDelegate.unsubscribe(this);
        screen.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean night = isNight(newConfig);
        if (night != nightMode) {
            nightMode = night;
            onNightModeChanged(night);
        }
    }

    private static boolean isNight(Configuration configuration) {
        // Only UI_MODE_NIGHT_YES counts as night, so a configuration whose night bits are
        // undefined counts as day.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean isBindEventBus() {
        return false;
    }

    public SwipeBackHelper getSwipeBackMode() {
        return SwipeBackHelper.SWIP_NULL;
    }

    protected void onNetworkStateChanged(NetStateChange.NetStateData event) {
    }

    protected void onNightModeChanged(boolean nightMode) {
    }

    public void onEditorActionDone(TextView v, int actionId, KeyEvent event) {
    }

    /**
     * A second click within half a second of the last one counts as a double click.
     */
    protected boolean isFastDoubleClick() {
        // Elapsed realtime is used so changes to the wall clock don't affect the interval.
        // Example: clicks at 1000 ms and 1300 ms give false, then true; lastClickTime moves on
        // every call, so a third click at 1700 ms also gives true.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    protected void applyStatusBarColor(int colorRes) {
        screen.applyStatusBarColor(colorRes, false);
    }

    protected void applyLightStatusBarColor(int colorRes) {
        screen.applyStatusBarColor(colorRes, true);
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

    protected void showContentView() {
        screen.hideLoading();
    }

    /**
     * Ends the loading state and tells the reader what failed and what to do.
     */
    protected void showMessage(String message, String action) {
        screen.hideLoading();
        // The message and the action are joined with a full-width comma, and the toast is shown on
        // the application context.
        Toast.makeText(getApplicationContext(), message + "，" + action, Toast.LENGTH_SHORT).show();
    }

    /**
     * An error answer of a reader request.
     */
    public void onError(int code, String message) {
        screen.hideLoading();
        Logger.error(getClass().getSimpleName() + " error " + code + ": " + message);
    }
}
