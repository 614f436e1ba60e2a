// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.ArrowRefreshHeader, not served): the first
// row; it grows while pulled down and holds while refreshing.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView status;
    private final TextView time;
    private int state = STATE_NORMAL;
    private int contentHeight;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        arrow = new ImageView(context);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        status = new TextView(context);
        row.addView(arrow);
        row.addView(progress, new LayoutParams(64, 64));
        row.addView(status);
        time = new TextView(context);
        time.setGravity(Gravity.CENTER);
        time.setVisibility(GONE);
        addView(row);
        addView(time);
        setState(STATE_NORMAL);
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
    }

    public void setRefreshTimeVisible(boolean show) {
        time.setVisibility(show ? VISIBLE : GONE);
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
    }

    void setArrowImageResource(int resId) {
        arrow.setImageResource(resId);
    }

    int getState() {
        return state;
    }

    void setState(int newState) {
        state = newState;
        arrow.setVisibility(newState == STATE_NORMAL || newState == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        arrow.setRotation(newState == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progress.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
        switch (newState) {
            case STATE_RELEASE_TO_REFRESH:
                status.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                status.setText("正在刷新...");
                break;
            case STATE_DONE:
                status.setText("刷新完成");
                time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                break;
            default:
                status.setText("下拉刷新");
                break;
        }
    }

    int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = Math.max(height, 0);
            setLayoutParams(lp);
        }
    }

    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > contentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * On release: true when the pull went far enough to refresh.
     */
    boolean releaseAction() {
        boolean refresh = state == STATE_RELEASE_TO_REFRESH && getVisibleHeight() > contentHeight;
        if (refresh) {
            setState(STATE_REFRESHING);
        }
        smoothScrollTo(state == STATE_REFRESHING ? contentHeight : 0);
        return refresh;
    }

    void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(() -> {
            smoothScrollTo(0);
            setState(STATE_NORMAL);
        }, 200);
    }

    private void smoothScrollTo(int height) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> setVisibleHeight((Integer) animation.getAnimatedValue()));
        animator.start();
    }
}
