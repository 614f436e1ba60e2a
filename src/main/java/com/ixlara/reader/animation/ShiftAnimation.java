package com.ixlara.reader.animation;

import android.graphics.Canvas;

import com.ixlara.reader.view.PageBitmapCache;

/**
 * 覆盖翻页：触摸到的页面随手指横向移动，盖在另一页之上
 */
public class ShiftAnimation extends PageAnimation {

    public ShiftAnimation(PageBitmapCache pageBitmapCache) {
        super(pageBitmapCache);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        // Moving left slides the current page off and shows the next one under it; moving right
        // slides the previous page in over the current one.
        int dis = touchX - startX;
        if (dis < 0) {
            canvas.drawBitmap(getTouchPageBitmap(), 0, 0, null);
            // The current page slides left by dis and uncovers the touched page beneath it.
            canvas.drawBitmap(getCurrentBitmap(), dis, 0, null);
        } else {
            canvas.drawBitmap(getCurrentBitmap(), 0, 0, null);
            // The previous page enters from the left: at dis 0 it is fully off at -pageWidth, and
            // at dis pageWidth it covers the screen.
            canvas.drawBitmap(getTouchPageBitmap(), dis - pageWidth, 0, null);
        }
    }
}
