/*
 * Runs the launch screen: it loads a start-page banner, requests runtime permissions, checks for a
 * new app version, and then shows an update dialog, a banner with a skip countdown, or the main
 * screen. Control is a chain of callbacks. initPresenter requests the banner, and its result in
 * onDataLoaded triggers the permission request. Only after that is checkVersion called, whose
 * result drives showUpdateOrSkip. Download, install and navigation share fields such as apkPath,
 * downloading, mustUpdate and bannerInfo. The version request is always made after the banner
 * result, so bannerPicUrl is already set when showUpdateOrSkip reads it.
 */
package com.brarelix.novel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.ObtainDeviceidCallback;
import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.dialog.UpdateDialog;
import com.brarelix.novel.model.VersionModel;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.update.ApkUpdater;
import com.brarelix.novel.util.ActivityStack;
import com.brarelix.novel.util.BitmapFileSaver;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.EventTracker2;
import com.brarelix.novel.util.NetworkUtil;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;

import java.math.BigDecimal;
import java.util.List;

import lib.rx.permissions.PermissionRequester;

public class SplashActivity extends BaseActivity implements DataView {

    /**
     * Sends both the banner request and the version check; each result comes back through
     * onDataLoaded or onError.
     */
    private CustomPresenter presenter5;
    private VersionModel versionInfo;//版本信息

    private PermissionRequester permissionHelper;
    private UpdateDialog updateDialog;
    private String downloadUrl;
    /**
     * Target file for the downloaded APK. It is set from the version code in showUpdateOrSkip and
     * replaced by the path reported in onComplete.
     */
    private String apkPath = null;
    private boolean apkDownloaded = false;
    /**
     * A value of 1 means the update cannot be skipped: dismissing or refusing install permission
     * then kills the process instead of opening the main screen.
     */
    private int mustUpdate;
    /**
     * A value of 1 downloads and installs the APK inside the app; any other value opens
     * downloadUrl in the browser.
     */
    private int internalSetup;
    /**
     * Guards against starting a second download while one is running; every listener outcome
     * resets it to false.
     */
    private boolean downloading = false;

    private ImageView splashImage;
    private TextView countDownText;
    private BannerModel bannerInfo;
    /**
     * Set only when the banner list has at least one item, so an empty value means no banner image
     * and no countdown.
     */
    private String bannerPicUrl;
    private CountDownTimer countDownTimer;

    private ApkUpdater.DownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is inflated so the splash image fills the whole
        // screen.
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(bits, bits);
        setContentView(R.layout.activity_splash);
        applyStatusBarColor(R.color.transparent);

        //只在正式环境进行SDK初始化
        if (EventTracker.isRelease()) {
            BaseSdk.init(this);
            BaseSdk.synchronizationSend(true);
            BaseSdk.getDeviceId(this, new ObtainDeviceidCallback() {
                @Override
                public void onReceived(String deviceId) {
                    // Empty device ids are ignored, so a value cached earlier is never overwritten
                    // with blank text.
                    if (!TextUtils.isEmpty(deviceId)) DeviceInfo.cachedValue = deviceId;
                }
            });
        }

        splashImage = findViewById(R.id.iv_splash);
        countDownText = findViewById(R.id.tv_time_count);
        initPresenter();

        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isRapidClick()) {
                    return;
                }

                // Tapping the image does something only when a banner item exists. The countdown
                // is cancelled first so its onFinish cannot open the main screen a second time.
                if (bannerInfo != null && bannerInfo.data != null && bannerInfo.data.size() > 0) {
                    cancelCountDown();
                    EventTracker.trackSplashAdClick(SplashActivity.this);
                    openMainActivityWithBanner();
                }
            }
        });

        countDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isRapidClick()) {
                    return;
                }
                // Skip cancels the timer before navigating, which prevents onFinish from starting
                // the main screen twice.
                cancelCountDown();
                openMainActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed with the activity so its window does not outlive it.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventTracker.isRelease()) {
            BaseSdk.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EventTracker.isRelease()) {
            BaseSdk.onResume(this);
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Synchronized so that the check and set of downloading happen as one step when two calls
     * overlap.
     */
    private synchronized void downloadApk() {
        if (TextUtils.isEmpty(downloadUrl)) return;

        Logger.debug("ttt", "downloadApk updateApkUrl = " + downloadUrl);

        // With no network the flag is cleared and the call returns, so the user can tap again once
        // connected.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            downloading = false;
            EventTracker2.track("10006", "网络异常");
            ToastUtil.showToast(R.string.net_error);
            return;
        }

        if (downloading) return;
        downloading = true;
        updateDialog.reset();
        ApkUpdater.newDownloader(this)
                .setUrl(downloadUrl).setSavePath(apkPath)
                .setListener(downloadListener)
                .start();
    }

    private void initDownloadListener() {
        // Every callback reports into updateDialog, so showUpdateOrSkip must create the dialog
        // before any download starts.
        downloadListener = new ApkUpdater.DownloadListener() {
            @Override
            public void onComplete(String path) {
                Logger.debug("ttt", "InstallUtils onComplete");

                // The path reported by the downloader replaces the precomputed one, and the
                // install request then uses this path.
                apkPath = path;
                updateDialog.setProgress(100);
                updateDialog.finish();
                apkDownloaded = true;
                requestInstallPermission();
                downloading = false;
            }

            @Override
            public void onStart() {
                Logger.debug("ttt", "InstallUtils onStart");
                if (updateDialog != null) {
                    updateDialog.setProgress(0);
                    updateDialog.reset();
                    downloading = true;
                }
            }

            @Override
            public void onLoading(long total, long current) {//cur百分比
                // Progress is current over total, rounded to two decimals, times 100. For example,
                // 512 of 1024 bytes gives 0.50, so the dialog shows 50.
                int progress = (int) (divide2(current, total, 2) * 100);
                Logger.debug("ttt", "InstallUtils onLoading current = " + current + ",total = " + total + ",progress = " + progress);
                updateDialog.setProgress(progress);
            }

            @Override
            public void onFail(Exception e) {
                apkDownloaded = false;
                Logger.debug("ttt", "InstallUtils onFail e" + e.getMessage());
                ToastUtil.showToast(R.string.download_fail);
                updateDialog.showDownloadFailed();
                // A failed or cancelled download deletes the partial file, so a later
                // isApkComplete check will not treat it as finished.
                BitmapFileSaver.deleteFile(apkPath);
                updateDialog.setProgress(0);
                downloading = false;
            }

            @Override
            public void onCancel() {
                apkDownloaded = false;
                Logger.debug("ttt", "InstallUtils cancle");
                BitmapFileSaver.deleteFile(apkPath);
                updateDialog.setProgress(0);
                downloading = false;
            }
        };
    }

    private void initPresenter() {
        // Created here, before any result arrives, because both permission flows use this helper.
        permissionHelper = new PermissionRequester(this);
        presenter5 = new CustomPresenter(this);
        // Starts the chain: the banner result in onDataLoaded leads to the permission request and
        // then to the version check.
        presenter5.loadBannerPosition8();
        initDownloadListener();
    }

    @SuppressLint("CheckResult")
    public void requestPermissionsThenLoad() {
        // Both permissions must be granted. If any is denied the splash finishes without checking
        // the version. On first launch prev_open_time defaults to 0.
        permissionHelper.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(isAllGranted -> {
                    if (isAllGranted) {
                        long prevOpenTime = PreferenceStore.getInstance().getLong("prev_open_time", 0L);
                        presenter5.checkVersion(prevOpenTime);
                    } else {
                        finish();
                    }
                });
    }

    private void installApk(String apkPath) {
        ApkUpdater.install(this, apkPath, new ApkUpdater.InstallCallback() {
            @Override
            public void onStart() {
                // Clears the activity stack when installation begins, so the app is not left
                // running underneath the installer.
                ActivityStack.getInstance().clearStack();
                ToastUtil.showToast(R.string.installing_apk);
            }

            @Override
            public void onFail(Exception e) {
                EventTracker2.track("10006", "安装失败");
                Logger.debug("ttt", "installApk onFail e = " + e.getMessage());
                ToastUtil.showToast(R.string.install_failed);
                // If in-app installation fails, the download URL is opened in the browser as
                // another way to get the update.
                CommonUtils.openUrlInBrowser(SplashActivity.this, downloadUrl);
            }
        });
    }

    private void requestInstallPermission() {
        // On first refusal a dialog explains the need and offers the system settings. A second
        // refusal ends the update in the same way as onUpdateDismissed.
        ApkUpdater.checkInstallPermission(SplashActivity.this, new ApkUpdater.InstallPermissionCallback() {
            @Override
            public void onAgree() {
                installApk(apkPath);
            }

            @Override
            public void onDeny() {
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkUpdater.openInstallPermissionSettings(SplashActivity.this, new ApkUpdater.InstallPermissionCallback() {
                                    @Override
                                    public void onAgree() {
                                        installApk(apkPath);
                                    }

                                    @Override
                                    public void onDeny() {
                                        EventTracker2.track("10006", "未授权安装apk");
                                        updateDialog.dismiss();
                                        if (mustUpdate == 1) {
                                            //update
                                            ActivityStack.getInstance().clearStack();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        } else {
                                            //skip
                                            openMainActivity();
                                        }
                                    }
                                });
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Handles the negative button. It clears the updater and deletes the APK file, then either
     * exits the app for a mandatory update or continues to the main screen.
     */
    private void onUpdateDismissed() {
        updateDialog.dismiss();
        ApkUpdater.cleanUp();
        BitmapFileSaver.deleteFile(apkPath);
        if (mustUpdate == 1) {
            //update
            ActivityStack.getInstance().clearStack();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            //skip
            openMainActivity();
        }
    }

    /**
     * Maps the server start page to a tab index: "index" gives 0 and "bookCart" gives 1. Any other
     * value adds no extra, and neither does a missing version result, for example after a network
     * error.
     */
    private void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, NewMainActivity.class);
        if (versionInfo != null) {
            if (versionInfo.data.first_page.equals("index")) {
                intent.putExtra("first_page_index", 0);
            } else if (versionInfo.data.first_page.equals("bookCart")) {
                intent.putExtra("first_page_index", 1);
            }
        }

        startActivity(intent);
        finish();
    }

    private void openMainActivityWithBanner() {
        Intent intent = new Intent(SplashActivity.this, NewMainActivity.class);
        if (versionInfo != null) {
            if (versionInfo.data.first_page.equals("index")) {
                intent.putExtra("first_page_index", 0);
            } else if (versionInfo.data.first_page.equals("bookCart")) {
                intent.putExtra("first_page_index", 1);
            }
        }
        // Only the first banner item is passed on, as redirect_type and link_url, for the main
        // screen to open.
        if (bannerInfo != null && bannerInfo.data != null && bannerInfo.data.size() > 0) {
            intent.putExtra("redirect_type", bannerInfo.data.get(0).redirect_type);
            intent.putExtra("link_url", bannerInfo.data.get(0).link_url);
        }

        startActivity(intent);
        finish();
    }

    private void startCountDown() {
        // Runs 3.5 seconds with a tick each second. The label shows 3s only at exactly 3500 or
        // 3000 ms, 2s for more than 1000 up to 2000 ms, and 1s for 0 to 1000 ms. Other remaining
        // times leave the label unchanged.
        countDownTimer = new CountDownTimer(3500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished == 3500 || millisUntilFinished == 3000) {
                    countDownText.setText("跳过 3s");
                } else if (millisUntilFinished >= 0 && millisUntilFinished <= 1000) {
                    countDownText.setText("跳过 1s");
                } else if (millisUntilFinished > 1000 && millisUntilFinished <= 2000) {
                    countDownText.setText("跳过 2s");
                }
            }

            @Override
            public void onFinish() {
                // The timer has run out, so the main screen opens without user action.
                countDownText.setText("跳过 1s");
                openMainActivity();
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // A code of 0 means success. The same method handles both response types, so the runtime
        // type decides which step of the chain comes next.
        if (data.code == 0) {
            if (data instanceof VersionModel) {
                versionInfo = (VersionModel) data;
                showUpdateOrSkip();
            } else if (data instanceof BannerModel) {
                bannerInfo = (BannerModel) data;
                List<BannerModel.DataBean> banners = bannerInfo.data;
                if (banners != null && banners.size() > 0) {
                    bannerPicUrl = bannerInfo.data.get(0).pic_url;
                    countDownText.setVisibility(View.VISIBLE);
                } else {
                    countDownText.setVisibility(View.GONE);
                }
                // The version check runs only after the banner result is stored, so
                // showUpdateOrSkip can see bannerPicUrl.
                requestPermissionsThenLoad();
            }
        } else {
            if (data instanceof BannerModel) {
                // A failed banner request still continues to permissions and the version check,
                // without a banner. A failed version check goes straight to the main screen.
                requestPermissionsThenLoad();
            } else if (data instanceof VersionModel) {
                openMainActivity();
            }
            ToastUtil.showToast(data.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Any request error skips the rest of the launch flow and opens the main screen.
        ToastUtil.showToast(R.string.net_error);
        openMainActivity();
    }

    private void showUpdateOrSkip() {
        // Stores the time in seconds, milliseconds divided by 1000, so that 5500 ms becomes 5. The
        // next launch sends this value with its version check.
        PreferenceStore.getInstance().putLong("prev_open_time", System.currentTimeMillis() / 1000L);//更新本次打开的时间

        if (versionInfo.data != null) {
            if (versionInfo.data.has_latest_version == 1) {//有版本更新
                // The skip label is hidden because the update dialog replaces the banner
                // countdown.
                countDownText.setVisibility(View.GONE);
                downloadUrl = versionInfo.data.download_url;
                String versionCode = versionInfo.data.app_version;
                String updateDesc = versionInfo.data.update_log;
                mustUpdate = versionInfo.data.must_update;
                internalSetup = versionInfo.data.internal_setup;

                String okText;
                BitmapFileSaver.prepareApkFile(versionCode);
                apkPath = BitmapFileSaver.getApkPath(versionCode);
                // An APK already present for this version code and matching file_size counts as
                // downloaded, so the button offers install instead of download.
                apkDownloaded = BitmapFileSaver.isApkComplete(apkPath, versionInfo.data.file_size);

                if (apkDownloaded) {
                    okText = getString(R.string.click_install);
                } else {
                    okText = getString(R.string.dialog_notify_positive);
                }

                // The last argument is true only when must_update is not 1, so the dialog's option
                // for a mandatory update depends on that flag.
                updateDialog = new UpdateDialog(SplashActivity.this, getString(R.string.have_new_version),
                        getString(R.string.version_coode_number) + versionCode,
                        updateDesc,
                        okText, getString(R.string.dialog_notify_negative),
                        versionInfo.data.must_update != 1);
                updateDialog.setListener(new UpdateDialog.Listener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onPositive(String versionCode) {
                        // Repeated taps are ignored. With in-app setup, storage permission is
                        // requested before downloading, or install starts at once if the file is
                        // already complete.
                        if (!CommonUtils.isRapidClick()) {
                            if (internalSetup == 1) {
                                if (!apkDownloaded) {
                                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(isAllGranted -> {
                                                if (isAllGranted) {
                                                    Logger.debug("ttt", "onPositive downloadApk updateApkUrl = ");
                                                    downloadApk();
                                                } else {
                                                    ToastUtil.showToast("您需要开启权限");
                                                }
                                            });
                                } else {
                                    requestInstallPermission();
                                }
                            } else {
                                CommonUtils.openUrlInBrowser(SplashActivity.this, downloadUrl);
                            }
                        }
                    }

                    @Override
                    public void onNegative() {
                        onUpdateDismissed();
                    }
                });

                updateDialog.show();
            } else {
                // 没有版本更新，判断起始页是否有数据
                if (!TextUtils.isEmpty(bannerPicUrl)) {
                    ImageLoader.loadImage(this, bannerPicUrl, splashImage);
                    startCountDown();
                } else {
                    openMainActivity();
                }
            }
        }
    }

    /**
     * Divides a by b, rounding half up to scale decimal places. For example, divide2(1, 3, 2)
     * gives 0.33. A negative scale is rejected, and a b of zero makes BigDecimal.divide throw
     * ArithmeticException.
     */
    public static float divide2(long a, long b, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Long.toString builds exact decimal values, so the division is not affected
        // by binary floating-point error before rounding.
        BigDecimal b1 = new BigDecimal(Long.toString(a));
        BigDecimal b2 = new BigDecimal(Long.toString(b));
        BigDecimal result = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
        return result.floatValue();
    }
}
