/*
 * Static helpers that convert between dp and pixels using the display density, and read the screen
 * size in pixels. Each helper goes through the application context.
 */
package com.brarelix.novel.widget.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public ScreenUtils() {
    }

    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 and truncating rounds the result: at density 2.75, 100 px gives 36.36 + 0.5 =
        // 36.86, which becomes 36. For negative input, truncation toward zero makes this round up
        // instead.
        return (int) ((pxValue / scale) + 0.5F);
    }

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // For example, at density 3.0, 10 dp gives 30.5, which becomes 30.
        return (int) ((dpValue * scale) + 0.5F);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕高度宽度比
     */
    public static float getScreenRatio(Context context) {
        // Uses float division: 2340 by 1080 gives about 2.17, and a zero width yields Infinity
        // rather than an exception.
        return ((float) getScreenHeight(context)) / getScreenWidth(context);
    }
}
