/*
 * Restyles a view's background between light and night looks. applyAttributes reads
 * android:background and the res-auto nightBackground attribute from the inflation AttributeSet.
 * applyTheme then sets whichever one matches the requested style. applyFromPrefs acts only when
 * the saved style is Dark and otherwise leaves the view showing what it already has. Subclasses
 * call super first and then add their own attributes.
 */
package com.ixlara.corelibrary.theme.attr;

import android.util.AttributeSet;
import android.view.View;

import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.SkinStyleUtil;

/**
 * Keeps a light and a night background, each either a resource id or a literal color; a resource
 * id of -1 means unset, and a flag records whether a color was set.
 */
public class BackgroundHandler extends SkinAttrHandler {

    // 记录了当前的主题色
    protected SkinStyle currentTheme = SkinStyle.Light;

    // 外层也拿得到这个View
    protected View view;
    private int lightBackgroundRes = -1;
    /**
     * A literal color of -1 is 0xFFFFFFFF (opaque white), so -1 cannot mark it unset; the flags
     * below do that.
     */
    private int lightBackgroundColor = -1;
    private int nightBackgroundRes = -1;
    private int nightBackgroundColor = -1;
    private boolean lightColorSet = false;
    private boolean nightColorSet = false;

    /**
     * Set to false when no AttributeSet is given, which turns every later applyTheme call into a
     * no-op.
     */
    public boolean enabled = true;

    protected static final String NIGHT_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    protected static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
            // Stored before the null check so that applyFromPrefs can still reach the view's
            // context.
            this.view = view;

        if ( attrs == null){
            enabled = false ;
            return ;
        }

        lightBackgroundRes = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "background", -1);
        nightBackgroundRes = attrs.getAttributeResourceValue(NIGHT_NAMESPACE, "nightBackground", -1);

        if (lightBackgroundRes == -1) {
            lightBackgroundColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "background", -1);
            // Presence is taken from the raw string, because the int value alone cannot tell a
            // missing attribute from white.
            lightColorSet = attrs.getAttributeValue(ANDROID_NAMESPACE, "background") != null;
        }

        if (nightBackgroundRes == -1){
            nightBackgroundColor = attrs.getAttributeIntValue(NIGHT_NAMESPACE, "nightBackground", -1) ;
            nightColorSet = attrs.getAttributeValue(NIGHT_NAMESPACE, "nightBackground") != null;
        }
    }

    @Override
    public void applyTheme(SkinStyle theme) {
        if (!enabled) return;

        if (theme == SkinStyle.Light) {
            // A resource id takes priority over a literal color; with neither set, the background
            // is left untouched.
            if (lightBackgroundRes != -1) {
                view.setBackgroundResource(lightBackgroundRes);
            } else if (lightColorSet) {
                view.setBackgroundColor(lightBackgroundColor);
            }
        } else {
            if (nightBackgroundRes != -1) {
                view.setBackgroundResource(nightBackgroundRes);
            } else if (nightColorSet) {
                view.setBackgroundColor(nightBackgroundColor) ;
            }
        }
    }

    @Override
    public void applyFromPrefs() {
        // Reads view, so applyAttributes must already have run.
        SkinStyle theme = SkinStyleUtil.getSkinStyle(view.getContext());
        if (theme == SkinStyle.Dark) {
            applyTheme(SkinStyle.Dark);
        }
    }
}
