/*
 * Shows a topic tag's page, with a header for the tag's cover and participant count above two
 * tabbed post lists: index 0 is the hottest list and index 1 the newest. onCreate finds the views
 * first, then reads the tag from the Intent, builds both fragments and the pager, and asks
 * CirclePresenter for the tag detail, which onDataLoaded puts into the header. The refresh layout
 * is owned here, but its pull and load-more gestures go to the fragment of the selected tab. That
 * fragment reports back through finishRefresh and finishLoadMore, since this activity is
 * registered as its callback.
 */
package com.brarelix.novel.module.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.activity.BaseFragmentActivity;
import com.brarelix.novel.base.activity.BaseRefreshFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.module.circle.fragment.TheHottestCircleFragment;
import com.brarelix.novel.module.circle.fragment.TheNewestCircleFragment;
import com.brarelix.novel.module.circle.model.ForumTagDetailModel;
import com.brarelix.novel.util.ChineseDateFormat;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.PageLoadListener;
import com.google.android.material.tabs.TabLayout;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 话题标签详情-圈子话题列表
 */
public class TopicTagActivity extends BaseFragmentActivity implements PageLoadListener, DataView {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private String[] pageTitles;
    /**
     * Pager pages in tab order, so a tab position indexes straight into this list; it is filled
     * only once, by initFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView publishButton;
    private String tagId;
    private TextView titleName;
    private ImageView coverImage;
    private TextView joinUserNum;
    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private String tagName;
    private CirclePresenter presenter;
    /**
     * Taken from the Intent extra "need_jump_newest"; when true, the pager moves to the newest tab
     * after the tag detail arrives.
     */
    private boolean needJumpNewest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_tag);
        // Views must be found before initData, which sets up the pager and tabs and writes the
        // title.
        initViews();
        initData();
    }

    private void initData() {
        presenter = new CirclePresenter(this);
        // The tag id and name must be read before initFragments, because both are copied into the
        // fragments' arguments.
        tagId = getIntent().getStringExtra("tag_id");
        tagName = getIntent().getStringExtra("tag_name");
        needJumpNewest = getIntent().getBooleanExtra("need_jump_newest", false);

        initFragments();
        // The titles must be set before setAdapter, because the adapter's getCount returns their
        // length. getItem indexes the two-element fragments list, so the array's length and the
        // number of fragments are expected to match.
        pageTitles = getResources().getStringArray(R.array.page_tag);
        TagPagerAdapter adapter = new TagPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(pageTitles.length);//一次性加载pageTitles.length个fragment
        // Tabs are created from the adapter here, so custom views can only be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }
        titleName.setText(tagName);

        // The result is handled in onDataLoaded, which takes only a ForumTagDetailModel with code
        // 0.
        presenter.loadTagDetail(tagId);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 (hottest) is tracked with 2 and any other tab with 1; initFragments tracks
                // the first visit with 2 as well, since tab 0 is shown first.
                if (tab.getPosition() == 0) {
                    EventTracker.trackTagPageVisit(TopicTagActivity.this, 2);
                } else {
                    EventTracker.trackTagPageVisit(TopicTagActivity.this, 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initFragments() {
        // This guard keeps a repeated call from adding a second pair of fragments.
        if (fragments.size() == 0) {
            Fragment hottestFragment = new TheHottestCircleFragment();
            Bundle bundle = new Bundle();
            // Both fragments get the same Bundle holding tag_id and tag_name.
            bundle.putString("tag_id", tagId);
            bundle.putString("tag_name", tagName);
            hottestFragment.setArguments(bundle);
            fragments.add(hottestFragment);

            Fragment newestFragment  = new TheNewestCircleFragment();
            newestFragment.setArguments(bundle);
            fragments.add(newestFragment);

            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    ((BaseRefreshFragment) fragments.get(i)).setCallback(this);
                }
            }

            EventTracker.trackTagPageVisit(this, 2);
        }

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        publishButton = (ImageView) findViewById(R.id.iv_add_publish);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        joinUserNum = (TextView) findViewById(R.id.tv_join_user_num);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Picks a random offset from 0 to 604,799,999 ms, which is just under 7 × 24 × 3600 ×
        // 1000, so the shown last-update time always falls within the past week.
        int offset = new Random().nextInt(604800000);
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - offset));//随机设置上次刷新时间（一周以内）
        refreshHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This format replaces the SimpleDateFormat set on the line above, so only this one takes
        // effect.
        refreshHeader.setTimeFormat(new ChineseDateFormat("更新于 %s"));
        refreshHeader.setSpinnerStyle(SpinnerStyle.Scale);

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the web login page instead of the publish screen, and no
                // publish-entry event is tracked for them.
                if (CommonUtils.isLoggedIn()) {
                    EventTracker.trackPostPageEnter(TopicTagActivity.this, "forum_tag_group");
                    openPublish();
                } else {
                    openLogin();
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The selected tab position is used as the fragment index, so tab order and list
                // order must stay the same.
                BaseRefreshFragment fragment = (BaseRefreshFragment) fragments.get(tabLayout.getSelectedTabPosition());
                fragment.onReleaseResources();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                BaseRefreshFragment fragment = (BaseRefreshFragment) fragments.get(tabLayout.getSelectedTabPosition());
                // Load-more is passed on as onSoftRefresh to the fragment of the selected tab.
                fragment.onSoftRefresh();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void openLogin() {
        Intent intent = new Intent(TopicTagActivity.this, WebLoginActivity.class);
        // The login page URL is the API base URL followed by the login path.
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    private void openPublish() {
        Intent intent = new Intent(TopicTagActivity.this, PublishTopicActivity.class);
        // The source value here is the same label the publish click handler sends to tracking.
        intent.putExtra("soure_page", "forum_tag_group");
        startActivity(intent);
    }

    /**
     * Inner class, so it reads the activity's pageTitles and fragments directly; both must be
     * ready before it is set on the pager.
     */
    class TagPagerAdapter extends FragmentPagerAdapter {
        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private View createTabView(int position) {
        View tabView;
        if (position == 0) {
            // Position 0 gets the left-hand tab layout and every other position the right-hand
            // one. The layout is inflated against tabLayout for its layout params but not
            // attached, because TabLayout attaches the custom view itself.
            tabView = LayoutInflater.from(this).inflate(R.layout.layout_index_fragment_tab_left, tabLayout, false);
            TextView textView = (TextView) tabView.findViewById(R.id.tv_fragment_tab_left);
            textView.setText(pageTitles[position]);
        } else {
            tabView = LayoutInflater.from(this).inflate(R.layout.layout_index_fragment_tab_right, tabLayout, false);
            TextView textView = (TextView) tabView.findViewById(R.id.tv_fragment_tab_right);
            textView.setText(pageTitles[position]);
        }
        return tabView;
    }

    @Override
    public void finishLoadMore() {
        // Called back by the fragments; the null check skips the call if the refresh layout has
        // not been found yet.
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void setAutoLoadMore(boolean noNetOrError) {

    }

    @Override
    public void onDataLoaded(BaseModel result) {
        // Other results, and any result whose code is not 0, leave the header unchanged.
        if (result.code == 0 && result instanceof ForumTagDetailModel) {
            ForumTagDetailModel model = (ForumTagDetailModel) result;
            // The default image is shown while the cover loads.
            ImageLoader.loadWithPlaceholder(this, model.data.cover, coverImage, R.drawable.bg_img_default);
            // uv is the participant count; for example 128 is shown as "128人参与".
            joinUserNum.setText(model.data.uv + "人参与");

            if (needJumpNewest) {
                // The switch to page 1 (newest) is posted with a 500 ms delay on this thread's
                // Handler, so it runs after the header has been updated rather than during the
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(1);
                    }
                }, 500);

            }

        }
    }

}
