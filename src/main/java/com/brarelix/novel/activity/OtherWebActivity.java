/*
 * Hosts a web page in one of two WebView implementations and exposes this activity to the page's
 * JavaScript as the "native" bridge, so the page can open native screens, read device and app
 * info, start WeChat login and begin reading a book. initViews picks the engine once and records
 * it in isX5Mode; every later load, reload or JavaScript call branches on that flag. initWebView
 * loads the JUMP_URL extra (or the API base URL) and installs a client that re-attaches or removes
 * the bridge on each navigation and hands WeChat pay links to the system. startRead asks the
 * presenter for a chapter; onDataLoaded then either opens the reader through onChapterLoaded or,
 * for code 4001, rebuilds targetUrl as a recharge page and loads it. EventBus handlers run on the
 * main thread and push tokens, comment refreshes and red-dot updates into the page through
 * javascript: URLs.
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
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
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
import com.brarelix.novel.module.user.activity.UpdatePersonalActivity;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.data.model.BaseModel;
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
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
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

public class OtherWebActivity extends BaseActivity implements DataView {
    /**
     * Only one of the two web views is shown and used; isX5Mode decides which one every method
     * touches.
     */
    private BaseWebView baseWebView;
    private X5WebView x5WebView;
    private Button retryButton;
    private RelativeLayout noContainer;
    private String targetUrl;
    private String baseUrl;
    /**
     * Set in initViews before initWebView runs; changing it afterwards would send loads and script
     * calls to the hidden view.
     */
    private boolean isX5Mode = false;
    /**
     * Overwritten by startRead; onDataLoaded uses it to build the recharge URL and onChapterLoaded
     * uses it as the book id and reading-record key.
     */
    private String novelId = "2";
    /**
     * Last successful chapter response, stored by onDataLoaded before the reader is opened.
     */
    private ChapterDetailModel chapterModel;
    /**
     * Created in initWebView with this activity as its DataView, so its results come back through
     * onDataLoaded and onError.
     */
    private CustomPresenter presenter4;
    private BookDetailEntity bookDetail;//书籍信息实体
    /**
     * Chapter order sent to the presenter by startRead: the saved record's chapter when logged in
     * and a record exists, otherwise the order passed by the page. It is also the order parameter
     * of the recharge URL when rechargeOrder is not positive.
     */
    private int chapterIndex = 1; // 要读的章节
    /**
     * payType from startRead; when greater than zero it replaces chapterIndex as the order
     * parameter of the recharge URL.
     */
    private int rechargeOrder;

    /**
     * Starting targetUrl as an empty string keeps it non-null for backMainPage and isTrustedHost
     * before initWebView assigns the real start URL.
     */
    public OtherWebActivity() {
        targetUrl = "";
    }

    /**
     * Shared exit path for the back key; it only finishes the activity.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void exitPage() {
        finish();
    }

    /**
     * Binds the views from activity_main and chooses the web engine; it must run before
     * initWebView, which reads isX5Mode to decide where the bridge, client and first load go.
     */
    private void initViews() {
        baseWebView = (BaseWebView) findViewById(R.id.webview);
        x5WebView = (X5WebView) findViewById(R.id.webview_x5);
        noContainer = (RelativeLayout) findViewById(R.id.rl_no_container);
        retryButton = (Button) findViewById(R.id.btn_get_again);

        // Manufacturer and model joined by a space, used only for the debug log below.
        String deviceBrand = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        //以下机型使用x5内核，其他使用本地原来的webview
        if (Build.MANUFACTURER.equalsIgnoreCase("meizu")
                || Build.MODEL.equalsIgnoreCase("MI 4LTE")
                || Build.MODEL.equalsIgnoreCase("Nexus 7")
                || Build.MODEL.equalsIgnoreCase("Coolpad B770")
                || Build.MODEL.equalsIgnoreCase("SM-G900H")
                || Build.MODEL.equalsIgnoreCase("MI PAD")
                || Build.MODEL.equalsIgnoreCase("ZTE G719C")) {
            // The device matched one of the listed manufacturer or model strings, so the X5 view
            // becomes the active one and the system view is removed from layout.
            Logger.debug("Lei", deviceBrand);
            x5WebView.setVisibility(View.VISIBLE);
            baseWebView.setVisibility(View.GONE);
            isX5Mode = true;
        } else {
            // Every other device keeps the system WebView, drawn on a hardware layer.
            x5WebView.setVisibility(View.GONE);
            baseWebView.setVisibility(View.VISIBLE);
            baseWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Picks the start URL, wires the retry button, starts the first load and installs the bridge
     * and client on whichever view is active. baseUrl is the personal page under the API base; it
     * is sent as Referer on every load and serves as base URL for the script fallback in loadUrl.
     */
    @SuppressLint("CheckResult")
    private void initWebView() {
        presenter4 = new CustomPresenter(this);
        String jumpUrl = getIntent().getStringExtra("JUMP_URL");
        targetUrl = ApiUrls.apiBaseUrl;
        baseUrl = ApiUrls.apiBaseUrl + "/home/Personal";
        // A missing or empty JUMP_URL keeps ApiUrls.apiBaseUrl as the start page.
        if (!TextUtils.isEmpty(jumpUrl)) {
            targetUrl = jumpUrl;
        }
        Log.d("yunli", "targetUrl = " + targetUrl);
        // The retry button sits on the error panel; it reloads the current page and swaps the
        // panel back for the web view.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        loadUrl(targetUrl);
        if (isX5Mode) {
            // The bridge is attached up front for the first page; shouldOverrideUrlLoading then
            // adds or removes it on each navigation.
            x5WebView.addJavascriptInterface(this, "native");
            x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    // WeChat pay links are handed to the system as ACTION_VIEW so an installed app
                    // can take them; if no activity handles the intent, a toast is shown and the
                    // link is not loaded in the page.
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(R.string.tip_not_install_wechat);
                        }
                    } else {
                        // The bridge is kept only for URLs that isTrustedHost accepts; for any
                        // other page it is removed before that page loads.
                        if (isTrustedHost(url)) {
                            view.addJavascriptInterface(OtherWebActivity.this, "native");
                        } else {
                            view.removeJavascriptInterface("native");
                        }
                        // Navigations are reloaded by hand so each one carries baseUrl as Referer,
                        // the same header loadUrl sends for the first page.
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", baseUrl);
                        view.loadUrl(url, extraHeaders);
                    }

                    // Returning true stops the WebView from loading the URL on its own, since both
                    // branches above already handled it.
                    return true;
                }

                @Override
                public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    // The loading indicator stays up until onPageFinished hides it or
                    // showErrorView replaces it.
                    showLoading();
                }

                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    hideLoading();
                    Logger.info("yunli", "onPageFinished ");
                }

                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }

                // Only this older error callback, with code, description and failing URL, switches
                // to the error panel; the request-based overload above just defers to super.
                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    showErrorView();
                }

                @Override
                public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, SslError sslError) {
                    // 默认处理：取消加载证书有问题的页面
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }

                @Override
                public void onLoadResource(com.tencent.smtt.sdk.WebView webView, String s) {
                    super.onLoadResource(webView, s);
                }
            });
        } else {
            // Same setup as the X5 branch, built on the platform WebView classes.
            baseWebView.addJavascriptInterface(this, "native");
            baseWebView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Same pay-link handling as the X5 client: launch through the system or show
                    // the not-installed toast.
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast(R.string.tip_not_install_wechat);
                        }
                    } else {
                        // Same per-navigation bridge rule as the X5 client.
                        if (isTrustedHost(url)) {
                            view.addJavascriptInterface(OtherWebActivity.this, "native");
                        } else {
                            view.removeJavascriptInterface("native");
                        }
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", baseUrl);
                        view.loadUrl(url, extraHeaders);
                    }

                    return true;
                }

                @Override
                public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    showLoading();
                }

                @Override
                public void onPageFinished(android.webkit.WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    hideLoading();
                    Logger.info("yunli", "onPageFinished ");
                }

                // The request-based and HTTP error callbacks only log; as in the X5 client, only
                // the older onReceivedError shows the error panel.
                @Override
                public void onReceivedError(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest, android.webkit.WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    Logger.info("Lei", "onReceivedError");
                }

                @Override
                public void onReceivedHttpError(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                    Logger.info("Lei", "onReceivedHttpError");
                }

                @Override
                public void onReceivedError(android.webkit.WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    showErrorView();
                }

                @Override
                public void onReceivedSslError(android.webkit.WebView webView, android.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
                    // 默认处理：取消加载证书有问题的页面
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }
            });
        }

    }

    /**
     * True when CommonWebActivity.isAppHost accepts the URL or its host equals targetUrl's host
     * ignoring letter case; a URL whose host differs from targetUrl's host only in capitals
     * passes. A URL with no host can pass only through isAppHost. targetUrl can change in
     * onDataLoaded, which changes the host compared here.
     */
    private boolean isTrustedHost(String url) {
        String host = Uri.parse(url).getHost();
        return CommonWebActivity.isAppHost(url) || (host != null && host.equalsIgnoreCase(Uri.parse(targetUrl).getHost()));
    }

    /**
     * Reloads the active view and hides the error panel; called by the retry button and after a
     * login token is pushed into the page.
     */
    private void reloadPage() {
        showLoading();
        if (isX5Mode) {
            x5WebView.reload();
        } else {
            baseWebView.reload();
        }
        hideErrorView();
    }

    /**
     * INVISIBLE keeps the web view's layout space while only the error panel is visible.
     */
    private void showErrorView() {
        hideLoading();
        if (isX5Mode) {
            x5WebView.setVisibility(View.INVISIBLE);
        } else {
            baseWebView.setVisibility(View.INVISIBLE);
        }
        noContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the loading indicator showing; onPageFinished hides it once the reloaded page
     * finishes.
     */
    private void hideErrorView() {
        showLoading();
        if (isX5Mode) {
            x5WebView.setVisibility(View.VISIBLE);
        } else {
            baseWebView.setVisibility(View.VISIBLE);
        }
        noContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the open time under open_interactive_novel_time before tracking the click and
     * starting InteractiveNovelsPageActivity.
     */
    private void startInteractiveNovels() {
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(this);
        Intent intent = new Intent(this, InteractiveNovelsPageActivity.class);
        startActivity(intent);
    }

    /**
     * The intent is built from ActivityStack's top activity but started from this one; the login
     * page is the API base plus ApiUrls.loginPath, passed as JUMP_URL just as this page reads its
     * own start URL.
     */
    private void openLoginPage() {
        Activity currentActivity = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(currentActivity, WebLoginActivity.class);
        String loginUrl = ApiUrls.apiBaseUrl + ApiUrls.loginPath;
        intent.putExtra("JUMP_URL", loginUrl);
        startActivity(intent);
    }

    private void startMessagePage() {
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    private void startMyPublish() {
        Intent intent = new Intent(this, MyPublishTopicActivity.class);
        startActivity(intent);
    }

    /**
     * 添加发布内容
     */
    @JavascriptInterface
    public void addPublishContent(String token, String sourceStr) {
        // Bridge methods that take a token store it in UserCache under token before opening a
        // native screen; when isRapidClick reports a repeated tap, nothing is stored or opened.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            EventTracker.trackPostPageEnter(this, sourceStr);
            startPublishTopic(sourceStr);
        }
    }

    @JavascriptInterface
    public void backMainPage() {
        // A page whose targetUrl contains /Recharge first posts a UserInfoUpdateNotify built from
        // an empty string and 100; every call then finishes the activity.
        if (targetUrl.contains("/Recharge")) {
            UserInfoUpdateNotify notify = new UserInfoUpdateNotify("", 100);
            EventBus.getDefault().post(notify);
        }
        finish();
    }

    /**
     * 编辑个人信息
     */
    @JavascriptInterface
    public void editUserInfo(String token, String picPath, String nickName) {
        // The picture path and nickname reach UpdatePersonalActivity as the pic_url and nickname
        // extras.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            startUpdatePersonal(picPath, nickName);
        }
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getAppVersionName() {
        // Bridge getters return their string straight to the calling script.
        return DeviceInfo.getVersionName();
    }

    @JavascriptInterface
    public String getClientId() {
        // Push SDK client id, looked up with the application context rather than this activity.
        return PushManager.getInstance().getClientid(YokaApplication.appContext2);
    }

    @JavascriptInterface
    public String getDeviceId_2() {
        // Returns the same DeviceInfo.getDeviceId value as getUUId, so the page can call either
        // name.
        return DeviceInfo.getDeviceId();
    }

    @JavascriptInterface
    public String getNetWorkType() {
        // Name of the current network type as reported by NetworkUtil.
        return NetworkUtil.getNetworkType(YokaApplication.appContext2).getName();
    }

    @JavascriptInterface
    public String getPhoneModel() {
        // Same manufacturer-and-model string that initViews builds for its log.
        String deviceBrand = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        return deviceBrand;
    }

    @JavascriptInterface
    public String getUUId() {
        String deviceId = DeviceInfo.getDeviceId();
        return deviceId;
    }

    @JavascriptInterface
    public String getUmengChannel() {
        // Channel name read from the Umeng analytics configuration.
        return AnalyticsConfig.getChannel(this);
    }

    @JavascriptInterface
    public void goBookShelfPage() {
        // Posts GoBookShelfPageNotify for subscribers elsewhere, then closes this page.
        Logger.debug("Lei", "goBookShelfPage");
        EventBus.getDefault().post(new GoBookShelfPageNotify());
        finish();
    }

    @JavascriptInterface
    public void goCircleDetailPage(String token, String uid, String dynamicId, boolean isCommentsArea) {
        // Stores token and uid, then opens TopicDetailActivity; isCommentsArea travels as the
        // need_jump_to_comment_area extra.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startCircleDetail(dynamicId, isCommentsArea);
        }
    }

    @JavascriptInterface
    public void goTagDetailPage(String token, String uid, String tagId, String tagName, String fireCount) {
        // Stores token and uid, then opens TopicTagActivity with the tag id and name.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startTopicTag(tagId, tagName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews looks up its views, and initViews
        // must choose the engine before initWebView attaches the client and starts the first load.
        // The loading indicator is shown before any load begins.
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.lib_system_bar_color);
        setContentView(R.layout.activity_main);
        showLoading();
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Only the active view is torn down: detached from its parent, emptied and destroyed
        // before super.onDestroy. Any exception is printed and swallowed so super.onDestroy still
        // runs.
        try {
            if (isX5Mode) {
                if (x5WebView != null) {
                    if (x5WebView.getParent() != null) {
                        ((ViewGroup) x5WebView.getParent()).removeView(x5WebView);
                    }
                    x5WebView.removeAllViews();
                    x5WebView.destroy();
                }
            } else {
                if (baseWebView != null) {
                    if (baseWebView.getParent() != null) {
                        ((ViewGroup) baseWebView.getParent()).removeView(baseWebView);
                    }
                    baseWebView.removeAllViews();
                    baseWebView.destroy();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    //刷新本书评论（H5评论区）

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshBookCommentNotify notify) {
        // Calls the page's getBookComment with the novel id placed inside single quotes of a
        // javascript: URL, on the main thread where WebView calls belong.
        if (isX5Mode) {
            x5WebView.loadUrl("javascript:getBookComment('" + notify.getNovelId() + "')");
        } else {
            baseWebView.loadUrl("javascript:getBookComment('" + notify.getNovelId() + "')");
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this page instead of stepping back through the web view's history;
        // every other key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void openBigPicture(String token, String imageUrls, int currentIndex, int width, int height) {
        // imageUrls must be a JSON array of objects with a path field: [{"path":"a"},{"path":"b"}]
        // gives two images, and currentIndex 1 opens the viewer on the second. An empty array
        // opens nothing. Malformed JSON or a missing path throws JSONException, which is printed,
        // and the viewer is not shown.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            ArrayList<String> mImageUrlList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(imageUrls);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject imageObj = jsonArray.getJSONObject(i);
                    String thumbUrl = imageObj.getString("path");
                    mImageUrlList.add(thumbUrl);
                }
                if (mImageUrlList.size() > 0) {
                    ImagePicker.builder()
                            .with(this)
                            .setPosition(currentIndex)
                            .setImages(mImageUrlList)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开图书评论区
     */
    @JavascriptInterface
    public void openBookComment(String token, String novelId, String novelName) {
        // Stores the token and opens BookCommentActivity with the novel_id and novel_name extras.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            startBookComment(novelId, novelName);
        }
    }

    /**
     * 开启互动小说页面
     */
    @JavascriptInterface
    public void openInteractiveNovels() {
        // Needs no token; only the rapid-click guard applies before startInteractiveNovels.
        if (!CommonUtils.isRapidClick()) {
            startInteractiveNovels();
        }
    }

    /**
     * 消息通知页面
     */
    @JavascriptInterface
    public void openMessagePage(String token) {
        // Stores the token and opens MessageActivity.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            startMessagePage();
        }
    }

    @JavascriptInterface
    public void openMiniProgram() {
        // Checks for the WeChat package before creating the API with the app's key from
        // R.string.weChat_key and sending the launch request; without the package only a toast is
        // shown.
        boolean isWeChatInstalled = CommonUtils.isPackageInstalled(this, "com.tencent.mm");
        if (isWeChatInstalled) {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, getString(R.string.weChat_key));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 这是平台给的id
            msgApi.sendReq(req);
        } else {
            ToastUtil.showToast(R.string.tip_not_install_wechat);
        }
    }

    @JavascriptInterface
    public void openMyPublish(String token, String uid) {
        // Stores token and uid, then opens MyPublishTopicActivity.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            UserCache.getInstance().putString("uid", uid);
            startMyPublish();
        }
    }

    @JavascriptInterface
    public void openWebLoginActivity() {
        // Unlike most bridge methods here, no rapid-click check runs before the login page opens.
        openLoginPage();
    }

    @JavascriptInterface
    public void startRead(String novelId, int order, String token, boolean isXMedia, int payType, String refer, String backStr) {
        // Puts the reader flag, back URL and chapter order into ReaderManager and the token into
        // UserCache, then requests the chapter. When logged in with a saved record, the saved
        // chapter wins: order 5 with a record at chapter 12 requests chapter 12, otherwise chapter
        // 5. The response arrives in onDataLoaded, which uses novelId, rechargeOrder and
        // chapterIndex for the recharge fallback.
        if (!CommonUtils.isRapidClick()) {
            Logger.debug("Lei", "startRead --- novelId = " + novelId + " order = " + order + " backUrl = " + backStr);
            ReaderManager.getInstance().setReaderFlag(isXMedia);
            ReaderManager.getInstance().setBackUrl(backStr);
            UserCache.getInstance().putString("token", token);
            ReaderManager.getInstance().setChapterOrder(order);
            this.novelId = novelId;
            this.rechargeOrder = payType;
            if (CommonUtils.isLoggedIn()) {
                ReedRecord reedRecord = DbHelper.loadRecord(this, novelId);
                if (reedRecord != null) {
                    this.chapterIndex = reedRecord.chapter;
                    presenter4.loadChapterDetail(novelId, chapterIndex, 0, refer);
                } else {
                    this.chapterIndex = order;
                    presenter4.loadChapterDetail(novelId, chapterIndex, 0, refer);
                }
            } else {
                this.chapterIndex = order;
                presenter4.loadChapterDetail(novelId, chapterIndex, 0, refer);
            }

        }
    }

    @JavascriptInterface
    public void wechatLogin() {
        // Runs WeChat OAuth through the Umeng share API; loading is shown on start and hidden on
        // every outcome.
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                hideLoading();
                ToastUtil.showToast("取消登录");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                hideLoading();
                // The returned map is serialized to JSON and handed to the page's getH5WXOpenid
                // inside single quotes.
                JSONObject jsonObject = new JSONObject(map);

                if (isX5Mode) {
                    x5WebView.loadUrl("javascript:getH5WXOpenid('" + jsonObject.toString() + "')");
                } else {
                    baseWebView.loadUrl("javascript:getH5WXOpenid('" + jsonObject.toString() + "')");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                hideLoading();
                String error = throwable.getMessage();
                // Only an error message containing 2008 gets the not-installed toast; any other
                // error just hides loading.
                if (error.contains("2008")) {
                    ToastUtil.showToast("未安装微信");
                }
            }
        });
    }

    /**
     * 写书评
     */
    @JavascriptInterface
    public void writeBookComment(String token, String novelId) {
        // Stores the token and opens WriteBookCommentActivity with the novel_id extra.
        if (!CommonUtils.isRapidClick()) {
            UserCache.getInstance().putString("token", token);
            startWriteComment(novelId);
        }
    }


    /**
     * Opens TopicDetailActivity with dynamic_id and need_jump_to_comment_area extras.
     */
    private void startCircleDetail(String dynamicId, boolean isCommentsArea) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("need_jump_to_comment_area", isCommentsArea);
        startActivity(intent);
    }

    /**
     * On Android 4.4.3 and 4.4.4 the URL is reached through a one-line HTML page that sets
     * window.location.href, loaded with baseUrl as its base URL; other versions load it directly
     * with baseUrl as Referer. Used for the first page and for the recharge redirect in
     * onDataLoaded.
     */
    private void loadUrl(String url) {
        // 4.4.3、4.4.4 系统上改为用脚本跳转加载
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            if (isX5Mode) {
                String data = "<script>window.location.href=\"" + url + "\";</script>";
                x5WebView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
            } else {
                String data = "<script>window.location.href=\"" + url + "\";</script>";
                baseWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
            }
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", baseUrl);
            if (isX5Mode) {
                x5WebView.loadUrl(url, extraHeaders);
            } else {
                baseWebView.loadUrl(url, extraHeaders);
            }
        }
    }

    /**
     * The source string is passed as the soure_page extra, spelled as PublishTopicActivity reads
     * it.
     */
    private void startPublishTopic(String soureStr) {
        Intent intent = new Intent(this, PublishTopicActivity.class);
        intent.putExtra("soure_page", soureStr);
        startActivity(intent);
    }

    /**
     * Carries the picture path and nickname to UpdatePersonalActivity.
     */
    private void startUpdatePersonal(String picPath, String nickName) {
        Intent intent = new Intent(this, UpdatePersonalActivity.class);
        intent.putExtra("pic_url", picPath);
        intent.putExtra("nickname", nickName);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // 刷新token
    public void onEventMainThread(LoginSuccessNotify notify) {
        // Pushes the new token into the page through replaceNewToken, then reloads the active view
        // and hides the error panel.
        if (isX5Mode) {
            x5WebView.loadUrl("javascript:replaceNewToken('" + notify.getToken() + "')");
        } else {
            baseWebView.loadUrl("javascript:replaceNewToken('" + notify.getToken() + "')");
        }
        reloadPage();
    }

    /**
     * Opens TopicTagActivity with tag_id and tag_name extras.
     */
    private void startTopicTag(String tagId, String tagName) {
        Intent intent = new Intent(this, TopicTagActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", tagName);
        startActivity(intent);
    }

    /**
     * Opens WriteBookCommentActivity for one novel.
     */
    private void startWriteComment(String novelId) {
        Intent intent = new Intent(this, WriteBookCommentActivity.class);
        intent.putExtra("novel_id", novelId);
        startActivity(intent);
    }

    /**
     * Maps the chapter response onto a new BookDetailEntity and opens the reader through
     * BookOpener; result.data with its novel and chapter must be present. When logged in with a
     * saved record, the chapter index and in-chapter offset come from that record, and
     * ReaderManager's chapter order is reset to the saved chapter; otherwise the offset is 1 and
     * the index is the response chapter's order. If startRead set a non-empty back URL, this page
     * finishes after the book is opened.
     */
    public void onChapterLoaded(ChapterDetailModel result) {
        bookDetail = new BookDetailEntity();
        bookDetail.setBook_id(novelId);
        bookDetail.setChapter_count(result.data.novel.chapter_count);
        bookDetail.setCurrent_chapter_id(result.data.chapter.id);
        bookDetail.setIsLocal(0);
        bookDetail.setAuthor(result.data.novel.author_name);
        bookDetail.setBook_name(result.data.novel.title);
        bookDetail.setContent(result.data.chapter.content.content);
        bookDetail.setFirst_chpaterid(result.data.chapter.id);
        bookDetail.setCurrent_chapter_id(result.data.chapter.id);
        bookDetail.setWord_count(result.data.chapter.length);
        bookDetail.setCurrent_chapter_name(result.data.chapter.name);
        bookDetail.setIs_end(result.data.novel.is_end);
        if (CommonUtils.isLoggedIn()) {
            //阅读记录
            ReedRecord reedRecord = DbHelper.loadRecord(this, novelId);
            if (reedRecord != null) {
                bookDetail.setCurrent_chapter_index(reedRecord.chapter);
                bookDetail.setCurrent_chapter_offest(reedRecord.page);
                ReaderManager.getInstance().setChapterOrder(reedRecord.chapter);

            } else {
                bookDetail.setCurrent_chapter_offest(1);
                bookDetail.setCurrent_chapter_index(result.data.chapter.order);
            }
        } else {
            bookDetail.setCurrent_chapter_offest(1);
            bookDetail.setCurrent_chapter_index(result.data.chapter.order);
        }
        bookDetail.setIs_star(result.data.is_star);
        bookDetail.setIs_long(result.data.novel.is_long);
        BookOpener opener = new BookOpener(this, bookDetail);

        opener.openBook(this, false, new BookOpener.IdCallback() {
            @Override
            public void onInvalid(String msg) {

            }
        });
        if (!TextUtils.isEmpty(ReaderManager.getInstance().getBackUrl())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    // 异地登录
    public void onEventMainThread(LoginTokenExpiredNotify notify) {
        // A token-expired notice sends the user to the login page over whatever is on top.
        openLoginPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleUnReadMessageDotNotify notify) {
        // Asks the page to refresh its unread-message dot through getUserRedDot.
        if (isX5Mode) {
            x5WebView.loadUrl("javascript:getUserRedDot()");
        } else {
            baseWebView.loadUrl("javascript:getUserRedDot()");
        }

    }

    /**
     * Opens BookCommentActivity with novel_id and novel_name extras.
     */
    private void startBookComment(String novelId, String bookName) {
        Intent intent = new Intent(this, BookCommentActivity.class);
        intent.putExtra("novel_id", novelId);
        intent.putExtra("novel_name", bookName);
        startActivity(intent);
    }

    /**
     * Code 0 with a ChapterDetailModel opens the book; any other code shows result.msg as a toast
     * first. Code 4001 then redirects this page to recharge: novelId 88, payType 0 and
     * chapterIndex 12 give apiBaseUrl + /Recharge?backStr=Read&novelId=88&order=12, while payType
     * 3 gives order=3. With an empty novelId the plain /Recharge page is used.
     */
    @Override
    public void onDataLoaded(BaseModel result) {
        if (result.code == 0) {
            if (result instanceof ChapterDetailModel) {
                chapterModel = (ChapterDetailModel) result;
                onChapterLoaded(chapterModel);
            }
        } else {
            ToastUtil.showToast(result.msg);
            // Code 10001 only logs a warning after the toast.
            if (result.code == 10001) {
                Logger.warning("Lei", "异常情况 10001");
            } else if (result.code == 4001) {
                if (!TextUtils.isEmpty(novelId)) {
                    if (rechargeOrder > 0) {
                        targetUrl = ApiUrls.apiBaseUrl + "/Recharge?backStr=Read&novelId=" + novelId + "&order=" + rechargeOrder;
                    } else {
                        targetUrl = ApiUrls.apiBaseUrl + "/Recharge?backStr=Read&novelId=" + novelId + "&order=" + chapterIndex;
                    }
                } else {
                    targetUrl = ApiUrls.apiBaseUrl + "/Recharge";
                }
                // Because targetUrl now holds the recharge URL, backMainPage posts its update
                // notice on exit and isTrustedHost compares against this URL's host.
                loadUrl(targetUrl);
            }
        }
    }

    /**
     * Errors from the presenter are left to BaseActivity's handling.
     */
    @Override
    public void onError(Throwable result) {
        super.onError(result);
    }
}
