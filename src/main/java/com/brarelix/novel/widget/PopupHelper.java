/*
 * Keeps one shared helper that owns at most one PopupWindow; showPopup always closes the previous
 * one before building a new one, and dismissPopup is harmless when nothing is open.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows one anchored popup menu at a time.
 */
public class PopupHelper {

    private static PopupHelper instance;
    private PopupWindow popupWindow;

    public static PopupHelper getInstance() {
        // Created on first use and reused afterwards.
        if (instance == null) {
            instance = new PopupHelper();
        }
        return instance;
    }

    /**
     * Shows contentView below anchor, aligned by gravity, yOffsetDp further down. A popup still
     * open is closed first.
     */
    public void showPopup(Activity activity, View contentView, View anchor, int gravity, int yOffsetDp) {
        dismissPopup();
        // The last argument makes the window focusable, and with the transparent background set,
        // outside touches and the back key close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Converts the offset from dp, so 8dp gives 24 px at density 3.0.
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffsetDp,
                activity.getResources().getDisplayMetrics());
        popupWindow.showAsDropDown(anchor, 0, yOffset, gravity);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The reference is dropped even when the window was already closed, so a later call starts
        // clean.
        popupWindow = null;
    }
}
