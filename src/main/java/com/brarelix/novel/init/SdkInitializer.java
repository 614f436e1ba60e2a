/*
 * Sets up the analytics SDK and the WeChat platform keys in one call, choosing either the dev or
 * the release app key and WeChat key pair from string resources. Logging and Config.DEBUG are
 * switched on only in the dev branch. The bundle id and the phone device type are the same in both
 * branches.
 */
package com.brarelix.novel.init;

import android.content.Context;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

public class SdkInitializer {
    public SdkInitializer() {
    }

    public static void initSdk(Context applicationContext) {
        // This is a plain substring test, so any base host with "dev" anywhere in it takes the
        // debug branch, not only hosts that start with it.
        if(ApiUrls.baseHost.contains("dev")) {
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(applicationContext, applicationContext.getString(R.string.uMeng_app_dev_key),
                    applicationContext.getString(R.string.uMeng_app_bundle_id),
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            PlatformConfig.setWeixin(applicationContext.getString(R.string.weChat_dev_key),
                    applicationContext.getString(R.string.weChat_dev_secret));

            Config.DEBUG = true;
        } else {
            UMConfigure.setLogEnabled(false);
            UMConfigure.init(applicationContext, applicationContext.getString(R.string.uMeng_app_key),
                    applicationContext.getString(R.string.uMeng_app_bundle_id),
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            PlatformConfig.setWeixin(applicationContext.getString(R.string.weChat_key),
                    applicationContext.getString(R.string.weChat_secret));

            Config.DEBUG = false;
        }
    }
}
