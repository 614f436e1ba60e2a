/*
 * Applies the server's answer to a like toggle on one comment row, changing both the row's views
 * and its data bean so a later rebind shows the same state.
 */
package com.brarelix.novel.module.circle.adapter;

import android.view.View;

import com.brarelix.novel.R;
import com.brarelix.novel.module.circle.model.TopicLikeModel;
import com.brarelix.novel.util.EventTracker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class LikeResponseObserver implements Observer<TopicLikeModel> {
    final LikeClickListener likeClickListener;

    LikeResponseObserver(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(TopicLikeModel topicLikeModel) {
        // Only a non-null response with code 0 changes anything; other codes, and errors through
        // the empty onError, leave the row as it was.
        if (topicLikeModel != null && topicLikeModel.code == 0) {
            // Status 1 means the comment is now liked and status 2 that the like was removed; the
            // server decides which, so the client does not flip the state itself.
            if (topicLikeModel.data.status == 1) {
                //点赞
                likeClickListener.holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_enable);
                likeClickListener.adapter.likeAnimator.setText("+1");
                likeClickListener.adapter.likeAnimator.show(likeClickListener.holder.zanIcon);
                // Updating the bean keeps onBindViewHolder in step with what the user just saw
                // when the row is bound again.
                likeClickListener.bean.is_like = 1;
                likeClickListener.bean.like_num += 1;
                EventTracker.trackCommentLike(likeClickListener.adapter.context,likeClickListener.adapter.topicId,likeClickListener.bean.id);
            } else if (topicLikeModel.data.status == 2) {
                //取消点赞
                likeClickListener.holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_disable);
                likeClickListener.adapter.likeAnimator.setText("-1");
                likeClickListener.adapter.likeAnimator.show(likeClickListener.holder.zanIcon);
                likeClickListener.bean.is_like = 0;
                likeClickListener.bean.like_num -= 1;
            }
            // Example: with like_num 0, status 1 gives 1 and shows "1"; a later status 2 brings it
            // back to 0 and hides the count.
            if (likeClickListener.bean.like_num > 0){
                likeClickListener.holder.zanCount.setText(String.valueOf(likeClickListener.bean.like_num));
                likeClickListener.holder.zanCount.setVisibility(View.VISIBLE);
            }else {
                likeClickListener.holder.zanCount.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
