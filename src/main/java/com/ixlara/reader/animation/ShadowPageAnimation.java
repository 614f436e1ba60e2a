/*
 * Slides pages horizontally during a drag and draws a gradient strip along the moving page edge.
 * The constructor sets the strip's colours once, grey or black in night mode. drawPage uses the
 * sign of touchX - startX to decide which page bitmap moves.
 */
package com.ixlara.reader.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.ixlara.reader.view.PageBitmapCache;

public class ShadowPageAnimation extends PageAnimation{

    private GradientDrawable shadowDrawable;

    public ShadowPageAnimation(PageBitmapCache pageBitmapCache, boolean nightModel) {
        super(pageBitmapCache);
        // Both colours share one RGB value and differ only in alpha, so the strip fades from
        // transparent to opaque.
        int[] color = { 0x00A7A7A7, 0xFFA7A7A7 };
        if (nightModel){
            color[0]=0x00000000;
            color[1]=0xFF000000;
        }
        shadowDrawable =
                new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        if (isScrolling()) {
            int dis1 = touchX - startX;
            // Example: with pageWidth 1080 and dis1 -300, the current page is drawn at x -300 and
            // its right edge sits at 780. The touch page stays fixed beneath it.
            if (dis1 < 0) {
                canvas.drawBitmap(getTouchPageBitmap(), 0, 0, null);
                canvas.drawBitmap(getCurrentBitmap(), dis1, 0, null);
                // The strip is 40 px wide, starting 10 px before the current page's right edge,
                // which sits at pageWidth + dis1.
                shadowDrawable.setBounds(pageWidth + dis1 - 10, 0,
                        pageWidth + dis1 + 30, pageHeight);
            } else {
                canvas.drawBitmap(getCurrentBitmap(), 0, 0, null);
                // The next page is drawn at dis1 - pageWidth, so its right edge follows the
                // finger.
                canvas.drawBitmap(getTouchPageBitmap(), -(pageWidth - dis1), 0, null);
                shadowDrawable.setBounds(dis1 - 10, 0,
                        dis1 + 30, pageHeight);
            }
            shadowDrawable.draw(canvas);
        } else {
            canvas.drawBitmap(getTouchPageBitmap(), 0, 0, null);
        }
    }

}
