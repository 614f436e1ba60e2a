/*
 * Shows a novel's chapter list in a full-height, 265dp-wide popup that dims the screen behind it
 * and fetches chapters page by page from the chapter-list API. The constructor inflates the
 * layout, installs the dim mask and wires dismissal, then bindViews sets up the refresh header,
 * the night or day colours, the adapter and the sort toggle. Pull-to-refresh, load-more, sort
 * changes and reloadFirstPage all go through loadChapters, which shares page, sortOrder and
 * refreshing with those handlers and writes results into the adapter on the main thread. A picked
 * chapter is forwarded to OnFontChangeListener.
 */
package com.brarelix.novel.widget.bookmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.model.ChapterListModel;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.util.ChineseDateFormat;
import com.brarelix.novel.widget.bookmenu.adapter.ChapterAdapter;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.reader.settings.ReaderManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class ChapterCatalogPopup extends PopupWindow {
    private Activity activity;
    private View contentView;
    private ImageView sortIcon;
    private ChapterAdapter adapter;
    /**
     * 1 selects the night colours and icons; any other value selects the day ones.
     */
    private int nightMode;
    private LinearLayout layout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClassicsHeader header;
    private View divider;
    private TextView catalogTitle;
    /**
     * Handed to the adapter at construction; a page-1 response replaces this reference with the
     * response's list, and later pages are appended to it.
     */
    private ArrayList<ChapterListModel.DataBeanX.DataBean> chapters = new ArrayList<>();
    //当前加载的章节页码
    private int page = 1;
    /**
     * 0 or 1, sent as the sort parameter; the sort icon toggles it and the adapter is given it on
     * each successful response.
     */
    private int sortOrder = 0;
    /**
     * Sent as the limit parameter of every chapter request.
     */
    private int pageSize;
    /**
     * Set by pull-to-refresh so the next page-1 response skips scrolling to the current chapter;
     * cleared when that response or its error arrives.
     */
    private boolean refreshing = false;
    private String novelId;

    public ChapterCatalogPopup(Context context, String novelId, int nightMode, int pageSize,  OnFontChangeListener onFontChangeListener) {
        super(context);

        // The context must be an Activity, because the cast reaches its window's decor view for
        // the dim mask and the overlay clean-up.
        this.activity = (Activity) context;
        this.nightMode = nightMode;
        this.pageSize = pageSize;
        this.novelId = novelId;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.pop_window_catalogs, null);
        setContentView(contentView);
        setWidth(CommonUtils.dpToPxGlobal(265.0F));
        // -1 is MATCH_PARENT, so the popup spans the full height.
        setHeight(-1);
        setFocusable(true);
        setAnimationStyle(R.style.popwindow_left_style);
        setOutsideTouchable(true);
        setTouchable(true);
        ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        Drawable mMaskDrawable = new ColorDrawable(Color.BLACK);
        mMaskDrawable.setBounds(0, 0, mDecorView.getWidth(), mDecorView.getHeight());
        // Alpha 127 of 255 makes a roughly half-dark black mask, sized to the decor view as
        // measured at this moment.
        mMaskDrawable.setAlpha(127);
        bindViews(contentView, onFontChangeListener);

        // From API 18 the dimming comes from the mask on the decor view's overlay and the popup
        // stays transparent; older versions have no view overlay, so the popup background itself
        // is translucent black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDecorView.getOverlay().add(mMaskDrawable);
        } else {
            this.setBackgroundDrawable(new ColorDrawable(0x80000000));
        }

        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches dismiss and are consumed; every other event returns false so the
                // popup handles it as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                // clearOverlay removes every drawable on the decor overlay, not only this popup's
                // mask.
                clearOverlay(mDecorView);
                // The adapter is dropped on dismiss, so a network response that arrives afterwards
                // and reaches onNext is ignored.
                adapter = null;
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Runs once from the constructor, before the touch and dismiss listeners are set, and leaves
     * the adapter empty until a load fills it.
     */
    private void bindViews(View circleCatalogs, OnFontChangeListener changeListener) {
        refreshLayout = circleCatalogs.findViewById(R.id.refreshLayout);
        Random random = new Random();
        // random offset of up to seven days
        int millis = random.nextInt(7 * 24 * 60 * 60 * 1000);
        header = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The header shows now minus the random offset as its last update time.
        header.setLastUpdateTime(new Date(System.currentTimeMillis() - millis));
        header.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        header.setTimeFormat(new ChineseDateFormat("更新于 %s"));
        header.setSpinnerStyle(SpinnerStyle.Scale);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 and flags the load so the result is not
                // scrolled.
                refreshing = true;
                page = 1;
                loadChapters(page);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is advanced before the request is sent and is rolled back if the
                // request fails.
                page++;
                loadChapters(page);
                // The load-more indicator is closed right after sending, without waiting for the
                // response.
                ChapterCatalogPopup.this.refreshLayout.finishLoadMore();
            }
        });
        // Load-more fires only on an explicit pull-up, not on reaching the end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        sortIcon = circleCatalogs.findViewById(R.id.iv_sort_type);
        recyclerView = circleCatalogs.findViewById(R.id.recycle_view);
        layout = circleCatalogs.findViewById(R.id.ll_layout);
        divider = circleCatalogs.findViewById(R.id.view_divider);
        catalogTitle = circleCatalogs.findViewById(R.id.tv_catalog);
        if (nightMode == 1) {
            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_asc_night);
            layout.setBackgroundColor(activity.getResources().getColor(R.color.setting_menu_popup_bg));
            divider.setBackgroundColor(activity.getResources().getColor(R.color.main_menu_bg_night));
            catalogTitle.setTextColor(activity.getResources().getColor(R.color.main_menu_bg_night));
            header.setAccentColor(activity.getResources().getColor(R.color.white));
        } else {
            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_asc);
            layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            divider.setBackgroundColor(activity.getResources().getColor(R.color.black));
            catalogTitle.setTextColor(activity.getResources().getColor(R.color.text_catalog_color));
            header.setAccentColor(activity.getResources().getColor(R.color.black));

        }
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The reader's current chapter index, passed to the adapter and later used to scroll to
        // the current chapter.
        int sIndex = ReaderManager.getInstance().getCurrentChapterIndex();
        adapter = new ChapterAdapter(chapters, "", novelId, sortOrder, sIndex, nightMode, new ChapterSelectListener() {
            @Override
            public void onChapterSelected(View view, String chapterId, int position, boolean isVip) {
                // Without a listener the pick is dropped and the popup stays open.
                if (changeListener != null) {
                    changeListener.onChapterSelected(view, chapterId, position, isVip);
                    dismiss();
                }
            }

            @Override
            public void onCatalogDismiss() {
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored so one burst cannot start several reloads.
                if (!CommonUtils.isRapidClick()) {
                    if (sortOrder == 0) {
                        sortOrder = 1;
                        if (nightMode == 1) {
                            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_desc_night);
                        } else {
                            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_desc);
                        }

                    } else {
                        sortOrder = 0;
                        if (nightMode == 1) {
                            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_asc_night);
                        } else {
                            sortIcon.setImageResource(R.drawable.ic_catalogs_sort_by_asc);
                        }
                    }
                    // A sort change restarts at page 1 with refreshing left as it is, so after a
                    // plain tap the response scrolls to the current chapter.
                    page = 1;
                    loadChapters(page);
                }
            }
        });
    }

    /**
     * Requests the page number held in page, which is 1 only until load-more advances it; on a
     * higher page the response is appended rather than replacing the list.
     */
    public void reloadFirstPage() {
        loadChapters(page);
    }

    private void clearOverlay(ViewGroup decorView) {
        // Matches the constructor's API 18 check; older versions have no overlay to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            decorView.getOverlay().clear();
        }
    }


    /**
     * The parameter shadows the page field; the callbacks read this parameter, so each response is
     * handled as the page it asked for even if the field has moved on.
     */
    private void loadChapters(int page) {
        CustomApi apiService = CustomApiClient.getInstance().getCustomApi();
        HashMap<String, String> map = new HashMap<>();
        map.put("novel_id", novelId);
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(pageSize));
        // sortOrder is only ever 0 or 1, so the sort parameter is always sent.
        if (sortOrder == 0) {
            map.put("sort", "0");
        } else if (sortOrder == 1) {
            map.put("sort", "1");
        }
        // The request runs on the IO scheduler and its callbacks on the main thread, where the
        // views are touched.
        apiService.novelChapterList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ChapterListModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ChapterListModel response) {
                if (adapter == null) {
                    return;
                }
                // A code of 0 marks success.
                if (response.code == 0) {
                    adapter.setSortOrder(sortOrder);
                    if (page == 1) {
                        ChapterListModel.DataBeanX data = response.data;
                        int isVip = data.is_vip;
                        // Page 1 replaces the list wholesale, together with the VIP flag from the
                        // response.
                        chapters = data.data;
                        adapter.updateChapters(chapters, isVip);
                        refreshLayout.finishRefresh();
                        if (!refreshing) {
                            // 刷新时不做滚动
                            if (sortOrder == 0) {
                                // An empty first page leaves the scroll position as it is.
                                if (chapters.size() > 0) {
                                    // Ascending, the row is the current index minus one: index 5
                                    // scrolls to row 4.
                                    recyclerView.scrollToPosition(ReaderManager.getInstance().getCurrentChapterIndex() - 1);
                                }
                            } else {
                                if (chapters.size() > 0) {
                                    // Descending, the row counts back from the end: 100 chapters
                                    // and index 5 scroll to row 95.
                                    recyclerView.scrollToPosition(chapters.size() - ReaderManager.getInstance().getCurrentChapterIndex());
                                }
                            }
                        } else {
                            refreshing = false;
                        }
                    } else {
                        // Later pages are appended to the list kept from page 1, and the whole
                        // list is passed to the adapter again.
                        chapters.addAll(response.data.data);
                        adapter.updateChapters(chapters, response.data.is_vip);
                        refreshLayout.finishLoadMore();

                    }
                } else {
                    // A non-zero code only closes the matching indicator; the page field keeps its
                    // advanced value.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed first page also clears refreshing so the next page-1 load may scroll
                // again.
                if (page == 1) {
                    refreshing = false;
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // Rolls back only if no other load moved the field: load-more from 2 to 3 that
                    // fails returns page to 2, but if a sort change already set it to 1, it stays
                    // 1.
                    if (ChapterCatalogPopup.this.page == page) {
                        ChapterCatalogPopup.this.page--;
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Receives the chapter picked in the list; the popup dismisses itself after forwarding it.
     */
    public interface OnFontChangeListener {
        void onChapterSelected(View view, String chapterId, int position, boolean isVip);
    }
}
