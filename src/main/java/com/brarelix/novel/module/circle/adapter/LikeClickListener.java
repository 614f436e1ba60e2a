/*
 * Handles a tap on the like area of one comment row. Taps that come too quickly are dropped, and a
 * user who is not logged in is sent to the login page. Otherwise it posts a like toggle for this
 * comment, and LikeResponseObserver reads the bean and holder back through this listener to show
 * the result.
 */
package com.brarelix.novel.module.circle.adapter;

import android.view.View;

import com.brarelix.novel.module.circle.client.CircleApi;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.module.circle.model.TopicDetailCommentModel;
import com.ixlara.corelibrary.utils.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

class LikeClickListener implements View.OnClickListener {
    final TopicDetailCommentModel.DataBeanX.DataBean bean;
    final TopicDetailAdapter.ViewHolder holder;
    final TopicDetailAdapter adapter;

    LikeClickListener(TopicDetailAdapter adapter,TopicDetailCommentModel.DataBeanX.DataBean bean, TopicDetailAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.bean = bean;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isRapidClick()) {
            return;
        }
        if (CommonUtils.isLoggedIn()) {
            final CircleApi circleApi = CircleClient.getInstance().getCircleApi();
            HashMap<String, String> map = new HashMap<>();
            map.put("forum_post_id", adapter.topicId);
            map.put("forum_post_comment_id", bean.id);
            // The request runs on an IO thread and its result is delivered on the main thread,
            // which the observer needs because it changes views.
            circleApi.circleTopicCommentLike(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LikeResponseObserver(this));
        } else {
            adapter.openLoginPage();
        }

    }
}
