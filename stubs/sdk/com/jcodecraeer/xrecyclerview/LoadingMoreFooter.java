// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.LoadingMoreFooter, not served): the last row,
// showing the loading hint while more is loaded and the no-more hint at the end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {

    static final int STATE_LOADING = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_NOMORE = 2;

    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有更多了";
    private int state = STATE_COMPLETE;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
        if (state == STATE_NOMORE) {
            setText(hint);
        }
    }

    void setState(int state) {
        this.state = state;
        if (state == STATE_LOADING) {
            setText(loadingHint);
            setVisibility(VISIBLE);
        } else if (state == STATE_NOMORE) {
            setText(noMoreHint);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
