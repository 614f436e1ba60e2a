/*
 * Draws a sliding page turn: the current page moves by the finger's horizontal travel, and the
 * touched page is drawn one page width beside it.
 */
package com.ixlara.reader.animation;

import android.graphics.Canvas;

import com.ixlara.reader.view.PageBitmapCache;

/**
 * 平移翻页：当前页与触摸到的页面一起横向移动
 */
public class SlideAnimation extends PageAnimation {

    public SlideAnimation(PageBitmapCache pageBitmapCache) {
        super(pageBitmapCache);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        int dis = touchX - startX;
        canvas.drawBitmap(getCurrentBitmap(), dis, 0, null);
        // Example: width 1000 and a 300 drag left give dis -300, so the touched page sits at x
        // 700; a 300 drag right puts it at -700.
        canvas.drawBitmap(getTouchPageBitmap(), dis < 0 ? dis + pageWidth : dis - pageWidth, 0, null);
    }
}
