package com.brarelix.novel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.stub.ApiStandIn;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * What the screen tests do as the phone and its user: the phone's device ids, a login, taps, and
 * waiting for the app's threads and the main looper.
 */
public final class Phone {
    private Phone() {
    }

    /** A device id (sent in the request headers) the user let the app read. */
    public static void deviceId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A Wi-Fi-only phone: its Android ID, the address Android 6+ gives apps for Wi-Fi, and the normal permission granted at install. */
    public static void wifiAddress() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** The stand-in user's session, as the login page leaves it. */
    public static void logIn() {
        logIn(ApiStandIn.shared().token());
    }

    public static void logIn(String token) {
        UserCache.getInstance().putString("token", token);
        UserCache.getInstance().putString("uid", ApiStandIn.shared().user().get("user_id").getAsString());
    }

    /** Lets the app's threads and the main looper run until done holds (5 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round gives the app's threads 10 ms of real time and then runs what they posted to
        // the main looper. 500 rounds allow about 5 s.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that became true in the last round still passes.
        assertTrue("timed out", done.call());
    }

    /** Past the app's double-tap guards, then a click. */
    public static void tap(View v) {
        // Two seconds of looper time clears the guard, and the idle runs the work the click
        // posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out tall enough to bind its first rows, and the row at that position. */
    public static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // With no measure and layout no row is bound, and findViewHolderForAdapterPosition returns
        // null. 1080 x 4000 px is enough for the first rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** For a test's length, the app's requests run at once; their answers still wait for the main looper. */
    public static class RequestsAtOnce extends ExternalResource {
        @Override
        protected void before() {
            // Every io() scheduler becomes trampoline, which runs the work on the calling thread
            // before returning.
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        }

        @Override
        protected void after() {
            // Restores all RxJava hooks, so the next test starts with the real schedulers.
            RxJavaPlugins.reset();
        }
    }

    /** Screens opened in a test, closed after it: screens left open would still answer the EventBus posts of the next test. */
    public static class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> screen, Intent intent) {
            // setup takes the screen through create, start and resume and makes it visible.
            ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
            opened.add(c);
            return c.get();
        }

        @Override
        protected void after() {
            // Each screen is paused, stopped and destroyed, in the order it was opened.
            for (ActivityController<?> c : opened) c.pause().stop().destroy();
        }
    }
}
