/*
 * Round play/pause button: onDraw paints a disc with a ring and then a PlayPauseDrawable icon
 * tinted with the accent colour. The playing state lives only in the drawable's paused flag, which
 * isPlaying, state saving and every state change read or write. setPlaying, setPlayingIfChanged
 * and playAnimated reach animatePlayState, which runs the drawable's progress animator and a
 * colour animator together in one AnimatorSet. setPaly and state restore set the icon directly.
 * The view measures itself square and clips to an oval on API 21 and later.
 */
package com.brarelix.novel.widget.bookmenu.playpauseview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.ixlara.corelibrary.utils.DensityUtil;

public class PlayPauseView extends FrameLayout {

    /**
     * Duration in milliseconds for the AnimatorSet, applied to both of its child animators.
     */
    private static final long animationDuration = 200;
    private PlayPauseDrawable iconDrawable;
    private int foregroundColor;
    private int accentColor;
    private int ringWidth;
    private int viewWidth;
    private int viewHeight;
    private AnimatorSet animatorSet;
    private Paint paint = new Paint();

    private static final Property<PlayPauseView, Integer> colorProperty = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView object) {
            return object.getColor();
        }

        @Override
        public void set(PlayPauseView object, Integer value) {
            object.setColor(value);
        }
    };

    public PlayPauseView(Context context) {
        super(context);
        initView( context);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView( context);
    }

    private void initView( Context context) {
        // Chosen once from YokaApplication.isDarkMode at construction, while onDraw reads the flag
        // again on every draw to pick the ring layout.
        foregroundColor = YokaApplication.isDarkMode ? 0xFF2B2D3B : 0xFFFAFAFA;
        accentColor = getResources().getColor(R.color.base_dark_blue);
        iconDrawable = new PlayPauseDrawable(accentColor);
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Registers the view as the drawable's callback so invalidateSelf redraws this view;
        // verifyDrawable must accept the drawable for that to work.
        iconDrawable.setCallback(this);
        ringWidth = DensityUtil.dpToPx(context, 1);
    }

    public void setPlaying(boolean playing) {
        setPlayingIfChanged(playing, true);
    }

    /**
     * Sets the state without animation, even when it already matches.
     */
    public void setPaly(boolean playing){
        applyState(playing);
    }

    /**
     * Returns early when the icon already shows the requested state. Otherwise, animated
     * picks between an animated transition and an immediate reapply.
     */
    public void setPlayingIfChanged(boolean playing, boolean animated) {
        if (!iconDrawable.isPaused() == playing) {
            return;
        }
        animatePlayState(animated);
    }

    public boolean isPlaying() {
        return iconDrawable == null ? false : !iconDrawable.isPaused();
    }

    private void applyState(boolean play) {
        if (play) {
            iconDrawable.setPlayingState();
            // setColor with the current foregroundColor keeps the colour and only schedules a
            // redraw, in both branches.
            setColor(foregroundColor);
        } else {
            iconDrawable.setPausedState();
            setColor(foregroundColor);
        }
    }

    private int getColor() {
        return foregroundColor;
    }

    private void setColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void playAnimated() {
        animatePlayState(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With ringWidth 1dp, dark mode draws an accent disc covered by a foreground disc 2dp
        // smaller, leaving a 2dp accent ring at the edge. Light mode adds a third foreground disc
        // 4dp smaller, so its accent ring sits 2dp in from the edge.
        final float radius = Math.min(viewWidth, viewHeight) / 2.0f;
        if (YokaApplication.isDarkMode) {
            paint.setColor(accentColor);
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, paint);
            paint.setColor(foregroundColor);
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius - ringWidth * 2, paint);
        } else {
            paint.setColor(foregroundColor);
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius, paint);
            paint.setColor(accentColor);
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius - ringWidth * 2, paint);
            paint.setColor(foregroundColor);
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius - ringWidth * 4, paint);
        }
        iconDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Spec modes are ignored and the smaller spec size wins, so 120 by 80 measures as 80 by
        // 80.
        int size = Math.min(width, height);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restores the icon directly, with no animation.
        applyState(savedState.isPlaying);
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Only the playing flag is saved; the colours come from initView again.
        savedState.isPlaying = !iconDrawable.isPaused();
        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable spans the whole view, so its own centring on width/2 and height/2 lines up
        // with the discs.
        iconDrawable.setBounds(0, 0, w, h);
        viewWidth = w;
        viewHeight = h;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An oval outline plus setClipToOutline clips the view to a circle on API 21 and
            // later; older versions are not clipped.
            setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View.invalidateDrawable only redraws for drawables this method accepts, so the icon's
        // animation frames would not show without it.
        return who == iconDrawable || super.verifyDrawable(who);
    }
    /**
     * The argument selects animation, not a target state: true toggles the icon, and false
     * reapplies the current state at once.
     */
    public void animatePlayState(boolean playing) {
        if (playing) {
            if (animatorSet != null) {
                // Cancelling the running set first keeps two sets from driving progress at the
                // same time.
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            boolean newPlay = iconDrawable.isPaused();
            // Given one value, ObjectAnimator takes its start from colorProperty's getter and here
            // ends at the current foregroundColor.
            ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, colorProperty, newPlay ? foregroundColor : foregroundColor);
            colorAnimator.setEvaluator(new ArgbEvaluator());
            Animator playPauseAnimator = iconDrawable.createAnimator();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(animationDuration);
            animatorSet.playTogether(colorAnimator, playPauseAnimator);
            animatorSet.start();
        } else {
            applyState(!iconDrawable.isPaused());
            invalidate();
        }
    }
    static class SavedState extends BaseSavedState {

        boolean isPlaying;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the byte written by writeToParcel; any value above 0 means playing.
            isPlaying = in.readByte() > 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte(isPlaying ? (byte) 1 : 0);
        }

        /**
         * Lets the framework rebuild SavedState from a Parcel through the private constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
