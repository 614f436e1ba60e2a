/*
 * Drives the novel reading screen: it opens the book passed in the "intent_entity" extra and hands
 * loading to a ReadPresenter. Results come back through the BookDetailView methods: showContent
 * for the first open, showChapter for the current chapter, showChapterWithMenu for neighbours and
 * loadPage for failures. Widget and menu callbacks turn page turns, chapter picks and settings
 * into presenter.switchPage calls tagged INIT, NEXT or PREVIOUS. Theme codes pair a single-digit
 * deep variant with a doubled light one, such as 3/33 or 5/55, and 1 is night. Reading time is
 * measured from the "open_novel_time" preference stamp and reported every five minutes and on
 * leaving.
 */
package com.brarelix.novel.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.base.activity.IMreadActivity;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.model.ChapterListModel;
import com.brarelix.novel.model.eventbus.RefreshLockChapterNotify;
import com.brarelix.novel.model.eventbus.book.RefreshBookShelfStatusNotify;
import com.brarelix.novel.model.eventbus.book.VolumeButtonControlNotify;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.module.bookcontent.activity.RecommendNovelActivity;
import com.brarelix.novel.module.bookcontent.model.BookDetailModel;
import com.brarelix.novel.module.bookcontent.model.ReportReadNovelTime;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.reader.contract.ReadContract;
import com.brarelix.novel.reader.contract.impl.ReadPresenter;
import com.brarelix.novel.presenter.book.view.BookDetailView;
import com.brarelix.novel.util.ReaderUtils;
import com.brarelix.novel.widget.bookmenu.BookMenuListener;
import com.brarelix.novel.widget.bookmenu.BookMenuWidget;
import com.brarelix.novel.widget.bookmenu.ReadSettingMenu;
import com.brarelix.novel.widget.dialog.AddBookShelfDialog;
import com.brarelix.novel.widget.dialog.SeekBarTipDialog;
import com.ixlara.corelibrary.listener.RetryListener;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.netstatus.NetStateChange;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.widget.swipebacklayout.SwipeBackHelper;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.exception.ReaderException;
import com.ixlara.reader.guard.ReaderThemes;
import com.ixlara.reader.listener.ReaderCallback;
import com.ixlara.reader.settings.ReaderManager;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.view.PageBitmapCache;
import com.ixlara.reader.view.ReaderEvent;
import com.ixlara.reader.widget.ReaderWidget;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays three roles at once: ReaderCallback for page and chapter events from the widget,
 * BookMenuListener for the menu and settings panel, and BookDetailView for presenter results; the
 * fields below are shared by all three.
 */
public class BookContentActivity extends IMreadActivity implements ReaderCallback, BookMenuListener, BookDetailView {

    private static final String TAG = "BookContentActivity";
    private ReaderWidget readerWidget;
    private BookMenuWidget bookMenuWidget;
    private BatteryReceiver batteryReceiver;
    private Context context;
    private ReadContract chapterPresenter;
    private AddBookShelfDialog loadingDialog;
    private ReaderManager readerManager;
    private String lastChapterId;
    private RelativeLayout contentLayout;
    private BookDetailEntity bookDetail;
    private View flyPage;
    private TextView messageInfo;
    private ImageView messageIcon;
    private TextView gotoButton;
    private LinearLayout failedView;
    private ArrayList<ChapterListModel.DataBeanX.DataBean> chapterList = new ArrayList<>();
    private ReadSettingMenu settingMenu;
    /**
     * Written by onKeyDown: false on the first down event of a volume key, true once the key
     * repeats while held.
     */
    private boolean volumeKeyRepeating;// 长安音量按钮是否重复
    private AudioManager audioManager;

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper; it carries only readTimeRunnable.
     */
    private Handler handler = new Handler();

    /**
     * 定时每5分钟上传阅读小说时长
     */
    Runnable readTimeRunnable = new Runnable() {
        @Override
        public void run() {

            // Reports only when the reader has flagged a chapter change since the last successful
            // report; the flag is cleared only in onNext, so a failed request leaves it set for
            // the next tick.
            if (ReaderManager.getInstance().isReadTimeChanged()) {
                long openTime = PreferenceStore.getInstance().getLong("open_novel_time", 0L);
                // Elapsed milliseconds since the stamp written in onResume or by the previous
                // tick.
                long readTime = System.currentTimeMillis() - openTime;
                CustomApi api = CustomApiClient.getInstance().getCustomApi();
                HashMap<String, String> map = new HashMap<>();
                map.put("novel_id", bookDetail.getBook_id());
                // The cast applies before the division, so the millisecond count is narrowed to
                // int and then turned into whole seconds: 300000 ms sends "300".
                map.put("read_time", String.valueOf((int) readTime / 1000));
                api.reportReadNovelTime(map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ReportReadNovelTime>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ReportReadNovelTime data) {
                                ReaderManager.getInstance().setReadTimeChanged(false);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }

            // The stamp is reset whether or not a report went out, so the next tick measures only
            // from here; rescheduling makes the runnable repeat every five minutes until
            // cancelReadTimer removes it.
            PreferenceStore.getInstance().putLong("open_novel_time", System.currentTimeMillis());
            scheduleReadTimer();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_content;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ReaderUtils.init();
        readerWidget = (ReaderWidget) findViewById(R.id.read_content_view);
        contentLayout = (RelativeLayout) findViewById(R.id.lt_content);
        bookMenuWidget = (BookMenuWidget) findViewById(R.id.book_menu_widget);
        flyPage = findViewById(R.id.book_fly_page);
        messageInfo = findViewById(R.id.message_info);
        messageIcon = findViewById(R.id.message_icon);
        gotoButton = findViewById(R.id.goto_btn);
        failedView = findViewById(R.id.lt_failed_view);
        context = this;
        // The activity needs these extras: without them bookDetail and chapterPresenter stay null,
        // and most later methods read both without null checks.
        Bundle bundle = getIntent().getExtras();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (bundle != null) {
            bookDetail = bundle.getParcelable("intent_entity");
            // The mask covers the reader with the page background until onLoadingChanged(false)
            // hides it.
            showMaskView();
            chapterPresenter = new ReadPresenter(context, bookDetail, this, TAG);
            // Starting the presenter begins the load whose results come back through showContent,
            // showChapter or loadPage.
            chapterPresenter.start();
            bookMenuWidget.setChapterMax(bookDetail.getChapter_count());
            // Both branches put the stored chapter index on the menu's progress bar; an index of 1
            // gives 1 either way.
            if (bookDetail.getCurrent_chapter_index() == 1) {
                bookMenuWidget.setChapterProgress(1);
            } else {
                bookMenuWidget.setChapterProgress(bookDetail.getCurrent_chapter_index());
            }
        }
        failedView.setVisibility(View.GONE);
        readerManager = ReaderManager.getInstance();
        // On a notched screen the content's top margin is set to 0 once the notch information is
        // ready.
        NotchFit.fit(this, NotchScreenType.FULL_SCREEN, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchInfo) {
                boolean result = notchInfo.isNotchEnable();//result：状态栏区域是否有刘海。

                if (result) {
                    ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                    contentLayout.requestLayout();
                }
            }
        });
        // After a one-second delay the saved theme is reapplied. The case picks the colour family,
        // and the eye mode (non-zero means deep) picks the deep or light style, whether the stored
        // code is the single or the doubled one; theme 33 with a non-zero eye mode gets
        // ReaderGreenTheme.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int nightMode = ReaderThemes.getTheme();
                boolean isRed = ReaderThemes.getEyesMode() != 0;
                switch (nightMode) {
                    case 3:
                    case 33:
                        if (isRed) {
                            applyStatusBarColor(R.color.reader_bg_green);
                            readerWidget.setTheme(R.style.ReaderGreenTheme);
                            // Each branch writes the same code back, updates the menu, and
                            // forwards the code to whatever listener the menu holds at that
                            // moment.
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_green);
                            readerWidget.setTheme(R.style.ReaderLightGreenTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        }
                        break;
                    case 4:
                    case 44:
                        if (isRed) {
                            applyStatusBarColor(R.color.reader_bg_blue);
                            readerWidget.setTheme(R.style.ReaderBlueTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_blue);
                            readerWidget.setTheme(R.style.ReaderLightBlueTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        }
                        break;
                    case 6:
                    case 66:
                        if (isRed) {
                            applyStatusBarColor(R.color.reader_bg_yellow);
                            readerWidget.setTheme(R.style.ReaderYellowTheme);
                            bookMenuWidget.setThemeMode(6);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_yellow);
                            readerWidget.setTheme(R.style.ReaderLightYellowTheme);
                            bookMenuWidget.setThemeMode(66);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        }
                        break;
                    case 5:
                    case 55:
                        if (isRed) {
                            applyStatusBarColor(R.color.reader_bg_red);
                            readerWidget.setTheme(R.style.ReaderRedTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_red);
                            readerWidget.setTheme(R.style.ReaderLightRedTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        }
                        break;
                    case 2:
                    case 22:
                        if (isRed) {
                            applyStatusBarColor(R.color.reader_bg_gray_protect_eyes);
                            readerWidget.setTheme(R.style.ReaderGrayTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                            // Only the deep gray variant switches the menu into night mode here.
                            bookMenuWidget.setNightMode(true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_gray);
                            readerWidget.setTheme(R.style.ReaderLightGrayTheme);
                            ReaderThemes.saveTheme(nightMode);
                            bookMenuWidget.setThemeMode(nightMode);
                            if (bookMenuWidget.menuItemListener != null) {
                                bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                            }
                        }
                        break;
                    // Night (1) has no light pairing and ignores the eye mode.
                    case 1:
                        applyStatusBarColor(R.color.reader_night_bg);
                        readerWidget.setTheme(R.style.ReaderNightTheme);
                        bookMenuWidget.setThemeMode(1);
                        ReaderThemes.saveTheme(nightMode);
                        bookMenuWidget.setThemeMode(nightMode);
                        if (bookMenuWidget.menuItemListener != null) {
                            bookMenuWidget.menuItemListener.onModeChanged(nightMode);
                        }
                        break;
                    // Codes not listed, including 0, leave the current style as it is.
                    default:
                        break;
                }
            }
        }, 1000);

    }

    /**
     * 显示蒙层
     */
    private void showMaskView() {
        // The colour comes from ReaderSettings' current background resource, so the mask matches
        // the page it hides.
        flyPage.setBackgroundColor(getResources().getColor(ReaderSettings.getBackgroundColorRes()));
        flyPage.setVisibility(View.VISIBLE);
    }

    /**
     * Called from showChapter once a chapter has arrived: removes the retry panel shown by
     * loadPage and any loading indicator.
     */
    private void hideErrorView() {
        if (failedView.getVisibility() == View.VISIBLE) {
            failedView.setVisibility(View.GONE);
        }
        hideLoading();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    protected void onNightModeChanged(boolean nightMode) {
        // The mask colour is refreshed only while it is showing, so the cover keeps matching the
        // page after a day/night switch.
        if (flyPage.getVisibility() == View.VISIBLE) {
            showMaskView();
        }
    }

    @Override
    public SwipeBackHelper getSwipeBackMode() {
        return SwipeBackHelper.SWIP_NULL;
    }

    /**
     * Acts only after the reader widget reports that it has finished initialising; before that,
     * leaving through here does nothing. Books already on the shelf (is_star 1) report time and
     * close; others get the add-to-shelf prompt first.
     */
    private void finishByStar() {

        if (readerWidget.getIsInitAready()) {
            if (bookDetail.getIs_star() == 1) {
                reportAndFinish();
            } else {
                showStarDialog();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The base-class handling runs before the shelf prompt or time report.
        super.onBackPressed();
        finishByStar();
    }

    @Override
    protected void onResume() {
        // The receiver is created once, on the first resume, and stays registered through pause
        // and stop until onDestroy.
        registerBatteryReceiver();
        if (readerWidget != null) {
            readerWidget.refreshPage();
        }
        if (isFastDoubleClick()) {
            hideLoading();
        }
        // Starts a five-minute tick and restarts the reading-time stamp, so time spent away from
        // the screen is not counted.
        scheduleReadTimer();
        PreferenceStore.getInstance().putLong("open_novel_time", System.currentTimeMillis());
        super.onResume();
        Logger.info("BookContentActivityonResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (readerWidget != null) {
            // Cached page bitmaps are dropped while the screen is hidden; onResume redraws through
            // refreshPage.
            readerWidget.invalidatePageCache();
        }
        // removeCallbacks drops every pending post of readTimeRunnable, so no report fires while
        // the screen is stopped.
        cancelReadTimer();
        super.onStop();
        Logger.info("BookContentActivityonStop");
    }

    @Override
    protected void onDestroy() {
        Logger.info("BookContentActivityonDestroy");
        // If the activity is destroyed before any resume, batteryReceiver is still null and
        // nothing is unregistered.
        unregisterBatteryReceiver();
        super.onDestroy();
        // The menu is unregistered from EventBus and released, and both widget fields are set to
        // null; the null checks in later callbacks rely on this.
        if (bookMenuWidget != null) {
            if (EventBus.getDefault().isRegistered(bookMenuWidget)) {
                EventBus.getDefault().unregister(bookMenuWidget);
            }
            bookMenuWidget.release();
            bookMenuWidget = null;
        }
        if (readerWidget != null) {
            readerWidget.invalidatePageCache();
            readerWidget.clearChapters();
            readerWidget = null;
        }

        if (loadingDialog != null) {
            loadingDialog.close();
        }
        // Releases the shared ReaderManager singleton that the other methods reach through
        // getInstance().
        ReaderManager.getInstance().release();
    }

    /**
     * After a login the popup is closed and both the chapter list and the book detail are fetched
     * again; loadBookDetail then reopens the reader at the server's read position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessNotify notify) {
        bookMenuWidget.dismissPopup();
        loadChapterList();
        loadBookDetail();
    }


    //注册广播
    private IntentFilter createBatteryFilter() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the last battery
        // state as soon as it is registered, not only on the next change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, createBatteryFilter());
        }
    }

    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Receives the notice that onKeyDown posts on the first press of a volume key; isUp is true
     * for volume up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolumeButtonControlNotify notify) {
        turnPageByVolumeKey(notify.isUp());
    }

    /**
     * Reopens the book at the order carried by the notice as an INIT load, so the chapter it names
     * replaces what is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshLockChapterNotify notify) {
        int orderId = notify.getLockOrder();
        chapterPresenter.switchPage(bookDetail.getCurrent_chapter_id(), orderId, 0, PageBitmapCache.PageType.INIT);
    }

    /**
     * Turns the page in response to a volume key event.
     *
     * @param isUp Whether the button Key_up is pressed,True indicates pressing Key_up,False indicates pressing Key_down
     */
    private void turnPageByVolumeKey(boolean isUp) {
        // Ignored once onDestroy has set the widget to null.
        if (readerWidget != null) {
            readerWidget.turnPage(isUp);
        }

    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshBookShelfStatusNotify notify) {
        // Keeps is_star in step with the shelf, so finishByStar skips the prompt once the book has
        // been added elsewhere.
        bookDetail.setIs_star(notify.getIsStar());
        bookMenuWidget.setIsStar(notify.getIsStar());

    }

    /**
     * Despite its name, this shows the failure panel: it records the chapter that failed, stores
     * the order in current_chapter_offest and offers a reload.
     */
    @Override
    public void loadPage(String chapter_id, int chapterOrderIndex) {
        hideLoading();
        bookDetail.setCurrent_chapter_id(chapter_id);
        bookDetail.setCurrent_chapter_offest(chapterOrderIndex);
        failedView.setVisibility(View.VISIBLE);
        gotoButton.setText(getResources().getString(R.string.expert_reload));
        // With a connection the failure is shown as a load error, without one as a network error;
        // the icon also follows the app's dark-mode flag.
        if (NetStateChange.isNetworkAvailable(this)) {
            messageInfo.setText(getResources().getString(R.string.expert_load_fail));
            if (YokaApplication.isDarkMode) {
                messageIcon.setImageResource(R.mipmap.dark_no_data);
            } else {
                messageIcon.setImageResource(R.mipmap.light_no_data);
            }
        } else {
            if (YokaApplication.isDarkMode) {
                messageIcon.setImageResource(R.mipmap.dark_net_error);
            } else {
                messageIcon.setImageResource(R.mipmap.light_net_error);
            }

            messageInfo.setText(getResources().getString(R.string.expert_network_error_check));
        }
        // Retry reopens with current_chapter_index, not the order just stored in
        // current_chapter_offest, and passes a null page type.
        gotoButton.setOnClickListener(new RetryListener() {
            @Override
            public void onViewClick(View v) {
                showLoading();
                chapterPresenter.switchPage(bookDetail.getCurrent_chapter_id(), bookDetail.getCurrent_chapter_index(), 0, null);
            }
        });
    }

    @Override
    public void onBackClick(View v) {
        finishByStar();
    }

    /**
     * Loads the given order as the PREVIOUS neighbour, with fId as the chapter it comes from.
     */
    @Override
    public void onChapterSwitched(String fId, String tId, int order) {
        chapterPresenter.switchPage(fId, order, 0, PageBitmapCache.PageType.PREVIOUS);
    }

    @Override
    public void onReaderError(ReaderException e) {
        showMessage(getResources().getString(R.string.expert_load_fail), getResources().getString(R.string.expert_reload));
    }

    @Override
    public void onEditorActionDone(TextView v, int actionId, KeyEvent event) {

    }

    /**
     * Loads the given order as the NEXT neighbour, with fromId as the chapter it comes from.
     */
    @Override
    public void onSourceChanged(String fromId, String toId, int order) {
        chapterPresenter.switchPage(fromId, order, 0, PageBitmapCache.PageType.NEXT);
    }

    /**
     * Skips the request when the widget already holds a previous chapter in its cache.
     */
    private void downloadPreChapter(String chapterId, int pre_chapter_id) {
        if (readerWidget != null && !readerWidget.hasPreviousChapterCached()) {
            Logger.debug("download pre chapter:" + pre_chapter_id);
            chapterPresenter.loadChapter(chapterId, pre_chapter_id);
        }
    }

    /**
     * Readiness is checked through ReaderManager, not the widget; showChapter and
     * onChapterDownloaded clear its preloading flag.
     */
    private void downloadNextChapter(String chapterId, int next_chapter_id) {
        if (readerWidget != null && (!readerManager.isNextChapterReady())) {
            Logger.debug("download next chapter:" + next_chapter_id);
            chapterPresenter.preloadChapter(next_chapter_id);

        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // The end of loading is also when the first-open mask is taken down.
        if (loading) {
            showLoading();
        } else {
            hideLoading();
            // flyPage is null only if this callback arrives before initView has found the views.
            if (flyPage == null) {
                return;
            }
            if (flyPage.getVisibility() == View.VISIBLE) {
                flyPage.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onSeekBarChanged(SeekBar seekBar, int progress, boolean fromUser, int progressChange) {
        Logger.info("onChapterProgressChange progress: %d  formUser:%b", progress, fromUser);
        if (readerWidget != null) {
            readerWidget.notifyProgress(progress, progressChange);
        }
    }

    @Override
    public void onChapterClick(View v, final String fromId, final int order, boolean isClick) {
        Logger.info("onChapterClick chapter_id: %s", fromId);
        if (bookMenuWidget != null) {
            bookMenuWidget.hideMenu();
        }
        readerWidget.clearPreviousChapter();
        readerWidget.clearNextChapter();
        chapterPresenter.switchPage(bookDetail.getCurrent_chapter_id(), order, 0, PageBitmapCache.PageType.INIT);
        if (order >= 2) {
            chapterPresenter.switchPage("", order - 1, 0, PageBitmapCache.PageType.PREVIOUS);
        }
        // Marks the read time as changed so the next five-minute tick reports it.
        ReaderManager.getInstance().setReadTimeChanged(true);
    }

    /**
     * First-open path from the presenter. It opens the book in the widget with the text scale
     * taken from the saved size, makes this activity the menu's listener and fills the menu with
     * the book's details. It then fetches the chapter list.
     */
    @Override
    public void showContent(BookInfo bookInfo, StorageConfig entity) {
        showContentView();
        ReaderUtils.init();
        if (readerWidget != null) {
            // The log labels getSuffix as the chapter id and getRetryCount as the offset.
            Logger.info("chapter_id:" + entity.getSuffix() + " offset:" + entity.getRetryCount());
            float textScale = chapterPresenter.getFontSize(ReaderThemes.getTextSize());
            readerWidget.openBook(bookInfo, entity, textScale, this);
            bookMenuWidget.setOnMenuItemClickListener(this);
            bookMenuWidget.setBookInfo(bookDetail.getBook_id(), bookDetail.getChapter_count(),
                    bookDetail.getPalyorder(), bookDetail.getBook_name(), entity.getSuffix(), bookDetail.getCurrent_chapter_offest(), bookDetail.getReview_status() != 0, bookDetail.getIs_star());
            loadChapterList();
        }

    }

    /**
     * Neighbour chapters arrive here: NEXT goes to the widget's next slot and PREVIOUS to its
     * previous slot; INIT or a null type only updates lastChapterId.
     */
    @Override
    public void showChapterWithMenu(StorageConfig entity, PageBitmapCache.PageType type) {
        String chapterId = entity.getSuffix();
        Logger.info("prepareChapter chapter_id:" + chapterId);
        lastChapterId = chapterId;
        if (readerWidget != null) {
            if (type == PageBitmapCache.PageType.NEXT) {
                readerWidget.setNextChapter(entity);
            } else if (type == PageBitmapCache.PageType.PREVIOUS) {
                readerWidget.setPreChapter(entity);
            }
        }
    }

    /**
     * Current-chapter result: clears the preloading flag, moves the menu's progress bar to
     * bean.getMode(), hands the chapter to the widget and removes any failure panel.
     */
    @Override
    public void showChapter(StorageConfig bean) {
        if (readerWidget != null) {
            readerManager.setPreloading(false);
            bookMenuWidget.setChapterProgress(bean.getMode());
            readerWidget.setChapterEntity(bean);
            hideErrorView();
        }
    }

    /**
     * Replaces the whole entity, so fields set earlier on the old object, such as the current
     * chapter id, are read from the new one from here on.
     */
    @Override
    public void showDetail(BookDetailEntity bookDetail) {
        this.bookDetail = bookDetail;
    }

    @Override
    public void onElementsTouched(String chapterId, String text, List<ReaderElement> elements, ReaderEvent event) {
        // Only event type 0, logged as a single tap, opens the menu; other touch types are
        // ignored.
        if (event.getType() == 0) {
            Logger.info("onSingleTapUp");
            bookMenuWidget.showMenu();
        }
    }

    @Override
    public void onPageChanged(String chapter_id, int page_index, int page_size, String toast) {

        if (null != bookMenuWidget) {
            // The jump tip is refreshed only while the seek-bar dialog is showing. A page_size of
            // 0 is shown as 1; with page_size 12 and 300 chapters the tip reads 跳转至：12/300.
            if (SeekBarTipDialog.getInstance(this) != null && SeekBarTipDialog.getInstance(this).isShowing()) {
                if (page_size == 0) {
                    page_size = 1;
                }
                SeekBarTipDialog.getInstance(this).setTip("跳转至：" + (page_size) + "/" + bookDetail.getChapter_count());
            }
        }
    }

    @Override
    public void onProgressSaved(String fromId, String toId) {

    }

    @Override
    public void onPageReady(String chapter_id, int page_index, int max_index, int pre_chapter_id, int next_chapter_id, int offset, boolean refresh, String fromId) {
        // The log prints page_index under "total" and max_index under "index".
        Logger.debug("onReaderProgress total :%d  index:%d pre_chapter_id :%s next_chapter_id :%s", page_index, max_index, pre_chapter_id, next_chapter_id);
        // Percentage max_index / page_index, truncated: 3 of 10 gives 30 and fetches the previous
        // chapter, 7 of 10 gives 70 and fetches the next, and exactly 50 fetches neither. With
        // page_index 0 and max_index above 0 the result is infinite and casts to Integer.MAX_VALUE
        // (next); with both 0 it is NaN and casts to 0 (previous).
        int progress = (int) (max_index * 1.0F / (page_index * 1.0F) * 100);
        if (progress < 50) {
            //下载前一章
            downloadPreChapter(chapter_id, pre_chapter_id);
        } else if (progress > 50) {
            //下载后一章
            downloadNextChapter(chapter_id, next_chapter_id);
        }
    }

    @Override
    public void onChapterDownloaded(String next_chapter_id, String fromId, final int order, String toId) {
        // A finished download ends preloading and moves the menu to the new chapter and order.
        readerManager.setPreloading(false);
        if (bookMenuWidget != null) {
            bookMenuWidget.setCurrentChapter(next_chapter_id);
            bookMenuWidget.setChapterProgress(order);
            ReaderManager.getInstance().setReadTimeChanged(true);

            // One second later the chapter detail for this order is requested with is_preloading
            // "0"; the response is not read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    CustomApi api = CustomApiClient.getInstance().getCustomApi();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("novel_id", bookDetail.getBook_id());
                    map.put("order", String.valueOf(order));
                    map.put("is_preloading", "0");
                    api.chapterDetail(map).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ChapterDetailModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ChapterDetailModel data) {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }, 1000);


        }

    }

    @Override
    protected void onNetworkStateChanged(NetStateChange.NetStateData event) {

    }

    /**
     * 定时任务更新阅读时长
     */
    private void scheduleReadTimer() {
        // 5 * 60 * 1000 = 300000 ms; each tick reschedules itself from readTimeRunnable.
        handler.postDelayed(readTimeRunnable, 5 * 60 * 1000);
    }

    /**
     * 取消定时任务更新阅读时长
     */
    private void cancelReadTimer() {
        handler.removeCallbacks(readTimeRunnable);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 9999 only logs whether WRITE_SETTINGS is granted; Settings.System.canWrite
        // exists from API 23, hence the version check.
        if (requestCode == 9999) {
            Logger.info("onActivityResult GOTO_SYSTEM_SETTING ");
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(this)) {
                    Logger.info("WRITE_SETTINGS permission granted");
                } else {
                    Logger.warning("WRITE_SETTINGS permission not granted");
                }
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 9) {
                if (bookDetail == null) {
                    return;
                }
            } else if (requestCode == 1002) {

            } else if (requestCode == 1007) {

            } else if (requestCode == 2005) {

            } else if (requestCode == 10103) {
                if (bookDetail == null) {
                    return;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Logger.warning("onActivityResult");
            if (requestCode == 2000
                    || requestCode == 2001
                    || requestCode == 2005
                    || requestCode == 2010
                    || requestCode == 2011) {
                if (readerWidget != null) {
                    readerWidget.resetPageState();
                }

            }
        }
    }

    @Override
    public void openSettingMenu() {
        Logger.info("Max", "openSettingMenu");
        int currentMode = ReaderThemes.getTheme();
        settingMenu = new ReadSettingMenu(context, currentMode, new ReadSettingMenu.SettingMenuListener() {
            @Override
            public void onRedSelected(View view, boolean deep) {
                // Deep selections use the single-digit code and light ones the doubled code: deep
                // red is 5, light red 55. The other colours below follow the same pattern.
                int mode = deep ? 5 : 55;
                switchTheme(mode, deep);
            }

            @Override
            public void onProtectEyesChanged(boolean deep) {
                // Switches between the deep and light variants of the current colour family,
                // setting status bar and style directly before switchTheme saves the code; theme
                // 44 with deep true becomes 4. Night (1) and unknown codes fall to default and
                // only clear the dark-mode flag.
                int themeMode = ReaderThemes.getTheme();
                switch (themeMode) {
                    case 2:
                    case 22:
                        if (deep) {
                            applyStatusBarColor(R.color.reader_bg_gray_protect_eyes);
                            readerWidget.setTheme(R.style.ReaderGrayTheme);
                            switchTheme(2, true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_gray);
                            readerWidget.setTheme(R.style.ReaderLightGrayTheme);
                            switchTheme(22, false);
                        }
                        break;
                    case 3:
                    case 33:
                        if (deep) {
                            applyStatusBarColor(R.color.reader_bg_green);
                            readerWidget.setTheme(R.style.ReaderGreenTheme);
                            switchTheme(3, true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_green);
                            readerWidget.setTheme(R.style.ReaderLightGreenTheme);
                            switchTheme(33, false);
                        }
                        break;
                    case 4:
                    case 44:
                        if (deep) {
                            applyStatusBarColor(R.color.reader_bg_blue);
                            readerWidget.setTheme(R.style.ReaderBlueTheme);
                            switchTheme(4, true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_blue);
                            readerWidget.setTheme(R.style.ReaderLightBlueTheme);
                            switchTheme(44, false);
                        }
                        break;
                    case 5:
                    case 55:
                        if (deep) {
                            applyStatusBarColor(R.color.reader_bg_red);
                            readerWidget.setTheme(R.style.ReaderRedTheme);
                            switchTheme(5, true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_red);
                            readerWidget.setTheme(R.style.ReaderLightRedTheme);
                            switchTheme(55, false);
                        }
                        break;
                    case 6:
                    case 66:
                        if (deep) {
                            applyStatusBarColor(R.color.reader_bg_yellow);
                            readerWidget.setTheme(R.style.ReaderYellowTheme);
                            bookMenuWidget.setThemeMode(6);
                            switchTheme(6, true);
                        } else {
                            applyStatusBarColor(R.color.reader_bg_light_yellow);
                            readerWidget.setTheme(R.style.ReaderLightYellowTheme);
                            bookMenuWidget.setThemeMode(66);
                            switchTheme(66, false);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every theme, night included.
                YokaApplication.isDarkMode = false;
            }

            @Override
            public void onGreenSelected(View view, boolean deep) {
                int mode = deep ? 3 : 33;
                switchTheme(mode, deep);
            }

            @Override
            public void onGraySelected(View view, boolean deep) {
                int mode = deep ? 2 : 22;
                switchTheme(mode, deep);
            }

            @Override
            public void onBlueSelected(View view, boolean deep) {
                int mode = deep ? 4 : 44;
                switchTheme(mode, deep);
            }

            @Override
            public void onYellowSelected(View view, boolean deep) {
                int mode = deep ? 6 : 66;
                switchTheme(mode, deep);
            }

            // Enabled stores spacing 0 and disabled stores 1; a call that isFastDoubleClick()
            // flags as a fast repeat changes nothing.
            @Override
            public void onLineSpacingChanged(boolean enabled) {
                if (readerWidget == null) {
                    return;
                }
                if (enabled) {
                    if (!isFastDoubleClick()) {
                        ReaderThemes.saveSpacingSize(0);
                        readerWidget.applyFontConfig(0);
                    }
                } else if (!isFastDoubleClick()) {
                    ReaderThemes.saveSpacingSize(1);
                    readerWidget.applyFontConfig(1);
                }
            }

            @Override
            public void onFontSizeChanged(int size, int level) {
                changeFontSize(size, level);
            }

            @Override
            public void onFlipModeChanged(View view, boolean enabled) {
                // Enabled maps to flip mode 2 and disabled to 1, routed to onSettingItemClick
                // through the menu's listener when one is set.
                if (enabled) {
                    if (bookMenuWidget.menuItemListener != null) {
                        bookMenuWidget.menuItemListener.onSettingItemClick(view, 2);
                    }
                } else if (bookMenuWidget.menuItemListener != null) {
                    bookMenuWidget.menuItemListener.onSettingItemClick(view, 1);
                }
            }
        });
        // Shown anchored at the bottom of the content layout.
        settingMenu.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPreChapterClick(View v) {
        // Rapid repeated taps are dropped by the isFastDoubleClick() guard.
        if (!isFastDoubleClick()) {
            if (readerWidget != null) {
                // An index of 0 or below means there is no earlier chapter, which the toast
                // reports. Otherwise the previous chapter is opened as INIT and, from order 2
                // upward, the one before it is loaded as PREVIOUS: previous index 5 loads 5 then
                // 4.
                if (readerWidget.getPreChapterIndex() > 0) {
                    StorageConfig entity = readerWidget.getChapterEntity();
                    chapterPresenter.switchPage(entity.getSuffix(), readerWidget.getPreChapterIndex(), 0, PageBitmapCache.PageType.INIT);
                    if (readerWidget.getPreChapterIndex() >= 2) {
                        chapterPresenter.switchPage("", readerWidget.getPreChapterIndex() - 1, 0, PageBitmapCache.PageType.PREVIOUS);
                    }
                    ReaderManager.getInstance().setReadTimeChanged(true);
                } else {
                    ToastUtil.showToast(context.getResources().getString(R.string.bookcontent_fist_chapter));
                }
            }
        }

    }


    public void goToNextChapter() {
        if (!isFastDoubleClick()) {
            if (readerWidget != null) {
                // With a next chapter it is loaded with the NEXT type and its predecessor as
                // PREVIOUS: next index 6 loads 6 then 5. With none (index 0 or below) the
                // recommendation screen opens with the book id, name and end flag.
                if (readerWidget.getNextChapterIndex() > 0) {
                    StorageConfig entity = readerWidget.getChapterEntity();
                    chapterPresenter.switchPage(entity.getSuffix(), readerWidget.getNextChapterIndex(), 0, PageBitmapCache.PageType.NEXT);
                    if (readerWidget.getNextChapterIndex() >= 2) {
                        chapterPresenter.switchPage("", readerWidget.getNextChapterIndex() - 1, 0, PageBitmapCache.PageType.PREVIOUS);
                    }
                    ReaderManager.getInstance().setReadTimeChanged(true);
                } else {
                    Intent intent = new Intent(context, RecommendNovelActivity.class);
                    intent.putExtra("novel_id", bookDetail.getBook_id());
                    intent.putExtra("novel_name", bookDetail.getBook_name());
                    intent.putExtra("is_end", bookDetail.isIs_end());
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onNextChapterClick(View v) {
        goToNextChapter();
    }

    /**
     * Long presses of volume keys are reported as unhandled; onKeyDown already turned the page on
     * the first press and ignores the repeats.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Only the first down event (repeat count 0) posts a page turn; repeats from holding
            // the key just set volumeKeyRepeating, so holding turns one page. startTracking lets
            // the system report the long press, and returning true consumes the key so the volume
            // does not change.
            case KeyEvent.KEYCODE_VOLUME_UP:// 音量加键按下
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    volumeKeyRepeating = false;
                    EventBus.getDefault().post(new VolumeButtonControlNotify(true));
                } else {// 长按
                    volumeKeyRepeating = true;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减键按下
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    volumeKeyRepeating = false;
                    EventBus.getDefault().post(new VolumeButtonControlNotify(false));
                } else {// 长按
                    volumeKeyRepeating = true;
                }
                return true;
            // The menu key opens the reader menu unless it is already open; back goes through
            // finishByStar so the shelf prompt and time report run.
            case KeyEvent.KEYCODE_MENU:
                if (readerWidget != null && bookMenuWidget != null) {
                    if (!bookMenuWidget.isMenuShowing()) {
                        bookMenuWidget.showMenu();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                finishByStar();
                return true;
            // Other keys are passed to super.onKeyLongPress, and its result is returned.
            default:
                Logger.debug("Max", "keyCode--->" + keyCode);
                break;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onModeChanged(int mode) {
        if (readerWidget == null) {
            return;
        }
        // The background is read from ReaderSettings before the new code is saved below.
        contentLayout.setBackgroundColor(getResources().getColor(ReaderSettings.getBackgroundColorRes()));
        boolean isDay = YokaApplication.isDarkMode;
        ReaderThemes.saveTheme(mode);
        YokaApplication.isDarkMode = false;
        switch (mode) {

            case 1:
                // Night is the only code that uses applyStatusBarColor; the others use the
                // light-status-bar variant.
                YokaApplication.isDarkMode = true;
                applyStatusBarColor(R.color.reader_night_bg);
                readerWidget.setTheme(R.style.ReaderNightTheme);
                break;
            case 3:
                applyLightStatusBarColor(R.color.reader_bg_green);
                readerWidget.setTheme(R.style.ReaderGreenTheme);
                break;
            case 6:
                applyLightStatusBarColor(R.color.reader_bg_yellow);
                readerWidget.setTheme(R.style.ReaderYellowTheme);
                break;
            case 5:
                applyLightStatusBarColor(R.color.reader_bg_red);
                readerWidget.setTheme(R.style.ReaderRedTheme);
                break;
            case 2:
                applyLightStatusBarColor(R.color.reader_bg_gray_protect_eyes);
                readerWidget.setTheme(R.style.ReaderGrayTheme);
                break;

            case 4:
                applyLightStatusBarColor(R.color.reader_bg_blue);
                readerWidget.setTheme(R.style.ReaderBlueTheme);
                break;

            case 33:
                applyLightStatusBarColor(R.color.reader_bg_light_green);
                readerWidget.setTheme(R.style.ReaderLightGreenTheme);
                break;

            case 66:
                applyLightStatusBarColor(R.color.reader_bg_light_yellow);
                readerWidget.setTheme(R.style.ReaderLightYellowTheme);
                break;

            case 55:
                applyLightStatusBarColor(R.color.reader_bg_light_red);
                readerWidget.setTheme(R.style.ReaderLightRedTheme);
                break;

            case 22:
                applyLightStatusBarColor(R.color.reader_bg_gray);
                readerWidget.setTheme(R.style.ReaderLightGrayTheme);
                break;

            case 44:
                applyLightStatusBarColor(R.color.reader_bg_light_blue);
                readerWidget.setTheme(R.style.ReaderLightBlueTheme);
                break;

            default:
                break;
        }

    }

    @Override
    public void onSettingItemClick(View v, int mode) {
        if (readerWidget == null) {
            return;
        }
        if (!isFastDoubleClick()) {
            ReaderThemes.saveFlipType(mode);
            chapterPresenter.applyPageAnimation(readerWidget, mode);
        }

    }

    /**
     * 切换阅读主题并同步菜单与设置面板
     */
    private void switchTheme(int mode, boolean deep) {
        // Does nothing when the code equals the menu's current theme, so reselecting the same
        // colour sends no updates. Otherwise it saves the code, tells the menu and its listener,
        // and puts the menu in night mode. It also refreshes the open panel's colour, eye-protect
        // and theme state.
        if (mode != bookMenuWidget.theme) {
            ReaderThemes.saveTheme(mode);
            bookMenuWidget.setThemeMode(mode);
            BookMenuListener listener = bookMenuWidget.menuItemListener;
            if (listener != null) {
                listener.onModeChanged(mode);
            }
            bookMenuWidget.setNightMode(true);
            ReadSettingMenu menu = this.settingMenu;
            if (menu != null) {
                menu.updateColorSelection(mode);
                this.settingMenu.updateProtectEyes(deep);
                this.settingMenu.setThemeMode(mode);
                this.settingMenu.applyTheme();
            }
        }
    }

    /**
     * 修改字号后重新排版当前章节
     */
    private void changeFontSize(int size, int level) {
        if (readerWidget != null) {
            // After saving, the text scale is recomputed and both neighbours are dropped, since
            // their pages were laid out at the old scale; the previous chapter (current order
            // minus 1) is reloaded when the current order is 2 or more.
            ReaderThemes.saveTextSize(size, level);
            readerWidget.setTextScale(chapterPresenter.getFontSize(size));
            readerWidget.clearPreviousChapter();
            readerWidget.clearNextChapter();
            if (readerManager.getCurrentChapterOrder() >= 2) {
                chapterPresenter.switchPage("", readerManager.getCurrentChapterOrder() - 1, 0, PageBitmapCache.PageType.PREVIOUS);
            }
        }
    }

    /**
     * Fetches the book detail again and reopens the reader at the server's user_read_order,
     * clearing neighbours as a chapter-list jump does. Errors are ignored, leaving the current
     * page in place.
     */
    private void loadBookDetail() {
        CustomApi api = CustomApiClient.getInstance().getCustomApi();
        HashMap<String, String> map = new HashMap<>();
        map.put("novel_id", bookDetail.getBook_id());
        map.put("click_source", "index_recmd_book_shelf_remd_novel");
        api.getNovelDetail(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BookDetailModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BookDetailModel data) {
                        //请求阅读器数据
                        bookDetail.setCurrent_chapter_index(data.data.user_read_order);
                        // Both branches set the progress bar to user_read_order.
                        if (bookDetail.getCurrent_chapter_index() == 1) {
                            bookMenuWidget.setChapterProgress(1);
                        } else {
                            bookMenuWidget.setChapterProgress(data.data.user_read_order);
                        }
                        readerWidget.clearPreviousChapter();
                        readerWidget.clearNextChapter();
                        chapterPresenter.switchPage(bookDetail.getCurrent_chapter_id(), data.data.user_read_order, 0, PageBitmapCache.PageType.INIT);
                        if (data.data.user_read_order >= 2) {
                            chapterPresenter.switchPage("", data.data.user_read_order - 1, 0, PageBitmapCache.PageType.PREVIOUS);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests the whole chapter list as one page: limit is the book's chapter count, so a book of
     * 300 chapters asks for page 1 with limit 300. Only a response with code 0 replaces
     * chapterList and is handed to the menu; errors keep the previous list.
     */
    private void loadChapterList() {
        CustomApi api = CustomApiClient.getInstance().getCustomApi();
        HashMap<String, String> map = new HashMap<>();
        map.put("novel_id", bookDetail.getBook_id());
        map.put("page", "1");
        map.put("limit", String.valueOf(bookDetail.getChapter_count()));
        map.put("sort", "0");
        api.novelChapterList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChapterListModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ChapterListModel data) {
                        if (data.code == 0) {
                            chapterList = data.data.data;
                            bookMenuWidget.setChapterList(chapterList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks whether to add the book to the shelf before leaving. Confirm sends the shelf request
     * and cancel skips it. Success, a non-zero code, a request error and cancel each end in
     * reportAndFinish, and a non-zero code also shows the server message.
     */
    private void showStarDialog() {
        loadingDialog = AddBookShelfDialog.getInstance(this);
        loadingDialog.create();
        loadingDialog.show();
        loadingDialog.setListener(new AddBookShelfDialog.AddBookShelfListener() {
            @Override
            public void onConfirm() {
                loadingDialog.close();
                CustomApi api = CustomApiClient.getInstance().getCustomApi();
                HashMap<String, String> map = new HashMap<>();
                map.put("novel_id", bookDetail.getBook_id());
                api.bookShelfStar(map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseModel result) {
                                if (result.code == 0) {
                                    reportAndFinish();
                                } else {
                                    reportAndFinish();
                                    ToastUtil.showToast(result.msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                reportAndFinish();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

            @Override
            public void onCancel() {
                loadingDialog.close();
                reportAndFinish();
            }
        });
    }

    /**
     * Leaves the reader after reporting the time read since the last stamp; it does nothing once
     * onDestroy has set bookMenuWidget to null.
     */
    private void reportAndFinish() {
        if (bookMenuWidget != null) {
            if (bookMenuWidget.isMenuShowing()) {
                bookMenuWidget.hideMenu();
            }
            bookMenuWidget.dismissPopup();
            long openTime = PreferenceStore.getInstance().getLong("open_novel_time", 0L);
            long readTime = System.currentTimeMillis() - openTime;
            CustomApi api = CustomApiClient.getInstance().getCustomApi();
            HashMap<String, String> map = new HashMap<>();
            map.put("novel_id", bookDetail.getBook_id());
            // Same conversion as the timer: the millisecond difference is cast to int, then
            // divided by 1000.
            map.put("read_time", String.valueOf((int) readTime / 1000));
            api.reportReadNovelTime(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ReportReadNovelTime>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ReportReadNovelTime data) {
                            // A jump URL held by ReaderManager opens in CommonWebActivity before
                            // finishing; a URL containing /Recharge or /Login is replaced with the
                            // book's story-details page on the API base URL.
                            String url = ReaderManager.getInstance().getJumpUrl();
                            if (!TextUtils.isEmpty(url)) {
                                Intent i = new Intent(BookContentActivity.this, CommonWebActivity.class);
                                if (url.contains("/Recharge") || url.contains("/Login")) {
                                    i.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + bookDetail.getBook_id() + "&backStr=app");
                                } else {
                                    i.putExtra("JUMP_URL", url);
                                }

                                startActivity(i);
                            }
                            // finish is called once the read-time report gets a response or
                            // fails.
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            finish();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }


    /**
     * 电池电量变化的广播
     */
    class BatteryReceiver extends BroadcastReceiver {
        /**
         * Maps the battery broadcast to a level code: 5 while charging; otherwise level / scale *
         * 100 gives 0 at 100 or more, 1 for 75–99, 2 for 50–74, 3 for 5–49 and 4 below 5. Level 60
         * of scale 100 gives 60, so code 2.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // If both extras are missing, each defaults to -1, the ratio is 1 and the code is
                // 0.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int currentLer = 1;// 电池等级
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    currentLer = 5;
                } else {
                    int value = (int) (level * 1.0F / (scale * 1.0F) * 100);
                    if (value >= 100) {
                        currentLer = 0;
                    } else if (value >= 75 && value < 100) {
                        // 保持等级 1
                    } else if (value >= 50 && value < 75) {
                        currentLer = 2;
                    } else if (value >= 5 && value < 50) {
                        currentLer = 3;
                    } else {
                        currentLer = 4;
                    }
                }

                if (readerWidget != null) {
                    // The code is passed to setBrightness only when it differs from the widget's
                    // current battery status, so repeated broadcasts at the same level cause no
                    // call.
                    if (ReaderWidget.getBatteryStatus() != currentLer) {
                        readerWidget.setBrightness(currentLer);
                    }
                }
            }
        }
    }

}
