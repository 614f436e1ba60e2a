/*
 * Extends the background handling to a SkinLinearLayout's divider drawable, read from
 * android:divider and the res-auto nightDivider attribute. applyTheme first lets BackgroundHandler
 * set the background and then swaps the divider for the chosen style.
 */
package com.ixlara.corelibrary.theme.attr;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlara.corelibrary.theme.SkinStyle;

public class LinearLayoutHandler extends BackgroundHandler {

    /**
     * These stay 0 when attrs is null; enabled is false then, so they are never read.
     */
    private int dividerRes;
    private int nightDividerRes;

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
        super.applyAttributes(view, attrs);
        // Super has already disabled the handler in this case; this return only skips reading the
        // divider attributes.
        if ( attrs == null){
            enabled = false ;
            return ;
        }

        dividerRes = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "divider", -1);
        nightDividerRes = attrs.getAttributeResourceValue(NIGHT_NAMESPACE, "nightDivider", -1);
    }

    @TargetApi(11)
    @Override
    public void applyTheme(SkinStyle theme) {
        if (!enabled) return;

        super.applyTheme(theme);

        if (theme == SkinStyle.Light) {
            // setDividerDrawable exists only from API 11; the cast assumes the view is a
            // LinearLayout, as the factory ensures.
            if (dividerRes != -1 && Build.VERSION.SDK_INT >= 11) {
                LinearLayout ll = (LinearLayout) view;
                // A drawable that fails to load is printed and skipped, so the background change
                // still stands.
                try {
                    ll.setDividerDrawable(ll.getResources().getDrawable(dividerRes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (nightDividerRes != -1 && Build.VERSION.SDK_INT >= 11) {
                LinearLayout ll = (LinearLayout) view;
                try {
                    ll.setDividerDrawable(ll.getResources().getDrawable(nightDividerRes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
