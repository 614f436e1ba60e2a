/*
 * Skin handler whose attribute, theme and preference methods are all empty, so a view that uses it
 * keeps its look on every skin change.
 */
package com.ixlara.corelibrary.theme.attr;

import android.util.AttributeSet;
import android.view.View;

import com.ixlara.corelibrary.theme.SkinStyle;

/**
 * A handler that switches nothing.
 */
public class PlainHandler extends SkinAttrHandler {

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
    }

    @Override
    public void applyTheme(SkinStyle theme) {
    }

    @Override
    public void applyFromPrefs() {
    }
}
