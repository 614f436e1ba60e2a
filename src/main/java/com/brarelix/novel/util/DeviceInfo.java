/*
 * Static helpers that read permission state, screen size, app version, OS version, status bar
 * height and a device identifier. getVersionName and getDeviceId read the application-wide context
 * YokaApplication.appContext2 instead of taking a Context, so that field must be set before they
 * are called; the other Context-based helpers use the Context passed in. getDeviceId builds its
 * value from IMEI and Android ID, falling back to the Wi-Fi MAC address and then to Android ID.
 */
package com.brarelix.novel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.brarelix.novel.YokaApplication;

import java.util.UUID;

/**
 * 设备信息工具类
 */
public class DeviceInfo {
  public static String cachedValue = "";

  /**
   * 判断当前应用是否已被授予权限
   * @param context
   * @param permission
   * @return
   */
  public static boolean hasPermission(Context context, String permission) {
    // A null context or empty permission returns false without asking the PackageManager.
    if (context == null || TextUtils.isEmpty(permission)) {
      return false;
    }
    return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  public static int getScreenWidth(Context context){
    return context.getResources().getDisplayMetrics().widthPixels;
  }
  public static int getScreenHeight(Context context){
    return context.getResources().getDisplayMetrics().heightPixels;
  }
  public static String getVersionName(){
    PackageManager packageManager = YokaApplication.appContext2.getPackageManager();
    String versionName = "";
    try {
      versionName = packageManager.getPackageInfo(YokaApplication.appContext2.getPackageName(), 0).versionName;
      return  versionName;
    } catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      return versionName;
    }
  }

  public static String getOsVersion(){
    return Build.VERSION.RELEASE;
  }

  /****获取状态栏高度********/
  public static int getStatusBarHeight() {
    Resources myResources = Resources.getSystem();
    // If the identifier is not found it is 0, and getDimensionPixelSize then throws
    // Resources.NotFoundException.
    int resourceId = myResources.getIdentifier("status_bar_height", "dimen",
            "android");
    return myResources.getDimensionPixelSize(resourceId);
  }

  //获取当前应用的版本号
  public static String getVersionCode(Context context){
    String versionCode = "";
    PackageManager packageManager = context.getPackageManager();
    try {
      versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode + "";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

   public static String getDeviceId(){
    //采用imei + android id\wifimac 作为设备ID
    Context context = YokaApplication.appContext2;
    String deviceId = null;

    //读取手机状态权限
    if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Without the runtime grant the Wi-Fi fallback below gives the identifier.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        String imei = telephonyManager.getDeviceId();
        String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

        if(imei != null && androidID != null){
          // The Android ID hash fills the high 64 bits, sign-extended, and the IMEI hash is
          // shifted into the upper half of the low 64 bits, leaving its bottom 32 bits zero. For
          // example, an IMEI hash of 1 gives low bits 0x0000000100000000.
          deviceId = new UUID(androidID.hashCode(),((long)imei.hashCode() << 32)).toString();

        }else if(imei != null){
          deviceId = imei;
        }else if(androidID != null){
          deviceId = androidID;
        }
      }
    }
    //wifi权限
    if ((deviceId == null || deviceId.isEmpty()) && hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)){
      WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wInfo = wm.getConnectionInfo();
      if(wInfo != null)
        deviceId = wInfo.getMacAddress();
      // A MAC equal to this fixed placeholder is replaced by ANDROID_ID.
      if ("02:00:00:00:00:00".equals(deviceId))
        deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

      return deviceId;
  }
}
