/*
 * Binds a list of topic comments to RecyclerView rows, each showing an avatar, a nickname, the
 * text and a like icon with its count. Each bind attaches a fresh LikeClickListener that holds the
 * row's bean and holder. The listener and its LikeResponseObserver reach back into this adapter
 * for topicId, the shared likeAnimator, the context and openLoginPage. Row taps go through the
 * ViewHolder to the registered OnCommentClickListener with an offset position.
 */
package com.brarelix.novel.module.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.circle.model.TopicDetailCommentModel;
import com.brarelix.novel.widget.MyTextView;
import com.brarelix.novel.widget.anim.FloatingTextAnimator;
import com.ixlara.corelibrary.image.ImageLoader;

import java.util.ArrayList;

public class TopicDetailAdapter extends RecyclerView.Adapter<TopicDetailAdapter.ViewHolder> {

    Context context;

    private ArrayList<TopicDetailCommentModel.DataBeanX.DataBean> dataList;
    /**
     * Sent as forum_post_id with every comment like and passed to event tracking.
     */
    String topicId;
    /**
     * One animator is shared by all rows; each like result sets its text and shows it over that
     * row's icon.
     */
    FloatingTextAnimator likeAnimator;

    public interface OnCommentClickListener {
        void onCommentClick(int position);
    }

    private OnCommentClickListener commentClickListener;

    public interface OnCommentActionListener {
        void onCommentAction(int position, int status);
    }

    private OnCommentActionListener actionListener;

    public TopicDetailAdapter(Context mContext, String topicId, ArrayList<TopicDetailCommentModel.DataBeanX.DataBean> dataList) {
        this.context = mContext;
        this.dataList = dataList;
        this.topicId = topicId;
        likeAnimator = new FloatingTextAnimator(context);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Only swaps the list reference; no change is signalled to the RecyclerView here.
     */
    public void setData(ArrayList<TopicDetailCommentModel.DataBeanX.DataBean> data) {
        dataList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.topic_detail_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TopicDetailCommentModel.DataBeanX.DataBean bean = dataList.get(position);
        ImageLoader.loadImage(context, bean.head_pic_url, holder.avatar);
        holder.nameView.setText(bean.nickname);
        // user_type 3 gets the red name color; every other value gets the normal black text.
        if (bean.user_type == 3) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.red_def_1));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.main_text_black_color));
        }
        // Any is_like other than 0 counts as liked.
        if (bean.is_like == 0) {
            holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_disable);
        } else {
            holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_enable);
        }
        holder.zanCount.setText(String.valueOf(bean.like_num));
        // A count of zero or less hides the count view entirely.
        if (bean.like_num > 0) {
            holder.zanCount.setVisibility(View.VISIBLE);
            holder.zanCount.setText(String.valueOf(bean.like_num));
        } else {
            holder.zanCount.setVisibility(View.GONE);
        }
        holder.contentView.setText(bean.content);
        // The bean and holder are captured at bind time, so the listener updates this bound item
        // directly.
        holder.zanLayout.setOnClickListener(new LikeClickListener(this, bean, holder));
    }

    /**
     * Opens the web login screen, passing under the JUMP_URL extra the login URL built from the
     * API base URL and the login path.
     */
    final void openLoginPage() {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        context.startActivity(intent);
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnCommentActionListener(OnCommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        public ImageView avatar;
        public TextView nameView;
        public MyTextView contentView;
        private RelativeLayout zanLayout;
        ImageView zanIcon;
        TextView zanCount;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_header);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.contentView = (MyTextView) itemView.findViewById(R.id.tv_comment);
            this.zanLayout = (RelativeLayout) itemView.findViewById(R.id.rl_zan);
            this.zanIcon = (ImageView) itemView.findViewById(R.id.iv_zan);
            this.zanCount = (TextView) itemView.findViewById(R.id.tv_zan);
        }

        @Override
        public void onClick(View v) {
            // Position -1 means the row has no adapter position, and position 0 is skipped; other
            // positions are shifted down by 2 before reporting, so position 5 reports 3.
            if (commentClickListener != null && this.getAdapterPosition() != -1 && this.getAdapterPosition() != 0) {
                commentClickListener.onCommentClick(this.getAdapterPosition() - 2);
            }
        }
    }
}
