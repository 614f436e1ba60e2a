/*
 * Draws and drives a tick-snapping seek bar. The constructor reads min, max and tick count from
 * attributes; touch events go to seekTo, which maps x to a value through the track geometry, snaps
 * it to the nearest tick and notifies the listener. The track starts half a thumb in from the left
 * padding and ends half a thumb before the right, so the thumb stays inside the view at either
 * end. onDraw uses the same progressToX mapping for ticks and thumb.
 */
package com.brarelix.novel.widget.indicatorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brarelix.novel.R;

/**
 * Seek bar whose thumb stops on ticks (7 by default, progress 0..100): a drag snaps the thumb to
 * the nearest tick, so the progress is always one of min + k * (max - min) / (ticks - 1).
 */
public class IndicatorSeekBar extends View {

    private float min;
    private float max;
    private int ticksCount;
    /**
     * Kept as a float so a tick such as 33.33 stays exact; getProgress rounds it to an int.
     */
    private float progress;
    private Drawable thumbDrawable;
    private int tickColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackHeight;
    private final int tickRadius;
    /**
     * Thumb size used when no drawable is set or the drawable reports no intrinsic size.
     */
    private final int defaultThumbSize;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100);
        ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 7);
        a.recycle();
        progress = min;
        tickColor = Color.LTGRAY;
        trackHeight = dp(2);
        tickRadius = dp(3);
        defaultThumbSize = dp(20);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbDrawable(Drawable drawable) {
        this.thumbDrawable = drawable;
        // The thumb size changes both the measured height and the track geometry, so this asks for
        // layout as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setTickColor(int color) {
        this.tickColor = color;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Moves the thumb without telling the listener; values outside min..max are clamped.
     */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    /**
     * Index of the tick nearest to the thumb, 0..ticks-1.
     */
    public int getThumbPosOnTick() {
        // Fewer than two ticks or an empty or inverted range gives no spacing to divide by, so the
        // index is 0.
        if (ticksCount < 2 || max <= min) {
            return 0;
        }
        // E.g. min 0, max 100, 7 ticks, progress 33.33: 0.3333 * 6 = 2.0, so tick 2.
        return Math.round((progress - min) / (max - min) * (ticksCount - 1));
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float tickProgress(int tick) {
        // E.g. tick 2 of 7 over 0..100 is 2 * 100 / 6 = 33.33.
        return min + tick * (max - min) / (ticksCount - 1);
    }

    private int thumbSize() {
        return thumbDrawable != null && thumbDrawable.getIntrinsicWidth() > 0
                ? thumbDrawable.getIntrinsicWidth() : defaultThumbSize;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbSize() / 2f;
    }

    private float trackWidth() {
        // At least 1 so that seekTo never divides by zero before the view has a width.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize());
    }

    private float progressToX(float value) {
        return trackLeft() + (max <= min ? 0 : (value - min) / (max - min) * trackWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thumbHeight = thumbDrawable != null && thumbDrawable.getIntrinsicHeight() > 0
                ? thumbDrawable.getIntrinsicHeight() : defaultThumbSize;
        int height = getPaddingTop() + getPaddingBottom() + thumbHeight;
        // Width follows the parent; height is just the thumb plus vertical padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Start is reported before the first seek, so the listener sees start, seeking
                    // and then stop.
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is applied too, so a quick tap moves the thumb even without any
                // move events.
                seekTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        // E.g. width 220, no padding, 20 px thumb: track starts at 10 and is 200 wide, so x = 90
        // gives 80 / 200 * 100 = 40 on a 0..100 range.
        float raw = clamp(min + (x - trackLeft()) / trackWidth() * (max - min));
        float target = raw;
        if (ticksCount >= 2 && max > min) {
            // Continuing the example with 7 ticks: 40 / 100 * 6 = 2.4 rounds to tick 2, so the
            // thumb lands on 33.33.
            target = tickProgress(Math.round((raw - min) / (max - min) * (ticksCount - 1)));
        }
        // Moves within the same snapped tick change nothing, so the listener is not called again
        // for them.
        if (target == progress) {
            return;
        }
        // Read before progress changes so the tick before and after can be compared.
        int oldTick = getThumbPosOnTick();
        progress = target;
        invalidate();
        if (listener != null) {
            // onSeeking comes on every change; onTickChanged comes only when the tick index
            // differs, e.g. 2 to 3 but not 2 to 2.
            listener.onSeeking(new SeekState(getProgress(), getThumbPosOnTick()));
            if (getThumbPosOnTick() != oldTick) {
                listener.onTickChanged(getThumbPosOnTick(), getProgress());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        float right = left + trackWidth();
        // Track and tick dots share tickColor; setting it on each draw also undoes the gray left
        // from drawing the default thumb.
        paint.setColor(tickColor);
        paint.setStrokeWidth(trackHeight);
        canvas.drawLine(left, centerY, right, centerY, paint);
        if (ticksCount >= 2) {
            for (int i = 0; i < ticksCount; i++) {
                canvas.drawCircle(progressToX(tickProgress(i)), centerY, tickRadius, paint);
            }
        }
        float thumbX = progressToX(progress);
        int size = thumbSize();
        if (thumbDrawable != null) {
            int thumbHeight = thumbDrawable.getIntrinsicHeight() > 0 ? thumbDrawable.getIntrinsicHeight() : size;
            // The thumb is centred on its progress point both ways, using intrinsic height when it
            // has one.
            thumbDrawable.setBounds((int) (thumbX - size / 2f), (int) (centerY - thumbHeight / 2f),
                    (int) (thumbX + size / 2f), (int) (centerY + thumbHeight / 2f));
            thumbDrawable.draw(canvas);
        } else {
            paint.setColor(Color.GRAY);
            canvas.drawCircle(thumbX, centerY, size / 2f, paint);
        }
    }
}
