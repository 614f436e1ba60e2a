/*
 * Shows one circle post with its author header, text, image grid, tags, like button and a paged
 * comment list, and lets the viewer like it, comment on it, or delete it when they wrote it.
 * onCreate binds the views, builds a header that is added to the XRecyclerView, then asks
 * CirclePresenter for the post detail and the first page of comments. onDataLoaded handles each
 * returned model by its type: the detail fills the header, and comment pages replace or extend the
 * list according to the shared page counter. Likes go straight to CircleApi, while comment text
 * arrives as an EventBus event and is sent through the presenter. Like changes, the new comment
 * count and deletion are each posted on EventBus with the post id.
 */
package com.brarelix.novel.module.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.circle.DeleteTopicNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailCommentNumNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailLikeNotify;
import com.brarelix.novel.model.eventbus.circle.TopicDetailSendCommentNotify;
import com.brarelix.novel.module.circle.adapter.TopicDetailAdapter;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.module.circle.client.CircleApi;
import com.brarelix.novel.module.circle.fragment.CommentDialogFragment;
import com.brarelix.novel.module.circle.model.DeleteTopicModel;
import com.brarelix.novel.module.circle.model.SendCommentForTopicModel;
import com.brarelix.novel.module.circle.model.TopicDetailCommentModel;
import com.brarelix.novel.module.circle.model.TopicDetailModel;
import com.brarelix.novel.module.circle.model.TopicLikeModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.TextHolder;
import com.brarelix.novel.widget.PopupHelper;
import com.brarelix.novel.widget.CircleTitleBar;
import com.brarelix.novel.widget.anim.FloatingTextAnimator;
import com.brarelix.novel.widget.preview.ImagePicker;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 圈子话题详情页
 */
public class TopicDetailActivity extends BaseActivity implements
        DataView,
        View.OnClickListener,
        TopicDetailAdapter.OnCommentActionListener, TextHolder {

    private TopicDetailAdapter adapter;
    /**
     * Comments shown under the header. A non-empty first page replaces this reference with the
     * server's list, and later pages are appended to it.
     */
    private ArrayList<TopicDetailCommentModel.DataBeanX.DataBean> comments;
    private CirclePresenter presenter;
    private CircleTitleBar titleBar;
    /**
     * Read from the intent and set again after a successful send. A non-empty first page of
     * comments consumes it by scrolling down to them, then clears it.
     */
    private boolean needJumpToComment;
    /**
     * Created anew on each tap of the comment bar. The back button and the title bar's left button
     * dismiss it before leaving.
     */
    private CommentDialogFragment commentDialog;
    /**
     * Author id copied from the topic in fillTopicData. The "more" menu compares it with the
     * current uid to decide whether to offer delete.
     */
    private String userId;
    private PopupHelper morePopup;
    private XRecyclerView recyclerView;
    private View headerView;
    private ImageView headerImage;
    public TextView tagLabel1;
    public TextView tagLabel2;
    public RelativeLayout tagLayout1;
    public RelativeLayout tagLayout2;
    private TextView nicknameText;
    private TextView contentText;
    private LinearLayout imageLayout;
    private RelativeLayout likeLayout;
    private LinearLayout containerLayout;
    private TextView commentEditText;
    /**
     * 1-based comment page index. Refresh and a successful send reset it to 1, and load-more
     * increments it before requesting.
     */
    private int page = 1;
    private String dynamicId;
    /**
     * Intent extra keys, read once in bindViews.
     */
    public static final String DYNAMIC_ID_KEY = "dynamic_id";
    public static final String NEED_JUMP_KEY = "need_jump_to_comment_area";

    /**
     * Indexed by image position 0 to 8. These containers are shown only for images whose height is
     * at least 2.5 times their width.
     */
    private static int[] RELATIVE_LAYOUT_IDS = {
            R.id.rl_img1, R.id.rl_img2, R.id.rl_img3,
            R.id.rl_img4, R.id.rl_img5, R.id.rl_img6,
            R.id.rl_img7, R.id.rl_img8, R.id.rl_img9
    };

    private int[] imageViewIds = {
            R.id.iv_img1, R.id.iv_img2, R.id.iv_img3,
            R.id.iv_img4, R.id.iv_img5, R.id.iv_img6,
            R.id.iv_img7, R.id.iv_img8, R.id.iv_img9
    };

    /**
     * Indexed by picture count minus one, so three pictures inflate dynamic_image_item_three. The
     * set covers counts 1 to 9.
     */
    private int[] imageLayoutIds = {
            R.layout.dynamic_image_item_one, R.layout.dynamic_image_item_two, R.layout.dynamic_image_item_three,
            R.layout.dynamic_image_item_four, R.layout.dynamic_image_item_five, R.layout.dynamic_image_item_six,
            R.layout.dynamic_image_item_seven, R.layout.dynamic_image_item_eight, R.layout.dynamic_image_item_nine
    };
    /**
     * Blocks a second submit while one is in flight. sendComment sets it, and onDataLoaded clears
     * it on a send success or on any non-zero response code.
     */
    private boolean sending = false;
    private int scrollY;
    private ImageView likeIcon;
    private TextView likeCountText;
    private FloatingTextAnimator likeFloatAnimator;
    /**
     * Null until the detail request succeeds. The like handler checks this before sending.
     */
    private TopicDetailModel.DataBean topic;
    private int screenWidth;
    private TextView commentNumText;
    /**
     * Seeded from topic.comment_num and raised by one for each successful send, so the header
     * count updates without refetching the detail.
     */
    private int commentCount;


    /**
     * Needs headerView and dynamicId, so it must run after initHeaderView and bindViews. The
     * adapter receives the comments list and the post id.
     */
    private void initRecyclerView() {
        comments = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        adapter = new TopicDetailAdapter(this, dynamicId, comments);
        recyclerView.addHeaderView(headerView);
        // The footer stays hidden with empty hints until a load comes back empty. onDataLoaded
        // then shows it with a "no comments" or "all loaded" message.
        recyclerView.getDefaultFootView().setLoadingHint("");
        recyclerView.getDefaultFootView().setVisibility(View.INVISIBLE);
        recyclerView.getDefaultFootView().setNoMoreHint("");
        recyclerView.setLoadingListener(new RefreshListener());
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnCommentActionListener(this);
    }


    /**
     * Reads the intent extras. It must run before initRecyclerView and initData because both use
     * dynamicId.
     */
    private void bindViews() {
        screenWidth = YokaApplication.screenWidth;
        presenter = new CirclePresenter(this);
        dynamicId = getIntent().getStringExtra(DYNAMIC_ID_KEY);
        needJumpToComment = getIntent().getBooleanExtra(NEED_JUMP_KEY, false);
        recyclerView = findViewById(R.id.recyclerview);
        containerLayout = findViewById(R.id.ll_container);
        likeCountText = findViewById(R.id.tv_zan);
        likeIcon = findViewById(R.id.iv_zan);
        likeLayout = findViewById(R.id.rl_zan);
        editTextLayout = findViewById(R.id.ll_edit_text_include);
        editTextLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
    }

    /**
     * Reports a picture view for this post on the io scheduler. Every callback is empty, so the
     * result and any error are ignored.
     */
    private void reportPicEvent() {
        CircleApi circleApi = CircleClient.getInstance().getCircleApi();
        HashMap<String, String> map = new HashMap<>();
        map.put("forum_post_id", dynamicId);
        circleApi.seePicEvent(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseModel baseModel) {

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
     * Opens the web login page with the full login URL built from the API base URL and the login
     * path.
     */
    private void jumpToLogin() {
        Intent intent = new Intent(this, WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        startActivity(intent);
    }

    /**
     * Dismisses an open comment dialog before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Taps that CommonUtils judges too rapid are dropped entirely.
        if (!CommonUtils.isRapidClick()) {
            switch (v.getId()) {
                // checkLogin returns true after starting the login page, which stops the dialog
                // from opening. The dialog gets the post id as content_id, with reply_type 1 and
                // an empty prefix and comment id.
                case R.id.ll_edit_text_include: {
                    if (checkLogin()) {
                        return;
                    }
                    commentDialog = new CommentDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("reply_type", 1);
                    bundle.putString("reply_prefix", "");
                    bundle.putString("comment_id", "");
                    bundle.putString("content_id", String.valueOf(dynamicId));
                    commentDialog.setArguments(bundle);
                    commentDialog.show(getFragmentManager(), "CommentDialogFragment");
                    break;
                }
                case R.id.rl_zan: {
                    // Logged-out users go to login. Otherwise the server toggles the like and
                    // replies with the new state.
                    if (!CommonUtils.isLoggedIn()) {
                        jumpToLogin();
                    } else if (topic != null) {
                        CircleApi circleApi = CircleClient.getInstance().getCircleApi();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("forum_post_id", topic.id);
                        // Uses topic.id, which is only set after the detail load succeeds. Taps
                        // before that point are ignored.
                        circleApi.circleTopicLike(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TopicLikeModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(TopicLikeModel topicLikeModel) {
                                if (topicLikeModel == null || topicLikeModel.code != 0) {
                                    return;
                                }

                                // Status 1 is applied as liked and status 2 as unliked, each with
                                // a floating ±1. For example, like_num 4 with status 1 becomes 5
                                // and shows "5", while 1 with status 2 becomes 0 and hides the
                                // count. Any other status changes nothing, but the count is still
                                // redrawn and the event is still posted.
                                if (topicLikeModel.data.status == 1) {
                                    likeIcon.setImageResource(R.drawable.ic_circle_zan_enable);
                                    likeFloatAnimator.setText("+1");
                                    likeFloatAnimator.show(likeIcon);
                                    topic.is_like = 1;
                                    topic.like_num += 1;
                                    EventTracker.trackPostLike(TopicDetailActivity.this, topic.id);
                                } else if (topicLikeModel.data.status == 2) {
                                    likeIcon.setImageResource(R.drawable.ic_circle_zan_disable);
                                    likeFloatAnimator.setText("-1");
                                    likeFloatAnimator.show(likeIcon);
                                    topic.is_like = 0;
                                    topic.like_num -= 1;
                                }

                                if (topic.like_num > 0) {
                                    likeCountText.setVisibility(View.VISIBLE);
                                    likeCountText.setText(String.valueOf(topic.like_num));
                                } else {
                                    likeCountText.setVisibility(View.GONE);
                                }

                                // The event carries the intent's dynamicId rather than topic.id.
                                TopicDetailLikeNotify topicDetailLikeNotify = new TopicDetailLikeNotify(dynamicId, topic.is_like);
                                EventBus.getDefault().post(topicDetailLikeNotify);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                    break;
                }
                // Uses tag positions 0 and 1. fillTopicData shows the second tag layout only when
                // the topic has more than one tag.
                case R.id.rl_tag_1: {
                    jumpToTag(topic.tags.get(0).id, topic.tags.get(0).name);
                    break;
                }
                case R.id.rl_tag_2: {
                    jumpToTag(topic.tags.get(1).id, topic.tags.get(1).name);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_topic_detail);
        commentEditText = findViewById(R.id.tv_edit_comment);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.topic_detail));

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentDialog != null) {
                    commentDialog.dismiss();
                }
                finish();
            }
        });

        // Always shows the popup. Only when the viewer is the author does its function row become
        // "delete", which asks the presenter to delete the post; the result returns as a
        // DeleteTopicModel.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View popView = LayoutInflater.from(TopicDetailActivity.this).inflate(R.layout.pop_item_more, null);
                morePopup.showPopup(TopicDetailActivity.this, popView, v, Gravity.TOP, 5);
                String uid = CommonUtils.getUid();
                if (!TextUtils.isEmpty(userId) && userId.equals(uid)) {
                    TextView textView = popView.findViewById(R.id.tv_function);
                    RelativeLayout rl_function = popView.findViewById(R.id.rl_function);
                    textView.setText(getString(R.string.delete));

                    rl_function.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            morePopup.dismissPopup();
                            presenter.deleteForumPost(dynamicId);

                        }
                    });
                }
            }
        });
        bindViews();
        initHeaderView();
        initRecyclerView();
        initData();
    }

    /**
     * Destroys the XRecyclerView and nulls it. The delayed scroll and the load callbacks check for
     * null, so responses that arrive late skip the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Comment text typed in the dialog arrives here on the main thread and goes through
     * sendComment's checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicDetailSendCommentNotify event) {
        sendComment(event.getCommentText());
    }

    /**
     * Requests the detail and the first comment page back to back. Their replies can arrive in
     * either order because onDataLoaded handles each model independently.
     */
    private void initData() {
        morePopup = PopupHelper.getInstance();
        likeFloatAnimator = new FloatingTextAnimator(this);
        presenter.loadTopicDetail(dynamicId);
        presenter.loadTopicComments(dynamicId, page);
    }

    /**
     * Inflated with containerLayout only for its layout params and not attached; initRecyclerView
     * adds it as the list header. Tag clicks route to onClick.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.circle_activity_top_detail_head, containerLayout, false);
        headerImage = headerView.findViewById(R.id.iv_header);
        nicknameText = headerView.findViewById(R.id.tv_nickname);
        contentText = headerView.findViewById(R.id.tv_content);
        commentNumText = headerView.findViewById(R.id.tv_comment_num);
        imageLayout = headerView.findViewById(R.id.ll_image_layout);
        tagLabel1 = headerView.findViewById(R.id.tv_label_1);
        tagLayout1 = headerView.findViewById(R.id.rl_tag_1);
        tagLayout2 = headerView.findViewById(R.id.rl_tag_2);
        tagLabel2 = headerView.findViewById(R.id.tv_label_2);
        headerImage.setOnClickListener(this);
        tagLayout1.setOnClickListener(this);
        tagLayout2.setOnClickListener(this);
    }

    /**
     * Fills the header from topic. It is called on each successful detail response.
     */
    private void fillTopicData() {


        if (topic.pics == null || topic.pics.size() == 0) {
            imageLayout.setVisibility(View.GONE);
        } else {
            addImageLayout();
        }

        ImageLoader.loadImage(this, topic.head_pic_url, headerImage);

        userId = topic.user_id;
        nicknameText.setText(topic.nickname);
        // Authors with user_type 3 get a red nickname; all others get the normal text color.
        if (topic.user_type == 3) {
            nicknameText.setTextColor(getResources().getColor(R.color.red_def_1));
        } else {
            nicknameText.setTextColor(getResources().getColor(R.color.main_text_black_color));
        }

        if (!TextUtils.isEmpty(topic.content)) {
            contentText.setText(topic.content);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (topic.is_like == 0) {
            likeIcon.setImageResource(R.drawable.ic_circle_zan_disable);
        } else {
            likeIcon.setImageResource(R.drawable.ic_circle_zan_enable);
        }


        if (topic.like_num != 0) {
            likeCountText.setText(String.valueOf(topic.like_num));
            likeCountText.setVisibility(View.VISIBLE);
        } else {
            likeCountText.setVisibility(View.GONE);
        }

        // A zero count hides this line. A later non-empty first page of comments makes it visible
        // again, as happens after the first comment is sent.
        if (topic.comment_num != 0) {
            // For example, 12 comments render as 评论（共12条）.
            commentNumText.setText("评论（共" + String.valueOf(topic.comment_num) + "条）");
        } else {
            commentNumText.setVisibility(View.GONE);
        }

        // With two or more tags, the first two are shown and any others are ignored. Otherwise
        // only the first tag is shown.
        if (topic.tags.size() > 1) {
            tagLayout2.setVisibility(View.VISIBLE);
            tagLabel1.setText(topic.tags.get(0).name);
            tagLabel2.setText(topic.tags.get(1).name);
        } else {
            tagLayout2.setVisibility(View.GONE);
            tagLabel1.setText(topic.tags.get(0).name);
        }

        // The "more" button appears only when the current uid matches the author.
        if (CommonUtils.getUid().equals(topic.user_id)) {
            titleBar.setRightImageView(R.drawable.ic_function_more);
            titleBar.setRightLayoutVisibility(View.VISIBLE);
        } else {
            titleBar.setRightLayoutVisibility(View.GONE);
        }

        // Later sends increment this value rather than re-reading comment_num.
        commentCount = topic.comment_num;
    }

    /**
     * Description: 发表评论
     */
    public void sendComment(String comment_text) {

        // The checks run in this order: an in-flight send, then login, then empty text. Only empty
        // text shows a toast.
        if (sending) {
            return;
        }
        if (checkLogin()) {
            return;
        }
        if (TextUtils.isEmpty(comment_text)) {
            ToastUtil.showToast(getString(R.string.toast_comment_cant_be_null));
            return;
        }
        sending = true;
        // sending stays true until onDataLoaded receives the send result or an error code.
        presenter.sendTopicComment(String.valueOf(dynamicId), comment_text);
    }

    /**
     * Returns true when the user is logged out and the login page was opened, which tells callers
     * to stop.
     */
    public boolean checkLogin() {
        if (!CommonUtils.isLoggedIn()) {
            jumpToLogin();
            return true;
        }
        return false;
    }

    /**
     * The handling depends on the code and then on the concrete model class. Code 0 means success,
     * and each model type updates its own part of the page.
     */
    @Override
    public void onDataLoaded(BaseModel baseModel) {
        if (baseModel.code == 0) {
            if (baseModel instanceof TopicDetailModel) {
                topic = ((TopicDetailModel) baseModel).data;
                fillTopicData();
            } else if (baseModel instanceof TopicDetailCommentModel) {
                TopicDetailCommentModel topicDetailCommentListModel = (TopicDetailCommentModel) baseModel;
                // On page 1, a non-empty list replaces the adapter's data. On later pages, the new
                // comments are appended and the adapter is notified.
                if (topicDetailCommentListModel.data != null && topicDetailCommentListModel.data.data.size() > 0) {
                    if (page == 1) {
                        comments = topicDetailCommentListModel.data.data;
                        adapter.setData(comments);
                        adapter.notifyDataSetChanged();
                        if (needJumpToComment) {
                            Logger.log("Nova", "getItemCount--->" + adapter.getItemCount());
                            // Scrolls to adapter position 2 after a 300 ms delay, but only if the
                            // adapter has at least two items and the view still exists.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getItemCount() >= 2 && recyclerView != null) {
                                        recyclerView.scrollToPosition(2);
                                    }
                                }
                            }, 300);

                        }
                        // Cleared after the first page so that later pull-to-refresh loads do not
                        // jump.
                        needJumpToComment = false;
                        commentNumText.setVisibility(View.VISIBLE);
                        if (recyclerView != null) {
                            recyclerView.refreshComplete();
                        }
                    } else {
                        comments.addAll(topicDetailCommentListModel.data.data);
                        if (recyclerView != null) {
                            recyclerView.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty first page clears the list and shows the "no comments" footer. An
                    // empty later page shows "all loaded" and marks the list as having no more
                    // pages, leaving page at the number that came back empty.
                    if (page == 1) {
                        comments.clear();
                        adapter.setData(comments);
                        adapter.notifyDataSetChanged();
                        if (recyclerView != null) {
                            recyclerView.getDefaultFootView().setVisibility(View.VISIBLE);
                            recyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.no_comments));
                            recyclerView.refreshComplete();
                        }
                    } else {
                        if (recyclerView != null) {
                            recyclerView.getDefaultFootView().setVisibility(View.VISIBLE);
                            recyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.already_loaded_all_data));
                            recyclerView.setNoMore(true);
                            recyclerView.loadMoreComplete();
                        }
                    }


                }
            } else if (baseModel instanceof SendCommentForTopicModel) {
                SendCommentForTopicModel sendCommentForTopicModel = (SendCommentForTopicModel) baseModel;
                Logger.log("Nova", "评论发送成功");
                ToastUtil.showToast(getString(R.string.comment_success));
                // Clears the in-flight flag, reloads page 1 and sets the jump flag so the reload
                // scrolls to the comments. The local count is raised, so 5 becomes 6 and shows
                // 评论（共6条）, and the new count is broadcast.
                sending = false;
                page = 1;
                presenter.loadTopicComments(dynamicId, page);
                needJumpToComment = true;
                commentCount++;
                commentNumText.setText("评论（共" + commentCount + "条）");
                EventTracker.trackCommentPublish(this, dynamicId);
                TopicDetailCommentNumNotify eventNotify = new TopicDetailCommentNumNotify(dynamicId, commentCount);
                EventBus.getDefault().post(eventNotify);
            } else if (baseModel instanceof DeleteTopicModel) {
                // Posts DeleteTopicNotify with topic.id and closes the page.
                DeleteTopicModel deleteTopicModel = (DeleteTopicModel) baseModel;
                Logger.log("Nova", "话题删除成功");
                DeleteTopicNotify eventNotify = new DeleteTopicNotify(topic.id);
                EventBus.getDefault().post(eventNotify);
                finish();
            }
        } else if (baseModel.code == 12001) {
            ToastUtil.showToast(baseModel.msg);
            finish();
            sending = false;
        } else {
            ToastUtil.showToast(baseModel.msg);
            sending = false;
        }
    }

    /**
     * Opens the tag page with the tag id and name, and marks the source as the forum tag group.
     */
    private void jumpToTag(String id, String name) {
        Intent intent = new Intent(this, TopicTagActivity.class);
        intent.putExtra("tag_id", id);
        intent.putExtra("tag_name", name);
        intent.putExtra("source_page", "forum_tag_group");
        startActivity(intent);
    }

    /**
     * Pull-to-refresh restarts at page 1. Load-more increments page before requesting, so the
     * first load-more asks for page 2.
     */
    public class RefreshListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            page = 1;
            presenter.loadTopicComments(dynamicId, page);
        }

        @Override
        public void onLoadMore() {
            page++;
            presenter.loadTopicComments(dynamicId, page);
        }
    }

    /**
     * Stores the reported scroll offset and ignores the action value.
     */
    @Override
    public void onCommentAction(int scrollY, int action) {
        this.scrollY = scrollY;
    }


    /**
     * The TextHolder methods read and write the text shown in the comment bar.
     */
    @Override
    public String getValue() {
        return commentEditText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        commentEditText.setText(value);
    }

    /**
     * The comment entry bar. Tapping it opens the comment dialog after the login check.
     */
    private LinearLayout editTextLayout;

    /**
     * Returns early when a grid is already present, so a repeated fillTopicData does not stack
     * grids. The layout is chosen by picture count.
     */
    private void addImageLayout() {
        if (imageLayout.getChildCount() > 0) {
            return;
        }

        View imageLayoutChild = LayoutInflater.from(this).inflate(imageLayoutIds[topic.pics.size() - 1], imageLayout, false);

        addImageViews(imageLayoutChild);
        imageLayout.addView(imageLayoutChild);
    }

    /**
     * A single picture is handled by bindSingleImage. Counts of 2 or 4 use two columns of (screen
     * − 40dp)/2, and other counts use three columns of (screen − 50dp)/3. For example, a 1080 px
     * screen at density 3 gives 480 px cells for two columns and 310 px cells for three.
     */
    private void addImageViews(View imageLayout) {
        int size = 0;
        final int count = topic.pics.size();
        final ImageView[] images = new ImageView[count];
        final RelativeLayout[] tagTubes = new RelativeLayout[count];

        if (count == 1) {
            images[0] = imageLayout.findViewById(imageViewIds[0]);
            tagTubes[0] = imageLayout.findViewById(RELATIVE_LAYOUT_IDS[0]);
            bindSingleImage(topic, images[0], tagTubes[0]);
            return;
        } else {

            if (count == 2 || count == 4) { // 两列
                size = (screenWidth - CommonUtils.dpToPxFromApp(this, 40.0F)) / 2;
            } else {
                size = (screenWidth - CommonUtils.dpToPxFromApp(this, 50.0F)) / 3;
            }

            for (int i = 0; i < count; i++) {
                final int position = i;
                images[i] = imageLayout.findViewById(imageViewIds[i]);
                tagTubes[i] = imageLayout.findViewById(RELATIVE_LAYOUT_IDS[i]);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.leftMargin = CommonUtils.dpToPxFromApp(this, 2.0F);
                params.rightMargin = CommonUtils.dpToPxFromApp(this, 2.0F);
                images[i].setLayoutParams(params);
                images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The grid loads each image with a query asking for a 300-pixel-wide resize, while
                // the viewer opened on click gets the plain paths.
                ImageLoader.loadImage(this, topic.pics.get(i).path + "?x-oss-process=image/resize,w_300", images[i]);
                // size is "WIDTHxHEIGHT". For example, "600x1800" gives a ratio of 3.0, which is
                // at least 2.5, so this cell's long-image container is shown.
                String[] picSizes = topic.pics.get(i).size.split("x");

                float width1 = Float.parseFloat(picSizes[0]);
                float height = Float.parseFloat(picSizes[1]);
                tagTubes[i].setVisibility(View.GONE);

                if (height / width1 >= 2.5) {
                    tagTubes[i].setVisibility(View.VISIBLE);
                } else {
                    tagTubes[i].setVisibility(View.GONE);
                }

                // position is a final copy of i so each listener keeps its own index. A click
                // reports the picture view and opens the viewer on the full path list at that
                // image.
                images[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportPicEvent();
                        final ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            list.add(topic.pics.get(i).path);
                        }
                        ImagePicker.builder().with(TopicDetailActivity.this).setPosition(position).setImages(list).show();
                    }
                });
            }
        }
    }


    /**
     * Sizes the single image by orientation using integer halves of screenWidth. A square image
     * gets half the screen in both directions, a portrait image gets half wide by three quarters
     * tall, and a landscape image gets full wide by half tall. For example, a 1080 px portrait
     * image becomes 540×810.
     */
    public void bindSingleImage(final TopicDetailModel.DataBean data, ImageView img, RelativeLayout tagTub) {

        float width;
        float height;
        if (data.pics == null || data.pics.size() == 0) {
            width = height = 0;
        } else {
            String pic_size = data.pics.get(0).size;
            String[] picSizes = pic_size.split("x");
            width = Integer.parseInt(picSizes[0]);
            height = Integer.parseInt(picSizes[1]);
        }

        if (width == height) {
            width = screenWidth / 2;
            height = screenWidth / 2;
        } else if (width < height) {
            width = screenWidth / 2;
            height = screenWidth * 3 / 4;
        } else if (width > height) {
            width = screenWidth;
            height = screenWidth / 2;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadImage(TopicDetailActivity.this, topic.pics.get(0).path, img);
        String[] picSizes = data.pics.get(0).size.split("x");

        float width1 = Float.parseFloat(picSizes[0]);
        float height1 = Float.parseFloat(picSizes[1]);

        // Uses the same long-image rule as the grid: the container shows when the height is at
        // least 2.5 times the width.
        if (height1 / width1 >= 2.5) {
            tagTub.setVisibility(View.VISIBLE);
        } else {
            tagTub.setVisibility(View.GONE);
        }


        // Opens the viewer with this one image at position 0 after reporting the picture view.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPicEvent();
                ArrayList<String> list = new ArrayList<>();
                list.add(data.pics.get(0).path);
                ImagePicker.builder().with(TopicDetailActivity.this).setPosition(0).setImages(list).show();
            }
        });
    }
}
