/*
 * Soft-keyboard helpers: hide it from a view's window or from an activity's decor view, show it
 * for an EditText, and test whether a touch fell outside an EditText's band so callers can decide
 * to hide it.
 */
package com.brarelix.novel.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * Only the vertical extent comes from the view; horizontally the band runs from 0 to the
     * screen width. Event coordinates must be window-relative to match getLocationInWindow.
     * Example: top 200 and height 100 count y 350 as outside and y 250 as inside. Null or
     * non-EditText views return false.
     */
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {

        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = DeviceInfo.getScreenWidth(view.getContext());
            return !(event.getX() > 0 && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static Boolean hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

}
