/*
 * Returns the platform's sans-serif family in normal style, created through Typeface.create on
 * each call.
 */
package com.ixlara.corelibrary.utils;

import android.graphics.Typeface;

/**
 * 阅读默认字体：系统无衬线字体（中文由系统的 Noto 字体显示）
 */
public class FontUtils {

    public static Typeface getNotoTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
