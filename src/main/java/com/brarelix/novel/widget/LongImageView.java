/*
 * A RelativeLayout that inflates a fixed layout into itself and keeps its context cast to
 * Activity.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.brarelix.novel.R;


public class LongImageView extends RelativeLayout {

    protected Activity mActivity;

    public LongImageView(Context context) {
        super(context);
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
    }
    public LongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,null);
    }


    /**
     * Only the constructors that take attributes call this, and the cast throws ClassCastException
     * for a context that is not an Activity. The one-argument constructor skips it, so mActivity
     * stays null and nothing is inflated.
     */
    private void initView(Context context, AttributeSet attrs) {
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.widget_long_imageview, this);
    }


}
