/*
 * Restyles a ListView's divider alongside its background. The light divider comes from
 * android:divider and the night one from the res-auto nightLVDivider attribute; each is a resource
 * id or a literal color. applyTheme keeps the list's current divider height across the swap. It
 * also clears the divider when the chosen style has none.
 */
package com.ixlara.corelibrary.theme.attr;

import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.ixlara.corelibrary.theme.SkinStyle;

public class ListViewHandler extends BackgroundHandler {

    private int nightDividerColor = -1;
    private int nightDividerRes = -1;
    private int dividerColor = -1;
    private int dividerRes = -1;
    private boolean hasNightDividerColor;
    private boolean hasDividerColor;

    @Override
    public void applyAttributes(View view, AttributeSet attrs) {
        super.applyAttributes(view, attrs);

        if ( attrs == null){
            enabled = false ;
            return ;
        }

        dividerRes = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "divider", -1);
        if (dividerRes == -1) {
            dividerColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "divider", -1);
        }
        // True only when there is no resource id but a raw value exists, for example
        // android:divider="#FF333333".
        hasDividerColor = dividerRes == -1 && attrs.getAttributeValue(ANDROID_NAMESPACE, "divider") != null;

        nightDividerRes = attrs.getAttributeResourceValue(NIGHT_NAMESPACE, "nightLVDivider", -1);
        if (nightDividerRes == -1) {
            nightDividerColor = attrs.getAttributeIntValue(NIGHT_NAMESPACE, "nightLVDivider", -1) ;
        }
        // Same rule as hasDividerColor, applied to nightLVDivider.
        hasNightDividerColor = nightDividerRes == -1 && attrs.getAttributeValue(NIGHT_NAMESPACE, "nightLVDivider") != null;
    }

    @Override
    public void applyTheme(SkinStyle theme) {
        if (!enabled) return;

        super.applyTheme(theme);

        ListView lv = (ListView) view;
        // setDivider replaces the divider height with the drawable's own height (0 for null), so
        // the height is read here and restored after each swap.
        int height = lv.getDividerHeight();

        // 高度为-1时不处理divider
        if (height == -1) {
            return ;
        }

        if (theme == SkinStyle.Dark) {
            if (nightDividerRes != -1) {
                try {
                    // The resource is first tried as a color: @color/x becomes a ColorDrawable. If
                    // it is a drawable such as @drawable/y, getColor throws and the catch loads it
                    // with getDrawable.
                    lv.setDivider(new ColorDrawable(view.getContext().getResources().getColor(nightDividerRes)));
                } catch (Exception e) {
                    try {
                        lv.setDivider(view.getContext().getResources().getDrawable(nightDividerRes));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Restores the height read earlier, whichever branch set the divider.
                lv.setDividerHeight(height);
            } else if (hasNightDividerColor) {
                lv.setDivider(new ColorDrawable(nightDividerColor));
                lv.setDividerHeight(height);
            } else {
                // With no night divider given, the list shows none in Dark while keeping its
                // spacing height.
                lv.setDivider(null);
                lv.setDividerHeight(height);
            }
        } else {
            if (dividerRes != -1) {
                try {
                    // Same color-then-drawable fallback as the night branch, using dividerRes.
                    lv.setDivider(new ColorDrawable(view.getContext().getResources().getColor(dividerRes)));
                } catch (Exception e) {
                    try {
                        lv.setDivider(view.getContext().getResources().getDrawable(dividerRes));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                lv.setDividerHeight(height);
            } else if (hasDividerColor) {
                lv.setDivider(new ColorDrawable(dividerColor));
                lv.setDividerHeight(height);
            } else {
                // Likewise, with no light divider the divider is cleared rather than kept from the
                // night style.
                lv.setDivider(null);
                lv.setDividerHeight(height);
            }
        }
    }
}
