/*
 * Reads a TextView's light text color from the android textColor attribute and its night color
 * from nightTextColor. On each theme change it lets the background handler run first and then sets
 * the color for the theme. A resource reference takes precedence over a literal color.
 */
package com.ixlara.corelibrary.theme.attr;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlara.corelibrary.theme.SkinStyle;

/**
 * Adds a light and a night text color (resource id with -1 meaning unset, or literal color) to the
 * background handling of a TextView.
 */
public class TextViewHandler extends BackgroundHandler {

    /**
     * -1 marks "no resource" here. The literal fields also start at -1, but that is a valid color
     * (opaque white), so the has flags below record whether a literal was actually given.
     */
    private int lightTextColorRes = -1;
    private int lightTextColor = -1;
    private int nightTextColorRes = -1;
    private int nightTextColor = -1;
    private boolean hasLightTextColor;
    private boolean hasNightTextColor;

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
        super.applyAttributes(view, attrs);
        // Without attributes nothing can be read, so the handler switches itself off and
        // applyTheme returns at once.
        if (attrs == null) {
            enabled = false;
            return;
        }

        lightTextColorRes = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "textColor", -1);
        nightTextColorRes = attrs.getAttributeResourceValue(NIGHT_NAMESPACE, "nightTextColor", -1);
        // The literal is only read when no resource id was found: e.g. textColor="@color/x" yields
        // a resource id and skips this, while "#FF0000" yields -1 here and is read as a literal.
        if (lightTextColorRes == -1) {
            lightTextColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textColor", -1);
            hasLightTextColor = attrs.getAttributeValue(ANDROID_NAMESPACE, "textColor") != null;
        }
        if (nightTextColorRes == -1) {
            nightTextColor = attrs.getAttributeIntValue(NIGHT_NAMESPACE, "nightTextColor", -1);
            hasNightTextColor = attrs.getAttributeValue(NIGHT_NAMESPACE, "nightTextColor") != null;
        }
    }

    @Override
    public void applyTheme(SkinStyle theme) {
        // A disabled handler also skips the background switch in the superclass.
        if (!enabled) return;

        super.applyTheme(theme);

        TextView textView = (TextView) view;
        int res = theme == SkinStyle.Light ? lightTextColorRes : nightTextColorRes;
        int color = theme == SkinStyle.Light ? lightTextColor : nightTextColor;
        boolean hasColor = theme == SkinStyle.Light ? hasLightTextColor : hasNightTextColor;
        // Resource ids go through getColorStateList so state-dependent colors keep working; with
        // neither a resource nor a literal, the current text color is left unchanged.
        if (res != -1) {
            textView.setTextColor(textView.getResources().getColorStateList(res));
        } else if (hasColor) {
            textView.setTextColor(color);
        }
    }
}
