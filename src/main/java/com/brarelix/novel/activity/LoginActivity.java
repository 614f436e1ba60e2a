/*
 * Shows a login screen whose one button starts a WeChat OAuth authorization through the Umeng
 * share API. The listener passed to doOauthVerify drives the base activity's loading indicator:
 * onStart shows it, and onError, onComplete and onCancel each hide it. On success the returned
 * map's keys and its uid and openid values are written to the debug log; nothing is stored or
 * passed on.
 */
package com.brarelix.novel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.ToastUtil;
import com.ixlara.corelibrary.utils.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseActivity {

    private Button wechatLoginButton;

    /**
     * The outcome arrives later through the listener; exceptions thrown while starting the request
     * are caught and ignored here.
     */
    private void wechatLogin() {
        try {
            UMShareAPI.get(this).doOauthVerify(this,
                    SHARE_MEDIA.WEIXIN, new UMAuthListener() {

                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                            showLoading();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action,
                                            Throwable t) {
                            hideLoading();
                            // Only an error whose message contains "2008" produces a toast, a
                            // not-installed notice; any other error just hides the loading
                            // indicator.
                            if (t.getMessage().contains("2008")) {
                                ToastUtil.showToast("未安装微信");
                            }
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action,
                                               Map<String, String> data) {
                            hideLoading();
                            // Logs every key the platform returned, then the uid and openid
                            // values; a key missing from the map logs as null.
                            for (Map.Entry<String, String> entry : data
                                    .entrySet()) {
                                Logger.debug("yunli", entry.getKey());
                            }
                            Logger.debug("yunli",
                                    "wechatLogin onComplete uid = " + data.get("uid")
                                            + ",openid = "
                                            + data.get("openid"));
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {
                            hideLoading();
                            ToastUtil.showToast("取消登录");
                        }
                    });
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        wechatLoginButton = findViewById(R.id.btn_wechat_login);
        // Each tap starts a new authorization request through wechatLogin.
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatLogin();
            }
        });
    }
}
