/*
 * Static helpers that read the signed-in user's fields from UserCache, block repeated clicks,
 * convert dp and sp to pixels, and query packages, Wi-Fi and the current process. The two click
 * checks keep separate static state: isFastClick() uses a DebounceTimer, and isRapidClick() uses a
 * stored timestamp. isFastClick(int) hands off to ReaderUtils. No other method keeps state.
 */
package com.ixlara.corelibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebView;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.debounce.DebounceTimer;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.ixlara.reader.epub.BookNameHelper;
import com.ixlara.reader.guard.ReaderUtils;

import java.util.List;

/**
 * 通用工具：登录用户信息、防重复点击、尺寸换算、系统信息
 */
public class CommonUtils {

    /**
     * Static and shared by every caller of isFastClick(), so a click anywhere in the app counts
     * against the next click anywhere else.
     */
    private static final DebounceTimer clickTimer = new DebounceTimer();
    private static long lastRapidClickTime;

    public static String getUid() {
        return UserCache.getInstance().getString("uid", "");
    }

    public static String getNickname() {
        return UserCache.getInstance().getString("nickname", "");
    }

    public static int getGoldAmount() {
        // Gold is stored as text, and an absent key reads as "0"; the string is parsed with 0 as
        // the default.
        return TextHelper.parseIntOrDefault(UserCache.getInstance().getString("gold_amount", "0"), 0);
    }

    /**
     * 有 token 即为已登录
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserCache.getInstance().getString("token", ""));
    }

    /**
     * 两次点击间隔过短时返回 true
     */
    public static boolean isFastClick() {
        // tryAcquire granting the click means it was not too fast, hence the negation.
        return !clickTimer.tryAcquire();
    }

    /**
     * 距上次通过的点击不到 1200ms 时返回 true；与 isFastClick 各用一个计时器。
     * 同一时刻的再次检查（列表项与其监听先后检查同一次点击）不算过快
     */
    public static boolean isRapidClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastRapidClickTime;
        // The lower bound lets a zero gap pass. E.g. with the last passed click at 5000 ms, a
        // check at 5000 passes, 5800 (gap 800) is rapid, and 6300 (gap 1300) passes and becomes
        // the new mark. A rapid click never moves the mark.
        if (0 < timeD && timeD < 1200) {
            return true;
        }
        lastRapidClickTime = time;
        return false;
    }

    public static boolean isFastClick(int intervalMs) {
        return ReaderUtils.isFastClick(intervalMs);
    }

    public static int dpToPxGlobal(float dpValue) {
        // Uses the application context, so callers need no Context of their own.
        return DensityUtil.dpToPx(BaseApplication.getInstance().getContext(), dpValue);
    }

    public static int dpToPxFromApp(Context context, float dpValue) {
        return DensityUtil.dpToPx(context, dpValue);
    }

    public static float spToPx(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 状态栏高度，取不到时为 0
     */
    public static int getSafeStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0
        // when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getFileExtension(String fileName) {
        return BookNameHelper.getExtension(fileName);
    }

    /**
     * 压缩图片用的文件名（不含后缀）
     */
    public static String createFileName() {
        // The millisecond clock followed by six randomAlphanumeric characters, which tell apart
        // names created in the same millisecond.
        return System.currentTimeMillis() + "_" + TextHelper.randomAlphanumeric(6);
    }

    public static String listToString(List<String> list) {
        // A null list gives ""; otherwise the elements are joined with commas, e.g. [a, b] gives
        // "a,b", and an empty list also gives "".
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static String getMetaData(Context context, String key) {
        try {
            // If the app's own package is not found, the error is printed and "" is returned, the
            // same as for a missing key. Non-string values such as numbers come back through
            // String.valueOf.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        // getIpAddress packs the IPv4 address with the first octet in the low byte, so the shifts
        // read bytes from lowest to highest, and & 0xFF keeps each octet positive. E.g. 0x0101A8C0
        // gives 192.168.1.1. No Wi-Fi info gives 0.0.0.0.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Existence is tested by fetching the package info, and NameNotFoundException is the
            // "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application, start the browser.
        // startActivity throws ActivityNotFoundException when no app handles the URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Android P 起不同进程不能共用 WebView 数据目录，非主进程使用以进程名为后缀的目录
     */
    public static void setWebViewDataDirectorySuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28, hence the version check. The
            // main process, whose name equals the package name, keeps the default directory. The
            // suffix must be set before any WebView is created in the process.
            String processName = Application.getProcessName();
            if (processName != null && !context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
