/*
 * Lazily created singleton over the private SharedPreferences file user_cache, holding the
 * signed-in user's values as strings.
 */
package com.ixlara.corelibrary.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlara.corelibrary.BaseApplication;

/**
 * 登录用户的会话（token、uid、nickname、gold_amount），保存在 SharedPreferences "user_cache"。
 * uid 既以字符串也以整数写入，所以所有值都按字符串保存。
 */
public class UserCache {
    private static final String PREFS_NAME = "user_cache";

    private static UserCache instance;

    private final SharedPreferences preferences;

    private UserCache(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache(BaseApplication.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so every writer
     * here stores text.
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        // E.g. putInt("uid", 42) stores "42", which getString reads back; there is no int getter,
        // so callers parse the value themselves.
        putString(key, String.valueOf(value));
    }
}
