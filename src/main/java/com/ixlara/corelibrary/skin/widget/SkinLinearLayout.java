/*
 * LinearLayout that attaches a skin handler built from its XML attributes when it is constructed,
 * and hands each skin change to it.
 */
package com.ixlara.corelibrary.skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlara.corelibrary.theme.SkinAware;
import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.attr.SkinAttrHandler;

/**
 * A LinearLayout that switches its light/night attributes with the skin.
 */
public class SkinLinearLayout extends android.widget.LinearLayout implements SkinAware {
    private SkinAttrHandler skinHandler;

    public SkinLinearLayout(Context context) {
        // Both shorter constructors end in the three-argument one, so the handler is attached
        // exactly once per view.
        this(context, null);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super; setSkinStyle uses the handler returned here and does nothing else
        // itself.
        skinHandler = SkinAttrHandler.attach(this, attrs);
    }

    @Override
    public void setSkinStyle(SkinStyle skinStyle) {
        skinHandler.applyTheme(skinStyle);
    }
}
