/*
 * Drives NewMainActivity as SplashActivity opens it, and also tests the update downloader, install
 * permission flow and PrivacyDialog on their own. start() edits ApiStandIn's state so splash shows
 * no ad and picks the given first page. It then takes the intent splash started, adds extras the
 * way an ad or a notification would, and builds the main screen from that intent. started() and
 * shown() read the results: the next started intent of a given class, and the visible fragment in
 * the R.id.replaced container. setUp resets the server, sets the preference singletons to logged
 * out with privacy agreed, and builds a plain Activity that the download, permission and dialog
 * tests use as their context.
 */
package com.brarelix.novel.activity;

import static com.brarelix.novel.Phone.deviceId;
import static com.brarelix.novel.Phone.logIn;
import static com.brarelix.novel.Phone.tap;
import static com.brarelix.novel.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.Phone;
import com.brarelix.novel.R;
import com.brarelix.novel.fragment.BookShelfFragment;
import com.brarelix.novel.fragment.CircleFragment;
import com.brarelix.novel.fragment.IndexFragment;
import com.brarelix.novel.fragment.MineFragment;
import com.brarelix.novel.module.bookcontent.activity.MessageActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.dialog.PrivacyDialog;
import com.brarelix.novel.dialog.UpdateDialog;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.update.ApkUpdater;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's jobs (3, 5-10, 25, 47): the update download's failure and install permission, the
 * dialogs, and NewMainActivity as the splash screen opens it, against the API stand-in (the update
 * offered at start is in StartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared with other test classes; setUp resets its state each time.
     */
    private final ApiStandIn standIn = ApiStandIn.shared();
    private Application app;
    /**
     * A bare Activity used as context and host by the ApkUpdater and PrivacyDialog tests, so they
     * don't depend on the main screen.
     */
    private Activity activity;
    @Rule
    public final Phone.RequestsAtOnce requestsAtOnce = new Phone.RequestsAtOnce();

    @Before
    public void setUp() {
        standIn.reset();
        app = RuntimeEnvironment.getApplication();
        // A clock long past boot, so the app's double-tap guard, which counts from this clock,
        // lets the first click through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        deviceId();
        // With deviceId's READ_PHONE_STATE, these are the two permissions splash asks for, so its
        // request passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the preference singletons outlive a test: logged out, privacy agreed
        UserCache.getInstance().putString("token", "");
        UserCache.getInstance().putString("nickname", "");
        PreferenceStore.getInstance().putInt("is_agree_privacy_statement", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The splash screen (without its ad) opens the main screen; extras are added as an ad or a push would. */
    private NewMainActivity start(String firstPage, String... extras) {
        // Without banner "8", splash skips the countdown and starts main at once, so a single
        // idle() is enough.
        standIn.state("app").getAsJsonObject("banners").remove("8");
        // first_page in the server's version object picks the main screen's first tab.
        standIn.state("app").getAsJsonObject("version").addProperty("first_page", firstPage);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent splash really started is used, so main gets exactly what splash puts in it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        // Extras come as name/value pairs. redirect_type is put as an int, the way splash passes
        // it, and every other value stays a string. For example
        // ("redirect_type","2","link_url","104") puts int 2 and string "104". An odd count leaves
        // the last name without a value and throws.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i].equals("redirect_type")) intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The first started activity of that class (others started on the way are skipped), or null. */
    private Intent started(Class<?> screen) {
        // Consumes the started-intent queue up to and including the first match, skipping intents
        // that have no component. started(Object.class) therefore just empties the queue.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    private static Fragment shown(NewMainActivity main) {
        // The first fragment in the R.id.replaced container that isn't hidden, or null if there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.replaced && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void firstPageFromTheServerChoosesBookstoreOrShelf() {
        // Each start() builds a new main screen; "index" shows the bookstore and "bookCart" the
        // shelf.
        assertTrue(shown(start("index")) instanceof IndexFragment);
        assertTrue(shown(start("bookCart")) instanceof BookShelfFragment);
    }

    @Test
    public void tabsShowTheirScreensAndMineShowsTheStandInUser() {
        logIn();
        // Set before start(), so the user request made on load writes 30 into UserCache.
        standIn.user().addProperty("gold_amount", 30);
        NewMainActivity main = start("index");
        // the red dots (unread messages; the interactive page not yet opened) and the account cache
        View tabs = main.findViewById(R.id.my_tab_view);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_mine_unread_msg).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_heart_choose_unread_msg).getVisibility());
        assertEquals("30", UserCache.getInstance().getString("gold_amount", "0"));
        // Each tap() moves the clock 2 s, so switching tabs in a row isn't taken as a double tap.
        tap(main.findViewById(R.id.rl_book_shelf));
        assertTrue(shown(main) instanceof BookShelfFragment);
        tap(main.findViewById(R.id.rl_circle));
        assertTrue(shown(main) instanceof CircleFragment);
        tap(main.findViewById(R.id.rl_mine));
        Fragment mine = shown(main);
        assertTrue(mine instanceof MineFragment);
        assertEquals(standIn.user().get("nickname").getAsString(),
                ((TextView) mine.getView().findViewById(R.id.tv_mine_nickname)).getText().toString());
        // job 25: the user pays on a recharge page; closing it shows the new balance
        standIn.user().addProperty("gold_amount", 125);
        Intent recharge = new Intent(app, CommonWebActivity.class).putExtra("JUMP_URL", ApiUrls.apiBaseUrl + "/Recharge");
        Robolectric.buildActivity(CommonWebActivity.class, recharge).setup().get().backMainPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.mine_gold, "125"),
                ((TextView) mine.getView().findViewById(R.id.tv_mine_gold)).getText().toString());
        // the heart tab tells the server, opens the interactive page and stays off
        started(Object.class);
        tap(main.findViewById(R.id.rl_heart_choose));
        // The heart tap sends exactly one interactNovel request.
        assertEquals(1, standIn.recorded("interactNovel").size());
        assertNotNull(started(InteractiveNovelsPageActivity.class));
        // The heart tab opens a separate screen and leaves the Mine fragment shown.
        assertSame(mine, shown(main));
        tap(main.findViewById(R.id.rl_book_store));
        assertTrue(shown(main) instanceof IndexFragment);
    }

    @Test
    public void findNovelsOnAnEmptyShelfSelectsTheBookstore() {
        NewMainActivity main = start("bookCart");
        Fragment shelf = shown(main);
        assertTrue(shelf instanceof BookShelfFragment);
        // The shelf is empty because setUp logs the user out.
        tap(shelf.getView().findViewById(R.id.tv_find_novel));
        assertTrue(shown(main) instanceof IndexFragment);
    }

    @Test
    public void eachRedirectTypeOpensItsScreenWithItsUrl() {
        String web = ApiUrls.apiBaseUrl;
        start("index", "redirect_type", "1", "link_url", "https://example.org/a");
        assertEquals("https://example.org/a", started(OtherWebActivity.class).getStringExtra("JUMP_URL"));
        // A "/?path=" link is decoded onto apiBaseUrl: "%2FRankingList%3Fsort%3D0" becomes
        // "/RankingList?sort=0", whereas the absolute link above goes to OtherWebActivity
        // unchanged.
        start("index", "redirect_type", "1", "link_url", "/?path=%2FRankingList%3Fsort%3D0");
        assertEquals(web + "/RankingList?sort=0", started(CommonWebActivity.class).getStringExtra("JUMP_URL"));
        // Type 2 treats the link as a novel id and type 3 as a library id, each placed in a fixed
        // web page URL.
        start("index", "redirect_type", "2", "link_url", "104");
        assertEquals(web + "/StoryDetails?novelId=104&click_source=start_ad_page&backStr=app",
                started(CommonWebActivity.class).getStringExtra("JUMP_URL"));
        start("index", "redirect_type", "3", "link_url", "7");
        assertEquals(web + "/BookDetails?1click_source=index&backStr=app&libraryId=7",
                started(CommonWebActivity.class).getStringExtra("JUMP_URL"));
        // Type 4 passes the link as the topic's dynamic_id; type 5 needs no link.
        start("index", "redirect_type", "4", "link_url", "55");
        assertEquals("55", started(TopicDetailActivity.class).getStringExtra("dynamic_id"));
        start("index", "redirect_type", "5");
        assertNotNull(started(InteractiveNovelsPageActivity.class));
    }

    @Test
    public void notificationsOpenMessagesTheBookAWebPageOrTheShelf() {
        start("index", "jump_page_type", "1");
        assertNotNull(started(MessageActivity.class));
        // Type 2 opens the book content screen for novel_id at chapter order 1.
        start("index", "jump_page_type", "2", "novel_id", "101", "order", "1");
        assertNotNull(started(BookContentActivity.class));
        // A relative jump_url is appended to apiBaseUrl.
        start("index", "jump_page_type", "3", "jump_url", "/Recharge");
        assertEquals(ApiUrls.apiBaseUrl + "/Recharge", started(CommonWebActivity.class).getStringExtra("JUMP_URL"));
        NewMainActivity main = start("index");
        // Type 4 arrives through onNewIntent on a running main screen and switches it to the
        // shelf.
        main.onNewIntent(new Intent().putExtra("jump_page_type", "4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof BookShelfFragment);
    }

    @Test
    public void privacyConsentIsAskedUntilAgreedAndDisagreeingExits() {
        // A stored 0 means privacy was not agreed, so the main screen shows PrivacyDialog.
        PreferenceStore.getInstance().putInt("is_agree_privacy_statement", 0);
        NewMainActivity main = start("index");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // The policy link opens the privacy web page while the dialog stays up.
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(ApiUrls.apiBaseUrl + "/privacy", started(CommonWebActivity.class).getStringExtra("JUMP_URL"));
        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, PreferenceStore.getInstance().getInt("is_agree_privacy_statement", 0));
        assertFalse(main.isFinishing());
        // Once agreed, a new main screen shows no dialog, so the latest dialog is still the old
        // one.
        start("index");
        assertSame(dialog, ShadowDialog.getLatestDialog());

        PreferenceStore.getInstance().putInt("is_agree_privacy_statement", 0);
        NewMainActivity declined = start("index");
        // Disagreeing finishes the main screen and leaves the stored answer at 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_disagree).performClick();
        assertTrue(declined.isFinishing());
        assertEquals(0, PreferenceStore.getInstance().getInt("is_agree_privacy_statement", 0));
    }

    @Test
    public void oneBackToastsASecondBackExits() {
        NewMainActivity main = start("index");
        // The first back press only toasts; the second, right after it, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.press_again_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredLoginOpensTheLoginPage() {
        // Loading with this token makes the app open WebLoginActivity at apiBaseUrl plus
        // loginPath.
        logIn("expired-token");
        start("index");
        assertEquals(ApiUrls.apiBaseUrl + ApiUrls.loginPath, started(WebLoginActivity.class).getStringExtra("JUMP_URL"));
        // a 401 on a chapter (here a paid one, logged out, from a notification) is left to its screen
        UserCache.getInstance().putString("token", "");
        // A paid chapter opened while logged out must not send the user to the login page from
        // main.
        start("index", "jump_page_type", "2", "novel_id", "101", "order", "3");
        assertNull(started(WebLoginActivity.class));
    }

    /**
     * Runs ApkUpdater with a listener that records events and updates the dialog. It then waits up
     * to 5 s through waitFor until an "end" event arrives.
     */
    private static List<String> download(Activity activity, String url, File apk, final UpdateDialog dialog) throws Exception {
        final List<String> events = new ArrayList<>();
        ApkUpdater.newDownloader(activity).setUrl(url).setSavePath(apk.getPath())
                .setListener(new ApkUpdater.DownloadListener() {
                    @Override
                    public void onStart() {
                        events.add("start");
                        if (dialog != null) dialog.reset();
                    }

                    @Override
                    public void onLoading(long total, long current) {
                        // Percent done in long arithmetic before the cast; for example 512 of 2048
                        // bytes gives 51200 / 2048 = 25.
                        if (dialog != null) dialog.setProgress((int) (current * 100 / total));
                    }

                    @Override
                    public void onComplete(String path) {
                        events.add("complete");
                        if (dialog != null) dialog.finish();
                        // "end" follows complete, fail and cancel alike, so waitFor has one marker
                        // for any outcome.
                        events.add("end");
                    }

                    @Override
                    public void onFail(Exception e) {
                        events.add("fail");
                        if (dialog != null) dialog.showDownloadFailed();
                        events.add("end");
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                        events.add("end");
                    }
                }).start();
        waitFor(() -> events.contains("end"));
        return events;
    }

    @Test
    public void failedDownloadLetsTheUserRetry() throws Exception {
        // The path the failed download must not leave behind.
        File apk = new File(activity.getCacheDir(), "missing.apk");
        UpdateDialog dialog = new UpdateDialog(activity, "t", "v", "d", "立即更新", "以后再说", false);
        dialog.show();
        // The URL is expected to fail; events.get(0) is "start", so a failure shows up at index 1.
        List<String> events = download(activity, ApiStandIn.shared().url() + "/download/none.zip", apk, dialog);
        assertEquals("fail", events.get(1));
        assertFalse(apk.exists());
        TextView button = dialog.findViewById(R.id.btn_update_positive);
        // After the failure, the positive button is enabled again with its first label, so the
        // user can retry.
        assertTrue(button.isEnabled());
        assertEquals("立即更新", button.getText().toString());
    }

    @Test
    public void installPermissionIsAskedForInSettingsAndRechecked() {
        final List<String> answers = new ArrayList<>();
        ApkUpdater.InstallPermissionCallback callback = new ApkUpdater.InstallPermissionCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDeny() {
                answers.add("deny");
            }
        };
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Without the install permission, the check answers deny at once.
        ApkUpdater.checkInstallPermission(activity, callback);
        assertEquals("deny", answers.get(0));

        ApkUpdater.openInstallPermissionSettings(activity, callback);
        // Settings is opened for a result with the unknown-sources action.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission is granted before the result comes back, so the recheck answers agree.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("agree", answers.get(1));
    }

    @Test
    public void privacyDialogStaysUntilAChoiceAndReportsEachControl() {
        final List<String> calls = new ArrayList<>();
        PrivacyDialog dialog = PrivacyDialog.newInstance(activity);
        // create() runs before the controls are looked up; the listener is attached after show().
        dialog.create();
        dialog.show();
        dialog.setOnPrivacyActionListener(new PrivacyDialog.OnPrivacyActionListener() {
            @Override
            public void onAgree() {
                calls.add("agree");
            }

            @Override
            public void onDisagree() {
                calls.add("disagree");
            }

            @Override
            public void onPrivacyClick() {
                calls.add("privacy");
            }

            @Override
            public void onAgreementClick() {
                calls.add("agreement");
            }
        });
        // Back doesn't dismiss it; only a choice or close() does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        dialog.findViewById(R.id.tv_user_agreement).performClick();
        dialog.findViewById(R.id.btn_privacy_disagree).performClick();
        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        // Each control reports once, in click order, and neither choice hides the dialog by
        // itself.
        assertEquals("[privacy, agreement, disagree, agree]", calls.toString());
        dialog.close();
        assertFalse(dialog.isShowing());
    }
}
