/*
 * Drives SplashActivity under Robolectric, using the application built from the manifest and the
 * shared ApiStandIn server. Its paths are the ad countdown, skip and ad tap, a missing banner, a
 * denied permission, network and version-check errors, and the update dialog. setUp resets the
 * server's state and gives each test a phone with a clock a day past boot and a Wi-Fi address.
 * Each test edits the server state through state(...) and then calls launch(), which grants both
 * runtime permissions, sets up the activity and drains the main looper. tearDown restarts the
 * server and clears the install-permission flag, because some tests stop the server or set the
 * flag.
 */
package com.brarelix.novel;

import static com.brarelix.novel.Phone.tap;
import static com.brarelix.novel.Phone.wifiAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.brarelix.novel.activity.NewMainActivity;
import com.brarelix.novel.activity.SplashActivity;
import com.brarelix.novel.dialog.UpdateDialog;
import com.brarelix.novel.stub.ApiStandIn;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lib.rx.permissions.PermissionRequester;

/**
 * Job 1 (process start) and jobs 2-4 (the splash screen and its update offer), from the manifest's application,
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The two runtime permissions launch() grants before SplashActivity starts;
     * deniedPermissionClosesTheApp grants only the first and denies the second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ApiStandIn standIn;
    private Application app;
    @Rule
    public final Phone.RequestsAtOnce requestsAtOnce = new Phone.RequestsAtOnce();

    @Before
    public void setUp() {
        standIn = ApiStandIn.shared();
        // The server is shared across test classes, so reset() undoes banner and version edits an
        // earlier test made through state(...).
        standIn.reset();
        app = RuntimeEnvironment.getApplication();
        // the phone's part: a clock long past boot (the app's double-tap guard counts from it) and a Wi-Fi-only phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        // Gives an Android ID and a Wi-Fi MAC with ACCESS_WIFI_STATE; READ_PHONE_STATE is left for
        // launch() or the test itself to grant.
        wifiAddress();
        // what UMConfigure.init keeps when Umeng's asms library is present (it is not on this build's
        // class path, so init stops before): the channel argument SdkInitializer passes
        UMConfigure.sChannel = app.getString(R.string.uMeng_app_bundle_id);
    }

    @After
    public void tearDown() {
        // networkErrorToastsAndGoesOnToMain stops the server; starting it again keeps the next
        // test's requests answered.
        standIn.start();
        // the package manager's shadow keeps this between tests
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Test
    public void applicationStartsFromManifestAndTalksToTheStandIn() {
        assertTrue(app instanceof YokaApplication);
        assertSame(app, YokaApplication.getInstance());
        assertSame(app, YokaApplication.appContext2);
        assertTrue(YokaApplication.screenWidth > 0 && YokaApplication.screenHeight > 0);
        // Holds only because StandInSetup starts the server before the application reads ApiUrls,
        // whichever test class runs first.
        assertEquals(standIn.url(), ApiUrls.baseHost);
        assertEquals(ApiUrls.baseHost + "/app_alpha_v6", ApiUrls.apiBaseUrl);
    }

    @Test
    public void splashAdCountsDownThenOpensMain() {
        SplashActivity splash = launch();
        TextView countDown = splash.findViewById(R.id.tv_time_count);
        // The countdown label shows only while the splash ad is up;
        // withoutBannerSplashGoesStraightToMain shows it hidden once banner "8" is gone.
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("跳过 3s", countDown.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // After 2000 ms the label reads two seconds and nothing has started. Another 1600 ms (3600
        // ms in all) passes the three-second countdown, so the main screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("跳过 2s", countDown.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        // Main opens on the first tab (index 0) with no redirect extras, because the ad was never
        // tapped.
        assertEquals(0, main.getIntExtra("first_page_index", -1));
        assertFalse(main.hasExtra("redirect_type"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensMainAndTappingTheAdPassesItsRedirect() {
        SplashActivity splash = launch();
        // Tapping the countdown label skips the ad and starts main at once.
        splash.findViewById(R.id.tv_time_count).performClick();
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the countdown was cancelled: nothing more is started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(app).getNextStartedActivity());

        SplashActivity tapped = launch();
        // Tapping the ad image forwards its redirect type and link to main as extras.
        tapped.findViewById(R.id.iv_splash).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("redirect_type", 0));
        assertEquals("104", main.getStringExtra("link_url"));
    }

    @Test
    public void withoutBannerSplashGoesStraightToMain() {
        // Without banner "8" there is no ad: the countdown stays hidden and main starts straight
        // away.
        standIn.state("app").getAsJsonObject("banners").remove("8");
        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.tv_time_count).getVisibility());
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without launch(), which would grant both permissions and undo the denial.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request fragment is found by its tag in the framework FragmentManager. A
        // denial result is then fed to it directly.
        PermissionRequester.RequestFragment asking = (PermissionRequester.RequestFragment)
                splash.getFragmentManager().findFragmentByTag("PermissionRequester");
        asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next;
        // Drains every started intent; none may be the main screen, since a denial closes the app
        // instead of going on.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(NewMainActivity.class.getName()));
        }
    }

    @Test
    public void networkErrorToastsAndGoesOnToMain() {
        // With the server stopped the request fails: splash shows net_error and still goes on to
        // main.
        standIn.stop();
        SplashActivity splash = launch();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionCheckErrorCodeGoesOnToMain() {
        // With no banner and no version object, the version check gets an error; its message is
        // toasted and splash still goes on.
        standIn.state("app").getAsJsonObject("banners").remove("8");
        standIn.state("app").remove("version");
        SplashActivity splash = launch();
        assertEquals("暂无版本信息", ShadowToast.getTextOfLatestToast());
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateOfferedAtStartDownloadsAndStartsTheInstaller() throws Exception {
        // With app_version set to 1.1.33, splash offers UpdateDialog, as asserted below.
        standIn.state("app").getAsJsonObject("version").addProperty("app_version", "1.1.33");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // at first no installer answers, only a browser
        String url = standIn.url() + "/download/novel-1.1.33.apk";
        // With checkActivities(true), starting an intent that nothing resolves fails. Only a
        // browser answers the APK URL, so the installer intent fails and the browser is opened
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals(View.GONE, splash.findViewById(R.id.tv_time_count).getVisibility());
        dialog.findViewById(R.id.btn_update_positive).performClick();
        Intent browser = null;
        // The download runs off the main thread, so this polls up to 500 times at 10 ms, as
        // Phone.waitFor does. Each pass drains the main looper and takes the next started intent.
        for (int i = 0; i < 500 && browser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            browser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(url, browser.getDataString());
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        // After the install fails, splash stays open, so the dialog can be tapped again.
        assertFalse(splash.isFinishing());

        // an installer answers the second tap
        shadowOf(app).checkActivities(false);
        // tap() moves the clock 2 s first, so the button's double-tap guard lets this second click
        // through.
        tap(dialog.findViewById(R.id.btn_update_positive));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_update_progress)).getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skippingTheUpdateGoesOnUnlessItIsForced() {
        JsonObject version = standIn.state("app").getAsJsonObject("version");
        version.addProperty("app_version", "1.1.33");
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_negative).performClick();
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The negative button only goes on to main when the update isn't forced; the process
        // survives.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With must_update set to 1, the update is forced: back doesn't dismiss the dialog, and
        // the negative button kills the process and finishes splash without starting main.
        version.addProperty("must_update", 1);
        SplashActivity forced = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_update_negative).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Grants PERMISSIONS first so splash's permission request passes. setup() creates, starts and
     * resumes the activity, and idle() then runs what the requests posted to the main looper.
     */
    private SplashActivity launch() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }
}
