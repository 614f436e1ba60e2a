/*
 * Shows forum tags in a RecyclerView, with each row reading "# " plus the tag name. A row tap
 * reports its adapter position to the single registered OnTagClickListener, if one is set. setTags
 * swaps the whole list and redraws every row, and a null list shows no rows.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.circle.model.ForumTagsModel;

import java.util.ArrayList;
import java.util.List;

public class CircleTagAdapter extends RecyclerView.Adapter<CircleTagAdapter.ViewHolder> {

    private Context context;

    private List<ForumTagsModel.DataBeanX.DataBean> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;

    public CircleTagAdapter(Context context, List<ForumTagsModel.DataBeanX.DataBean> tags) {
        this.context = context;
        this.tags = tags;
    }

    public interface OnTagClickListener {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setTags(List<ForumTagsModel.DataBeanX.DataBean> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_* attributes in circle_label_item are
        // not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.circle_label_item, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ForumTagsModel.DataBeanX.DataBean tag = tags.get(position);
        holder.label.setText("# " + tag.name);
    }

    public class ViewHolder extends BaseViewHolder {

        TextView label;

        public ViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (−1) while an update
                    // is pending, and that value is passed on as is.
                    if (onTagClickListener != null) onTagClickListener.onItemClick(getAdapterPosition());
                }
            });
            label = itemView.findViewById(R.id.tv_label);

        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }


}
