/*
 * Draws a two-part play/pause icon whose shape and rotation follow a progress value. At 1 the two
 * filled paths meet as one triangle; at 0 they are two bars separated by gap. setPlayingState and
 * setPausedState jump to 0 and 1. createAnimator instead sweeps progress through progressProperty
 * and flips paused only when the animation ends. Each progress change invalidates, and draw
 * rebuilds both paths from the current progress, so the sizes set in onBoundsChange must exist
 * before anything shows.
 */
package com.brarelix.novel.widget.bookmenu.playpauseview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.brarelix.novel.YokaApplication;
import com.ixlara.corelibrary.utils.DensityUtil;

public class PlayPauseDrawable extends Drawable{

    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private float width;
    private float height;
    private float barWidth;
    private float gap;
    private float progress = 1.0f;
    private float iconSize;
    private boolean paused = true;

    /**
     * Lets ObjectAnimator reach the private getProgress and setProgress.
     */
    private static final Property<PlayPauseDrawable, Float> progressProperty = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(PlayPauseDrawable object) {
            return object.getProgress();
        }

        @Override
        public void set(PlayPauseDrawable object, Float value) {
            object.setProgress(value);
        }
    };

    public PlayPauseDrawable(@ColorInt int color) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    private float getProgress() {
        return progress;
    }

    public void setPlayingState() {
        paused = false;
        progress = 0.0f;
    }

    public void setPausedState() {
        paused = true;
        progress = 1.0f;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        leftPath.rewind();
        rightPath.rewind();
        // At progress 1 the left path is a triangle from (0,0) up to (iconSize/2, -iconSize), and
        // the right path mirrors it from iconSize/2 - 1, so together they form one triangle. At 0
        // both paths are barWidth-wide bars, with the right one starting at gap - 1 + barWidth.
        float leftPauseBar1 = lerp(gap, 0.0f, progress) - 1.0f;
        float leftPauseBar2 = lerp(barWidth, iconSize / 2, progress);
        float leftTopJoin = lerp(0.0f, leftPauseBar2, progress);
        float rightPauseBar1 = leftPauseBar2 * 2.0f + leftPauseBar1;
        float rightBarStart = leftPauseBar1 + leftPauseBar2;
        float rightPauseBar2 = lerp(rightPauseBar1, rightBarStart, progress);
        leftPath.moveTo(0, 0);
        leftPath.lineTo(leftTopJoin, -iconSize);
        leftPath.lineTo(leftPauseBar2, -iconSize);
        leftPath.lineTo(leftPauseBar2, 0);
        leftPath.close();
        rightPath.moveTo(rightBarStart, 0);
        rightPath.lineTo(rightBarStart, -iconSize);
        rightPath.lineTo(rightPauseBar2, -iconSize);
        rightPath.lineTo(rightPauseBar1, 0);
        rightPath.close();
        canvas.save();
        canvas.translate(lerp(0, iconSize / 8, progress), 0);
        // The start angle follows paused, which flips only after an animation. Going from paused
        // to playing turns 90 to 180 degrees and then settles at 0; going from playing to paused
        // turns 0 to 90 and stays at 90.
        float rotationProgress = paused ? 1.0f - progress : progress;
        float rotationStart = paused ? 90 : 0;
        canvas.rotate(lerp(rotationStart, rotationStart + 90, rotationProgress), width / 2, height / 2);
        // The paths extend upward from y 0, so this centres the shape's width and puts its base
        // iconSize/2 below the centre.
        canvas.translate(width / 2 - rightPauseBar1 / 2, height / 2 + iconSize / 2);
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        width = this.bounds.width();
        height = this.bounds.height();
        // iconSize is a fixed 16dp, independent of the bounds; barWidth is 4dp and gap is two
        // thirds of that.
        iconSize = DensityUtil.dpToPx(YokaApplication.getInstance().getContext(), 16);
        barWidth = iconSize/4;
        gap =  barWidth / 1.5f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isPaused() {
        return paused;
    }

    public Animator createAnimator() {
        Animator progressAnimator = ObjectAnimator.ofFloat(this,
                progressProperty,
                paused ? 1.0f : 0.0f,
                paused ? 0.0f : 1.0f);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                paused = !paused;
            }
        });
        return progressAnimator;
    }

    /**
     * Invalidating on every frame makes the host redraw through the drawable's callback.
     */
    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
