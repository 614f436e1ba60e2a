/*
 * Hosts the home screen: a two-tab pager of IndexLeftFragment and IndexRightFragment inside a
 * pull-to-refresh layout, plus a search icon and a floating banner button. initView binds the
 * views and the refresh header. loadData then builds the child list, wires the pager and tabs, and
 * asks CustomPresenter for the banner. Child pages get this fragment through setCallback, and
 * IndexFragment's finishRefresh, finishLoadMore and setAutoLoadMore act on the shared
 * refreshLayout. Presenter replies arrive in onDataLoaded, which either opens the search page or
 * stores the banner that the floating button opens by redirect_type.
 */
package com.brarelix.novel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.InteractiveNovelsPageActivity;
import com.brarelix.novel.activity.OtherWebActivity;
import com.brarelix.novel.base.activity.BaseRefreshFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.module.user.model.EventClickModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.ChineseDateFormat;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.PageLoadListener;
import com.brarelix.novel.widget.ViewPagerSlide;
import com.google.android.material.tabs.TabLayout;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class IndexFragment extends BaseRefreshFragment implements PageLoadListener, DataView {
    private String[] tabTitles;
    private TabLayout tabLayout;
    private ViewPagerSlide viewPager;
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    /**
     * Child pages in tab order: index 0 is the left page and index 1 the right one, matching
     * createTabView. onViewStateRestored replaces this list with the restored child fragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView searchButton;
    private ImageView floatButton;
    /**
     * Banner behind the floating button. It stays null until a successful single-entry banner
     * reply, and clicks do nothing while it is null.
     */
    private BannerModel.DataBean bannerData;
    private CustomPresenter presenter;

    /**
     * Fills the list only when it is empty, so a repeated loadData does not add a second pair of
     * pages.
     */
    private void initLoad() {
        if (fragments == null || fragments.size() == 0) {
            fragments.add(new IndexLeftFragment());
            fragments.add(new IndexRightFragment());
        }
    }

    @Override
    public void loadData() {
        initLoad();
        presenter = new CustomPresenter(this);
        // The adapter reads tabTitles and fragments, so both must be set first: tabTitles in
        // initView and fragments in initLoad above.
        viewPager.setAdapter(new IndexPagerAdapter(getChildFragmentManager()));
        // A limit equal to the tab count keeps every page alive instead of destroying pages that
        // go off screen.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setSlide(false);

        // Custom tab views are applied after setupWithViewPager, because that call rebuilds the
        // tabs from the adapter and would drop views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(i));
        }

        // The reply comes back to onDataLoaded as a BannerModel and decides whether the floating
        // button shows.
        presenter.loadBannerPosition9();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // After recreation the child manager already holds the earlier page instances, and
        // FragmentPagerAdapter reuses them without calling getItem. The list is therefore swapped
        // to those instances, and their callback is pointed back at this fragment. Every child
        // must be a BaseRefreshFragment or the cast fails.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            fragments = fragmentList;
            for (int i = 0; i < fragmentList.size(); i++) {
                ((BaseRefreshFragment) fragments.get(i)).setCallback(this);
            }
        }
    }

    @Override
    public void finishLoadMore() {
        // These three methods act on the shared layout for the child pages; the null check skips
        // the call while initView has not bound refreshLayout.
        if (null != refreshLayout) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void finishRefresh() {
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void setAutoLoadMore(boolean isAutoLoadMode) {
        if (null != refreshLayout) {
            refreshLayout.setEnableAutoLoadMore(isAutoLoadMode);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_index, null);
    }

    @Override
    protected void initView(View contentView) {
        tabTitles = getResources().getStringArray(R.array.index_array);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tablayout);
        viewPager = (ViewPagerSlide) contentView.findViewById(R.id.viewPager);
        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refreshLayout);
        searchButton = (ImageView) contentView.findViewById(R.id.iv_search);

        // Holds a random millisecond count in [0, 604,800,000), which is under one week, so the
        // header below shows a last-update time somewhere in the past seven days.
        int minutes = new Random().nextInt(7 * 24 * 60 * 60 * 1000);

        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - minutes));
        refreshHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        refreshHeader.setTimeFormat(new ChineseDateFormat("更新于 %s"));
        refreshHeader.setSpinnerStyle(SpinnerStyle.Scale);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click first. The search page opens only when the report's
                // EventClickModel reply returns with code 0 in onDataLoaded.
                presenter.reportEventClick("7410", 0);
            }
        });

        floatButton = (ImageView) contentView.findViewById(R.id.iv_float_button);

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerData == null) {
                    return;
                }

                // redirect_type picks the target: 1 a web link, 2 a story, 3 a book, 4 a topic, 5
                // the interactive-novel page. Any other value does nothing.
                if (bannerData.redirect_type == 1) {
                    // A link containing "//" opens as-is in OtherWebActivity. Otherwise every
                    // "/?path=" is removed and the rest URL-decoded, so "/?path=%2FFoo%3Fa%3D1"
                    // becomes "/Foo?a=1", which openWebPage appends to the API base URL.
                    if (bannerData.link_url.contains("//")) {
                        openOtherWeb(bannerData.link_url);
                    } else {
                        try {
                            String decode = URLDecoder.decode(bannerData.link_url.replace("/?path=", ""), "UTF-8");
                            openWebPage(decode);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (bannerData.redirect_type == 2) {
                    // 跳转故事
                    openWebPage("/StoryDetails?novelId=" + bannerData.link_url + "&backStr=app");
                } else if (bannerData.redirect_type == 3) {
                    // 跳转图书
                    openWebPage("/BookDetails?1click_source=index&backStr=app&libraryId=" + bannerData.link_url);
                } else if (bannerData.redirect_type == 4) {
                    // 跳转话题
                    openTopicDetail(bannerData.link_url);
                } else if (bannerData.redirect_type == 5) {
                    // 互动小说落地页
                    openInteractiveNovels();
                }
            }
        });
    }

    private void openInteractiveNovels() {
        // Records the opening time under "open_interactive_novel_time" before tracking the click
        // and launching the page.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(getActivity());
        startActivity(new Intent(getActivity(), InteractiveNovelsPageActivity.class));
    }

    private void openTopicDetail(String topicId) {
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("dynamic_id", topicId);
        startActivity(intent);
    }

    private void openOtherWeb(String url) {
        Intent intent = new Intent(getActivity(), OtherWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        // Replies with a non-zero code are ignored and leave the floating button as it was.
        if (model.code != 0) {
            return;
        }

        if (model instanceof EventClickModel) {
            openWebPage("/Search?backStr=app");
        } else if (model instanceof BannerModel) {
            BannerModel bannerModel = (BannerModel) model;
            // The button shows only for exactly one banner with a non-empty pic_url. Zero or
            // several banners, or an empty image URL, hide it.
            if (bannerModel.data.size() == 1) {
                if (!TextUtils.isEmpty(bannerModel.data.get(0).pic_url)) {
                    bannerData = bannerModel.data.get(0);
                    ImageLoader.loadImage(getActivity(), bannerModel.data.get(0).pic_url, floatButton);
                    floatButton.setVisibility(View.VISIBLE);
                } else {
                    floatButton.setVisibility(View.GONE);
                }
            } else {
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    private View createTabView(int position) {
        View view;
        // Position 0 gets the left tab layout and every other position the right one, each titled
        // from tabTitles.
        if (position == 0) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_index_fragment_tab_left, tabLayout, false);
            TextView tab = (TextView) view.findViewById(R.id.tv_fragment_tab_left);
            tab.setText(tabTitles[position]);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_index_fragment_tab_right, tabLayout, false);
            TextView tab = (TextView) view.findViewById(R.id.tv_fragment_tab_right);
            tab.setText(tabTitles[position]);
        }
        return view;
    }

    private void openWebPage(String path) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        // Every caller passes a path starting with "/", which is appended directly:
        // "/Search?backStr=app" gives apiBaseUrl + "/Search?backStr=app".
        String url = ApiUrls.apiBaseUrl + path;
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    /**
     * Serves pages from the shared fragments list. The count comes from tabTitles, so fragments
     * must hold at least that many entries.
     */
    class IndexPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * The callback is set before the page is returned, so the page gets this fragment through
         * setCallback.
         */
        @Override
        public Fragment getItem(int position) {
            ((BaseRefreshFragment) fragments.get(position)).setCallback(IndexFragment.this);
            return fragments.get(position);
        }
    }

    /**
     * A pull-to-refresh reloads only the selected tab: that child's onReleaseResources repeats its
     * data request, and the child calls finishRefresh when the reply arrives.
     */
    public class RefreshListener implements OnRefreshListener {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            ((BaseRefreshFragment) fragments.get(tabLayout.getSelectedTabPosition())).onReleaseResources();
        }
    }
}
