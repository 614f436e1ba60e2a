/*
 * RelativeLayout that attaches a skin handler built from its XML attributes when it is
 * constructed, and passes each skin change on to that handler.
 */
package com.ixlara.corelibrary.skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlara.corelibrary.theme.SkinAware;
import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.attr.SkinAttrHandler;

/**
 * A RelativeLayout that switches its light/night attributes with the skin.
 */
public class RelativeLayout extends android.widget.RelativeLayout implements SkinAware {
    private SkinAttrHandler skinHandler;

    public RelativeLayout(Context context) {
        // Chains to the three-argument constructor so the handler is attached in one place, with
        // null attributes when the view is built in code.
        this(context, null);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attached after super so the view is fully constructed; setSkinStyle calls whatever
        // handler attach returned here.
        skinHandler = SkinAttrHandler.attach(this, attrs);
    }

    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        skinHandler.applyTheme(skinStyle);
    }
}
