/*
 * Draws five stars scaled to fit the view and fills them in proportion to a rating clamped to
 * 0..5. setRating is the one place the rating changes; touches, when not in indicator mode, turn
 * an x position into a whole-star rating through ratingAt and pass it to setRating, which redraws
 * and notifies. onDraw builds each star's path with buildStar, paints it empty, then paints it
 * filled inside a clip as wide as that star's share of the rating.
 */
package com.brarelix.novel.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. Shows fractional ratings (3.8 fills most of the fourth star); unless set as an
 * indicator, a touch sets a whole-star rating. Every change of the rating is reported to the
 * listener.
 */
public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChanged(BaseRatingBar ratingBar, float rating);
    }

    /**
     * Star count used by sizing, hit testing and drawing alike.
     */
    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = Color.parseColor("#FFB400");
    private static final int EMPTY_COLOR = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int defaultStarSize;
    private final int starSpacing;
    private float rating;
    private boolean isIndicator;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = dp(18);
        starSpacing = dp(4);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        // Out-of-range values are clamped, e.g. 7 becomes 5 and -1 becomes 0.
        rating = Math.max(0, Math.min(NUM_STARS, rating));
        // An unchanged rating returns early, so dragging within one star does not call the
        // listener again.
        if (rating == this.rating) {
            return;
        }
        this.rating = rating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating);
        }
    }

    private float starSize() {
        // Stars are square, so the size is the smaller of an even share of the width after gaps
        // and the full inner height. E.g. 116 px wide with 4 px gaps gives (116 - 16) / 5 = 20; a
        // 30 px height leaves 20.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - starSpacing * (NUM_STARS - 1))
                / (float) NUM_STARS;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    /**
     * Whole stars up to the touched one; left of the first star gives 0.
     */
    int ratingAt(float x) {
        float size = starSize();
        if (size <= 0) {
            return 0;
        }
        // Anything left of the first star gives a 0 rating.
        float offset = x - getPaddingLeft();
        if (offset < 0) {
            return 0;
        }
        // Each star and the gap after it count as one slot, e.g. size 20 and gap 4: x = 50 gives
        // 50 / 24 = 2, so 3 stars; a touch in the gap after a star still counts as that star.
        int star = (int) (offset / (size + starSpacing)) + 1;
        // Touches past the last star give 5.
        return Math.min(NUM_STARS, star);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size: five stars at the default size plus four gaps and padding.
        int width = getPaddingLeft() + getPaddingRight() + defaultStarSize * NUM_STARS + starSpacing * (NUM_STARS - 1);
        int height = getPaddingTop() + getPaddingBottom() + defaultStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the views behind an indicator-only or disabled bar.
        if (isIndicator || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Up is also reported as a click so click handling on the view runs.
                    performClick();
                }
                return true;
            default:
                // Other actions are consumed too, so the bar keeps receiving the gesture's later
                // events.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) {
            return;
        }
        // Stars are centred vertically when the height is more than the star size.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            buildStar(left, top, size);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // This star's share of the rating from 0 to 1, e.g. rating 3.8 gives 1, 1, 1, 0.8, 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                // The clip is saved and restored around each fill so it does not cut the stars
                // drawn after it.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        // Ten points 36 degrees apart starting straight up, alternating outer tips and inner
        // corners; the inner radius is 0.4 of the outer.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
