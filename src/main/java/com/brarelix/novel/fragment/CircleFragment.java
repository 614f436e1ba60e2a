/*
 * Drives the forum home screen: a banner carousel, a row of three tag labels with a shuffle
 * control, and a paged list of posts under a pull-to-refresh layout. initData creates a
 * CirclePresenter and asks it for one page of three tags, the banners and page 1 of the posts.
 * Every reply comes back through onDataLoaded, which tells the replies apart by model type.
 * pageNumber is the state shared by the refresh callbacks, finishLoading and onDataLoaded: a
 * refresh resets it to 1, a load-more raises it before the request, and a failed post load lowers
 * it again. Taps on banners, tags, posts and the publish button go to other activities through
 * small open helpers.
 */
package com.brarelix.novel.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.InteractiveNovelsPageActivity;
import com.brarelix.novel.activity.OtherWebActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.activity.BaseFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.circle.activity.PublishTopicActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.activity.TopicTagActivity;
import com.brarelix.novel.module.circle.adapter.TopicCircleAdapter;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.module.circle.model.DynamicListModel;
import com.brarelix.novel.module.circle.model.ForumTagsModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.ChineseDateFormat;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.convenientbanner.ConvenientBanner;
import com.brarelix.novel.widget.convenientbanner.holder.HolderCreator;
import com.brarelix.novel.widget.convenientbanner.holder.LocalImageHolderView;
import com.brarelix.novel.widget.convenientbanner.listener.OnItemClickListener;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CircleFragment extends BaseFragment implements DataView {
    private ConvenientBanner banner;
    private RecyclerView recyclerView;
    private TopicCircleAdapter adapter;

    private TextView tagLabel1, tagLabel2, tagLabel3;
    private LinearLayout changeTagLayout;
    private ImageView publishButton;

    private CirclePresenter presenter;

    /**
     * Backing list for the adapter; a non-empty first-page reply replaces this reference with the
     * server's list, and later pages append to it.
     */
    private List<DynamicListModel.DataBeanX.DataBean> dynamicList = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    /**
     * Page of posts last requested; 1 means the load in flight is a refresh, anything higher is a
     * load-more, and both finishLoading and onDataLoaded branch on it.
     */
    private int pageNumber = 1;

    /**
     * Sent as source_page with every post request made from this screen.
     */
    private String sourcePage = "forum_index";
    /**
     * Last successful tag reply; the shuffle control reads total_page from it and does nothing
     * while it is still null.
     */
    private ForumTagsModel forumTagsModel;
    private List<ForumTagsModel.DataBeanX.DataBean> forumTags = new ArrayList<>();
    /**
     * Tag page to request next, cycled from 1 up to total_page and back to 1.
     */
    private int tagPage = 1;

    /**
     * Ends the spinner that matches the load in flight, so it must run before pageNumber changes:
     * with pageNumber 2, a step back to 1 done first would make it call finishRefresh instead of
     * finishLoadMore.
     */
    private void finishLoading() {
        if (pageNumber == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on the same list object that dynamicList holds; the trailing 0 is
        // passed as it stands.
        adapter = new TopicCircleAdapter(getActivity(), dynamicList, 0);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new TopicCircleAdapter.OnTopicActionListener() {
            @Override
            public void onLikeChanged(String dynamicId, boolean jumpToComment) {
                // Skips repeat taps that CommonUtils.isFastClick() flags, then opens the post's
                // detail, jumping to the comment area when the adapter asks for it.
                if (!CommonUtils.isFastClick()) {
                    openTopicDetail(dynamicId, jumpToComment);
                }
            }
        });
    }

    /**
     * Raises the page before requesting it, so onDataLoaded sees pageNumber above 1 and appends; a
     * failed reply lowers it again so the next swipe retries the same page.
     */
    private void loadNextPage() {
        EventTracker.trackPostSwipe(getActivity(), "forum_index");
        pageNumber++;
        presenter.loadForumPostsBySource(sourcePage, 2, pageNumber);
    }

    /**
     * Used for pull-to-refresh and for the initial load: resets to page 1 and reloads the banners
     * along with the posts, so every refresh also rebuilds the carousel.
     */
    private void refreshFirstPage() {
        EventTracker.trackPostSwipe(getActivity(), "forum_index");
        pageNumber = 1;
        presenter.loadCircleBanners();
        presenter.loadForumPostsBySource(sourcePage, 2, pageNumber);
    }

    private void openInteractiveNovels() {
        // Stores the open time under a preference key before tracking the tap and launching the
        // screen.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(getActivity());
        startActivity(new Intent(getActivity(), InteractiveNovelsPageActivity.class));
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), WebLoginActivity.class);
        // The login screen receives a full URL made of the API base plus the login path.
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    private void openPublishTopic() {
        Intent intentCircleJump = new Intent(getActivity(), PublishTopicActivity.class);
        intentCircleJump.putExtra("soure_page", "forum_tag_group");
        startActivity(intentCircleJump);
    }

    @Override
    public void initData() {
        // The presenter must exist before refreshFirstPage calls it; the tag request asks for 3
        // tags on tagPage, which is 1 on first load.
        presenter = new CirclePresenter(this);
        presenter.loadForumTagsPaged(3, tagPage);
        refreshFirstPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel's automatic paging while the fragment is paused; onResume starts it
        // again.
        banner.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startTurning();
    }

    private void openOtherWeb(String url) {
        Intent intent = new Intent(getActivity(), OtherWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    private void openTagTopics(String tagId, String tagName) {
        Intent intent = new Intent(getActivity(), TopicTagActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", tagName);
        intent.putExtra("source_page", "forum_tag_group");
        startActivity(intent);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without a parent, so the layout root's layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_circle, null);
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Show a random last-update time within the past week
        Random ran = new Random();
        // 604800000 ms is 7 × 24 × 3600 × 1000; nextInt(end) yields 0 up to one less than that,
        // and the header shows now minus that offset.
        int end = 604800000;
        int diff = ran.nextInt(end);
        refreshHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - diff));
        refreshHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        refreshHeader.setTimeFormat(new ChineseDateFormat("更新于 %s"));
        refreshHeader.setSpinnerStyle(SpinnerStyle.Scale);
        // One RefreshListener handles both the pull-down refresh and the pull-up load-more.
        refreshLayout.setOnRefreshLoadMoreListener(new RefreshListener());

        banner = rootView.findViewById(R.id.convenientBanner);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        tagLabel1 = rootView.findViewById(R.id.tv_label_1);
        tagLabel2 = rootView.findViewById(R.id.tv_label_2);
        tagLabel3 = rootView.findViewById(R.id.tv_label_3);
        changeTagLayout = rootView.findViewById(R.id.ll_change_tag);
        publishButton = rootView.findViewById(R.id.iv_add_publish);
        initRecyclerView();

        changeTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a tag reply has arrived. Pages wrap around: with total_page 3
                // and tagPage 1, successive taps request 2, 3, then 1.
                if (forumTagsModel != null && forumTagsModel.data != null) {
                    if (forumTagsModel.data.total_page == tagPage) {
                        tagPage = 1;
                    } else {
                        tagPage++;
                    }
                    EventTracker.trackDessertShuffleClick(getActivity());
                    // Asks for three tags on the new page; onDataLoaded rewrites the labels when
                    // the reply arrives.
                    presenter.loadForumTagsPaged(3, tagPage);
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to the web login screen; only logged-in users reach the publish
                // screen, with the entry tracked first.
                if (!CommonUtils.isFastClick()) {
                    if (CommonUtils.isLoggedIn()) {
                        EventTracker.trackPostPageEnter(getActivity(), "forum_index");
                        openPublishTopic();
                    } else {
                        openLogin();
                    }
                }
            }
        });

        tagLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each label opens the tag at its own index, and only if the current tag list is
                // long enough, so a label left blank by a short reply does nothing when tapped.
                if (!CommonUtils.isFastClick() && forumTags.size() > 0) {
                    EventTracker.trackDessertTagClick(getActivity(), forumTags.get(0).id);
                    openTagTopics(forumTags.get(0).id, forumTags.get(0).name);
                }
            }
        });

        tagLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isFastClick() && forumTags.size() > 1) {
                    EventTracker.trackDessertTagClick(getActivity(), forumTags.get(1).id);
                    openTagTopics(forumTags.get(1).id, forumTags.get(1).name);
                }
            }
        });

        tagLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third label needs at least three tags, index 2.
                if (!CommonUtils.isFastClick() && forumTags.size() > 2) {
                    EventTracker.trackDessertTagClick(getActivity(), forumTags.get(2).id);
                    openTagTopics(forumTags.get(2).id, forumTags.get(2).name);
                }
            }
        });
    }


    @Override
    public void onDataLoaded(BaseModel result) {
        // Results are told apart by their model type. Any nonzero code shows the server message;
        // a failed post list also ends its spinner and steps a load-more page back.
        if (result.code == 0) {
            // Post lists end their spinner first, while pageNumber still reflects the request.
            if (result instanceof DynamicListModel) {
                finishLoading();
                DynamicListModel dynamicListModel = (DynamicListModel) result;
                // A non-empty page 1 replaces the whole list and shows the refresh tip; later
                // pages append to the list last handed to the adapter and only notify it.
                if (dynamicListModel.data != null && dynamicListModel.data.data.size() > 0) {
                    if (pageNumber == 1) {
                        ToastUtil.showToast(getString(R.string.tip_refresh_circle_list));
                        dynamicList = dynamicListModel.data.data;
                        adapter.setItems(dynamicList);
                    } else {
                        dynamicList.addAll(dynamicListModel.data.data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty reply on page 1 clears the list; on later pages nothing is added
                    // and pageNumber stays raised, so the next load-more asks for the page after
                    // it.
                    if (pageNumber == 1) {
                        dynamicList.clear();
                        adapter.setItems(dynamicList);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (result instanceof ForumTagsModel) {
                forumTagsModel = (ForumTagsModel) result;
                // Labels are filled according to list size: with two tags the third label is
                // cleared, so text from the previous tag page does not linger. A reply with more
                // than three tags still replaces forumTags but leaves the labels unchanged.
                if (forumTagsModel.data != null && forumTagsModel.data.data.size() > 0) {
                    forumTags = forumTagsModel.data.data;
                    if (forumTags.size() == 1) {
                        tagLabel1.setText("# " + forumTags.get(0).name);
                        tagLabel2.setText("");
                        tagLabel3.setText("");
                    } else if (forumTags.size() == 2) {
                        tagLabel1.setText("# " + forumTags.get(0).name);
                        tagLabel2.setText("# " + forumTags.get(1).name);
                        tagLabel3.setText("");
                    } else if (forumTags.size() == 3) {
                        tagLabel1.setText("# " + forumTags.get(0).name);
                        tagLabel2.setText("# " + forumTags.get(1).name);
                        tagLabel3.setText("# " + forumTags.get(2).name);
                    }
                }
            } else if (result instanceof BannerModel) {
                BannerModel bannerModel = (BannerModel) result;

                // Each banner page is built from item_circle_localimage and bound by
                // LocalImageHolderView.
                HolderCreator mHolderCreator = new HolderCreator() {
                    @Override
                    public LocalImageHolderView createHolder(View itemView) {
                        return new LocalImageHolderView<>(getActivity(), itemView);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_circle_localimage;
                    }
                };

                // The carousel takes bannerModel.data directly, so click positions index into the
                // same list.
                banner.setPages(mHolderCreator, bannerModel.data).setPageIndicator(new int[]{R.drawable.tran
                        , R.drawable.tran}).setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (!CommonUtils.isFastClick()) {
                            EventTracker.trackBannerClick(getActivity(), position);
                            // The item's redirect_type picks the destination; values other than 1
                            // to 5 do nothing after the click is tracked.
                            if (bannerModel.data.get(position).redirect_type == 1) {
                                // A link_url containing // is opened as a full URL; any other
                                // link_url is treated as a path under the API base.
                                if (bannerModel.data.get(position).link_url.contains("//")) {
                                    openOtherWeb(bannerModel.data.get(position).link_url);
                                } else {
                                    try {
                                        // Strips the /?path= prefix and URL-decodes the rest, so
                                        // /?path=%2FFoo becomes /Foo and opens apiBaseUrl followed
                                        // by /Foo.
                                        String jump = URLDecoder.decode(bannerModel.data.get(position).link_url.replace("/?path=", ""), "UTF-8");
                                        openCommonWeb(ApiUrls.apiBaseUrl + jump);
                                    } catch (UnsupportedEncodingException e) {
                                        // Every Java platform must support UTF-8, so this branch
                                        // is not expected to run.
                                        e.printStackTrace();
                                    }
                                }
                            } else if (bannerModel.data.get(position).redirect_type == 2) {
                                // Types 2 and 3 place link_url as an id inside a query string;
                                // type 4 passes it as a post id.
                                openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + bannerModel.data.get(position).link_url + "&backStr=app");
                            } else if (bannerModel.data.get(position).redirect_type == 3) {
                                openCommonWeb(ApiUrls.apiBaseUrl + "/BookDetails?1click_source=index&backStr=app&libraryId=" + bannerModel.data.get(position).link_url);
                            } else if (bannerModel.data.get(position).redirect_type == 4) {
                                openTopicDetail(bannerModel.data.get(position).link_url, false);
                            } else if (bannerModel.data.get(position).redirect_type == 5) {
                                openInteractiveNovels();
                            }
                        }
                    }
                }).setPageIndicatorAlign(ConvenientBanner.Alignment.CENTER_HORIZONTAL);
            }
        } else {
            if (result instanceof DynamicListModel) {
                finishLoading();
                // Steps a failed load-more back so the next swipe retries the same page; page 1 is
                // never lowered.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }
            // Every failed reply, whatever its model type, shows the server's msg.
            ToastUtil.showToast(result.msg);
        }
    }

    private void openCommonWeb(String url) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        startActivity(intent);
    }

    private void openTopicDetail(String dynamicId, boolean jumpToComment) {
        // Ends any running spinner before leaving the screen, choosing refresh or load-more by
        // pageNumber.
        finishLoading();
        Intent intentCircleJump = new Intent(getActivity(), TopicDetailActivity.class);
        intentCircleJump.putExtra("dynamic_id", dynamicId);
        intentCircleJump.putExtra("need_jump_to_comment_area", jumpToComment);
        openActivity(intentCircleJump);
    }

    /**
     * Connects the refresh layout callbacks: onRefresh() reloads page 1 and onLoadMore() loads the next page.
     */
    public class RefreshListener implements OnRefreshLoadMoreListener {

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshFirstPage();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadNextPage();
        }
    }

}
