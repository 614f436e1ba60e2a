/*
 * Hosts the interactive novel web page in an X5 WebView and exposes this activity to its
 * JavaScript under the name "native". The entry URL carries device, user, channel, version and IP
 * parameters. Every navigation is reloaded with a Referer header, and the bridge is kept only for
 * app-host URLs. Bridge methods report device facts, go back or close, and start payments:
 * payAcition saves the request and asks CustomPresenter whether the chapter is paid, and
 * onDataLoaded then reports success or opens a pay page. Pay and login results arrive as EventBus
 * events and reach the page through onPayCallback. Back steps through web history until the entry
 * page, where two presses within two seconds exit.
 */
package com.brarelix.novel.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.PayCallbackNotify;
import com.brarelix.novel.model.eventbus.user.RefreshLoginBackFinishNotify;
import com.brarelix.novel.module.bookcontent.model.UserIsPayModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.widget.X5WebView;
import com.igexin.sdk.PushManager;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 互动小说页面
 */
public class InteractiveNovelsPageActivity extends BaseActivity implements DataView {
    private X5WebView webView;
    /**
     * This is sent as the Referer on every load. It is set in initWebView before the first load.
     */
    private String referer;
    /**
     * The last finished URL. handleBack does nothing while it is empty.
     */
    private String currentUrl;
    /**
     * Written in onPageStarted and read by the bridge checks, which can run off the UI thread.
     */
    private volatile String loadingUrl;
    /**
     * True for two seconds after the first back press on the entry page.
     */
    private Boolean exitArmed = false;//再按一次退出
    private CustomPresenter presenter3;

    /**
     * payType through content hold the last payAcition request until the paid-check reply reaches
     * onDataLoaded.
     */
    private int payType;
    private int gameId;
    private int internalId;
    private float price;
    private String content;
    // 异常界面父容器
    private RelativeLayout noContainer;
    private String entryUrl = "";
    // 重新加载
    private Button retryButton;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.lib_system_bar_color);
        setContentView(R.layout.activity_interactive_novels_page);

        // The loading overlay shows before the first page, and onPageFinished hides it.
        showLoading();
        initViews();

        // Runs after initViews because it uses retryButton and webView.
        initWebView();
    }

    private void initViews() {
        webView = (X5WebView) findViewById(R.id.webview_x5);

        noContainer = (RelativeLayout) findViewById(R.id.rl_no_container);
        retryButton = (Button) findViewById(R.id.btn_get_again);
        webView.setVisibility(View.VISIBLE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @SuppressLint("CheckResult")
    private void initWebView() {
        presenter3 = new CustomPresenter(this);
        referer = ApiUrls.apiBaseUrl + "/home/Personal";

        // Only nickName is URI-encoded, and the other values are appended raw. The device id is
        // sent twice, as deviceId and as uuid, and the timestamp differs on every launch.
        entryUrl = ApiUrls.baseHost + "/virtual_lover_v2?deviceId=" + DeviceInfo.getDeviceId() + "&nickName=" + Uri.encode(CommonUtils.getNickname())
                + "&timestamp=" + System.currentTimeMillis() + "&uuid=" + DeviceInfo.getDeviceId() + "&channel=" + AnalyticsConfig.getChannel(this)
                + "&app_version=" + DeviceInfo.getVersionName() + "&ip=" + CommonUtils.getWifiIpAddress(this) + "&userId=" + CommonUtils.getUid();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });

        loadUrlWithReferer(entryUrl);

        // shouldOverrideUrlLoading adds or removes this registration again on each navigation.
        webView.addJavascriptInterface(this, "native");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                hideLoading();
                Logger.debug("webdev", "onPageFinished ");
                // Recorded only once a page finishes, so handleBack acts on the last completed
                // page.
                currentUrl = url;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Set before anything else, so bridge checks made while the new page loads already
                // see its URL.
                loadingUrl = s;
                super.onPageStarted(webView, s, bitmap);
                showLoading();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any SSL error cancels the load, so the page is never shown over a certificate
                // error.
                handler.cancel();
                super.onReceivedSslError(webView, handler, sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                if (s.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(s));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(R.string.tip_not_install_wechat);
                    }
                    return true;
                }
                // The bridge is kept only when CommonWebActivity.isAppHost accepts the URL.
                // Navigating anywhere else removes "native" before that page loads.
                if (CommonWebActivity.isAppHost(s)) {
                    webView.addJavascriptInterface(InteractiveNovelsPageActivity.this, "native");
                } else {
                    webView.removeJavascriptInterface("native");
                }
                // Every other navigation is loaded again here with the Referer header. Returning
                // true stops the WebView's own load of the same URL.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", referer);
                webView.loadUrl(s, extraHeaders);
                return true;
            }


            // This legacy error callback switches to the error view, while the request-based
            // overload above only calls super.
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                showError();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleBack() {

        // Before any page finishes, back does nothing. On a URL containing virtual_lover_v2, back
        // arms or triggers exit. On any other URL it goes back in web history.
        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.contains("virtual_lover_v2")) {
                exitOnDoubleBack();
            } else {
                webView.goBack();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBack();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * reload retries the current page, and showWebView hides the error container. The page
     * callbacks then manage the loading overlay.
     */
    private void retryLoad() {
        showLoading();
        webView.reload();
        showWebView();
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from its parent before it is destroyed. Exceptions are only
            // printed, so super.onDestroy still runs.
            if (webView != null) {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }

                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 显示异常界面 隐藏webview
     */
    private void showError() {
        hideLoading();
        webView.setVisibility(View.INVISIBLE);
        noContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏异常界面 显示webview
     */
    private void showWebView() {
        showLoading();
        webView.setVisibility(View.VISIBLE);
        noContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for an https URL whose host equals the host of ApiUrls.baseHost, ignoring case. An
     * http URL on that host fails, and so does an empty loadingUrl. It checks the page being
     * loaded, not the finished one.
     */
    private boolean isAppPage() {
        String url = loadingUrl;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String appHost = Uri.parse(ApiUrls.baseHost).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && appHost != null && appHost.equalsIgnoreCase(uri.getHost());
    }

    private void openLogin() {
        Intent intent = new Intent(this, WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    @JavascriptInterface
    public void backMainPage() {
        finish();
    }

    /*
    *  获取版本名
    *
    * */
    @JavascriptInterface
    public String getAppVersionName() {
        String versionName = DeviceInfo.getVersionName();
        return versionName;
    }

    @JavascriptInterface
    public String getNetWorkType() {

        return NetworkUtil.getNetworkType(YokaApplication.appContext2).getName();

    }

    /*
    *  获取手机型号
    *
    * */
    @JavascriptInterface
    public String getPhoneModel() {

        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * The device id, client id and UUID getters return null unless isAppPage holds.
     */
    @JavascriptInterface
    public String getDeviceId_2() {
        if (!isAppPage()) {
            return null;
        }
        return DeviceInfo.getDeviceId();
    }


    @JavascriptInterface
    public String getClientId() {
        if (!isAppPage()) {
            return null;
        }
        // Returns the push client id kept by the Getui SDK.
        return PushManager.getInstance().getClientid(YokaApplication.appContext2);
    }

    /*
    *  获取渠道
    *
    * */
    @JavascriptInterface
    public String getUmengChannel() {
        String channel = AnalyticsConfig.getChannel(this);
        return channel;
    }

    @JavascriptInterface
    public String getUUId() {
        if (!isAppPage()) {
            return null;
        }
        return DeviceInfo.getDeviceId();
    }

    /**
     * The first press arms exit for 2000 ms, and a Timer thread clears the flag afterwards. A
     * second press inside that window logs the online time and closes the screen. Time is counted
     * in seconds since open_interactive_novel_time: opened at 1,000,000 ms and closed at 1,090,000
     * ms gives 90.
     */
    protected void exitOnDoubleBack() {
        if (!exitArmed) {
            exitArmed = true;
            ToastUtil.showToast(R.string.press_again_quit_interactive_novels);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000L);
        } else {
            long openTime = PreferenceStore.getInstance().getLong("open_interactive_novel_time", 0L);
            EventTracker.trackOnlineDuration(this, (int) (System.currentTimeMillis() - openTime) / 1000);
            finish();
        }
    }


    /**
     * Ignored unless the page is on the app host. Without a login it opens the login page, and the
     * later RefreshLoginBackFinishNotify sends onPayCallback(false). With a login it saves the
     * request for onDataLoaded, keeping novelId as gameId and currentOrder as internalId, and
     * starts the paid check.
     */
    @JavascriptInterface
    public void payAcition(int payType, int novelId, int currentOrder, float price, String content) {
        if (!isAppPage()) {
            return;
        }
        if (!CommonUtils.isLoggedIn()) {
            openLogin();
        } else {
            this.payType = payType;
            this.gameId = novelId;
            this.internalId = currentOrder;
            this.price = price;
            this.content = content;
            presenter3.checkUserIsPayGameChapter(novelId, payType, currentOrder);
        }
    }

    @JavascriptInterface
    public void webViewGoback() {
        // Bridge calls can arrive off the UI thread, so the WebView call is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        });
    }

    private void loadUrlWithReferer(String url) {
        // On 4.4.3 and 4.4.4, the URL is opened by a script inside a document whose base URL is
        // the referer. Other versions send a Referer header instead.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            String html = "<script>" +
                    "window.location.href=\"" + url + "\";" +
                    "</script>";
            webView.loadDataWithBaseURL(referer, html, "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer);
            webView.loadUrl(url, extraHeaders);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshLoginBackFinishNotify n) {
        // Returning from login always tells the page that the payment did not complete.
        notifyPayCallback(false);
    }

    private void openCommonWeb(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        // The path given is appended to ApiUrls.apiBaseUrl.
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + url);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCallbackNotify n) {
        notifyPayCallback(n.isSuccess());
    }

    @Override
    public void onDataLoaded(BaseModel result) {
        if (result.code == 0) {
            // Replies of other types with code 0 are ignored.
            if (result instanceof UserIsPayModel) {
                UserIsPayModel model = (UserIsPayModel) result;
                // is_pay 1 means the chapter is already paid, and the page is told success. Any
                // other value opens the pay page from the saved request, e.g.
                // /Pay?pay_type=1&game_id=5&internal_id=2&price=6.0&content=x, where content is
                // appended unencoded.
                if (model.data.is_pay == 1) {
                    ToastUtil.showToast("章节已支付");
                    notifyPayCallback(true);
                } else {
                    openCommonWeb("/Pay?pay_type=" + payType + "&game_id=" + gameId + "&internal_id=" + internalId + "&price=" + price + "&content=" + content);
                }
            }
        } else {
            ToastUtil.showToast(result.msg);
        }
    }

    private void notifyPayCallback(boolean isSuccess) {
        // Calls the page's onPayCallback with true or false. The value it returns is only logged.
        webView.evaluateJavascript("javascript:onPayCallback(" + isSuccess + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Logger.debug("ttt", "value = " + s);
            }
        });

    }

}
