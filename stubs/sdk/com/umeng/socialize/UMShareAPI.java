// Stand-in for umeng share (com.umeng.socialize.UMShareAPI, not served), a sign-in service: it signs
// no one in. Without WeChat installed it reports error 2008 (not installed), otherwise a cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, ACTION_AUTHORIZE, new Throwable("错误码：2008 错误信息：没有安装应用"));
            return;
        }
        listener.onCancel(platform, ACTION_AUTHORIZE);
    }
}
