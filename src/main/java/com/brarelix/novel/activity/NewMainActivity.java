/*
 * Hosts the main screen: a bottom tab bar whose selections swap fragments, created on first use,
 * in one container, while tab 2 asks the server before opening the interactive-novel page.
 * onCreate binds the tab bar before initData, which creates the presenters, starts push, opens the
 * database, picks the first tab, follows redirect and push extras and may show the privacy dialog;
 * initData calls tabView, so this order is needed. Server results come back through onDataLoaded,
 * which dispatches on the model type to update red dots, cache user info or open a book. EventBus
 * events switch tabs, hide the dot or start the web login.
 */
package com.brarelix.novel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvivex.analyticssdk.BaseSdk;
import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.GeTuiIntentService;
import com.brarelix.novel.MyPushService;
import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseFragmentActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.dialog.PrivacyDialog;
import com.brarelix.novel.mine.presenter.UserPresenter;
import com.brarelix.novel.fragment.BookShelfFragment;
import com.brarelix.novel.fragment.CircleFragment;
import com.brarelix.novel.fragment.IndexFragment;
import com.brarelix.novel.fragment.MineFragment;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.model.OpenInteractNovelModel;
import com.brarelix.novel.model.eventbus.book.GoBookShelfPageNotify;
import com.brarelix.novel.model.eventbus.book.GoCirclePageNotify;
import com.brarelix.novel.model.eventbus.circle.CircleUnReadMessageDotNotify;
import com.brarelix.novel.model.eventbus.user.LoginTokenExpiredNotify;
import com.brarelix.novel.model.eventbus.user.LogoutSuccessNotify;
import com.brarelix.novel.module.bookcontent.activity.MessageActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.model.MessageRedDotModel;
import com.brarelix.novel.module.user.model.UserModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.ActivityStack;
import com.brarelix.novel.util.BookOpener;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.MyTabView;
import com.igexin.sdk.PushManager;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.ixlara.reader.settings.ReaderManager;
import com.umeng.analytics.MobclickAgent;

import lib.rx.permissions.PermissionRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class NewMainActivity extends BaseFragmentActivity implements
        DataView {

    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a second press while it is
     * true exits.
     */
    private Boolean backPressedOnce = false;

    private MyTabView tabView;

    private FragmentManager fragmentManager;

    private IndexFragment indexFragment;

    private BookShelfFragment bookShelfFragment;

    private CircleFragment circleFragment;

    private MineFragment mineFragment;

    /**
     * Maps tab index to its fragment once created; only keys 0, 1, 3 and 4 are ever stored, so
     * looking up -1 gives null.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    /**
     * -1 until the first showFragment call, so that first call finds nothing to hide.
     */
    private int currentTabIndex = -1;

    private CustomPresenter mainPresenter;

    private PermissionRequester permissionRequester;

    /**
     * Used here only to load the logged-in user's personal info, whose UserModel result
     * onDataLoaded caches.
     */
    private UserPresenter welfareSocietyManager;

    private PrivacyDialog privacyDialog;
    /**
     * Intent extra keys read by initData: a first page index of 0 or absent shows tab 0, anything
     * else tab 1; a redirect type above 0 sends the link url through handleRedirect.
     */
    public static final String EXTRA_FIRST_PAGE_INDEX = "first_page_index";
    public static final String EXTRA_REDIRECT_TYPE = "redirect_type";
    public static final String EXTRA_LINK_URL = "link_url";
    private int redirectType;
    private String linkUrl;
    /**
     * Last red-dot result kept from onDataLoaded; null until the first successful response.
     */
    private MessageRedDotModel messageRedDotModel;

    /**
     * 展示指定的Fragment
     *
     * @param fragmentIndex Index
     */
    private void showFragment(int fragmentIndex) {
        // The transaction is begun before the early return, so re-selecting the current tab leaves
        // it uncommitted and changes nothing.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //直接返回当前正在显示的 Fragment
        if (fragmentIndex == currentTabIndex) {
            return;
        }
        //隐藏之前的 Fragment
        Fragment lastFragment = fragmentCache.get(currentTabIndex);
        if (lastFragment != null) {
            ft.hide(lastFragment);
        }

        // Each fragment is created at most once and then only shown or hidden, so its state
        // survives tab switches. Example: the first switch from 0 to 3 hides the index fragment,
        // adds a new circle fragment to R.id.replaced and stores it under key 3.
        if (fragmentIndex == 0 && indexFragment == null) {
            indexFragment = new IndexFragment();
            fragmentCache.put(fragmentIndex, indexFragment);
            ft.add(R.id.replaced, indexFragment);
        }
        if (fragmentIndex == 1 && bookShelfFragment == null) {
            bookShelfFragment = new BookShelfFragment();
            fragmentCache.put(fragmentIndex, bookShelfFragment);
            ft.add(R.id.replaced, bookShelfFragment);
        }
        if (fragmentIndex == 3 && circleFragment == null) {
            circleFragment = new CircleFragment();
            fragmentCache.put(fragmentIndex, circleFragment);
            ft.add(R.id.replaced, circleFragment);
        }
        if (fragmentIndex == 4 && mineFragment == null) {
            mineFragment = new MineFragment();
            fragmentCache.put(fragmentIndex, mineFragment);
            ft.add(R.id.replaced, mineFragment);
        }
        currentTabIndex = fragmentIndex;
        ft.show(fragmentCache.get(fragmentIndex));
        // commitAllowingStateLoss lets a switch go through even after the activity's state has
        // been saved, accepting that the change may be lost on restore.
        ft.commitAllowingStateLoss();
    }


    @TargetApi(19)
    private void handleBackPress() {
        exitAfterDoubleBack();
    }

    private void handleRedirect() {
        if (redirectType == 1) {//跳转网页
            // A link containing "//" is treated as a full URL for OtherWebActivity; otherwise it
            // is a path: "/?path=%2Fvip" becomes "%2Fvip", decodes to "/vip" and opens apiBaseUrl
            // + "/vip" in CommonWebActivity.
            if (linkUrl.contains("//")) {
                openOtherWeb(linkUrl);
            } else {
                try {
                    String url = linkUrl.replace("/?path=", "");
                    String jumpUrl = URLDecoder.decode(url, "UTF-8");
                    openCommonWeb(ApiUrls.apiBaseUrl + jumpUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (redirectType == 2) {//跳转小说详情
            // For types 2 and 3 linkUrl carries only an id, appended to the page's query string.
            openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" +
                    linkUrl + "&click_source=start_ad_page&backStr=app");
        } else if (redirectType == 3) {//跳转书籍详情
            openCommonWeb(ApiUrls.apiBaseUrl + "/BookDetails?1click_source=index&backStr=app&libraryId=" +
                    linkUrl);
        } else if (redirectType == 4) {//跳转话题详情
            // linkUrl is passed on as the topic's dynamic_id; type 5 ignores it.
            openTopicDetail(linkUrl);
        }else if (redirectType == 5) {//跳转互动小说
            openInteractiveNovel();
        }
    }

    /**
     * Closing and nulling the field makes later calls from the dialog callbacks or onDestroy a
     * no-op.
     */
    private void releasePrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.close();
            privacyDialog = null;
        }
    }

    private void exitApp() {
        // Exits by clearing the app's activity stack rather than finishing only this activity.
        ActivityStack.getInstance().clearStack();
    }

    @SuppressLint("CheckResult")
    private void initData() {
        welfareSocietyManager = new UserPresenter(this);
        mainPresenter = new CustomPresenter(this);
        permissionRequester = new PermissionRequester(this);
        // Push initialization waits for the permission prompt to finish, but both outcomes run the
        // same call.
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {
            if (granted) {
                PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
            } else {
                PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
            }
        });
        // The intent service is registered at once, without waiting for the permission result.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);

        // The database and fragment manager must be ready before the first tab is shown below.
        DbHelper.initDatabase(this);
        fragmentManager = getSupportFragmentManager();

        // A non-zero first page index selects the bookshelf through the tab view rather than by
        // calling showFragment directly.
        if (getIntent().getIntExtra(EXTRA_FIRST_PAGE_INDEX, 0) == 0) {
            showFragment(0);
        } else {
            tabView.setCurrentTab(1);
        }
        redirectType = getIntent().getIntExtra(EXTRA_REDIRECT_TYPE, 0);
        linkUrl = getIntent().getStringExtra(EXTRA_LINK_URL);
        if(redirectType>0){
            handleRedirect();
        }
        // The stored time is in milliseconds and goes to the server in seconds: 90000 becomes 90.
        long clickTime = PreferenceStore.getInstance().getLong("open_welfare_society_time", 0L);
        mainPresenter.loadMessageRedDot(clickTime / 1000);
        if (CommonUtils.isLoggedIn()) {
            welfareSocietyManager.loadPersonalInfo();
        }
        // The dialog appears until the user agrees once; agreeing stores 1 so later launches skip
        // it, while disagreeing ends the analytics session and clears every activity.
        if (PreferenceStore.getInstance().getInt("is_agree_privacy_statement", 0) == 0) {
            privacyDialog = PrivacyDialog.newInstance(this);
            privacyDialog.create();
            privacyDialog.show();
            privacyDialog.setOnPrivacyActionListener(new PrivacyDialog.OnPrivacyActionListener() {
                @Override
                public void onDisagree() {
                    releasePrivacyDialog();
                    MobclickAgent.onKillProcess(NewMainActivity.this);
                    ActivityStack.getInstance().clearStack();
                }

                @Override
                public void onPrivacyClick() {
                    Intent intent = new Intent(NewMainActivity.this, CommonWebActivity.class);
                    intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + "/privacy");
                    startActivity(intent);
                }

                @Override
                public void onAgree() {
                    PreferenceStore.getInstance().putInt("is_agree_privacy_statement", 1);
                    releasePrivacyDialog();
                }

                @Override
                public void onAgreementClick() {
                    Intent intent = new Intent(NewMainActivity.this, CommonWebActivity.class);
                    intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + "/Agreement");
                    startActivity(intent);
                }
            });
        }
        // Push extras on the launching intent are handled last, after the first tab is set up;
        // later intents arrive through onNewIntent.
        handleNotifyIntent(getIntent());
    }

    private void initTabView() {
        tabView = (MyTabView) findViewById(R.id.my_tab_view);
        tabView.setTabListener(new MyTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int tabIndex) {
                // Tab 2 never shows a fragment: it asks the server, and the page opens from
                // onDataLoaded when an OpenInteractNovelModel succeeds.
                if(tabIndex ==2){
                    mainPresenter.openInteractNovel();
                    return;
                }
                // Selecting the bookshelf refreshes it only if it already exists; a first visit
                // creates it in showFragment.
                if (tabIndex == 1) {
                    if (bookShelfFragment != null) {
                        bookShelfFragment.reloadAfterLogin();
                    }
                } else if (tabIndex == 3) {
                    EventTracker.trackSweetCircleClick(NewMainActivity.this);
                }
                showFragment(tabIndex);
            }
        });
    }

    private void openInteractiveNovel() {
        // Records the open time and tracks the click before starting the page; redirect type 5 and
        // the server reply both come through here.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(this);
        Intent intent = new Intent(this, InteractiveNovelsPageActivity.class);
        startActivity(intent);
    }

    private void openWebLogin() {
        // The intent uses the top activity as its context but is started from this activity.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(activity, WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    /**
     * 返回键点击 2s内再次点击返回键退出
     */
    protected void exitAfterDoubleBack() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            ToastUtil.showToast(R.string.press_again_quit);
            // The timer resets the flag on its own thread after 2000 ms; a second press inside
            // that window calls exitApp.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            exitApp();
        }
    }

    public void updateMessageDot() {
        // Checks only message_num, so once task_center is zeroed the dot stays just while unread
        // messages remain; needs messageRedDotModel to be non-null.
        if (messageRedDotModel.data.message_num > 0) {
            tabView.setMineUnreadVisibility(View.VISIBLE);
        } else {
            tabView.setMineUnreadVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the double-press exit check.
        super.onBackPressed();
        handleBackPress();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.lib_system_bar_color);
        setContentView(R.layout.activity_new_main);
        // The tab view must be bound before initData, which may call tabView.setCurrentTab.
        initTabView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a privacy dialog still open when the activity goes away.
        releasePrivacyDialog();
    }

    /**
     * The circle unread event is received but changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleUnReadMessageDotNotify notify) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginTokenExpiredNotify notify) {
        // An expired login token opens the web login page, with the top activity as the intent's
        // context.
        openWebLogin();
    }

    /**
     * 监听手机back按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns true, so it goes to the double-press check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("yunli", "MainActivity onNewIntent");
        handleNotifyIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics SDK is told about pause and resume only in release builds.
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
        Log.i("yunli", "onResume : " + getIntent().getIntExtra("jump_page_type", 0));

    }

    private void openBookByOrder(String novelId, int order) {
        // The requested order becomes the reader's current chapter first; a logged-in user with a
        // saved record loads the record's chapter instead. Example: order 5 with a record at
        // chapter 12 loads chapter 12. The result returns to onDataLoaded as a ChapterDetailModel.
        ReaderManager.getInstance().setCurrentChapter(order);
        if (CommonUtils.isLoggedIn()) {
            ReedRecord record = DbHelper.loadRecord(this, novelId);
            if (record != null) {
                mainPresenter.loadChapterDetail(novelId, record.chapter, 0, "");
            } else {
                mainPresenter.loadChapterDetail(novelId, order, 0, "");
            }
        } else {
            mainPresenter.loadChapterDetail(novelId, order, 0, "");
        }
    }

    private void openTopicDetail(String dynamicId) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoBookShelfPageNotify notify) {
        // Events from other screens switch tabs by index: 1 for the bookshelf, 3 for the circle.
        tabView.setCurrentTab(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoCirclePageNotify notify) {
        tabView.setCurrentTab(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutSuccessNotify notify) {
        // After logout the mine-tab dot is hidden without waiting for new counts.
        tabView.setMineUnreadVisibility(View.GONE);
    }

    public void selectTab(int index) {
        tabView.setCurrentTab(index);
    }

    /**
     * The welfare society (task centre) was opened: its part of the message dot goes, unread
     * messages still show it.
     */
    public void clearWelfareSocietyUnread() {
        // Does nothing before the first red-dot result arrives.
        if (messageRedDotModel != null) {
            messageRedDotModel.data.task_center = 0;
            updateMessageDot();
        }
    }

    public void onMessageRedDot(MessageRedDotModel messageRedDotModel) {
        // This path does not keep the model, so clearWelfareSocietyUnread still works on the one
        // stored by onDataLoaded.
        updateRedDot(messageRedDotModel);
    }

    private void handleNotifyIntent(Intent intent) {
        // Without a jump_page_type string the intent carries no push target and nothing happens.
        if (TextUtils.isEmpty(intent.getStringExtra("jump_page_type"))) {
            return;
        }
        // 1 opens messages, 2 opens a book at the given order, 3 tracks the click and opens
        // jump_url under the API base url, 4 selects the bookshelf; other values do nothing.
        final int jumpPage = Integer.parseInt(intent.getStringExtra("jump_page_type"));
        String bookId = intent.getStringExtra("novel_id");
        String jump_url = intent.getStringExtra("jump_url");
        Log.i("yunli", "getNotify: " + jumpPage);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        switch (jumpPage) {
            case 1:
                Intent mIntent = new Intent(activity, MessageActivity.class);
                startActivity(mIntent);
                break;
            case 2:
                // A chapter jump without an order extra is dropped.
                if (TextUtils.isEmpty(intent.getStringExtra("order"))) {
                    return;
                }
                int order = Integer.parseInt(intent.getStringExtra("order"));
                openBookByOrder(bookId, order);
                break;
            case 3:
                EventTracker.trackPushClick(activity, jump_url);
                openCommonWeb(ApiUrls.apiBaseUrl + jump_url);
                break;
            case 4:
                tabView.setCurrentTab(1);
                break;
        }
    }

    private void updateRedDot(MessageRedDotModel messageRedDotModel) {
        MessageRedDotModel.DataBean dataBean = messageRedDotModel.data;
        // The mine dot shows for unread messages or task_center == 1; the heart dot follows
        // interact_novel. Example: message_num 0 with task_center 1 shows the mine dot.
        if (dataBean.message_num > 0 || dataBean.task_center == 1) {
            tabView.setMineUnreadVisibility(View.VISIBLE);
        } else {
            tabView.setMineUnreadVisibility(View.GONE);
        }
        if (messageRedDotModel.data.interact_novel == 1) {
            tabView.setHeartUnreadVisibility(View.VISIBLE);
        } else {
            tabView.setHeartUnreadVisibility(View.GONE);
        }
    }

    private void openOtherWeb(String jumpUrl) {
        Intent intent = new Intent(this, OtherWebActivity.class);
        intent.putExtra("JUMP_URL", jumpUrl);
        startActivity(intent);
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // Any non-zero code shows the server's msg as a toast whatever the model type; success
        // dispatches on the concrete type.
        if (data.code == 0) {
            if (data instanceof MessageRedDotModel) {
                messageRedDotModel = (MessageRedDotModel) data;
                updateRedDot(messageRedDotModel);
            } else if (data instanceof OpenInteractNovelModel) {
                openInteractiveNovel();
            } else if (data instanceof UserModel) {
                UserModel userModel = (UserModel) data;
                // User info is cached only when present; the gold amount comes from data.amount.
                if (userModel.data.user_info != null) {
                    UserCache.getInstance().putString("nickname", userModel.data.user_info.nickname);
                    UserCache.getInstance().putString("uid", userModel.data.user_info.user_id);
                    UserCache.getInstance().putInt("gold_amount", userModel.data.amount.gold_amount);
                }
            } else if (data instanceof ChapterDetailModel) {
                ChapterDetailModel chapterDetailModel = (ChapterDetailModel) data;
                saveChapterDetail(chapterDetailModel);
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
    }

    private void openCommonWeb(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    public void saveChapterDetail(ChapterDetailModel chapterDetailModel) {
        // Builds the entity from the loaded chapter's novel and chapter fields, then hands it to
        // BookOpener to open the reader.
        final BookDetailEntity entity = new BookDetailEntity();
        entity.setBook_id(chapterDetailModel.novel_id);
        entity.setChapter_count(chapterDetailModel.data.novel.chapter_count);
        entity.setCurrent_chapter_id(chapterDetailModel.data.chapter.id);
        entity.setIsLocal(0);
        entity.setAuthor(chapterDetailModel.data.novel.author_name);
        entity.setBook_name(chapterDetailModel.data.novel.title);
        entity.setContent(chapterDetailModel.data.chapter.content.content);
        entity.setFirst_chpaterid(chapterDetailModel.data.chapter.id);
        entity.setCurrent_chapter_id(chapterDetailModel.data.chapter.id);
        entity.setWord_count(chapterDetailModel.data.chapter.length);
        entity.setCurrent_chapter_name(chapterDetailModel.data.chapter.name);
        entity.setIs_end(chapterDetailModel.data.novel.is_end);
        // 登录状态下读取本地阅读记录
        if (CommonUtils.isLoggedIn()) {
            ReedRecord record = DbHelper.loadRecord(this, chapterDetailModel.novel_id);
            // A saved record supplies the chapter and page and syncs the reader's current chapter;
            // otherwise the book opens at offset 1 of the loaded chapter's order.
            if (record != null) {
                entity.setCurrent_chapter_index(record.chapter);
                entity.setCurrent_chapter_offest(record.page);
                ReaderManager.getInstance().setCurrentChapter(record.chapter);
            } else {
                entity.setCurrent_chapter_offest(1);
                entity.setCurrent_chapter_index(chapterDetailModel.data.chapter.order);
            }
        } else {
            entity.setCurrent_chapter_offest(1);
            entity.setCurrent_chapter_index(chapterDetailModel.data.chapter.order);
        }
        entity.setIs_star(chapterDetailModel.data.is_star);
        entity.setIs_long(chapterDetailModel.data.novel.is_long);
        BookOpener bookOpener = new BookOpener(this, entity);
        // onInvalid is empty, so an id the opener rejects leads to no action here.
        bookOpener.openBook(this, false, new BookOpener.IdCallback() {
            @Override
            public void onInvalid(String bookId) {
            }
        });

    }

}
