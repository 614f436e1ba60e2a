/*
 * Receives the result code and data from one activity started for a result.
 */
package com.brarelix.novel.update.c;

import android.content.Intent;

public interface ActivityResultListener {
    void onResult(int resultCode, Intent data);
}
