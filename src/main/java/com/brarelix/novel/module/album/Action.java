/*
 * Callback taking a request code and a non-null result of type T.
 */
package com.brarelix.novel.module.album;

import androidx.annotation.NonNull;

public interface Action<T> {

    void onAction(int requestCode, @NonNull T result);
}
