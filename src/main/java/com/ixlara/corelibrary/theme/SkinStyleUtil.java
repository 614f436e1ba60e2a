/*
 * Saves and reads the chosen skin style as one boolean, nightMode, in private SharedPreferences
 * named SkinStyle.
 */
package com.ixlara.corelibrary.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinStyleUtil {

    public static SkinStyle getSkinStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SkinStyle", Context.MODE_PRIVATE);
        // Until a style has been saved, the default false gives Light.
        boolean nightMode = sp.getBoolean("nightMode", false);
        return nightMode ? SkinStyle.Dark : SkinStyle.Light;
    }

    public static void setSkinStyle(Context context, SkinStyle skinStyle) {
        SharedPreferences sp = context.getSharedPreferences("SkinStyle", Context.MODE_PRIVATE);
        // Any value other than Dark, null included, is saved as false and reads back as Light.
        boolean nightMode = skinStyle == SkinStyle.Dark;
        sp.edit().putBoolean("nightMode", nightMode).apply();
    }

}
