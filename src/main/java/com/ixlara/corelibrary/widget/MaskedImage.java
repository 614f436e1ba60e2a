/*
 * Draws the drawable stretched to the view's full size, then cuts it to the shape of a mask bitmap
 * supplied by a subclass. Drawing happens in an offscreen layer so the mask's alpha acts only on
 * the image pixels. The paint and the mask are created on first draw and reused after that.
 */
package com.ixlara.corelibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 遮罩图层
 */
public abstract class MaskedImage extends ImageView {

    /**
     * DST_IN keeps the already drawn image only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private static final Xfermode MASK_XFERMODE;

    static {
        PorterDuff.Mode localMode = PorterDuff.Mode.DST_IN;
        MASK_XFERMODE = new PorterDuffXfermode(localMode);
    }

    private Bitmap mask;
    private Paint paint;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from onDraw when no mask exists yet or the cached one has been recycled; the bitmap
     * is drawn at the top-left corner without scaling.
     */
    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable localDrawable = getDrawable();
        if (localDrawable == null) {
            return;
        }
        try {
            if (this.paint == null) {
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
                this.paint.setFilterBitmap(false);
                this.paint.setAntiAlias(true);
                this.paint.setXfermode(MASK_XFERMODE);
            }

            // Turn on alpha masking
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                    null, 0);

            // Draw the image
            localDrawable.setBounds(0, 0, getWidth(), getHeight());
            localDrawable.draw(canvas);

            // Draw mask
            if (mask == null || mask.isRecycled()) {
                mask = createMask();
            }
            canvas.drawBitmap(mask, 0, 0, this.paint);

            // Restoring the layer composites the masked result onto the view's canvas.
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Attempting to draw with recycled bitmap. View ID = ");
            System.out.println("localStringBuilder==" + sb);
        }
    }
}
