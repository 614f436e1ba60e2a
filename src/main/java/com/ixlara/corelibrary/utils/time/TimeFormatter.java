/*
 * Turns a timestamp in seconds into Chinese relative-time text, based on its age against the
 * current clock.
 */
package com.ixlara.corelibrary.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把秒级时间戳显示成相对时间
 */
public class TimeFormatter {

    public static String formatTime(long seconds) {
        long diff = System.currentTimeMillis() / 1000L - seconds;
        // Thresholds are in seconds: e.g. 90 gives 1 minute ago, 7200 gives 2 hours ago, and
        // 259200 gives 3 days ago. From 30 days on, the date is printed in the default locale. A
        // future timestamp has a negative gap and reads as just now.
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
