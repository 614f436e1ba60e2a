/*
 * Hosts a web page in either the X5 view or the platform WebView, chosen once per device in
 * initWebViews and recorded in useX5, which every later method checks to pick the view it drives.
 * onCreate sets up the views and loads targetUrl (the JUMP_URL extra, else the base URL) with a
 * Referer header. It then attaches a client that handles page loading, load errors and
 * payment-link navigation. The page calls into the activity through methods exposed under the name
 * native, which store tokens, open other screens or post EventBus events; the activity calls page
 * functions such as backRouter, getBookComment and replaceNewToken by running JavaScript.
 * startRead feeds the presenter, and onDataLoaded then either opens the reader or redirects to a
 * recharge page.
 */
package com.brarelix.novel.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.BaseWebView;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.model.eventbus.PayCallbackNotify;
import com.brarelix.novel.model.eventbus.book.GoBookShelfPageNotify;
import com.brarelix.novel.model.eventbus.book.RefreshBookCommentNotify;
import com.brarelix.novel.model.eventbus.circle.CircleUnReadMessageDotNotify;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.LoginTokenExpiredNotify;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.module.bookcontent.activity.BookCommentActivity;
import com.brarelix.novel.module.bookcontent.activity.MessageActivity;
import com.brarelix.novel.module.bookcontent.activity.WriteBookCommentActivity;
import com.brarelix.novel.module.circle.activity.MyPublishTopicActivity;
import com.brarelix.novel.module.circle.activity.PublishTopicActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.activity.TopicTagActivity;
import com.brarelix.novel.module.user.activity.FeedBackActivity;
import com.brarelix.novel.module.user.activity.UpdatePersonalActivity;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.ActivityStack;
import com.brarelix.novel.util.BookOpener;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.widget.X5WebView;
import com.brarelix.novel.widget.preview.ImagePicker;
import com.igexin.sdk.PushManager;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.ixlara.reader.settings.ReaderManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's DataView, so chapter results requested in startRead come back through
 * onDataLoaded.
 */
public class CommonWebActivity extends BaseActivity implements DataView {

    /**
     * Platform WebView; it is shown and driven only when useX5 is false.
     */
    private BaseWebView webView;
    /**
     * Used instead of webView when useX5 is true; both are looked up in initWebViews, and only one
     * of them is made visible.
     */
    private X5WebView x5WebView;
    /**
     * Intent extra holding the URL to open; startWebLoginActivity reuses the same key to pass the
     * login URL.
     */
    public static final String JUMP_URL_KEY = "JUMP_URL";
    /**
     * Set once in initWebViews, before any page is loaded; every method that touches a web view
     * branches on it, so it must not change after onCreate.
     */
    private boolean useX5;
    /**
     * Sent as the Referer header on each load and used as the base URL for the script redirect in
     * loadPageUrl.
     */
    private String referer;
    /**
     * Retry layout shown by showErrorPage in place of the active web view.
     */
    private RelativeLayout noContentLayout;
    private Button retryButton;
    /**
     * Created with this activity as its DataView, so its results arrive in onDataLoaded.
     */
    private CustomPresenter readPresenter;
    /**
     * Book state written by startRead and read back in onDataLoaded and handleChapterDetail;
     * novelId starts as "2", and order stays 0 until startRead sets it.
     */
    private String novelId = "2";
    private int chapterIndex = 1;
    /**
     * Rebuilt from scratch on each handleChapterDetail call.
     */
    private BookDetailEntity bookDetail;
    private ChapterDetailModel chapterDetail;
    private int order;


    /**
     * URL as known to native code: the initial URL or a redirect set in onDataLoaded. Navigations
     * inside the page do not update it.
     */
    private String targetUrl = "";

    /**
     * Calls the page's backRouter function and finishes only if the result is null or the text
     * false or null. A page that returns true keeps the screen open, while one that returns
     * nothing closes it. The two branches run the same logic for each view's callback type.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleBackRouter() {
        if (useX5){
            x5WebView.evaluateJavascript("javascript:backRouter()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.debug("ttt","value = "+value);
                    if (value == null || "false".equals(value) || "null".equals(value)){
                        CommonWebActivity.this.finish();
                    }
                }
            });
        }else {
            webView.evaluateJavascript("javascript:backRouter()", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.debug("ttt","value = "+value);
                    if (value == null || "false".equals(value) || "null".equals(value)){
                        CommonWebActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Compares the URL's host with the host of ApiUrls.apiBaseUrl, ignoring case, so hosts that
     * differ only in letter case match. A URL that has no host gives null and returns false.
     */
    static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiUrls.apiBaseUrl).getHost());
    }

    /**
     * Runs the default back handling first and then the page check in handleBackRouter.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBackRouter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key here, so closing is left to handleBackRouter and happens only when
        // the page's backRouter does not report that it handled back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackRouter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showLoading runs before the first load so the loading state covers it until
        // onPageFinished hides it. initWebViews must come before initWebViewClients, because it
        // sets useX5 and finds the views that the loading code picks between.
        applyStatusBarColor(R.color.lib_system_bar_color);
        setContentView(R.layout.activity_main);
        showLoading();
        initWebViews();
        initWebViewClients();
    }

    private void initWebViews() {
        webView = findViewById(R.id.webview);
        x5WebView = findViewById(R.id.webview_x5);
        noContentLayout = findViewById(R.id.rl_no_container);
        retryButton = findViewById(R.id.btn_get_again);
        String phoneInfo = android.os.Build.MANUFACTURER +" "+ android.os.Build.MODEL;
        // The listed manufacturer and models get the X5 view, and every other device gets the
        // platform WebView with a hardware layer. The unused view is set to GONE.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("meizu") || android.os.Build.MODEL.equalsIgnoreCase("MI 4LTE")
                || android.os.Build.MODEL.equalsIgnoreCase("Nexus 7") || android.os.Build.MODEL.equalsIgnoreCase("Coolpad B770")
                || android.os.Build.MODEL.equalsIgnoreCase("SM-G900H") || android.os.Build.MODEL.equalsIgnoreCase("MI PAD")
                || android.os.Build.MODEL.equalsIgnoreCase("ZTE G719C")){
            Logger.info("WebLog",phoneInfo);
            x5WebView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            useX5 = true;
        }else {
            x5WebView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        }
    }

    @SuppressLint("CheckResult")
    private void initWebViewClients() {
        readPresenter = new CustomPresenter(this);
        String jumpUrl = getIntent().getStringExtra(JUMP_URL_KEY);
        // targetUrl falls back to the base URL when the extra is missing or empty. The referer is
        // always the base URL plus /home/Personal, whatever page is opened.
        targetUrl = ApiUrls.apiBaseUrl;
        referer = ApiUrls.apiBaseUrl + "/home/Personal";
        if (TextUtils.isEmpty(jumpUrl)) {
            // 加载首页
        } else {
            targetUrl = jumpUrl;
        }
        Log.d("WebTrace", "targetUrl = " + targetUrl);
        // The retry button reloads the active view and swaps the error layout back out through
        // reloadPage.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        // The first load goes through loadPageUrl, which picks the view from useX5 and adds the
        // Referer header or uses the script redirect.
        loadPageUrl(targetUrl);
        //暴露对象给web
        if (useX5) {
            // Exposes this activity to page scripts as native; shouldOverrideUrlLoading later adds
            // or removes the interface depending on the host of each navigated URL.
            x5WebView.addJavascriptInterface(this, "native");
            x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

                @Override
                public void onLoadResource(com.tencent.smtt.sdk.WebView webView, String s) {
                    super.onLoadResource(webView, s);
                }

                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    // Ends the loading state started in onCreate, onPageStarted or reloadPage.
                    hideLoading();
                    Logger.debug("WebTrace", "onPageFinished ");
                }

                @SuppressLint("NewApi")
                @Override
                public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    // Each new navigation shows the loading state again until its onPageFinished.
                    showLoading();
                }

                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    // Only calls the superclass, so errors reported through this request-based
                    // overload leave the page visible.
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    // Only this older error overload swaps in the retry layout.
                    super.onReceivedError(webView, i, s, s1);
                    showErrorPage();
                }

                @Override
                public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Cancels the request on any SSL error, so a page with a certificate problem
                    // is not shown.
                    sslErrorHandler.cancel();
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // WeChat payment links are handed to the system as a VIEW intent instead of
                    // being loaded; if no activity handles the intent, a toast says WeChat is not
                    // installed. Returning true in both cases keeps the view from loading the
                    // link.
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(R.string.tip_not_install_wechat);
                        }
                        return true;
                    }
                    // The native interface stays attached only while navigating to a page on the
                    // API host; for any other host it is removed before the load.
                    if (isAppHost(url)) {
                        view.addJavascriptInterface(CommonWebActivity.this, "native");
                    } else {
                        view.removeJavascriptInterface("native");
                    }
                    // The URL is loaded here by hand so the Referer header can be added; returning
                    // true stops the view from loading it a second time.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

            });
        } else {
            // Same native exposure as the X5 branch, for the platform WebView.
            webView.addJavascriptInterface(this, "native");
            webView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public void onLoadResource(android.webkit.WebView webView, String s) {
                    super.onLoadResource(webView, s);
                }

                @Override
                public void onPageFinished(android.webkit.WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    hideLoading();
                    Logger.debug("WebTrace", "onPageFinished ");
                }

                @SuppressLint("NewApi")
                @Override
                public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    showLoading();
                }

                @Override
                public void onReceivedError(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest, android.webkit.WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    // Only logs; the retry layout is shown by the older onReceivedError overload
                    // below.
                    Logger.debug("WebLog","onReceivedError");
                }

                @Override
                public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP error statuses are logged and do not show the retry layout.
                    Logger.debug("WebLog","onReceivedHttpError");
                }

                @Override
                public void onReceivedError(android.webkit.WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    // Swaps in the retry layout for errors reported through this overload.
                    showErrorPage();
                }

                @Override
                public void onReceivedSslError(android.webkit.WebView webView, android.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
                    // Same SSL handling as the X5 client: the request is cancelled.
                    sslErrorHandler.cancel();
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }


                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Same payment-link handling as in the X5 client.
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(R.string.tip_not_install_wechat);
                        }
                        return true;
                    }
                    // Attaches or removes the native interface by host, matching the X5 client.
                    if (isAppHost(url)) {
                        view.addJavascriptInterface(CommonWebActivity.this, "native");
                    } else {
                        view.removeJavascriptInterface("native");
                    }
                    // Adds the Referer header and returns true so the view does not load the URL
                    // again.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

            });
        }
    }

    /**
     * Shows loading, reloads whichever view is active, then restores the views through
     * hideErrorPage, which calls showLoading again; onPageFinished clears it.
     */
    private void reloadPage() {
        showLoading();
        if (useX5) {
            x5WebView.reload();
        } else {
            webView.reload();
        }
        hideErrorPage();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden view keeps its layout space while the retry
     * layout is shown.
     */
    private void showErrorPage() {
        hideLoading();
        if (useX5) {
            x5WebView.setVisibility(View.INVISIBLE);
        } else {
            webView.setVisibility(View.INVISIBLE);
        }
        noContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showErrorPage and shows the loading state, since it is called as part of a reload.
     */
    private void hideErrorPage() {
        showLoading();
        if (useX5) {
            x5WebView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
        noContentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Detaches the active view from its parent before clearing and destroying it. Any
        // exception is printed and swallowed so super.onDestroy still runs.
        try {
            if (useX5) {
                if (x5WebView != null) {
                    if (x5WebView.getParent() != null) {
                        ((ViewGroup) x5WebView.getParent()).removeView(x5WebView);
                    }
                    x5WebView.removeAllViews();
                    x5WebView.destroy();
                }
            } else {
                if (webView != null) {
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //---------------------------h5与 native 交互 JS 回调 ---------------------------------//
    //电子书进入阅读页
    @JavascriptInterface
    public void startRead(String novelId, int chapterIndex, String token, boolean needFeedback, int order, String sourcePage, String backUrl) {
        // When CommonUtils.isRapidClick() reports true the call does nothing; the same guard wraps
        // most of the page-triggered navigation below.
        if (!CommonUtils.isRapidClick()) {
            Logger.info("WebLog", "startRead --- novelId = " + novelId + " order = " + chapterIndex + " backUrl = " + backUrl);
            ReaderManager.getInstance().setNeedFeedback(needFeedback);
            ReaderManager.getInstance().setBackUrl(backUrl);
            // The token from the page is saved under "token" in UserCache before the chapter
            // request is made.
            UserCache.getInstance().putString("token", token);
            ReaderManager.getInstance().setChapterIndex(chapterIndex);
            this.novelId = novelId;
            this.order = order;
            // For a logged-in user, a saved reading record wins over the chapter passed by the
            // page. With chapterIndex 3 and a record at chapter 7, chapter 7 is both stored and
            // requested. Without a login or a record, the page's chapter is used, and the third
            // argument is always 0.
            if (CommonUtils.isLoggedIn()){
                ReedRecord record = DbHelper.loadRecord(this, novelId);
                if (record != null) {
                    this.chapterIndex = record.chapter;
                    readPresenter.loadChapterDetail(novelId, record.chapter, 0,sourcePage);
                } else {
                    this.chapterIndex = chapterIndex;
                    readPresenter.loadChapterDetail(novelId, chapterIndex,0,sourcePage);
                }
            }else {
                this.chapterIndex = chapterIndex;
                readPresenter.loadChapterDetail(novelId, chapterIndex,0,sourcePage);
            }
        }
    }

    //打开评论留言板
    @JavascriptInterface
    public void writeBookComment(String token, String novelId) {
        if (!CommonUtils.isRapidClick()) {
            // Stores the token before opening the comment editor for novelId.
            UserCache.getInstance().putString("token", token);
            startWriteBookCommentActivity(novelId);
        }
    }

    //打开某本书的评论列表
    @JavascriptInterface
    public void openBookComment(String token,String novelId,String novelName) {
        if (!CommonUtils.isRapidClick()) {
            // Stores the token, then opens the comment list with the novel's id and name as
            // extras.
            UserCache.getInstance().putString("token", token);
            startBookCommentActivity(novelId,novelName);
        }
    }

    //获取UUID
    @JavascriptInterface
    public String getUUId() {
        // Returns the same value as getDeviceId_2.
        return DeviceInfo.getDeviceId();
    }

    //跳转到书架页面
    @JavascriptInterface
    public void goBookShelfPage() {
        Logger.info("WebLog", "goBookShelfPage");
        // Posts GoBookShelfPageNotify for other subscribers, then closes this screen.
        EventBus.getDefault().post(new GoBookShelfPageNotify());
        finish();
    }

    //获取网络类型
    @JavascriptInterface
    public String getNetWorkType() {
        // Returns the display name of the current network type, looked up with the application
        // context.
        return NetworkUtil.getNetworkType(YokaApplication.appContext2).getName();
    }

    //获取设备型号
    @JavascriptInterface
    public String getPhoneModel(){
        // Manufacturer and model joined by one space, the same text logged in initWebViews.
        return android.os.Build.MANUFACTURER +" "+ android.os.Build.MODEL;
    }

    //获取app版本号
    @JavascriptInterface
    public String getAppVersionName() {
        return DeviceInfo.getVersionName();
    }

    //获得app渠道码
    @JavascriptInterface
    public String getUmengChannel() {
        // Returns the channel value that AnalyticsConfig reports for this context.
        return AnalyticsConfig.getChannel(this);
    }

    //获取个推设备号
    @JavascriptInterface
    public String getClientId() {
        // Returns the push client id from PushManager, using the application context.
        return PushManager.getInstance().getClientid(YokaApplication.appContext2);
    }

    //跳转到话题标签页
    @JavascriptInterface
    public void goTagDetailPage(String token, String uid, String tagId, String tagName, String pageSource) {
        if (!CommonUtils.isRapidClick()) {
            // Stores both token and uid, then opens the tag page with tagId and tagName as extras.
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startTopicTagActivity(tagId, tagName);
        }
    }

    //跳转到用户发布的动态
    @JavascriptInterface
    public void openMyPublish(String token, String uid) {
        if (!CommonUtils.isRapidClick()) {
            // Stores token and uid before opening the user's published topics.
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startMyPublishActivity();
        }
    }

    //返回，从充值页返回时刷新用户信息
    @JavascriptInterface
    public void backMainPage() {
        // Posts UserInfoUpdateNotify with code 100 only when targetUrl contains /Recharge, then
        // closes the screen either way. Because targetUrl is not updated by in-page navigation,
        // the check sees only the initial URL or an onDataLoaded redirect.
        if (targetUrl.contains("/Recharge")) {
            UserInfoUpdateNotify notify = new UserInfoUpdateNotify("", 100);
            EventBus.getDefault().post(notify);
        }
        finish();
    }

    //跳转到次元酱评论页面
    @JavascriptInterface
    public void goCircleDetailPage(String token, String uid, String forumid, boolean isComment) {
        if (!CommonUtils.isRapidClick()) {
            // Stores token and uid, then opens the topic with the flag that tells the detail
            // screen whether to jump to its comment area.
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startTopicDetailActivity(forumid, isComment);
        }
    }

    //获取设备号
    @JavascriptInterface
    public String getDeviceId_2() {
        // Returns the same value as getUUId.
        return DeviceInfo.getDeviceId();
    }

    //跳转到编辑个人信息页面
    @JavascriptInterface
    public void editUserInfo(String token,String pic,String nickname_) {
        if (!CommonUtils.isRapidClick()) {
            // Stores the token and passes the current picture and nickname on to the edit screen.
            UserCache.getInstance().putString("token", token);
            startUpdatePersonalActivity(pic,nickname_);
        }
    }

    //跳转到消息页面
    @JavascriptInterface
    public void openMessagePage(String token) {
        if (!CommonUtils.isRapidClick()) {
            // Stores the token before opening the message page.
            UserCache.getInstance().putString("token", token);
            startMessageActivity();
        }
    }

    //微信登录
    @JavascriptInterface
    public void wechatLogin() {
        // Starts WeChat authorization through UMShareAPI; the listener shows loading while it runs
        // and hides it on every outcome.
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                hideLoading();
                // The result map becomes a JSON object and is passed as a single-quoted string to
                // the page's getH5WXOpenid function in whichever view is active.
                JSONObject data = new JSONObject(map);
                if (useX5){
                    x5WebView.loadUrl("javascript:getH5WXOpenid('" + data.toString() + "')");
                }else {
                    webView.loadUrl("javascript:getH5WXOpenid('" + data.toString() + "')");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                hideLoading();
                // Only an error whose message contains 2008 gets the WeChat-not-installed toast;
                // other errors just hide the loading state.
                if (throwable.getMessage().contains("2008")) {
                    ToastUtil.showToast("未安装微信");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                hideLoading();
                // A cancelled authorization shows a toast and leaves the page unchanged.
                ToastUtil.showToast("取消登录");
            }
        });
    }
    //分享内容到次元酱
    @JavascriptInterface
    public void addPublishContent(String token, String pageSource) {
        if (!CommonUtils.isRapidClick()) {
            // Stores the token and records the entry with EventTracker before opening the publish
            // screen, which receives pageSource under the extra key soure_page.
            UserCache.getInstance().putString("token", token);
            EventTracker.trackPostPageEnter(this, pageSource);
            startPublishTopicActivity(pageSource);
        }
    }


    //打开活动页面
    @JavascriptInterface
    public void openInteractiveNovels() {
        if (!CommonUtils.isRapidClick()) {
            // Goes through startInteractiveNovelsActivity, which records the open time before
            // starting the screen.
            startInteractiveNovelsActivity();
        }
    }
    //刷新书籍评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshBookCommentNotify event) {
        // Calls the page's getBookComment with the novel id as a single-quoted string; MAIN thread
        // mode delivers the event on the UI thread, where the web views must be driven.
        if (useX5){
            x5WebView.loadUrl("javascript:getBookComment('" + event.getNovelId() + "')");
        }else {
            webView.loadUrl("javascript:getBookComment('" + event.getNovelId() + "')");
        }
    }
    //监听红点控制
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleUnReadMessageDotNotify event) {
        // Asks the page to refresh its red dot by calling getUserRedDot.
        if (useX5){
            x5WebView.loadUrl("javascript:getUserRedDot()");
        }else {
            webView.loadUrl("javascript:getUserRedDot()");
        }
    }

    //监听token过期
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginTokenExpiredNotify event) {
        // Opens the web login page whenever a token-expired event arrives.
        startWebLoginActivity();
    }

    //更新用户信息
    @JavascriptInterface
    public void refreshCoinNumEvent() {
        // Posts the same user-info update as backMainPage, but keeps the screen open.
        UserInfoUpdateNotify notify = new UserInfoUpdateNotify("", 100);
        EventBus.getDefault().post(notify);
    }

    //登录H5页面
    @JavascriptInterface
    public void openWebLoginActivity() {
        // Opens the same login page as the token-expired handler.
        startWebLoginActivity();
    }

    //小程序跳转
    @JavascriptInterface
    public void openMiniProgram() {
        // Checks for the WeChat package first. When it is present, an API object is created with
        // the weChat_key string resource and a mini program launch request is sent; otherwise the
        // not-installed toast is shown.
        if (CommonUtils.isPackageInstalled(this, "com.tencent.mm")) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.weChat_key));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            api.sendReq(req);
        } else {
            ToastUtil.showToast(R.string.tip_not_install_wechat);
        }
    }

    //打开反馈页面
    @JavascriptInterface
    public void openFeedbackPage() {
        // Opens the feedback screen with no extras and no rapid-click guard.
        startFeedbackActivity();
    }

    //查看大图
    @JavascriptInterface
    public void openBigPicture(String token ,String dataJson , int page ,int fr ,int picNumber_um ) {
        // dataJson must be a JSON array of objects that each have a path field. For example, two
        // entries with page 1 open the viewer on the second image. A malformed array or a missing
        // path stops parsing and only prints the stack trace, and an empty array opens nothing.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            ArrayList<String> imags = new ArrayList<>();
            try {
                JSONArray pictures = new JSONArray(dataJson);
                for (int i = 0; i < pictures.length(); i++) {
                    JSONObject data = pictures.getJSONObject(i);
                    String pictureUrl = data.getString("path");
                    imags.add(pictureUrl);
                }
                if (imags.size() > 0) {
                    ImagePicker.builder().with(this).setPosition(page).setImages(imags).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // Only ChapterDetailModel results with code 0 are handled here; other successful models
        // are ignored. Any non-zero code shows its msg as a toast first.
        if (data.code==0){
            if (data instanceof ChapterDetailModel){
                chapterDetail = (ChapterDetailModel) data;
                handleChapterDetail(chapterDetail);
            }
        }else {
            ToastUtil.showToast(data.msg);
            // Code 10001 is only logged after the toast.
            if (data.code==10001){
                Logger.error("WebLog","异常情况 10001");
            }else if (data.code==4001){
                // For code 4001 the page is redirected to the recharge page. Because novelId
                // starts as "2", the bare /Recharge path is used only if startRead set it empty or
                // null. Otherwise the chapter is order when it is positive, else chapterIndex:
                // novelId 12, order 0 and chapterIndex 5 give
                // /Recharge?backStr=Read&novelId=12&order=5.
                if (TextUtils.isEmpty(novelId)){
                    targetUrl = ApiUrls.apiBaseUrl +"/Recharge";
                }else {
                    if (order>0){
                        targetUrl = ApiUrls.apiBaseUrl +"/Recharge"+"?backStr=Read&novelId="+novelId+"&order="+order;
                    }else {
                        targetUrl = ApiUrls.apiBaseUrl +"/Recharge"+"?backStr=Read&novelId="+novelId+"&order="+chapterIndex;
                    }
                }
                // The redirect reuses loadPageUrl, so it carries the same Referer and the same
                // handling for the listed releases.
                loadPageUrl(targetUrl);
            }
        }
    }

    /**
     * Copies novel and chapter fields from the response into a new BookDetailEntity and hands it
     * to BookOpener; data, novel, chapter and chapter.content are dereferenced, so all must be
     * present.
     */
    public void handleChapterDetail(ChapterDetailModel chapterDetailModel) {
        bookDetail = new BookDetailEntity();
        bookDetail.setBook_id(novelId);
        bookDetail.setChapter_count(chapterDetailModel.data.novel.chapter_count);
        bookDetail.setCurrent_chapter_id(chapterDetailModel.data.chapter.id);
        bookDetail.setIsLocal(0);
        bookDetail.setAuthor(chapterDetailModel.data.novel.author_name);
        bookDetail.setBook_name(chapterDetailModel.data.novel.title);
        bookDetail.setContent(chapterDetailModel.data.chapter.content.content);
        bookDetail.setFirst_chpaterid(chapterDetailModel.data.chapter.id);
        bookDetail.setCurrent_chapter_id(chapterDetailModel.data.chapter.id);
        bookDetail.setWord_count(chapterDetailModel.data.chapter.length);
        bookDetail.setCurrent_chapter_name(chapterDetailModel.data.chapter.name);
        bookDetail.setIs_end(chapterDetailModel.data.novel.is_end);
        // Position follows the same rule as startRead. A logged-in user's record supplies the
        // chapter index and page offset and is pushed to ReaderManager. Otherwise the offset is 1
        // and the index is the chapter's order from the response.
        if (CommonUtils.isLoggedIn()){
            ReedRecord record = DbHelper.loadRecord(this, novelId);
            if (record!=null){
                bookDetail.setCurrent_chapter_index(record.chapter);
                bookDetail.setCurrent_chapter_offest(record.page);
                ReaderManager.getInstance().setChapterIndex(record.chapter);
            }else {
                bookDetail.setCurrent_chapter_offest(1);
                bookDetail.setCurrent_chapter_index(chapterDetailModel.data.chapter.order);
            }
        }else {
            bookDetail.setCurrent_chapter_offest(1);
            bookDetail.setCurrent_chapter_index(chapterDetailModel.data.chapter.order);
        }
        bookDetail.setIs_star(chapterDetailModel.data.is_star);
        bookDetail.setIs_long(chapterDetailModel.data.novel.is_long);
        // Opens the book with false as the second argument and an empty invalid-id callback.
        final BookOpener opener = new BookOpener(this, bookDetail);
        opener.openBook(this, false, new BookOpener.IdCallback() {
            @Override
            public void onInvalid(String id) {}
        });
        // When ReaderManager holds a non-empty back URL, such as one set by startRead, this screen
        // closes after the reader opens; with no back URL it stays underneath.
        if (!TextUtils.isEmpty(ReaderManager.getInstance().getBackUrl())){
            finish();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Leaves request errors to BaseActivity's handling.
        super.onError(e);
    }

    private void loadPageUrl(String url) {
        // On Android releases 4.4.3 and 4.4.4 the URL is not loaded directly. Instead a small HTML
        // page whose script sets window.location.href is loaded with referer as its base URL.
        // Other releases load the URL with a Referer header map.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            String regularTitleContent = "<script>window.location.href=\"" + url + "\";</script>";
            if (useX5){
                x5WebView.loadDataWithBaseURL(referer, regularTitleContent, "text/html", "utf-8", null);
            }else {
                webView.loadDataWithBaseURL(referer, regularTitleContent, "text/html", "utf-8", null);
            }
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer);
            if (useX5){
                x5WebView.loadUrl(url,extraHeaders);
            }else {
                webView.loadUrl(url, extraHeaders);
            }

        }
    }

    private void startFeedbackActivity(){
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    private void startInteractiveNovelsActivity(){
        // Saves the current time under open_interactive_novel_time and tracks the click before
        // opening the screen.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(this);
        startActivity(new Intent(this,InteractiveNovelsPageActivity.class));
    }

    private void startWebLoginActivity(){
        // The intent is built with the top activity from ActivityStack as its context but is
        // started from this activity. The login URL is the base URL plus ApiUrls.loginPath, passed
        // under JUMP_URL_KEY.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(activity, WebLoginActivity.class);
        intent.putExtra(CommonWebActivity.JUMP_URL_KEY, ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    private void startMyPublishActivity(){
        startActivity(new Intent(this, MyPublishTopicActivity.class));
    }

    private void startMessageActivity(){
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    private void startBookCommentActivity(String novelId, String novelName) {
        Intent intent = new Intent(this,BookCommentActivity.class);
        // Extra keys such as novel_id and novel_name are plain strings that must match what the
        // target screen reads; the helpers below follow the same pattern.
        intent.putExtra("novel_id", novelId);
        intent.putExtra("novel_name", novelName);
        startActivity(intent);
    }

    private void startTopicDetailActivity(String forumid, boolean needJumpToCommentArea) {
        Intent intent = new Intent(this,TopicDetailActivity.class);
        // The flag is passed under need_jump_to_comment_area together with the topic id under
        // dynamic_id.
        intent.putExtra("dynamic_id", forumid);
        intent.putExtra("need_jump_to_comment_area", needJumpToCommentArea);
        startActivity(intent);
    }

    private void startPublishTopicActivity(String pageSource) {
        Intent intent = new Intent(this,PublishTopicActivity.class);
        intent.putExtra("soure_page", pageSource);
        startActivity(intent);
    }

    private void startUpdatePersonalActivity(String pic,String nickname){
        Intent intent = new Intent(this,UpdatePersonalActivity.class);
        intent.putExtra("pic_url",pic);
        intent.putExtra("nickname",nickname);
        startActivity(intent);
    }

    private void startTopicTagActivity(String tagId, String tagName) {
        Intent intent = new Intent(this,TopicTagActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", tagName);
        startActivity(intent);
    }

    private void startWriteBookCommentActivity(String bookId) {
        Intent intent = new Intent(this,WriteBookCommentActivity.class);
        intent.putExtra("novel_id", bookId);
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessNotify notify) {
        // Passes the new token to the page's replaceNewToken, then reloads the active view. The
        // script call is issued before reloadPage.
        if (useX5){
            x5WebView.loadUrl("javascript:replaceNewToken('" + notify.getToken() + "')");
        }else {
            webView.loadUrl("javascript:replaceNewToken('" + notify.getToken() + "')");
        }
        reloadPage();
    }

    @JavascriptInterface
    public void onPayCallbackFromH5(boolean isSuccess){
        // Posts the page's payment result as PayCallbackNotify, then closes the screen.
        PayCallbackNotify payCallbackNotify = new PayCallbackNotify(isSuccess);
        EventBus.getDefault().post(payCallbackNotify);
        finish();
    }

}
