// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not served):
// a ViewGroup wrapping one content view; pulling down at the top refreshes, pulling up at the bottom
// loads more, finishRefresh / finishLoadMore end them.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * This stub wraps one content view with a header above it and a plain TextView footer below it. It
 * moves all of them together by translating them with the pull offset. If no ClassicsHeader child
 * is given, it adds one and always uses a TextView footer. The library's defaults are its
 * BezierRadarHeader and BallPulseFooter, and header and footer styles can be swapped.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private ClassicsHeader header;
    private TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private int spinner;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        footer.setPadding(0, padding, 0, padding);
        footer.setText("上拉加载更多");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header);
        }
        addView(footer);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && child != header && child != footer && !(child instanceof ClassicsHeader)) {
            content = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                    height = child.getMeasuredHeight();
                }
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else if (child == footer) {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else if (child == content) {
                child.layout(0, 0, width, height);
            }
        }
        moveSpinner(spinner);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshListener != null && !canScroll(content, -1, ev.getX(), ev.getY())) {
                    dragging = true;
                } else if (dy < -touchSlop && loadMoreListener != null && !canScroll(content, 1, ev.getX(), ev.getY())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && !onInterceptTouchEvent(ev)) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && content != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = (int) ((ev.getY() - downY) / 2);
                if (offset > 0 && refreshListener == null || offset < 0 && loadMoreListener == null) {
                    offset = 0;
                }
                moveSpinner(offset);
                if (offset > 0) {
                    header.onStateChanged(offset >= header.getHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (spinner > 0 && spinner >= header.getHeight()) {
                    startRefresh();
                } else if (spinner < 0 && (autoLoadMore || -spinner >= footer.getHeight())) {
                    startLoadMore();
                } else {
                    animateSpinner(0);
                    header.onStateChanged(RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Whether the view, or a view inside it under the point (x, y in the view's coordinates), can still
     * scroll that way; the pull starts only when none can.
     */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startRefresh() {
        refreshing = true;
        animateSpinner(header.getHeight());
        header.onStateChanged(RefreshState.Refreshing);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        footer.setText("正在加载...");
        animateSpinner(-footer.getHeight());
        loadMoreListener.onLoadMore(this);
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void animateSpinner(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public View getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.onStateChanged(RefreshState.RefreshFinish);
            // The collapse starts at once, so 刷新完成 shows only while the header slides away. The
            // library keeps the header open for its finish duration first.
            animateSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            footer.setText("上拉加载更多");
            animateSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }
}
