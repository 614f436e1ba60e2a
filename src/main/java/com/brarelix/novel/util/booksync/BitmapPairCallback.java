/*
 * Callback handing over a desBitmap and an originBitmap in one call.
 */
package com.brarelix.novel.util.booksync;

import android.graphics.Bitmap;

public interface BitmapPairCallback {
    void onBitmapsReady(Bitmap desBitmap, Bitmap originBitmap);
}
