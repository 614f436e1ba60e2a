package com.ixlara.corelibrary.theme.attr;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlara.corelibrary.theme.SkinStyle;

/**
 * Adds a light and a night text color (resource or literal color, -1 meaning unset) to the
 * background handling of a TextView.
 */
public class TextViewHandler extends BackgroundHandler {

    private int lightTextColorRes = -1;
    private int lightTextColor = -1;
    private int nightTextColorRes = -1;
    private int nightTextColor = -1;

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
        super.applyAttributes(view, attrs);
        // With no attributes there is nothing to switch. Because enabled is false, applyTheme
        // returns early and skips the background handling as well.
        if (attrs == null) {
            enabled = false;
            return;
        }

        lightTextColorRes = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "textColor", -1);
        nightTextColorRes = attrs.getAttributeResourceValue(NIGHT_NAMESPACE, "nightTextColor", -1);
        // A literal color is read only when there is no resource reference, so a resource always
        // wins.
        if (lightTextColorRes == -1) {
            lightTextColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textColor", -1);
        }
        if (nightTextColorRes == -1) {
            nightTextColor = attrs.getAttributeIntValue(NIGHT_NAMESPACE, "nightTextColor", -1);
        }
    }

    @Override
    public void applyTheme(SkinStyle theme) {
        // This check comes before super.applyTheme, so a disabled handler leaves the background
        // alone too.
        if (!enabled) return;

        super.applyTheme(theme);

        // The cast assumes the handled view is a TextView.
        TextView textView = (TextView) view;
        int res = theme == SkinStyle.Light ? lightTextColorRes : nightTextColorRes;
        int color = theme == SkinStyle.Light ? lightTextColor : nightTextColor;
        // If both the resource and the color are -1 for this theme, the current text color is
        // kept.
        if (res != -1) {
            textView.setTextColor(textView.getResources().getColorStateList(res));
        } else if (color != -1) {
            textView.setTextColor(color);
        }
    }
}
