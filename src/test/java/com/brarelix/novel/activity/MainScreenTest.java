package com.brarelix.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.dialog.PrivacyDialog;
import com.brarelix.novel.dialog.UpdateDialog;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.update.ApkUpdater;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The main screen's jobs: the update offer and download (job 3) and the privacy consent (job 6).
 * The dialogs and the updater need nothing of YokaApplication, so a plain Application hosts them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class MainScreenTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static JsonObject versionCheck(String version) throws Exception {
        String url = ApiStandIn.shared().url() + "/api/v2/versionCheck/1/" + version + "/standin";
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    private static void idleUntil(List<String> events, String last) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(last); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
                        if (dialog != null) dialog.setProgress((int) (current * 100 / total));
                    }

                    @Override
                    public void onComplete(String path) {
                        events.add("complete");
                        if (dialog != null) dialog.finish();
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
        idleUntil(events, "end");
        return events;
    }

    @Test
    public void newerVersionFromStandInIsOfferedDownloadedAndReadyToInstall() throws Exception {
        assertEquals(0, versionCheck("1.1.32").get("has_latest_version").getAsInt());
        final JsonObject version = versionCheck("1.1.31");
        assertEquals(1, version.get("has_latest_version").getAsInt());

        final File apk = new File(Environment.getExternalStorageDirectory(), "brarelix/apk/update.apk");
        final List<String> positive = new ArrayList<>();
        final UpdateDialog dialog = new UpdateDialog(activity, "发现新版本", "版本号：" + version.get("app_version").getAsString(),
                version.get("update_log").getAsString(), "立即更新", "以后再说", version.get("must_update").getAsInt() != 1);
        dialog.setListener(new UpdateDialog.Listener() {
            @Override
            public void onPositive(String versionCode) {
                positive.add(versionCode);
            }

            @Override
            public void onNegative() {
                positive.add("skip");
            }
        });
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.btn_update_positive).performClick();
        assertEquals("版本号：1.1.32", positive.get(0));

        List<String> events = download(activity, version.get("download_url").getAsString(), apk, dialog);
        assertEquals("complete", events.get(1));
        assertEquals(version.get("file_size").getAsLong(), apk.length());
        TextView button = shown.findViewById(R.id.btn_update_positive);
        assertEquals(activity.getString(R.string.click_install), button.getText().toString());
        assertEquals("100%", ((TextView) shown.findViewById(R.id.tv_update_progress)).getText().toString());

        final List<String> install = new ArrayList<>();
        ApkUpdater.install(activity, apk.getPath(), new ApkUpdater.InstallCallback() {
            @Override
            public void onStart() {
                install.add("start");
            }

            @Override
            public void onFail(Exception e) {
                install.add("fail " + e);
            }
        });
        assertEquals("[start]", install.toString());
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Not forced: back skips the update.
        shown.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("skip", positive.get(1));
    }

    @Test
    public void failedDownloadLetsTheUserRetry() throws Exception {
        File apk = new File(activity.getCacheDir(), "missing.apk");
        UpdateDialog dialog = new UpdateDialog(activity, "t", "v", "d", "立即更新", "以后再说", false);
        dialog.show();
        List<String> events = download(activity, ApiStandIn.shared().url() + "/download/none.zip", apk, dialog);
        assertEquals("fail", events.get(1));
        assertFalse(apk.exists());
        TextView button = dialog.findViewById(R.id.btn_update_positive);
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
        ApkUpdater.checkInstallPermission(activity, callback);
        assertEquals("deny", answers.get(0));

        ApkUpdater.openInstallPermissionSettings(activity, callback);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("agree", answers.get(1));
    }

    @Test
    public void privacyDialogStaysUntilAChoiceAndReportsEachControl() {
        final List<String> calls = new ArrayList<>();
        PrivacyDialog dialog = PrivacyDialog.newInstance(activity);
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
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        dialog.findViewById(R.id.tv_user_agreement).performClick();
        dialog.findViewById(R.id.btn_privacy_disagree).performClick();
        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        assertEquals("[privacy, agreement, disagree, agree]", calls.toString());
        dialog.close();
        assertFalse(dialog.isShowing());
    }
}
