/*
 * Single-method callback that delivers an integer index through onResult.
 */
package com.brarelix.novel.widget;

public interface ResultCallback {
    public void onResult(int index);
}
