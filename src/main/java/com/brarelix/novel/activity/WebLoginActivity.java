/*
 * Hosts a login web page in one of two web views, either the system WebView or the X5 view, chosen
 * once per device in initViews. The isX5 flag then routes every later step to the active view:
 * loading, reloads, the error screen, lifecycle calls and JavaScript callbacks. The page drives
 * login through the "native" JavaScript bridge. It reads app and device details, stores uid and
 * token in UserCache, and calls loginBack, which posts LoginSuccessNotify and
 * RefreshLoginBackFinishNotify before finishing. Navigation stays inside the view, with a Referer
 * header added to each load.
 */
package com.brarelix.novel.activity;

import android.annotation.SuppressLint;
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
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.RefreshLoginBackFinishNotify;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.widget.X5WebView;
import com.igexin.sdk.PushManager;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity {

	// Url
	private String targetUrl = "";

	private RelativeLayout errorLayout;
	private Button retryButton;

	private BaseWebView webView;
	private X5WebView x5WebView;

	/**
	 * Set once in initViews and never changed afterwards, so exactly one of the two views is live
	 * for the activity's lifetime.
	 */
	private boolean isX5 = false;

	/**
	 * Sent as the Referer header on every loadUrl call and used as the base URL for the redirect
	 * page in loadTargetUrl.
	 */
	private String refererUrl;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyStatusBarColor(R.color.lib_system_bar_color);
		setContentView(R.layout.activity_main);
		showLoading();
		// Must run before setupWebView, which reads isX5 and the view fields assigned here.
		initViews();
		setupWebView();

	}

	/**
	 * Shared exit path for loginBack, the back key and onBackPressed, so every exit posts
	 * RefreshLoginBackFinishNotify before the activity closes.
	 */
	private void notifyRefreshAndFinish() {
		EventBus.getDefault().post(new RefreshLoginBackFinishNotify());
		finish();
	}

	private void initViews() {
		webView = (BaseWebView) findViewById(R.id.webview);
		x5WebView = (X5WebView) findViewById(R.id.webview_x5);

		errorLayout = (RelativeLayout) findViewById(R.id.rl_no_container);
		retryButton = (Button) findViewById(R.id.btn_get_again);
		
		// Used only as the log message for the matched-device branch.
		String notDefault = Build.MANUFACTURER+" "+Build.MODEL;

		// Only this exact manufacturer or model comparison, ignoring case, selects the X5 view.
		// Every other device gets the system WebView, with hardware layer rendering turned on.
		if (Build.MANUFACTURER.equalsIgnoreCase("meizu") || (Build.MODEL.equalsIgnoreCase("MI 4LTE"))) {
			Logger.info("Orin", notDefault);
			x5WebView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			isX5 = true;
		} else {
			x5WebView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@SuppressLint("CheckResult")
	private void setupWebView() {

		// The extra is used only when it is non-empty and passes isAppUrl. Otherwise the page
		// opens at the API base URL.
		String str = getIntent().getStringExtra("JUMP_URL");

		// The Referer is derived from the same base URL, so it follows whichever
		// ApiUrls.apiBaseUrl is configured.
		targetUrl = ApiUrls.apiBaseUrl;
		// 源 Referer
		refererUrl = ApiUrls.apiBaseUrl+"/home/Personal";

		if (!TextUtils.isEmpty(str) && isAppUrl(str)) {
			targetUrl = str;
		}
		Log.d("Tamsin", "targetUrl = " + targetUrl);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadPage();
			}
		});

		// The first load is issued before the matching WebViewClient and bridge are attached in
		// the branches below.
		loadTargetUrl(targetUrl);

		if (isX5) {
			x5WebView.addJavascriptInterface(this, "native");
			x5WebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView webView, String s) {
					super.onLoadResource(webView, s);
				}

				@Override
				public void onPageFinished(WebView webView, String s) {
					super.onPageFinished(webView, s);

					// Pairs with showLoading in onPageStarted, so the loading indicator brackets
					// each navigation, including reloads.
					hideLoading();

					Logger.debug("Tamsin", "onPageFinished ");
					String version = DeviceInfo.getVersionName();
					String callBack = "javascript:H5versionCode('" + version + "')";
					// Runs on every finished page in the X5 view, so the page's H5versionCode
					// function is called again after each navigation or reload.
					x5WebView.loadUrl("javascript:H5versionCode('333')");
				}

				@Override
				public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
					super.onPageStarted(webView, s, bitmap);

					showLoading();
				}

				@Override
				public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
						WebResourceError webResourceError) {
					super.onReceivedError(webView, webResourceRequest, webResourceError);
					showErrorView();
				}

				@Override
				public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
					// Cancelling the handler stops loading the page that raised the certificate
					// error.
					sslErrorHandler.cancel();
					super.onReceivedSslError(webView, sslErrorHandler, sslError);
				}

				/**
				 * 使页面在当前 WebView 中打开，不调用系统浏览器或第三方浏览器
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {

					// A weixin pay link is handed to the system as an ACTION_VIEW intent instead
					// of being loaded. If no app can take it, ActivityNotFoundException is caught
					// and a toast is shown.
					if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToast(R.string.tip_not_install_wechat);
						}
						return true;
					} else {
						// The bridge is attached only while navigating to an http or https URL on
						// an app host, and removed for any other URL.
						if (isAppUrl(url)) {
							webView.addJavascriptInterface(WebLoginActivity.this, "native");
						} else {
							webView.removeJavascriptInterface("native");
						}
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", refererUrl);
						webView.loadUrl(url, extraHeaders);
					}

					// Both branches return true, so the view never navigates by itself. Every
					// non-pay URL is loaded here explicitly with the Referer header.
					return true;
				}

				@Override
				public void onReceivedError(WebView webView, int i, String s, String s1) {
					super.onReceivedError(webView, i, s, s1);
					showErrorView();
				}
			});
		} else {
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

					Logger.debug("Tamsin", "onPageFinished ");
				}

				@Override
				public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
					super.onPageStarted(webView, s, bitmap);

					showLoading();
				}

				@Override
				public void onReceivedError(android.webkit.WebView webView,
						android.webkit.WebResourceRequest webResourceRequest,
						android.webkit.WebResourceError webResourceError) {
					super.onReceivedError(webView, webResourceRequest, webResourceError);
					Logger.debug("Orin", "onReceivedError");
					// Only a main-frame failure switches to the error screen. Failed subresources
					// such as images or scripts are just logged.
					if (webResourceRequest.isForMainFrame()) {
						showErrorView();
					}
				}

				@Override
				public void onReceivedSslError(android.webkit.WebView webView,
						android.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
					// Same cancellation as in the X5 client: the page with the certificate error
					// is not loaded.
					sslErrorHandler.cancel();
					super.onReceivedSslError(webView, sslErrorHandler, sslError);
				}

				@Override
				public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
						WebResourceResponse errorResponse) {
					super.onReceivedHttpError(view, request, errorResponse);

					// HTTP error statuses are logged only and never show the error screen.
					Logger.debug("Orin", "onReceivedHttpError");
				}

				/**
				 * 使页面在当前 WebView 中打开，不调用系统浏览器或第三方浏览
				 */
				@Override
				public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {

					if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToast(R.string.tip_not_install_wechat);
						}
						return true;
					} else {
						// Same rule as the X5 client: the bridge is present only for app-host
						// URLs. For example, an external https page loads without "native".
						if (isAppUrl(url)) {
							webView.addJavascriptInterface(WebLoginActivity.this, "native");
						} else {
							webView.removeJavascriptInterface("native");
						}
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", refererUrl);
						webView.loadUrl(url, extraHeaders);

					}
					return true;
				}

				@Override
				public void onReceivedError(android.webkit.WebView webView, int i, String s, String s1) {
					super.onReceivedError(webView, i, s, s1);
					// This older callback shows the error screen for any reported failure, without
					// the main-frame check above.
					showErrorView();
				}
			});
		}
	}

	private boolean isAppUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && CommonWebActivity.isAppHost(url);
	}

	private void reloadPage() {
		// hideErrorView below calls showLoading again, so the indicator stays up until
		// onPageFinished or an error hides it.
		showLoading();
		if (isX5) {
			x5WebView.reload();
		} else {
			webView.reload();
		}
		hideErrorView();
	}

	// 显示 页面加载 错误 View
	private void showErrorView() {
		// INVISIBLE rather than GONE keeps the view's layout space while errorLayout covers the
		// screen.
		hideLoading();

		if (isX5) {
			x5WebView.setVisibility(View.INVISIBLE);
		} else {
			webView.setVisibility(View.INVISIBLE);
		}

		errorLayout.setVisibility(View.VISIBLE);
	}

	private void hideErrorView() {
		showLoading();

		if (isX5) {
			x5WebView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
		}

		errorLayout.setVisibility(View.INVISIBLE);
	}

	// ----------------------- 以下为各种JS方法 ----------------------

	@JavascriptInterface
	public String getAppVersionName() {
		// Like every method with this annotation, it can be called by page script through the
		// "native" object whenever the bridge is attached.
		return DeviceInfo.getVersionName();
	}

	@JavascriptInterface
	public String getDeviceId_2() {
		// Returns the same DeviceInfo.getDeviceId() value as getUUId.
		String deviceId2 = DeviceInfo.getDeviceId();

		return deviceId2;
	}

	@JavascriptInterface
	public String getUUId() {
		String uuid = DeviceInfo.getDeviceId();
		return uuid;
	}

	@JavascriptInterface
	public void getUid(String uid, String token) {
		// Parameter order is uid then token, the reverse of loginBack. This method stores both
		// values but does not notify anyone or close the activity.
		UserCache.getInstance().putString("uid", uid);
		UserCache.getInstance().putString("token", token);
	}

	@JavascriptInterface
	public String getClientId() {
		// Reads the push client id using the application context rather than this activity.
		String clientId = PushManager.getInstance().getClientid(YokaApplication.appContext2);
		return clientId;
	}

	@JavascriptInterface
	public String getUmengChannel() {
		String channel = AnalyticsConfig.getChannel(this);
		return channel;
	}

	@JavascriptInterface
	public String getNetWorkType() {
		String netWorkeType = NetworkUtil.getNetworkType(YokaApplication.appContext2).getName();
		return netWorkeType;
	}

	@JavascriptInterface
	public void loginBack(String token, String uid) {
		// Both values are stored before the events are posted, so subscribers reading UserCache
		// see the new login.
		UserCache.getInstance().putString("token", token);
		UserCache.getInstance().putString("uid", uid);
		EventBus.getDefault().post(new LoginSuccessNotify(token));
		notifyRefreshAndFinish();
	}

	@JavascriptInterface
	public String getPhoneModel() {
		String model = Build.MANUFACTURER + " " + Build.MODEL;
		return model;
	}

	@JavascriptInterface
	public void wechatLogin() {
		// Starts third-party OAuth for the weixin platform, and the result returns through the
		// listener below.
		UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			/**
			 * @desc 授权开始的回调
			 * @param platform
			 *            平台名称
			 */
			@Override
			public void onStart(SHARE_MEDIA platform) {
				showLoading();
			}

			/**
			 * @desc 授权成功的回调
			 * @param platform
			 *            平台名称
			 * @param action
			 *            行为序号，开发者用不上
			 * @param data
			 *            用户资料返回
			 */
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				hideLoading();

				// The authorization data map becomes a JSON object string that is passed to the
				// page's getH5WXOpenid function.
				JSONObject jsonObject = new JSONObject(data);
				// 转义后放入 JS 单引号字符串，避免用户资料中的引号破坏脚本
				String json = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
				if (isX5) {
					x5WebView.loadUrl("javascript:getH5WXOpenid('" + json + "')");
				} else {
					webView.loadUrl("javascript:getH5WXOpenid('" + json + "')");
				}
			}

			/**
			 * @desc 授权失败的回调
			 * @param platform
			 *            平台名称
			 * @param action
			 *            行为序号，开发者用不上
			 * @param t
			 *            错误原因
			 */
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				hideLoading();

				String message = t.getMessage();
				// Only failure messages that contain 2008 produce a toast. Any other failure just
				// hides the loading indicator.
				if (message.contains("2008")) {
					ToastUtil.showToast("未安装微信");
				}
			}

			/**
			 * @desc 授权取消的回调
			 * @param platform
			 *            平台名称
			 * @param action
			 *            行为序号，开发者用不上
			 */
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				hideLoading();
				ToastUtil.showToast("取消登录");
			}
		});
	}

	@Override
	protected void onDestroy() {

		// Only the active view is torn down. It is detached from its parent before destroy.
		// Exceptions are printed so super.onDestroy still runs.
		try {
			if (isX5) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key here, so the page's own history is not walked back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			notifyRefreshAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		notifyRefreshAndFinish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the active view only, and onResume mirrors it.
		if (isX5) {
			x5WebView.onPause();
		} else {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isX5) {
			x5WebView.onResume();
		} else {
			webView.onResume();
		}
	}

	private void loadTargetUrl(String TargetUrl) {

		if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {

			if (isX5) {
				x5WebView.loadDataWithBaseURL(refererUrl,
						"<script>window.location.href=" + JSONObject.quote(TargetUrl) + ";</script>", "text/html", "utf-8",
						null);
			} else {
				webView.loadDataWithBaseURL(refererUrl,
						"<script>window.location.href=" + JSONObject.quote(TargetUrl) + ";</script>", "text/html", "utf-8",
						null);
			}

		} else {
			// Every other release loads the URL directly, with refererUrl sent as the Referer
			// header.
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", refererUrl);

			if (isX5) {
				x5WebView.loadUrl(TargetUrl, extraHeaders);
			} else {
				webView.loadUrl(TargetUrl, extraHeaders);
			}

		}
	}

}
