/*
 * Shows the user's paged book shelf in a grid or list, handles the daily sign-in with its reward
 * dialogs, and shows an optional floating banner. Every request goes through CustomPresenter, and
 * every reply comes back through onDataLoaded, which branches on the reply's model type. Shared
 * fields carry state between those replies: pageIndex and sortType drive paging, taskStatus and
 * dailyNovel drive the sign-in steps, and currentNovelId links a book click to the later chapter
 * reply. EventBus login, logout and refresh events reload the shelf. The isLogout and hidden flags
 * hold back sign-in dialogs.
 */
package com.brarelix.novel.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.InteractiveNovelsPageActivity;
import com.brarelix.novel.activity.NewMainActivity;
import com.brarelix.novel.activity.OtherWebActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.activity.BaseFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.model.eventbus.book.RefreshBookShelfListNotify;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.LogoutSuccessNotify;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.model.eventbus.user.WelfareSocietyUnreadNotify;
import com.brarelix.novel.module.bookcontent.activity.ShelfDeleteTogetherActivity;
import com.brarelix.novel.module.bookcontent.activity.WelfareSocietyActivity;
import com.brarelix.novel.module.bookcontent.adapter.ShelfBookGridListAdapter;
import com.brarelix.novel.module.bookcontent.adapter.ShelfBookNormalListAdapter;
import com.brarelix.novel.module.bookcontent.model.DailyNovelModel;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.module.user.model.BookShelfsModel;
import com.brarelix.novel.module.user.model.TaskFinishModel;
import com.brarelix.novel.module.user.model.TaskStatusModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.BookOpener;
import com.brarelix.novel.util.ChineseDateFormat;
import com.brarelix.novel.util.DialogManager;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.BookDetailPopup;
import com.brarelix.novel.widget.DaySignView;
import com.brarelix.novel.widget.NoContentView;
import com.brarelix.novel.widget.PopupHelper;
import com.brarelix.novel.widget.dialog.NeedLoginDialog;
import com.brarelix.novel.widget.dialog.RecommendSignAwardDialog;
import com.brarelix.novel.widget.dialog.SignAwardDialog;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.reader.settings.ReaderManager;
import com.ixlara.reader.guard.ReaderUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架
 */

public class BookShelfFragment extends BaseFragment implements DataView {

    /**
     * Pull-to-refresh container; its refresh and load-more callbacks go to RefreshListener, which
     * resets or advances pageIndex.
     */
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private RecyclerView recyclerView;
    private ImageView moreButton;
    private DaySignView daySignView;
    private TextView signButton;
    private CustomPresenter presenter;
    /**
     * Latest sign-in status reply; read again by the sign button, the TaskFinishModel branch and
     * both reward dialogs for the current day number.
     */
    private TaskStatusModel taskStatus;
    /**
     * Latest daily-novel reply; when it holds a novel, the plain reward dialog after sign-in is
     * skipped because the novel dialog was shown instead.
     */
    private DailyNovelModel dailyNovel;
    private BookDetailEntity bookDetail;
    private ChapterDetailModel chapterDetail;
    /**
     * 1-based page of the shelf request in flight. refreshShelf resets it to 1, loadNextPage adds
     * 1, and a failed shelf reply steps it back by 1 when it is above 1.
     */
    private int pageIndex = 1;
    /**
     * Shelf order sent with every shelf request, either 0 or 1; it is saved under
     * last_shelf_list_sort and toggled from either menu.
     */
    private int sortType = 0;
    /**
     * Rows shown by the active adapter. A first-page reply replaces this reference with the
     * server's list, and later pages are appended to it.
     */
    private List<BookShelfsModel.DataBeanX.DataBean> bookList = new ArrayList<>();
    private ShelfBookGridListAdapter gridAdapter;
    private ShelfBookNormalListAdapter listAdapter;
    /**
     * Chooses which adapter gets updated and which menu the more button opens; saved as 0 (grid)
     * or 1 (list) under last_shelf_list_mode.
     */
    private boolean isGridMode = true;
    /**
     * Set by a row click just before the chapter request, and read by openChapter when the reply
     * arrives, so it must hold the clicked novel's id.
     */
    private String currentNovelId;
    private NoContentView emptyView;
    private NeedLoginDialog loadingDialog;
    /**
     * Set on logout and cleared only by reloadAfterLogin. While true, the sign button, the
     * daily-novel reply and the sign-finish reply show no dialogs and start no sign-in.
     */
    private boolean isLogout = false;
    private LinearLayout rootLayout;
    private TextView findNovelText;
    private ImageView floatButton;
    private LinearLayout welfareSocietyLayout;
    /**
     * The single banner from the last banner reply that had an image; the floating button's click
     * reads its redirect_type and link_url.
     */
    private BannerModel.DataBean banner;
    /**
     * Mirrors onHiddenChanged so that sign-in requests and dialogs are not started while the
     * fragment is hidden.
     */
    private boolean hidden;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // The view is inflated with no parent, so layout params from the XML root are not applied
        // against a container.
        return inflater.inflate(R.layout.fragment_book_shelf, null);
    }

    @Override
    protected void initViews(View rootView) {
        // Sets up the refresh header, finds the views, restores the saved list mode and sort, and
        // wires the click handlers. The presenter does not exist yet; it is created in loadData.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        Random random = new Random();
        // 604800000 ms is seven days, so the header's last update time becomes a random moment
        // within the past week.
        int time = random.nextInt(604800000);
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));//设置上次更新时间
        refreshHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));//设置时间格式
        // This call comes after the SimpleDateFormat call and replaces it, so the header renders
        // the time through ChineseDateFormat.
        refreshHeader.setTimeFormat(new ChineseDateFormat("更新于 %s"));//自定义格式化
        refreshHeader.setSpinnerStyle(SpinnerStyle.Scale);//设置下拉拉升样式
        refreshLayout.setOnRefreshLoadMoreListener(new RefreshListener());

        daySignView = (DaySignView) rootView.findViewById(R.id.daySignView);
        signButton = (TextView) rootView.findViewById(R.id.btn_day_sign);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_shelf_more);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        emptyView = (NoContentView) rootView.findViewById(R.id.ncv);
        findNovelText = (TextView) rootView.findViewById(R.id.tv_find_novel);
        floatButton = (ImageView) rootView.findViewById(R.id.iv_float_button);
        welfareSocietyLayout = (LinearLayout) rootView.findViewById(R.id.ll_welfare_society);
        startWelfareAnimation();
        // Any stored value other than 0 selects the list layout. Only the adapter for the chosen
        // mode is created here, so the other adapter field stays null until the user switches.
        int listMode = PreferenceStore.getInstance().getInt("last_shelf_list_mode", 0);
        if (listMode == 0) {
            //网格
            isGridMode = true;
            setupGridList();
        } else {
            //列表
            isGridMode = false;
            setupNormalList();
        }

        int shelfSort = PreferenceStore.getInstance().getInt("last_shelf_list_sort", 0);
        // Collapses any stored value to 0 or 1, so a stray stored number such as 5 is read as sort
        // 1.
        if (shelfSort == 0) {
            sortType = 0;
        } else {
            sortType = 1;
        }
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps are dropped by ReaderUtils.isFastClick before any request is made.
                if (ReaderUtils.isFastClick()) return;
                if (CommonUtils.isLoggedIn()) {
                    // Only status 2 (the state in which the button shows the sign label) starts
                    // sign-in. That path loads the daily novel, and its reply then finishes the
                    // task. Any other status does nothing on click.
                    if (taskStatus != null && taskStatus.data.status == 2) {
                        // 未签到的时候强制刷新小说，重复点击
                        if (!isLogout) {
                            if (!hidden) {
                                presenter.loadDailyNovel();
                            }
                            isLogout = false;
                        }
                    }
                } else {
                    // A logged-out tap opens the login dialog, but not while isLogout is set after
                    // a logout event.
                    if (!isLogout) {
                        showLoginDialog();
                        isLogout = false;
                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReaderUtils.isFastClick()) return;
                // The grid layout gets the four-item menu, which includes batch delete, and the
                // list layout gets the three-item menu.
                if (isGridMode) {
                    showMoreMenuFour(view);
                } else {
                    showMoreMenuThree(view);
                }
            }
        });

        findNovelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReaderUtils.isFastClick()) return;
                // Switches the host activity to its first tab; the cast assumes the host is
                // NewMainActivity.
                NewMainActivity newMainActivity = (NewMainActivity) getActivity();
                if (newMainActivity != null) {
                    newMainActivity.selectTab(0);
                }
            }
        });

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a banner reply has set banner; redirect types other than 1
                // to 5 also do nothing.
                if (banner == null) return;

                if (banner.redirect_type == 1) {
                    //文链式 <1>
                    if (banner.link_url.contains("//")) {
                        openOtherWeb(banner.link_url);
                    } else {
                        try {
                            String url = URLDecoder.decode(banner.link_url.replace("/?path=", ""), "UTF-8");
                            openCommonWeb(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (banner.redirect_type == 2) {
                    //跳到小说详情 <2>
                    openCommonWeb("/StoryDetails?novelId=" + banner.link_url + "&backStr=app");
                } else if (banner.redirect_type == 3) {
                    //跳到书库 <3>
                    openCommonWeb("/BookDetails?1click_source=index&backStr=app&libraryId=" + banner.link_url);
                } else if (banner.redirect_type == 4) {
                    //跳到话题 <4>
                    openTopic(banner.link_url);
                } else if (banner.redirect_type == 5) {
                    //跳到互动小说 <5>
                    openInteractiveNovels();
                }
            }
        });

        welfareSocietyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReaderUtils.isFastClick()) return;
                // Posts the unread-clear event and clears the host's badge before opening, and
                // records the open time under open_welfare_society_time.
                EventBus.getDefault().post(new WelfareSocietyUnreadNotify());
                NewMainActivity newMainActivity = (NewMainActivity) getActivity();
                if (newMainActivity != null) newMainActivity.clearWelfareSocietyUnread();
                EventTracker.trackWelfareEnter(getActivity());
                PreferenceStore.getInstance().putLong("open_welfare_society_time", System.currentTimeMillis());
                openWelfareSociety();
            }
        });
    }

    @Override
    public void loadData() {
        // The presenter is assigned only here, so every click handler and event handler that calls
        // it depends on this method having run. The first shelf page is requested along with the
        // sign status and the banner.
        presenter = new CustomPresenter(this);
        presenter.loadTaskStatus("1");
        presenter.loadBannerPosition10();
        refreshShelf();
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        // A reply with code 0 is routed by its model type. A failed DailyNovelModel still finishes
        // the sign-in task. Any other failed reply falls through to the toast branch.
        if (model.code == 0) {
            if (model instanceof TaskStatusModel) {
                taskStatus = (TaskStatusModel) model;
                TaskStatusModel.DataBean dataBean = taskStatus.data;
                int signDay = dataBean.day;
                // Status 2 shows the actionable sign style; every other status shows the
                // already-signed style in orange.
                if (dataBean.status == 2) {
                    signButton.setBackgroundResource(R.drawable.ic_sign_button_bg_normal);
                    signButton.setText(getString(R.string.sign));
                    signButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    signButton.setBackgroundResource(R.drawable.bg_already_signed);
                    signButton.setText(getString(R.string.already_signed));
                    signButton.setTextColor(getResources().getColor(R.color.orange_def_1));
                }
                // The day view gets the day count and raw status both for its progress bar and for
                // its per-day states; bonus text is set only when detail is present.
                daySignView.updateProgress(signDay, taskStatus.data.status);
                daySignView.setDayState(signDay, taskStatus.data.status);
                if (taskStatus.data.detail != null) {
                    TaskStatusModel.DataBean.DetailBean detail = taskStatus.data.detail;
                    daySignView.setBonusDesc(detail);
                }
            } else if (model instanceof TaskFinishModel) {
                // The sign-in task finished, so status is set locally to 3 (a non-2 value, shown
                // as signed) instead of fetching status again, and the day view is redrawn. A
                // UserInfoUpdateNotify then goes out so other screens can refresh user data.
                TaskFinishModel finishModel = (TaskFinishModel) model;
                taskStatus.data.status = 3;
                signButton.setBackgroundResource(R.drawable.bg_already_signed);
                signButton.setText(getString(R.string.already_signed));
                signButton.setTextColor(getResources().getColor(R.color.orange_def_1));
                daySignView.updateProgress(taskStatus.data.day, taskStatus.data.status);
                daySignView.setDayState(taskStatus.data.day, taskStatus.data.status);
                UserInfoUpdateNotify updateNotify = new UserInfoUpdateNotify("", 100);
                EventBus.getDefault().post(updateNotify);

                //固定展示奖励
                if (!isLogout) {
                    // The plain reward dialog appears only when the fragment is visible and no
                    // daily novel card with a novel was loaded, so the user never gets both
                    // dialogs.
                    isLogout = false;
                    if (!hidden) {
                        //如果小说卡片展示了则不再出普通弹框
                        if (dailyNovel != null && dailyNovel.data != null && dailyNovel.data.novel != null) {
                        } else {
                            // Days 1, 2, 4, 5 and 6 show a gold reward using that day's detail
                            // value. Days 3 and 7 pass isGold false with bonus types "1" and "3"
                            // and score "0". Any other day shows nothing.
                            int signDay = taskStatus.data.day;
                            if (signDay == 1) {
                                showSignReward(true, "0", taskStatus.data.detail._$1.value);

                            } else if (signDay == 2) {
                                showSignReward(true, "0", taskStatus.data.detail._$2.value);

                            } else if (signDay == 3) {
                                showSignReward(false, "1", "0");

                            } else if (signDay == 4) {
                                showSignReward(true, "0", taskStatus.data.detail._$4.value);

                            } else if (signDay == 5) {
                                showSignReward(true, "0", taskStatus.data.detail._$5.value);

                            } else if (signDay == 6) {
                                showSignReward(true, "0", taskStatus.data.detail._$6.value);

                            } else if (signDay == 7) {
                                showSignReward(false, "3", "0");

                            }
                        }
                    }
                }
            } else if (model instanceof DailyNovelModel) {
                // Kept for the TaskFinishModel branch, which checks it to choose between the novel
                // dialog and the plain reward dialog.
                dailyNovel = (DailyNovelModel) model;
                if (CommonUtils.isLoggedIn()) {
                    // With a novel present, the sign-in is finished and the novel dialog opens at
                    // once, its state chosen by day: 0 with the day's value, or 1 on day 3 and 3
                    // on day 7 with score "0". Without a novel, nothing is shown here.
                    if (dailyNovel.data != null && dailyNovel.data.novel != null) {
                        //有小说的时候
                        if (!isLogout) {
                            isLogout = false;
                            if (!hidden) {
                                //签到
                                presenter.finishTask("1");
                                //弹出小说签到拆福袋弹框
                                int signDay = taskStatus.data.day;
                                if (signDay == 1) {
                                    showNovelSignDialog(dailyNovel, 0, taskStatus.data.detail._$1.value);

                                } else if (signDay == 2) {
                                    showNovelSignDialog(dailyNovel, 0, taskStatus.data.detail._$2.value);

                                } else if (signDay == 3) {
                                    showNovelSignDialog(dailyNovel, 1, "0");

                                } else if (signDay == 4) {
                                    showNovelSignDialog(dailyNovel, 0, taskStatus.data.detail._$4.value);

                                } else if (signDay == 5) {
                                    showNovelSignDialog(dailyNovel, 0, taskStatus.data.detail._$5.value);

                                } else if (signDay == 6) {
                                    showNovelSignDialog(dailyNovel, 0, taskStatus.data.detail._$6.value);

                                } else if (signDay == 7) {
                                    showNovelSignDialog(dailyNovel, 3, "0");

                                }
                            }
                        }
                    }
                } else {
                    showLoginDialog();
                }
            } else if (model instanceof BookShelfsModel) {
                // This call must come before pageIndex changes, because finishRefresh picks
                // between the refresh spinner and the load-more spinner from pageIndex.
                finishRefresh();

                BookShelfsModel bookShelfsModel = (BookShelfsModel) model;
                if (bookShelfsModel.data != null && bookShelfsModel.data.data.size() > 0) {

                    // A non-empty first page hides the empty view and the find-novel link and
                    // swaps in the new list. A later page is appended and the active adapter is
                    // told to redraw.
                    if (pageIndex == 1) {
                        emptyView.setVisibility(View.GONE);
                        findNovelText.setVisibility(View.GONE);

                        bookList = bookShelfsModel.data.data;
                        if (isGridMode) {
                            gridAdapter.updateBooks(bookList);
                        } else {
                            listAdapter.updateBooks(bookList);
                        }
                    } else {
                        bookList.addAll(bookShelfsModel.data.data);
                        if (isGridMode) {
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty first page clears the rows and shows the empty view with the
                    // find-novel link. An empty later page only stops the spinner, and pageIndex
                    // stays advanced.
                    if (pageIndex == 1) {
                        bookList.clear();
                        if (isGridMode) {
                            gridAdapter.updateBooks(bookList);
                        } else {
                            listAdapter.updateBooks(bookList);
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        findNovelText.setVisibility(View.VISIBLE);

                        emptyView.showEmpty(getString(R.string.shelf_is_empty), 1, 2);
                    }
                }
            } else if (model instanceof ChapterDetailModel) {
                // A chapter reply comes from a book click through openBook, so it opens the reader
                // with currentNovelId.
                chapterDetail = (ChapterDetailModel) model;
                openChapter(chapterDetail);
            } else if (model instanceof BannerModel) {
                BannerModel bannerModel = (BannerModel) model;
                // The floating button is shown only when exactly one banner arrives and it has a
                // non-empty image URL. With zero banners, several banners or no image, it is
                // hidden.
                if (bannerModel.data.size() == 1) {
                    if (!TextUtils.isEmpty(bannerModel.data.get(0).pic_url)) {
                        banner = bannerModel.data.get(0);
                        ImageLoader.loadImage(getActivity(), bannerModel.data.get(0).pic_url, floatButton);
                        floatButton.setVisibility(View.VISIBLE);
                    } else {
                        floatButton.setVisibility(View.GONE);
                    }
                } else {
                    floatButton.setVisibility(View.GONE);
                }
            }
        } else if (model instanceof DailyNovelModel) {
            //有可能是签到失败了，也在这里做处理
            if (CommonUtils.isLoggedIn()) {
                if (!isLogout) {
                    isLogout = false;
                    if (!hidden) {
                        presenter.finishTask("1");
                    }
                }
            } else {
                showLoginDialog();
            }
        } else {
            // Any other failed reply shows the server message as a toast; a failed shelf reply
            // also ends the spinner and steps a load-more page back.
            if (model instanceof BookShelfsModel) {
                // Example: a failed load of page 3 ends the load-more spinner, then pageIndex goes
                // back to 2, so the next load-more asks for page 3 again.
                finishRefresh();
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
            }
            ToastUtil.showToast(model.msg);
        }
    }

    /**
     * 直接展示签到红包弹框
     */
    private void showSignReward(boolean isGold, String bonusType, String score) {
        // Passes the current sign day with the reward fields to DialogManager; the dialog's close
        // callback only dismisses it.
        DialogManager.getInstance().showDialog(getActivity(), taskStatus.data.day, score,
                isGold, bonusType, new SignAwardDialog.SignAwardListener() {
                    @Override
                    public void onClose() {
                        DialogManager.getInstance().dismissDialog();
                    }
                });
    }

    /**
     * 展示小说签到免费阅读弹框
     */
    private void showNovelSignDialog(final DailyNovelModel model, int state, String score) {
        // Reads title, description, cover and author from model.data.novel, so the caller must
        // have checked that novel is non-null. Tapping the novel opens its detail route tagged
        // with a sign-page click source.
        DialogManager.getInstance().showDailyDialog(getActivity(), model, model.data.novel.title,
                model.data.novel.desc, model.data.novel.cover, model.data.novel.author_name,
                taskStatus.data.day, score, state, new RecommendSignAwardDialog.RecommendListener() {
                    @Override
                    public void onCloseClick() {
                        DialogManager.getInstance().dismissDailyDialog();
                    }

                    @Override
                    public void onNovelClick(String novelId) {
                        if (CommonUtils.isRapidClick()) return;
                        openCommonWeb("/StoryDetails?novelId=" + novelId + "&click_source=sign_page_novel_recommend&backStr=app");
                    }
                });
    }

    /**
     * 加载书架
     */
    public void refreshShelf() {
        // Always restarts at page 1 with the current sort; the reply replaces the list and ends
        // the pull-to-refresh spinner.
        pageIndex = 1;
        presenter.loadBookShelfs(pageIndex, sortType);
    }

    /**
     * 完成刷新
     */
    private void finishRefresh() {
        // Page 1 ends the pull-down spinner and any later page ends the load-more footer, so this
        // must run before pageIndex is changed.
        if (pageIndex == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // pageIndex is advanced before the request, and a failed reply steps it back.
        pageIndex = pageIndex + 1;
        presenter.loadBookShelfs(pageIndex, sortType);
    }

    /**
     * 网格
     */
    private void setupGridList() {
        // Three columns. A fresh adapter is built over the current bookList each time the user
        // switches to the grid, and it becomes the only adapter that shelf replies update while
        // isGridMode is true.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridAdapter = new ShelfBookGridListAdapter(getActivity(), bookList);
        recyclerView.setAdapter(gridAdapter);

        gridAdapter.setOnItemClickListener(new ShelfBookGridListAdapter.OnShelfGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (CommonUtils.isRapidClick()) return;
                // The novel id and its server read_order come from the tapped row; the id is kept
                // in currentNovelId for openChapter.
                currentNovelId = bookList.get(position).novel_id;
                int readOrder = bookList.get(position).novel.read_order;
                openBook(currentNovelId, readOrder);
            }
        });
    }

    /**
     * 列表
     */
    private void setupNormalList() {
        // Vertical list. A fresh adapter is built over bookList on each switch, and it also
        // handles id taps with a detail popup anchored to the bottom of the root layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new ShelfBookNormalListAdapter(getActivity(), bookList);
        recyclerView.setAdapter(listAdapter);

        listAdapter.setOnBookClickListener(new ShelfBookNormalListAdapter.OnShelfNormalClickListener() {
            @Override
            public void onItemClick(int position) {
                if (CommonUtils.isRapidClick()) return;
                currentNovelId = bookList.get(position).novel_id;
                int readOrder = bookList.get(position).novel.read_order;
                openBook(currentNovelId, readOrder);
            }

            @Override
            public void onNovelIdClick(String novelId) {
                BookDetailPopup popup = new BookDetailPopup(getActivity(), novelId);
                popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void openBook(String novelId, int readOrder) {
        // The reader's chapter index is set to the server read order first. When a logged-in user
        // has a local record, the request asks for the record's chapter instead, so local progress
        // wins.
        ReaderManager.getInstance().setChapterIndex(readOrder);
        //先看下本地阅读进度，有则优先使用本地进度
        if (CommonUtils.isLoggedIn()) {
            //本地物理存储阅读记录
            ReedRecord dbReadRecord = DbHelper.loadRecord(getActivity(), novelId);
            // A local record found in the database takes priority over the server read_order for
            // the chapter to fetch.
            if (dbReadRecord != null) {
                //如果本地进度找到了就获取服务端章节
                presenter.loadChapterDetail(novelId, dbReadRecord.chapter, 0, "");
            } else {
                presenter.loadChapterDetail(novelId, readOrder, 0, "");
            }
        } else {
            presenter.loadChapterDetail(novelId, readOrder, 0, "");
        }
    }

    public void openChapter(ChapterDetailModel chapterDetail) {
        // Builds a new BookDetailEntity from the chapter reply, with the fetched chapter as both
        // the first and the current chapter id and isLocal 0.
        bookDetail = new BookDetailEntity();
        bookDetail.setBook_id(currentNovelId);
        bookDetail.setChapter_count(chapterDetail.data.novel.chapter_count);
        bookDetail.setCurrent_chapter_id(chapterDetail.data.chapter.id);
        bookDetail.setIsLocal(0);
        bookDetail.setAuthor(chapterDetail.data.novel.author_name);
        bookDetail.setBook_name(chapterDetail.data.novel.title);

        bookDetail.setContent(chapterDetail.data.chapter.content.content);
        bookDetail.setFirst_chpaterid(chapterDetail.data.chapter.id);
        bookDetail.setCurrent_chapter_id(chapterDetail.data.chapter.id);
        bookDetail.setWord_count(chapterDetail.data.chapter.length);
        bookDetail.setCurrent_chapter_name(chapterDetail.data.chapter.name);
        bookDetail.setIs_end(chapterDetail.data.novel.is_end);

        if (CommonUtils.isLoggedIn()) {
            //优先物理阅读记录
            ReedRecord recordBean = DbHelper.loadRecord(getActivity(), chapterDetail.novel_id);
            if (recordBean != null) {
                bookDetail.setCurrent_chapter_index(recordBean.chapter);
                bookDetail.setCurrent_chapter_offest(recordBean.page);
                ReaderManager.getInstance().setChapterIndex(recordBean.chapter);
            } else {
                bookDetail.setCurrent_chapter_offest(1);
                bookDetail.setCurrent_chapter_index(chapterDetail.data.chapter.order);
            }
        } else {
            bookDetail.setCurrent_chapter_offest(1);
            bookDetail.setCurrent_chapter_index(chapterDetail.data.chapter.order);
        }

        bookDetail.setIs_star(chapterDetail.data.is_star);

        bookDetail.setIs_long(chapterDetail.data.novel.is_long);

        BookOpener bookOpener = new BookOpener(getActivity(), bookDetail);
        // Opens the reader with this fragment as the caller and false as the flag, and an empty
        // invalid-id callback, so an invalid id produces no feedback here.
        bookOpener.openBook(BookShelfFragment.this, false, new BookOpener.IdCallback() {
            @Override
            public void onInvalid(String s) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessNotify event) {
        // Reloads 500 ms after the login event through a main-thread Handler instead of reloading
        // at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadAfterLogin();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutSuccessNotify event) {

        // Set before the reloads so that replies arriving after logout show no sign-in dialogs and
        // start no sign-in.
        isLogout = true;

        presenter.loadTaskStatus("1");
        refreshShelf();
    }

    public void reloadAfterLogin() {
        // Clears isLogout so that sign-in flows work again, then reloads page 1 of the shelf and
        // the sign status.
        pageIndex = 1;
        isLogout = false;
        presenter.loadBookShelfs(pageIndex, sortType);
        presenter.loadTaskStatus("1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshBookShelfListNotify event) {
        // Other screens post this event after changing the shelf, and the shelf reloads from page
        // 1.
        refreshShelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open login dialog so that it does not outlive the fragment.
        dismissLoading();
    }

    private void showMoreMenuThree(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_shelf_page_more_three_item, null);
        // Shown from the list layout; the popup is placed relative to the tapped view with offsets
        // 33 and 5.
        PopupHelper.getInstance().showPopup(getActivity(), contentView, view, 33, 5);

        RelativeLayout listModeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_list_mode);
        RelativeLayout recordLayout = (RelativeLayout) contentView.findViewById(R.id.rl_read_record);
        RelativeLayout updateTimeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_update_time_sort);
        TextView timeSortTextView = (TextView) contentView.findViewById(R.id.tv_update_time_sort);

        // The sort row's label shows the current sortType: 0 shows the update-time label and 1
        // shows the read label.
        if (sortType == 0) {
            timeSortTextView.setText(getString(R.string.update_time_sort));
        } else {
            timeSortTextView.setText(getString(R.string.read_sort));
        }

        listModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                PopupHelper.getInstance().dismissPopup();

                // Switching to the grid saves mode 0, rebuilds the layout manager and adapter, and
                // reloads page 1 so that the new adapter gets data.
                isGridMode = true;
                PreferenceStore.getInstance().putInt("last_shelf_list_mode", 0);
                setupGridList();
                refreshShelf();
            }
        });

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.getInstance().dismissPopup();
                openCommonWeb("/ReadRecord?backStr=app");
            }
        });

        updateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.getInstance().dismissPopup();

                // Toggles sortType between 0 and 1, saves it, and reloads from page 1 in the new
                // order.
                if (sortType == 0) {
                    sortType = 1;
                } else {
                    sortType = 0;
                }
                PreferenceStore.getInstance().putInt("last_shelf_list_sort", sortType);
                refreshShelf();
            }
        });
    }

    private void showMoreMenuFour(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_shelf_page_more_four_item, null);
        // Shown from the grid layout; unlike the list menu, it also offers batch delete.
        PopupHelper.getInstance().showPopup(getActivity(), contentView, view, 33, 5);

        RelativeLayout listModeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_list_mode);
        RelativeLayout updateTimeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_update_time_sort);
        TextView timeSortTextView = (TextView) contentView.findViewById(R.id.tv_update_time_sort);
        RelativeLayout deleteTogetherLayout = (RelativeLayout) contentView.findViewById(R.id.rl_shelf_delete_together);
        RelativeLayout recordLayout = (RelativeLayout) contentView.findViewById(R.id.rl_read_record);

        if (sortType == 0) {
            timeSortTextView.setText(getString(R.string.update_time_sort));
        } else {
            timeSortTextView.setText(getString(R.string.read_sort));
        }
        updateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                PopupHelper.getInstance().dismissPopup();

                if (sortType == 0) {
                    sortType = 1;
                } else {
                    sortType = 0;
                }
                PreferenceStore.getInstance().putInt("last_shelf_list_sort", sortType);
                refreshShelf();
            }
        });

        deleteTogetherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                PopupHelper.getInstance().dismissPopup();
                // Batch delete opens only when the shelf has rows; otherwise a toast says the
                // shelf is empty.
                if (bookList != null && bookList.size() > 0) {
                    openDeleteTogether();
                } else {
                    ToastUtil.showToast("书架为空");
                }
            }
        });

        listModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                PopupHelper.getInstance().dismissPopup();
                // Switching to the list saves mode 1, builds the list adapter, and reloads page 1.
                isGridMode = false;
                PreferenceStore.getInstance().putInt("last_shelf_list_mode", 1);
                setupNormalList();
                refreshShelf();
            }
        });

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.getInstance().dismissPopup();
                openCommonWeb("/ReadRecord?backStr=app");
            }
        });
    }

    public void dismissLoading() {
        // The field is set to null after dismissing, so later calls do nothing until
        // showLoginDialog sets it again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoginDialog() {
        // Keeps the dialog instance from NeedLoginDialog.getInstance so that dismissLoading can
        // close it. Any exception from create or show is logged and swallowed, so no dialog
        // appears.
        loadingDialog = NeedLoginDialog.getInstance(getActivity());
        try {
            loadingDialog.create();
            loadingDialog.show();
            loadingDialog.setListener(new NeedLoginDialog.NeedLoginListener() {

                @Override
                public void onConfirm() {
                    // Confirming closes the dialog and opens the web login page at the API base
                    // URL plus the login path.
                    dismissLoading();
                    Intent intent = new Intent(getActivity(), WebLoginActivity.class);
                    intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Logger.log("Tom", "see a log message");
        }
    }

    private void openWelfareSociety() {
        Intent intent = new Intent(getActivity(), WelfareSocietyActivity.class);
        startActivity(intent);
    }

    private void openDeleteTogether() {
        Intent intent = new Intent(getActivity(), ShelfDeleteTogetherActivity.class);
        // Passes the current sortType so that the batch-delete screen receives the shelf's current
        // order.
        intent.putExtra("sort", sortType);
        startActivity(intent);
    }

    private void openTopic(String topicId) {
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("dynamic_id", topicId);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    private void openInteractiveNovels() {
        // Stores the open time under open_interactive_novel_time and records a tracking event
        // before opening the screen.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(getActivity());
        Intent intent = new Intent(getActivity(), InteractiveNovelsPageActivity.class);
        startActivity(intent);
    }

    private void openCommonWeb(String routeName) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        // The route is appended to the API base URL, so callers pass paths such as
        // "/ReadRecord?backStr=app".
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + routeName);
        startActivity(intent);
    }

    private void openOtherWeb(String url) {
        Intent intent = new Intent(getActivity(), OtherWebActivity.class);
        // Takes a complete URL; nothing is prefixed.
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    private void startWelfareAnimation() {
        // Swings between -5 and +5 degrees around the horizontal center of the view's top edge.
        // CycleInterpolator(2) makes two swings per 3000 ms run, and the run repeats forever.
        RotateAnimation shakeAnim = new RotateAnimation(-5, 5, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.0f);
        shakeAnim.setInterpolator(new CycleInterpolator(2));
        shakeAnim.setRepeatCount(Animation.INFINITE);
        shakeAnim.setDuration(3000);
        welfareSocietyLayout.setAnimation(shakeAnim);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Keeps hidden in step with the fragment's visibility, which the sign-in paths check
        // before showing dialogs.
        if (isHidden) {
            hidden = true;
        } else {
            hidden = false;
        }
    }

    /**
     * Connects the refresh layout to the fragment: pull-down reloads page 1 and load-more requests
     * the next page.
     */
    public class RefreshListener implements OnRefreshLoadMoreListener {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshShelf();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadNextPage();
        }
    }
}
