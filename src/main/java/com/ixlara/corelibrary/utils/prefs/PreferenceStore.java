/*
 * Lazily created singleton over the private SharedPreferences file preference_store, with long and
 * int reads and writes.
 */
package com.ixlara.corelibrary.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlara.corelibrary.BaseApplication;

/**
 * 通用键值存储（打开时间、书架显示方式等），保存在 SharedPreferences "preference_store"。
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "preference_store";

    private static PreferenceStore instance;

    /**
     * Opened once in the constructor and kept in the static instance. It is a different file from
     * app_preferences and user_cache, so the same key in each store holds its own value.
     */
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling first at the same time still build only one
     * instance; every later call also takes the lock.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(BaseApplication.getInstance().getContext());
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply returns before the write reaches disk, yet getLong in this process sees the new
        // value right away.
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
