package com.brarelix.novel.util;

import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.settings.ReaderManager;

/**
 * 阅读器初始化: called when the reader screen is built and again when a book is shown.
 */
public final class ReaderUtils {

    private ReaderUtils() {
    }

    /**
     * Brings the reader settings in line with the saved menu theme (mode 1 is night).
     */
    public static void init() {
        // Each call copies the current saved theme, so a theme change takes effect on the next
        // call.
        ReaderManager.getInstance().setNightMode(ReaderSettings.isNightTheme());
    }
}
