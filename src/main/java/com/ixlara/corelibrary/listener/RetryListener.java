/*
 * Click listener that forwards a click to onViewClick only when its own debounce timer grants it.
 * Each instance has its own timer, and subclasses override onViewClick, which does nothing by
 * default.
 */
package com.ixlara.corelibrary.listener;

import android.view.View;

import com.ixlara.corelibrary.debounce.DebounceTimer;

/**
 * 重试/切换类按钮的点击监听，过快的重复点击被忽略
 */
public abstract class RetryListener implements View.OnClickListener {
    private final DebounceTimer gate = new DebounceTimer();

    @Override
    public void onClick(View v) {
        if (gate.tryAcquire()) {
            onViewClick(v);
        }
    }

    public void onViewClick(View v) {
    }
}
