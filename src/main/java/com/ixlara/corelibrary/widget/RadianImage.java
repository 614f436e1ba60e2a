/*
 * Shows its image clipped to an ellipse that fills the view by giving MaskedImage an oval mask.
 * Under the dark skin it also covers that same ellipse with a semi-transparent black oval.
 */
package com.ixlara.corelibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.SkinStyleUtil;

/**
 * 椭圆遮罩图片
 */
public class RadianImage extends MaskedImage {

    public RadianImage(Context context) {
        super(context);
    }

    public RadianImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadianImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new ARGB bitmap of the current view size holding an opaque anti-aliased oval, which
     * MaskedImage keeps until it is recycled.
     */
    @Override
    public Bitmap createMask() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        float w = getWidth();
        float h = getHeight();
        canvas.drawOval(new RectF(0, 0, w, h), paint);
        return mask;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (SkinStyleUtil.getSkinStyle(getContext()) == SkinStyle.Dark) {
            // The overlay uses the same bounds as the mask oval, so the darkening stays inside the
            // visible ellipse.
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#7F000000"));
            canvas.drawOval(rectF, paint);
        }
    }
}
