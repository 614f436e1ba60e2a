/*
 * Static int and boolean settings stored in the private SharedPreferences file app_preferences,
 * opened through the application context on every call.
 */
package com.ixlara.corelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlara.corelibrary.BaseApplication;

/**
 * 应用设置（阅读菜单设置等），保存在 SharedPreferences "app_preferences"。
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    /**
     * Fetched again on each call rather than kept in a field.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply returns before the write reaches disk, but later reads in this process already see
        // the new value.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
