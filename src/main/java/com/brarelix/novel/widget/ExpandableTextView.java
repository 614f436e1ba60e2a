/*
 * A vertical LinearLayout that inflates a layout holding a text view, a collapse control and an
 * expand area, and clips the text to a maximum line count while collapsed. setText and setCollapse
 * only set a flag and request layout. The next onMeasure does the work: it measures the text
 * without a line limit, and if the text is too long it measures again with the limit and shows the
 * controls. setTextWithState lets a list reuse one view across rows by reading and writing each
 * row's collapsed state in a caller-owned SparseBooleanArray keyed by position. A click on the
 * collapse control only notifies the listener; the state changes only through setCollapse or
 * setTextWithState.
 */
package com.brarelix.novel.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.brarelix.novel.R;
import com.ixlara.corelibrary.utils.CommonUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    protected TextView mTextView;

    protected TextView mCollapseView;
    private static final int DEFAULT_MAX_LINES = 5;
    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final float DEFAULT_ALPHA = 0.7f;
    private Drawable mCollapseBackground;
    private boolean mCollapsed = true;
    private float mAlpha;
    private int mMaxLines;
    private int mAnimDuration;
    private float mTextSize;
    private float mCollapseTextSize;
    private RelativeLayout mExpandShowLayout;
    /**
     * Height of the text with every line laid out, plus its compound padding; only set when the
     * text exceeds mMaxLines.
     */
    private int mTextFullHeight;
    /**
     * Height of this layout minus the text view's height in the collapsed state, read after
     * layout; ExpandAnimation subtracts it to turn a container height into a text max height.
     */
    private int mHeightOffset;
    /**
     * Set by setText and setCollapse so the next visible onMeasure redoes the full-then-clipped
     * measuring once.
     */
    private boolean mNeedMeasure;
    /**
     * Measured height of the whole view in the collapsed state.
     */
    private int mFullHeight;
    /**
     * Returned as-is by onInterceptTouchEvent; it starts false, so children get touch events
     * unless it is set to true.
     */
    private boolean mInterceptTouch;
    private OnExpandStateChangeListener listener;
    /**
     * Owned by the caller and shared across rows; it maps a position to its collapsed flag and is
     * null until setTextWithState runs.
     */
    private SparseBooleanArray mPositionStates;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public ExpandableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public boolean getIsExpand() {
        return !mCollapsed;
    }

    @Nullable
    public CharSequence getText() {
        // mTextView is only looked up in onFinishInflate, so an instance that was never inflated
        // from XML returns an empty string here.
        if (mTextView == null) {
            return "";
        }
        return mTextView.getText();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onExpandStateChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mInterceptTouch;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // While the view is GONE the flag stays set, so the measuring runs once the view becomes
        // visible again.
        if (mNeedMeasure && getVisibility() != View.GONE) {
            mNeedMeasure = false;
            // Hide the controls and lift the line limit so this first pass reports the text's true
            // line count.
            mCollapseView.setVisibility(View.GONE);
            mExpandShowLayout.setVisibility(View.GONE);
            mTextView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With a limit of 5 and text that lays out 4 lines, it returns here with the controls
            // hidden and no limit; the measured size was already set by the pass above.
            if (mTextView.getLineCount() <= mMaxLines) {
                return;
            }
            // Captured before the line limit is applied, while the layout still holds every line.
            mTextFullHeight = getFullTextHeight(mTextView);

            // In the expanded state the text keeps no limit and the controls stay hidden.
            if (mCollapsed) {
                mTextView.setMaxLines(mMaxLines);
                mCollapseView.setVisibility(View.VISIBLE);
                mExpandShowLayout.setVisibility(View.VISIBLE);
            }

            // The max lines and visibilities changed, so the view is measured again to get the
            // clipped size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (mCollapsed) {
                // Posted because getHeight only reflects the finished layout, not this measure
                // pass.
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeightOffset = getHeight() - mTextView.getHeight();
                    }
                });
                mFullHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Requires getLayoutParams() to be non-null, so the view must already have a parent. Resetting
     * the height to WRAP_CONTENT undoes any fixed height set by ExpandAnimation.
     */
    public void setCollapse(boolean isCollapse) {
        mCollapsed = isCollapse;
        mNeedMeasure = true;
        // Written back so a reused row view restores this position's state later.
        if (mPositionStates != null) {
            mPositionStates.put(mPosition, mCollapsed);
        }
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();

    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(final int orientation) {
        // Throws for horizontal; initAttributes always passes VERTICAL.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * Null or empty text hides the whole view, and any other text shows it.
     */
    public void setText(@Nullable final CharSequence text) {
        mNeedMeasure = true;
        mTextView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTextWithState(@Nullable CharSequence text, @NonNull SparseBooleanArray
            positionStates, int position) {
        mPositionStates = positionStates;
        mPosition = position;
        // Positions that have no entry yet default to collapsed.
        boolean collapse = mPositionStates.get(position, true);

        // Stops an animation left over from the row this view showed before.
        clearAnimation();
        mCollapsed = collapse;
        mCollapseView.setVisibility(mCollapsed ? VISIBLE : GONE);

        setText(text);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Before Honeycomb, a zero-length AlphaAnimation with fillAfter holds the alpha, because
     * View.setAlpha is missing there.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Runs after initAttributes has inflated the child layout in the constructor, so these ids are
     * already present as children.
     */
    private void initViews() {
        mExpandShowLayout = findViewById(R.id.rl_expand_show);
        mTextView = findViewById(R.id.expandable_text);
        mCollapseView = findViewById(R.id.expand_show_collapse);
        mCollapseView.setVisibility(mCollapsed ? VISIBLE : GONE);
        mCollapseView.setBackground(mCollapseBackground);
        mCollapseView.setOnClickListener(this);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mCollapseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCollapseTextSize);
    }

    private void initAttributes(final AttributeSet attributeSet) {
        // Values are read by index from the styleable array, and each falls back to its default
        // when absent. The text sizes default to 14sp converted to pixels and are applied as
        // pixels in initViews.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);
        mMaxLines = typedArray.getInt(6, DEFAULT_MAX_LINES);
        mAnimDuration = typedArray.getInt(1,
                DEFAULT_ANIM_DURATION);
        mAlpha = typedArray.getFloat(0, DEFAULT_ALPHA);
        mCollapseBackground = typedArray.getDrawable(
                4);
        mTextSize = typedArray.getDimension(5,
                CommonUtils.spToPx(getContext(), 14.0F));
        mCollapseTextSize = typedArray.getDimension(3,
                CommonUtils.spToPx(getContext(), 14.0F));
        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until setText receives non-empty text.
        setVisibility(GONE);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root attaches the children directly to this layout.
        inflater.inflate(R.layout.layout_expandable_view, this);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int drawableId) {
        final Resources resources = context.getResources();
        if (isLollipopOrLater()) {
            return resources.getDrawable(drawableId, context.getTheme());
        } else {
            return resources.getDrawable(drawableId);
        }
    }

    /**
     * getLineTop(lineCount) is the bottom edge of the last line. For example, 8 lines of 40px give
     * 320, and with 10px of padding above and below the result is 340. The text view must already
     * have a layout, so this runs only after a measure.
     */
    private static int getFullTextHeight(@NonNull TextView textView) {
        int belowLineHeight = textView.getLayout().getLineTop(textView.getLineCount());
        return belowLineHeight + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * Animates the target's layout height from start to end over mAnimDuration. It clamps the
     * text's max height to follow that height and fades the text from mAlpha up to 1.
     */
    class ExpandAnimation extends Animation {
        private final int mStartHeight;
        private final int mEndHeight;
        private final View mTarget;

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            mTarget = target;
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            setDuration(mAnimDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // For start 200, end 400 and time 0.5, this gives 300; with an mHeightOffset of 50,
            // the text's max height becomes 250.
            final int newHeight = (int) ((mEndHeight - mStartHeight) * interpolatedTime + mStartHeight);
            mTextView.setMaxHeight(newHeight - mHeightOffset);
            // When mAlpha is already 1, the fade is skipped.
            if (Float.compare(mAlpha, 1f) != 0) {
                setViewAlpha(mTextView, mAlpha + interpolatedTime * (1 - mAlpha));
            }
            mTarget.getLayoutParams().height = newHeight;
            mTarget.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public interface OnExpandStateChangeListener {

        void onExpandStateChanged();
    }

}
