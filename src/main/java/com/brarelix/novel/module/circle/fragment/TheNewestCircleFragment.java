/*
 * Lists the posts for one tag, paging through the presenter with list type 1, and keeps the shown
 * items in step with EventBus notices. loadData reads tag_id and tag_name from the arguments and
 * requests page 1. onSoftRefresh advances pageNum and requests the next page, while
 * onReleaseResources and a PublishCircleSuccessNotify go back to page 1. onDataLoaded replaces the
 * list on page 1 or appends later pages, and it ends the matching indicator itself. finishLoading,
 * used on errors and before opening a post, ends both indicators. Delete, like and comment-count
 * notices edit the matching item in place.
 */
package com.brarelix.novel.module.circle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseRefreshFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.circle.DeleteTopicNotify;
import com.brarelix.novel.model.eventbus.circle.PublishCircleSuccessNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailCommentNumNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailLikeNotify;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.adapter.TopicCircleAdapter;
import com.brarelix.novel.module.circle.model.DynamicListModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.EventTracker;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最新圈子话题列表フラグメント
 */
public class TheNewestCircleFragment extends BaseRefreshFragment implements DataView {
    private RecyclerView recyclerView;
    /**
     * The adapter and all the event handlers work on whatever list this field holds; a non-empty
     * page-1 response replaces it with the server's list.
     */
    private List<DynamicListModel.DataBeanX.DataBean> dynamicList = new ArrayList<>();
    private TopicCircleAdapter adapter;
    private CirclePresenter presenter;
    /**
     * A page index starting at 1; onDataLoaded reads it to choose between replacing the list and
     * appending to it.
     */
    private int pageNum = 1;
    private String tagId;       //话题圈子id
    private String tagGroup = "forum_tag_group";       //话题圈子
    private String tagName;     //话题圈子

    /**
     * Unlike the hottest list, this always calls both finishRefresh and finishLoadMore, whatever the
     * page.
     */
    private void finishLoading() {
        //停止刷新
        finishRefresh();
        finishLoadMore();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_the_newest_circle, null);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        initRecyclerView();
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives this same list instance; after a page-1 reload it is given the new
        // list through setItems.
        adapter = new TopicCircleAdapter(getActivity(), dynamicList, 0);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TopicCircleAdapter.OnTopicActionListener() {
            @Override
            public void onLikeChanged(String dynamicId, boolean needJumpToCommentArea) {
                // A tap for which CommonUtils.isRapidClick() returns true is ignored.
                if (CommonUtils.isRapidClick()) {
                    return;
                }
                openTopicDetail(dynamicId, needJumpToCommentArea);

            }
        });
    }


    @Override
    public void loadData() {
        // Because the presenter is created here, the paging methods and the publish handler need
        // loadData to have run first. A missing Bundle skips the first request and leaves tagId
        // null.
        presenter = new CirclePresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagId = bundle.getString("tag_id");
            tagName = bundle.getString("tag_name");
            //首次加载话题动态列表
            presenter.loadTagForumPosts(tagGroup, tagId, 1, pageNum);
            adapter.setTopicInfo(tagId, tagName);
        }
    }

    @Override
    public void onSoftRefresh() {
        // Here the tracking call is made before the request. The page number goes up first, e.g.
        // from 1 to 2, so the reply is appended.
        pageNum += 1;
        EventTracker.trackPostSwipe(getActivity(), "forum_tag_group");
        //加载最新话题动态列表
        presenter.loadTagForumPosts(tagGroup, tagId, 1, pageNum);
    }

    @Override
    public void onReleaseResources() {
        // This goes back to page 1 through loadForumPostsByTag, and the reply replaces the list.
        pageNum = 1;
        EventTracker.trackPostSwipe(getActivity(), "forum_tag_group");
        //加载最新话题动态列表
        presenter.loadForumPostsByTag(tagGroup, tagId, 1, pageNum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishCircleSuccessNotify event) {
        // After a publish the list restarts at page 1, so any later pages already loaded are
        // dropped when the reply arrives.
        pageNum = 1;
        //加载最新话题动态列表
        presenter.loadTagForumPosts(tagGroup, tagId, 1, pageNum);
    }

    /**
     * 删除话题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteTopicNotify eventCenter) {
        String dynamicId = eventCenter.getDynamicId();
        // Only the first matching id is removed; no match leaves the list unchanged.
        for (int i = 0; i < dynamicList.size(); i++) {
            if (dynamicList.get(i).id.equals(dynamicId)) {
                Logger.log("Mirko", "话题删除成功");
                dynamicList.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDataLoaded(BaseModel baseModel) {
        // A non-zero code shows the message, ends the loading state and returns.
        if (baseModel.code != 0) {
            ToastUtil.showToast(baseModel.msg);
            finishLoading();
            return;
        }
        // On success only a DynamicListModel is handled; any other model type changes nothing and
        // ends no indicator.
        if (baseModel instanceof DynamicListModel) {
            DynamicListModel model = (DynamicListModel) baseModel;
            // Example: pageNum 2 with 10 new items appends them after the current ones, while
            // pageNum 2 with no items keeps the list and only ends load-more.
            if (model.data != null && model.data.data.size() > 0) {
                if (pageNum == 1) {
                    dynamicList = model.data.data;
                    adapter.setItems(dynamicList);
                    // Page 1 ends with finishRefresh and later pages with finishLoadMore, matching the
                    // hottest list's finishLoading rule but applied after the data update.
                    finishRefresh();
                } else {
                    dynamicList.addAll(model.data.data);
                    adapter.notifyDataSetChanged();
                    finishLoadMore();
                }
            } else {
                // An empty page 1 clears the list and hands the now-empty list to the adapter.
                if (pageNum == 1) {
                    dynamicList.clear();
                    adapter.setItems(dynamicList);
                    finishRefresh();
                } else {
                    adapter.notifyDataSetChanged();
                    finishLoadMore();
                }
            }
        }
    }

    /**
     * 评论或点赞列表返回
     *
     * @param event 是否点赞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailLikeNotify event) {
        String topicId = event.getTopicId();
        for (int i = 0; i < dynamicList.size(); i++) {
            if (dynamicList.get(i).id.equals(topicId)) {
                DynamicListModel.DataBeanX.DataBean dataBean = dynamicList.get(i);
                dataBean.is_like = event.getIsLike();
                // isLike 1 raises like_num by one and any other value lowers it, e.g. 7 becomes 8
                // or 6.
                if (event.getIsLike() == 1) {
                    dataBean.like_num++;
                } else {
                    dataBean.like_num--;
                }
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 评论或点赞列表的评论数返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailCommentNumNotify event) {
        String topicId = event.getTopicId();
        for (int i = 0; i < dynamicList.size(); i++) {
            if (dynamicList.get(i).id.equals(topicId)) {
                // The count from the event replaces the stored one outright.
                dynamicList.get(i).comment_num = event.getCommentNum();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 跳转到话题详情页面
     *
     * @param dynamicId             话题id
     * @param needJumpToCommentArea 是否跳到评论区
     */
    private void openTopicDetail(String dynamicId, boolean needJumpToCommentArea) {
        // Both indicators are ended before the detail page opens, whatever pageNum is.
        finishLoading();
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("need_jump_to_comment_area", needJumpToCommentArea);
        launchActivity(intent);
    }
}
