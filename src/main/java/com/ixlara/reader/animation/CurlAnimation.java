package com.ixlara.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.ixlara.reader.view.PageBitmapCache;

/**
 * 仿真翻页：页面从拐角处卷起，折线在触摸点与拐角的中点；卷起部分画出页面背面与折线阴影
 */
public class CurlAnimation extends PageAnimation {

    private final GradientDrawable foldShadow;
    private final Paint backPaint = new Paint();
    /**
     * Kept as a float because the superclass stores the touch point as ints. It sets the left edge
     * of the page's back.
     */
    private float touchPointX;

    public CurlAnimation(PageBitmapCache pageBitmapCache, int width, int height, boolean nightMode) {
        super(pageBitmapCache);
        pageWidth = width;
        pageHeight = height;
        // Night mode uses a darker shadow. Each gradient runs from fully transparent to partly
        // opaque.
        int[] color = nightMode ? new int[]{0x00000000, 0xAA000000} : new int[]{0x00333333, 0x88333333};
        foldShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        foldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // The back of the curled page is the page itself, mirrored and washed out.
        backPaint.setAlpha(nightMode ? 0x66 : 0x99);
    }

    public void setTouchPoint(float x, float y) {
        // Rounds for the superclass and keeps the exact x here.
        touchPointX = x;
        super.setTouchPoint((int) x, (int) y);
    }

    @Override
    public void setTouchPoint(int x, int y) {
        touchPointX = x;
        super.setTouchPoint(x, y);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        // The fold lies halfway between finger and corner, e.g. touch 200 and corner 1080 give a
        // fold at 640.
        float fold = (touchX + cornerX) / 2f;
        if (cornerX > 0) {
            // Curling from the right edge: the current page is cut at the fold and the touched
            // page shows beyond it; the part between the finger and the fold is the page's back.
            canvas.drawBitmap(getTouchPageBitmap(), 0, 0, null);
            drawClipped(canvas, getCurrentBitmap(), 0, fold);
            // The back runs from the finger, clamped at 0, to the fold.
            float backLeft = Math.max(touchPointX, 0);
            // No back is drawn when the finger is at or right of the fold.
            if (fold > backLeft) {
                Bitmap current = getCurrentBitmap();
                canvas.save();
                canvas.clipRect(backLeft, 0, fold, pageHeight);
                Matrix mirror = new Matrix();
                mirror.setScale(-1, 1);
                // Mirrors about the fold: x maps to 2*fold - x, so the page just right of the fold
                // appears just left of it.
                mirror.postTranslate(2 * fold, 0);
                canvas.drawBitmap(current, mirror, backPaint);
                canvas.restore();
            }
            // A 30px shadow on the revealed page, darkest at the fold.
            foldShadow.setBounds((int) fold, 0, (int) fold + 30, pageHeight);
        } else {
            // Uncurling from the left edge: the touched page covers the current one up to the fold.
            canvas.drawBitmap(getCurrentBitmap(), 0, 0, null);
            drawClipped(canvas, getTouchPageBitmap(), 0, fold);
            // The shadow sits just left of the fold, on the touched page.
            foldShadow.setBounds((int) fold - 30, 0, (int) fold, pageHeight);
        }
        foldShadow.draw(canvas);
    }

    private void drawClipped(Canvas canvas, Bitmap bitmap, float left, float right) {
        // An empty or inverted span draws nothing.
        if (right <= left) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, 0, right, pageHeight);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }
}
