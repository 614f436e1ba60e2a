/*
 * Image view that darkens itself under the dark skin and can take its height from the drawable's
 * aspect ratio. After the normal image draw, a semi-transparent black layer covers the whole view,
 * with rounded corners when corners is set. setMeasure and setCorners only store flags that are
 * read at the next measure or draw pass.
 */
package com.ixlara.corelibrary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.SkinStyleUtil;
import com.ixlara.corelibrary.utils.DensityUtil;

@SuppressLint("AppCompatCustomView")
public class NightImageView extends ImageView {

    public NightImageView(Context context) {
        super(context);
    }

    public NightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The skin style is looked up on every draw, so a skin change shows on the next redraw.
        if (SkinStyleUtil.getSkinStyle(getContext()) == SkinStyle.Dark) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#7F000000"));
            // Rounded corners use a 2dp radius converted to pixels and are anti-aliased; the plain
            // rectangle skips anti-aliasing.
            if (corners) {
                int cornerRadius = DensityUtil.dpToPx(getContext(), 2.0f);
                RectF rectF = new RectF(0, 0, getWidth(), getHeight());
                paint.setAntiAlias(true);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            } else {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawRect(rect, paint);
            }

        }
    }

    /**
     * Both flags default to false, giving the plain ImageView measuring and a square-cornered
     * overlay.
     */
    private boolean measure = false;
    private boolean corners = false;

    /**
     * Read only in onMeasure; calling this does not request a new layout.
     */
    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    public void setCorners(boolean corners) {
        this.corners = corners;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // With measure on, height follows the drawable's aspect ratio at the given width, rounded
        // up; e.g. width 300 with a 200x100 drawable gives 150. A drawable with intrinsic width 0
        // or -1 falls back to the default measuring.
        if (d != null && measure && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight()
                    / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
