/*
 * Lists the posts for one tag, paging through the presenter with list type 2, and keeps the shown
 * items in step with EventBus notices. loadData reads tag_id and tag_name from the arguments and
 * requests page 1. onSoftRefresh advances pageNum and requests the next page, while
 * onReleaseResources and a PublishCircleSuccessNotify reset pageNum to 1 and reload. Each response
 * arrives in onDataLoaded, which replaces the list on page 1 or appends to it on later pages.
 * Delete, like and comment-count notices edit the matching item in place and then refresh the
 * adapter.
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
 * 最热圈子话题列表フラグメント
 */
public class TheHottestCircleFragment extends BaseRefreshFragment implements DataView {
    private RecyclerView recyclerView;
    /**
     * The adapter and the event handlers share this list; its reference is replaced on page-1
     * loads, so the handlers always work on whatever list the field currently holds.
     */
    private List<DynamicListModel.DataBeanX.DataBean> dynamicList = new ArrayList<>();
    private TopicCircleAdapter adapter;
    private CirclePresenter presenter;
    /**
     * A page index starting at 1; it is the only state that tells onDataLoaded whether a response
     * replaces the list or extends it.
     */
    private int pageNum = 1;
    private String tagId;       //话题圈子id
    private String tagGroup = "forum_tag_group";       //话题圈子
    private String tagName;     //话题圈子

    /**
     * On page 1 this calls finishRefresh, on later pages finishLoadMore; which one runs depends on
     * pageNum at the time of the call.
     */
    private void finishLoading() {
        //停止刷新
        if (pageNum == 1) {
            finishRefresh();
        } else {
            finishLoadMore();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_the_hottest_circle, null);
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
        // The adapter gets this list instance, but onDataLoaded later swaps dynamicList for the
        // server list on page 1, so the adapter must be re-pointed with setItems each time.
        adapter = new TopicCircleAdapter(getActivity(), dynamicList, 0);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TopicCircleAdapter.OnTopicActionListener() {
            @Override
            public void onLikeChanged(String dynamicId, boolean needJumpToCommentArea) {
                // Taps for which CommonUtils.isRapidClick() returns true are dropped before the
                // detail page is opened.
                if (CommonUtils.isRapidClick()) {
                    return;
                }
                openTopicDetail(dynamicId, needJumpToCommentArea);
            }
        });
    }

    @Override
    public void loadData() {
        // The presenter is created here, so loadData must run before onSoftRefresh,
        // onReleaseResources or a publish notice can send requests. Without arguments no request
        // is made and tagId stays null.
        presenter = new CirclePresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagId = bundle.getString("tag_id");
            tagName = bundle.getString("tag_name");
            //首次加载话题动态列表
            presenter.loadTagForumPosts(tagGroup, tagId, 2, pageNum);
            adapter.setTopicInfo(tagId, tagName);
        }
    }

    @Override
    public void onSoftRefresh() {
        // The page number goes up before the request, e.g. from 1 to 2, so onDataLoaded treats the
        // response as an append.
        pageNum += 1;
        //加载最热话题动态列表
        presenter.loadTagForumPosts(tagGroup, tagId, 2, pageNum);
        EventTracker.trackPostSwipe(getActivity(), "forum_tag_group");
    }

    @Override
    public void onReleaseResources() {
        // This resets to page 1 through loadForumPostsByTag rather than loadTagForumPosts, and the
        // response then replaces the whole list.
        pageNum = 1;
        //加载最热话题动态列表
        presenter.loadForumPostsByTag(tagGroup, tagId, 2, pageNum);
        EventTracker.trackPostSwipe(getActivity(), "forum_tag_group");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishCircleSuccessNotify event) {
        // A new post restarts the list at page 1, so the response replaces every page loaded so
        // far.
        pageNum = 1;
        //加载最热话题动态列表
        presenter.loadTagForumPosts(tagGroup, tagId, 2, pageNum);
    }

    /**
     * 删除话题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteTopicNotify eventCenter) {
        String dynamicId = eventCenter.getDynamicId();
        // Only the first item whose id matches is removed, and the loop then stops; an unknown id
        // leaves the list untouched.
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
        // A non-zero code ends loading and shows the server message; the list is left as it was.
        if (baseModel.code != 0) {
            finishLoading();
            ToastUtil.showToast(baseModel.msg);
            return;
        }
        if (baseModel instanceof DynamicListModel) {
            finishLoading();
            DynamicListModel model = (DynamicListModel) baseModel;
            // Example: on pageNum 3, a response with 20 items is appended after the existing ones,
            // while an empty response on pageNum 3 leaves the list unchanged and only refreshes
            // the adapter.
            if (model.data != null && model.data.data.size() > 0) {
                if (pageNum == 1) {
                    dynamicList = model.data.data;
                    adapter.setItems(dynamicList);
                } else {
                    dynamicList.addAll(model.data.data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty first page clears the list; after an earlier page-1 load, that list is
                // the server's own list object.
                if (pageNum == 1) {
                    dynamicList.clear();
                    adapter.setItems(dynamicList);
                } else {
                    adapter.notifyDataSetChanged();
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
                // Any isLike other than 1 counts as an unlike, e.g. like_num 5 becomes 6 for
                // isLike 1 and 4 for any other value.
                dataBean.is_like = event.getIsLike();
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
                // The stored count is overwritten with the value from the event rather than
                // incremented.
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
        // finishLoading runs before leaving, so the refresh state ends on the current page rule before
        // the detail page opens.
        finishLoading();
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("need_jump_to_comment_area", needJumpToCommentArea);
        launchActivity(intent);
    }
}
