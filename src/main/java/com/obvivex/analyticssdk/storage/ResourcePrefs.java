/*
 * Reads and writes strings in the private "resource_cfg" shared preferences. A missing key reads
 * as null. Writes commit synchronously and return false if they fail or throw.
 */
package com.obvivex.analyticssdk.storage;

import android.content.Context;

public class ResourcePrefs {
    public static String getResource(Context context, String keyString) {
        return context.getSharedPreferences("resource_cfg", 0).getString(keyString, null);
    }

    public static boolean putResource(Context context, String key, String val) {
        try {
            return context.getSharedPreferences("resource_cfg", 0).edit().putString(key, val).commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
