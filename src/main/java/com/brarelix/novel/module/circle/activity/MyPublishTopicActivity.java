/*
 * Lists the user's own forum posts page by page and opens a post's detail screen from the list.
 * onCreate binds the views, sets up an XRecyclerView whose pull refresh and load-more call
 * PageLoadListener, and requests page 1 through CirclePresenter. Each result reaches onDataLoaded,
 * which reads the shared page counter to decide whether to replace or append the list and which
 * loading indicator to stop. The topics list is shared with TopicCircleAdapter, and three EventBus
 * handlers keep it in step with changes made elsewhere: a deleted post is removed, and like state
 * and comment count are copied onto the matching post by id.
 */
package com.brarelix.novel.module.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.circle.DeleteTopicNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailCommentNumNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailLikeNotify;
import com.brarelix.novel.module.circle.adapter.TopicCircleAdapter;
import com.brarelix.novel.module.circle.model.DynamicListModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的发布
 */

public class MyPublishTopicActivity extends BaseActivity implements DataView {
    /**
     * Created in requestTopics and reused by PageLoadListener, so refresh and load-more rely on
     * onCreate having run requestTopics first.
     */
    private CirclePresenter presenter;
    /**
     * The list the adapter shows: a first-page result replaces this reference and later pages are
     * appended into it, so any swap of the list must also go through adapter.setItems.
     */
    private List<DynamicListModel.DataBeanX.DataBean> topics = new ArrayList<>();
    private TopicCircleAdapter adapter;
    private CircleTitleBar titleBar;
    private XRecyclerView recyclerView;

    /**
     * Page number of the latest request, starting at 1; onRefresh resets it, onLoadMore raises it
     * before asking, and onDataLoaded reads it to tell a refresh from a load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish_topic);

        // initViews must run first because it looks up recyclerView, which initRecyclerView then
        // configures.
        initViews();
        initRecyclerView();

        requestTopics();
    }

    private void requestTopics(){
        presenter = new CirclePresenter(this);
        presenter.loadUserForumPosts(page);
    }

    private void initRecyclerView(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);

        adapter = new TopicCircleAdapter(this, topics, 1);
        // The footer's hints are emptied and the footer is hidden, so load-more shows no text at
        // the end of the list.
        recyclerView.getDefaultFootView().setLoadingHint("");
        recyclerView.getDefaultFootView().setVisibility(View.INVISIBLE);
        recyclerView.getDefaultFootView().setNoMoreHint("");

        // Pull refresh and load-more both go through PageLoadListener, which changes page and
        // requests again.
        recyclerView.setLoadingListener(new PageLoadListener());
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setAdapter(adapter);

        // A like action on a row opens the post's detail screen rather than changing the like
        // here; isToZan is passed on as need_jump_to_comment_area, and taps that isRapidClick
        // flags are dropped.
        adapter.setListener(new TopicCircleAdapter.OnTopicActionListener() {
            @Override
            public void onLikeChanged(String dynamicId, boolean isToZan) {
                if(!CommonUtils.isRapidClick()){
                    openTopicDetail(dynamicId, isToZan);
                }
            }
        });
    }

    private void initViews() {
        titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("我的发布");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Removes the first post whose id equals the deleted one and then stops, so the index shift
     * from remove() never affects the loop; an id not in the list changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteTopicNotify notify) {
        String dynamicId = notify.getDynamicId();

        for (int i = 0;i < topics.size();i++) {
            if (topics.get(i).id.equals(dynamicId)) {
                Logger.debug("Tao","话题删除成功");
                topics.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        if(model.code == 0){
            if(model instanceof DynamicListModel){
                DynamicListModel listModel = (DynamicListModel)model;
                // Only a non-empty list counts as data; an empty list, or data being null, takes
                // the else branch.
                if(listModel.data != null && listModel.data.data.size() > 0){
                    // On page 1 the list reference itself is replaced, so setItems hands the new
                    // list to the adapter, and a later load-more's addAll grows that same list.
                    if(page == 1){
                        //加载第一页
                        topics = listModel.data.data;
                        adapter.setItems(topics);
                        // refreshComplete() and loadMoreComplete() end the refresh and the load more. Both paths call one of
                        // them so the loading indicator stops.
                        recyclerView.refreshComplete();
                    }else{
                        // Appending keeps earlier pages: after pages 1 and 2 with 10 posts each,
                        // topics holds 20 in request order.
                        topics.addAll(listModel.data.data);
                        //加载更多
                        adapter.notifyDataSetChanged();
                        recyclerView.loadMoreComplete();
                    }
                }else{
                    // An empty first page clears what was shown, for example when a refresh
                    // returns no posts; an empty later page adds nothing, and page keeps the value
                    // onLoadMore gave it, so the next load-more asks for the page after it.
                    if(page == 1){
                        //加载第一页
                        topics.clear();
                        adapter.setItems(topics);
                        recyclerView.refreshComplete();
                    }else{
                        //加载更多
                        adapter.notifyDataSetChanged();
                        recyclerView.loadMoreComplete();
                    }
                }
            }
        }else{
            // On an error the refresh or load-more indicator is stopped as well.
            ToastUtil.showToast(model.msg);
            // page tells which indicator is running: 1 for a refresh or the first load, anything
            // higher for a load-more.
            if(page == 1){
                recyclerView.refreshComplete();
            }else{
                recyclerView.loadMoreComplete();
            }
        }
    }

    /**
     * Copies the like state carried by the event onto the post with the same id and redraws; an id
     * not in the list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailLikeNotify notify) {
        String dynamicId = notify.getTopicId();
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).id.equals(dynamicId)) {
                topics.get(i).is_like = notify.getIsLike();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same lookup as the like handler, but copies the comment count onto the matching post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailCommentNumNotify notify) {
        String dynamicId = notify.getTopicId();
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).id.equals(dynamicId)) {
                topics.get(i).comment_num = notify.getCommentNum();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 进入话题详情
     */
    private void openTopicDetail(String dynamicId, boolean isToZan){
        // The detail screen reads its extras by key, so dynamic_id and need_jump_to_comment_area
        // must match the keys TopicDetailActivity expects.
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("need_jump_to_comment_area", isToZan);
        startActivity(intent);
    }

    /**
     * An inner class rather than a static one, because it writes the activity's page and calls its
     * presenter.
     */
    public class PageLoadListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            // Resetting to 1 makes onDataLoaded replace the list instead of appending to it.
            page = 1;

            presenter.loadUserForumPosts(page);
        }

        @Override
        public void onLoadMore() {
            // Raised before the request, so after page 1 the first load-more asks for page 2.
            page++;
            presenter.loadUserForumPosts(page);
        }
    }
}
