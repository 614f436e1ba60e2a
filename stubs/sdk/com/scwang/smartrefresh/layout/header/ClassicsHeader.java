// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader, not served):
// a title line and a last-update line.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This stub is text only. The library's ClassicsHeader also draws an arrow and a progress spinner
 * beside the title.
 */
public class ClassicsHeader extends LinearLayout {

    private final TextView titleText;
    private final TextView lastUpdateText;
    private DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private Date lastUpdateTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        titleText = new TextView(context);
        lastUpdateText = new TextView(context);
        lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(titleText);
        addView(lastUpdateText);
        onStateChanged(RefreshState.None);
    }

    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdateTime = time;
        lastUpdateText.setText(time == null ? "" : timeFormat.format(time));
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        return setLastUpdateTime(lastUpdateTime);
    }

    /**
     * The style is ignored here. In the library it sets how the header is drawn while pulled; for
     * example, Scale stretches it with the pull.
     */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    public ClassicsHeader setAccentColor(int color) {
        titleText.setTextColor(color);
        lastUpdateText.setTextColor(color);
        return this;
    }

    /**
     * Called by SmartRefreshLayout as the pull goes on.
     */
    public void onStateChanged(RefreshState state) {
        switch (state) {
            case ReleaseToRefresh:
                titleText.setText("释放立即刷新");
                break;
            case Refreshing:
                titleText.setText("正在刷新...");
                break;
            case RefreshFinish:
                titleText.setText("刷新完成");
                setLastUpdateTime(new Date());
                break;
            default:
                titleText.setText("下拉可以刷新");
                break;
        }
    }
}
