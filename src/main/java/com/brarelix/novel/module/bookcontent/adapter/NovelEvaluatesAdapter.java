/*
 * Binds book reviews to rows, each with the reviewer's avatar and nickname, optional review text,
 * a star rating derived from the review score and a flow of tag chips. The constructor and
 * updateEvaluates keep the passed list by reference, not as a copy. updateEvaluates does not
 * notify the RecyclerView, so the caller must refresh after it. Each bind builds a fresh
 * TagAdapter over the review's tags, which inflates one chip per tag into the row's TagFlowLayout.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.bookcontent.model.NovelEvaluatesModel;
import com.brarelix.novel.widget.ratingbar.BaseRatingBar;
import com.brarelix.novel.widget.MyTextView;
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.ixlara.corelibrary.image.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Description : 书籍评价
 */
public class NovelEvaluatesAdapter extends RecyclerView.Adapter<NovelEvaluatesAdapter.ViewHolder> {
    /**
     * The constructor argument overwrites this list; a null list gives zero rows in getItemCount.
     */
    private ArrayList<NovelEvaluatesModel.DataBean> evaluates = new ArrayList<>();
    private Context context;

    public NovelEvaluatesAdapter(Context context, ArrayList<NovelEvaluatesModel.DataBean> evaluates) {
        this.context = context;
        this.evaluates = evaluates;
    }

    public void updateEvaluates(ArrayList<NovelEvaluatesModel.DataBean> evaluates) {
        this.evaluates = evaluates;
    }

    @Override
    public int getItemCount() {
        return evaluates == null ? 0 : evaluates.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NovelEvaluatesModel.DataBean dataBean = evaluates.get(position);
        ImageLoader.loadImage(context, dataBean.head_pic_url, holder.ivHeader);
        holder.tvName.setText(dataBean.nickname);
        // Empty or null content hides the text view entirely instead of leaving a blank line; both
        // branches set visibility because recycled holders keep the previous row's state.
        if (!TextUtils.isEmpty(dataBean.content)) {
            holder.tvComment.setText(dataBean.content);
            holder.tvComment.setVisibility(View.VISIBLE);
        } else {
            holder.tvComment.setVisibility(View.GONE);
        }

        holder.ratingBar.setIsIndicator(false);
        // The score is halved onto the rating bar's scale, then rounded half-up to one decimal
        // through BigDecimal and a string, e.g. a score of 8 becomes 4.0 stars.
        BigDecimal score = new BigDecimal(dataBean.score / 2);
        String scoreStr = score.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        holder.ratingBar.setRating(Float.parseFloat(scoreStr));

        final LayoutInflater inflater = LayoutInflater.from(context);
        // A new TagAdapter is set on every bind, so a recycled row never keeps the previous
        // review's tags.
        holder.tagLayout.setAdapter(new TagAdapter<NovelEvaluatesModel.DataBean.TagsBean>(dataBean.tags) {

            @Override
            public View getView(FlowLayout parent, int position, NovelEvaluatesModel.DataBean.TagsBean tag) {
                // Inflated with the flow layout as parent so its layout params apply, but not
                // attached here (false); the view is handed back through getView instead.
                View view = inflater.inflate(R.layout.book_tag_list_adapter_item, holder.tagLayout, false);
                TextView tvName = view.findViewById(R.id.tv_label);
                tvName.setText(tag.name);
                return view;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_book_comment_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends BaseViewHolder {
        ImageView ivHeader;
        TextView tvName;
        MyTextView tvComment;
        BaseRatingBar ratingBar;
        TagFlowLayout tagLayout;

        public ViewHolder(View view) {
            super(view);
            this.ivHeader = view.findViewById(R.id.iv_header);
            this.tvName = view.findViewById(R.id.tv_name);
            this.tvComment = view.findViewById(R.id.tv_comment);
            this.ratingBar = view.findViewById(R.id.my_rating_bar);
            this.tagLayout = view.findViewById(R.id.tag_flowlayout);
        }
    }

    public interface OnEvaluateItemClickListener {
        void onItemClick(int position);
    }
}
