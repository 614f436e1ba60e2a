/*
 * Writes to Logcat through Log.println at five levels. Every level goes through print, which a
 * static flag can silence.
 */
package com.ixlara.corelibrary.utils;

import android.util.Log;

import com.ixlara.corelibrary.arrayformat.ArrayFormat;

import java.util.IllegalFormatException;

/**
 * 日志输出，可整体关闭。
 * 调用方式两种：printf 风格 (message 含 %s/%d/%b/%f 等)，或 (tag, message)。
 */
public class Logger {
    private static final String TAG = "Logger";

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String message, Object... args) {
        print(Log.VERBOSE, message, args);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, message, args);
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, message, args);
    }

    public static void warning(String message, Object... args) {
        print(Log.WARN, message, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, message, args);
    }

    private static void print(int priority, String message, Object... args) {
        // Checked first, so a disabled logger does no formatting work.
        if (!enabled) {
            return;
        }
        String tag = TAG;
        String text = message;
        // The arguments are handled in this order. A message containing % is formatted, e.g.
        // ("id=%d", 5) gives "id=5", and a format error falls back to appending the arguments. One
        // argument with a non-empty message makes the message the tag, e.g. ("Net", "down") logs
        // "down" under tag Net. Anything else appends the arguments. With no arguments, the
        // message is logged as is under tag Logger.
        if (args != null && args.length > 0) {
            if (message != null && message.contains("%")) {
                try {
                    text = String.format(message, args);
                } catch (IllegalFormatException e) {
                    text = message + ArrayFormat.toArrayString(args);
                }
            } else if (args.length == 1 && message != null && message.length() > 0) {
                // (tag, message)
                tag = message;
                text = String.valueOf(args[0]);
            } else {
                text = message + ArrayFormat.toArrayString(args);
            }
        }
        // String.valueOf turns a null text into "null", since Log.println rejects a null message.
        Log.println(priority, tag, String.valueOf(text));
    }
}
