/*
 * Exercises the H5 screens CommonWebActivity, WebLoginActivity, OtherWebActivity, LoginActivity
 * and InteractiveNovelsPageActivity under Robolectric. Results are checked through ShadowWebView
 * (loaded URLs, extra headers, evaluated JavaScript), started intents, toasts, UserCache and
 * EventBus posts. setUp resets the shared ApiStandIn and clears the token, so each test starts
 * logged out and stores the ApiStandIn token itself when it needs a session. EventBus effects are
 * caught by a Received subscriber, which each test unregisters in a finally block so it does not
 * collect posts from later tests.
 */
package com.brarelix.novel.activity;

import static com.brarelix.novel.Phone.deviceId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.Phone;
import com.brarelix.novel.R;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.LoginTokenExpiredNotify;
import com.brarelix.novel.model.eventbus.user.RefreshLoginBackFinishNotify;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.widget.X5WebView;
import com.brarelix.novel.widget.preview.ImagePreviewActivity;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 19-31, 73 and 74: the H5 containers and their JavaScript bridge. The test plays the page's
 * part by calling the @JavascriptInterface methods, as a page would; the API stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private ApiStandIn standIn;
    private Application app;
    @Rule
    public final Phone.RequestsAtOnce requestsAtOnce = new Phone.RequestsAtOnce();

    @Before
    public void setUp() {
        standIn = ApiStandIn.shared();
        // Shared across tests, so it is reset before any state is read or changed.
        standIn.reset();
        app = RuntimeEnvironment.getApplication();
        // a device id for the info getters
        deviceId();
        // An empty token means logged out for every test until one stores a session.
        UserCache.getInstance().putString("token", "");
    }

    /** Lets the bridge's tap guard (1.2 s between guarded calls) pass the next call. */
    private static void pastTapGuard() {
        // Two seconds of looper time, above the 1.2 s gap the guard needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static CommonWebActivity openCommonWeb(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class);
        // A null url is allowed; the recharge test shows the activity then loads the base URL.
        intent.putExtra(CommonWebActivity.JUMP_URL_KEY, url);
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        // Every screen here keeps its page in a WebView with id webview, except the interactive
        // page, which reads it from its X5WebView.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void commonWebLoadsItsPageAndTheBridgeOpensScreens() {
        String page = ApiUrls.apiBaseUrl + "/BookDetails?id=103";
        CommonWebActivity activity = openCommonWeb(page);
        ShadowWebView web = web(activity);
        assertEquals(page, web.getLastLoadedUrl());
        // Each load carries the Personal page as Referer, so the server sees the app's own page as
        // the source.
        assertEquals(ApiUrls.apiBaseUrl + "/home/Personal", web.getLastAdditionalHttpHeaders().get("Referer"));
        // The bridge is registered under the name native, the name pages call it by.
        assertNotNull(web.getJavascriptInterface("native"));

        // device info for the page
        assertNotNull(activity.getUUId());
        // getDeviceId_2 hands the page the id DeviceInfo keeps, set up by deviceId() in setUp.
        assertEquals(DeviceInfo.getDeviceId(), activity.getDeviceId_2());

        // WeChat is not installed here: the mini-program bridge says so
        activity.openMiniProgram();
        assertEquals(app.getString(R.string.tip_not_install_wechat), ShadowToast.getTextOfLatestToast());

        // big pictures: the viewer pages through the given paths from the given index
        activity.openBigPicture("", "[{\"path\":\"a.png\"},{\"path\":\"b.png\"}]", 1, 0, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("preview_images").size());
        assertEquals(1, viewer.getIntExtra("preview_position", 0));

        // start reading a free book: the chapter comes from the stand-in, then the reader opens
        pastTapGuard();
        // An empty token is passed; 103 is free, so no session is needed to start reading.
        activity.startRead("103", 1, "", false, 1, "detail", "");
        // Idling lets the chapter request answer before the reader intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), reader.getComponent().getClassName());

        // a navigation bridge stores the session it is given and opens its screen with the extras;
        // a second guarded call 100 ms after it is dropped
        pastTapGuard();
        activity.goTagDetailPage(standIn.token(), "1001", "7", "tag", "web");
        // The tag screen opens at once with tag_id 7, and the token passed in becomes the stored
        // session.
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", tag.getStringExtra("tag_id"));
        assertEquals(standIn.token(), UserCache.getInstance().getString("token", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.openMyPublish(standIn.token(), "1001");
        // Only 100 ms after the tag call, the second guarded call starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startReadOnAPricedChapterWithNoBalanceLoadsTheRechargePage() {
        CommonWebActivity activity = openCommonWeb(null);
        // With no URL given, the base URL loads.
        assertEquals(ApiUrls.apiBaseUrl, web(activity).getLastLoadedUrl());
        activity.startRead("101", 3, standIn.token(), false, 3, "detail", "");
        shadowOf(Looper.getMainLooper()).idle();
        // No screen opens; the recharge page replaces the current page in the same WebView,
        // carrying novel 101 and order 3.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ApiUrls.apiBaseUrl + "/Recharge?backStr=Read&novelId=101&order=3", web(activity).getLastLoadedUrl());

        // leaving the recharge page asks for the balance to be refreshed
        Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            activity.backMainPage();
            // The first event caught must be the balance refresh, with info type 100.
            assertEquals(100, ((UserInfoUpdateNotify) received.events.get(0)).getInfoType());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(received);
        }
    }

    @Test
    public void theClientKeepsLinksInPlaceAndALoadErrorOffersARetry() {
        CommonWebActivity activity = openCommonWeb(ApiUrls.apiBaseUrl + "/RankingList");
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // links load in place with the Referer; WeChat pay goes out to the WeChat app
        assertTrue(client.shouldOverrideUrlLoading(webView, ApiUrls.apiBaseUrl + "/Tags"));
        assertEquals(ApiUrls.apiBaseUrl + "/Tags", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ApiUrls.apiBaseUrl + "/home/Personal", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        // The pay scheme leaves the WebView as an intent whose data is the full URL.
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // a certificate error cancels the load
        boolean[] cancelled = {false};
        // Only cancel is overridden, recording the call in the array; the SslError argument is
        // null because the client does not need it to cancel.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // the back key asks the page's router first and does not close the page by itself
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is handed to the page by evaluating backRouter(), and the activity stays open.
        assertEquals("javascript:backRouter()", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        // A load error on the main URL hides the WebView as INVISIBLE, not GONE, and shows the
        // no-content layer.
        client.onReceivedError(webView, -2, "offline", ApiUrls.apiBaseUrl);
        View noContent = activity.findViewById(R.id.rl_no_container);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Retry reloads exactly once and swaps the two views back.
        activity.findViewById(R.id.btn_get_again).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, noContent.getVisibility());
    }

    /**
     * Collects both event types in arrival order; tests read events by index, so the first event
     * of interest must be the first posted while it is registered.
     */
    public static class Received {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(LoginSuccessNotify notify) {
            events.add(notify);
        }

        @Subscribe
        public void on(UserInfoUpdateNotify notify) {
            events.add(notify);
        }
    }

    @Test
    public void webLoginStoresTheSessionAndTellsTheOpenPages() {
        // The page is open before the login, so it is subscribed when the login is announced and
        // gets the new token.
        CommonWebActivity page = openCommonWeb(ApiUrls.apiBaseUrl + "/home/Personal");
        Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            Intent intent = new Intent(app, WebLoginActivity.class);
            intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
            WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
            assertEquals(ApiUrls.apiBaseUrl + ApiUrls.loginPath, web(login).getLastLoadedUrl());
            assertEquals(ApiUrls.apiBaseUrl + "/home/Personal", web(login).getLastAdditionalHttpHeaders().get("Referer"));

            // loginBack stores token and uid, posts LoginSuccessNotify and finishes; the open page
            // then loads replaceNewToken with the token.
            login.loginBack(standIn.token(), "1001");
            assertTrue(CommonUtils.isLoggedIn());
            assertEquals(standIn.token(), UserCache.getInstance().getString("token", ""));
            assertEquals("1001", UserCache.getInstance().getString("uid", ""));
            assertEquals(standIn.token(), ((LoginSuccessNotify) received.events.get(0)).getToken());
            assertTrue(login.isFinishing());
            assertEquals("javascript:replaceNewToken('" + standIn.token() + "')", web(page).getLastLoadedUrl());
        } finally {
            EventBus.getDefault().unregister(received);
        }

        // a login page of another host is refused: the app's own page loads instead
        Intent other = new Intent(app, WebLoginActivity.class);
        other.putExtra("JUMP_URL", "https://login.elsewhere.example/Login");
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, other).setup().get();
        // The JUMP_URL is ignored and the base URL loads instead.
        assertEquals(ApiUrls.apiBaseUrl, web(login).getLastLoadedUrl());

        // an expired session sends the open page to the login page
        EventBus.getDefault().post(new LoginTokenExpiredNotify());
        // The page that was already open reacts to the post by starting the login page at
        // loginPath.
        assertEquals(ApiUrls.apiBaseUrl + ApiUrls.loginPath, shadowOf(page).getNextStartedActivity().getStringExtra("JUMP_URL"));
    }

    @Test
    public void weChatSignInWithoutWeChatSignsNoOneIn() {
        // the share service reports WeChat as not installed, from the web login page and the native screen
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        web.wechatLogin();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        // Reset so the next assertion cannot pass on the toast of the web login page.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat_login).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Still logged out: the token cleared in setUp was never set.
        assertFalse(CommonUtils.isLoggedIn());
    }

    @Test
    public void otherWebOpensAnExternalPage() {
        Intent intent = new Intent(app, OtherWebActivity.class);
        intent.putExtra("JUMP_URL", "https://news.elsewhere.example/a.html");
        OtherWebActivity activity = Robolectric.buildActivity(OtherWebActivity.class, intent).setup().get();
        assertEquals("https://news.elsewhere.example/a.html", web(activity).getLastLoadedUrl());
        // Back finishes this page directly, with no question first.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interactivePageGuardsItsBridgeAndPaysThroughThePayPage() {
        InteractiveNovelsPageActivity activity = Robolectric.buildActivity(InteractiveNovelsPageActivity.class).setup().get();
        X5WebView x5 = activity.findViewById(R.id.webview_x5);
        // The X5WebView wraps a plain WebView, whose shadow holds the loaded URL and evaluated
        // JavaScript.
        ShadowWebView web = shadowOf((WebView) x5.getView());
        assertTrue(web.getLastLoadedUrl().startsWith(ApiUrls.baseHost + "/virtual_lover_v2?deviceId="));

        // only an https page of the app's host gets the ids
        String appHost = android.net.Uri.parse(ApiUrls.baseHost).getHost();
        x5.getWebViewClient().onPageStarted(x5, "https://elsewhere.example/game", null);
        assertNull(activity.getUUId());
        // On a foreign page a pay request neither opens a screen nor answers the page.
        activity.payAcition(1, 9, 2, 1.5f, "x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Same host but http: the ids are still withheld.
        x5.getWebViewClient().onPageStarted(x5, "http://" + appHost + "/virtual_lover_v2", null);
        assertNull(activity.getUUId());
        x5.getWebViewClient().onPageStarted(x5, "https://" + appHost + "/virtual_lover_v2", null);
        assertEquals(DeviceInfo.getDeviceId(), activity.getUUId());

        // logged out: the login page opens; coming back from it reports the chapter unpaid
        activity.payAcition(1, 9, 2, 1.5f, "x");
        assertEquals(WebLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The login page closing without a session reports the chapter as unpaid.
        EventBus.getDefault().post(new RefreshLoginBackFinishNotify());
        assertEquals("javascript:onPayCallback(false)", web.getLastEvaluatedJavascript());

        // a chapter the user has paid for is reported paid at once
        UserCache.getInstance().putString("token", standIn.token());
        // The entry joins game id 9 and internal id 1, matching the call below with internal id 1.
        standIn.user().getAsJsonArray("paid_games").add("9:1");
        activity.payAcition(1, 9, 1, 1.5f, "x");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("javascript:onPayCallback(true)", web.getLastEvaluatedJavascript());

        // unpaid: the Pay page opens; its result comes back to the game page
        activity.payAcition(1, 9, 2, 1.5f, "x");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // The URL carries the pay arguments in call order: type 1, game 9, internal id 2, price
        // 1.5, content x.
        assertEquals(ApiUrls.apiBaseUrl + "/Pay?pay_type=1&game_id=9&internal_id=2&price=1.5&content=x",
                pay.getStringExtra("JUMP_URL"));
        CommonWebActivity payPage = Robolectric.buildActivity(CommonWebActivity.class, pay).setup().get();
        // The pay page finishes and relays its result to the game page as onPayCallback(false).
        payPage.onPayCallbackFromH5(false);
        assertTrue(payPage.isFinishing());
        assertEquals("javascript:onPayCallback(false)", web.getLastEvaluatedJavascript());

        // on the entry page back must be pressed twice to leave
        x5.getWebViewClient().onPageFinished(x5, web.getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // No time passes between the two presses, so the second one finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.press_again_quit_interactive_novels), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
