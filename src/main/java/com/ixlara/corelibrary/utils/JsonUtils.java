/*
 * Holds one default Gson instance, created when the class loads, for reuse.
 */
package com.ixlara.corelibrary.utils;

import com.google.gson.Gson;

/**
 * 共用的 Gson 实例
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
