/*
 * Shows the feedback types as tappable rows in a RecyclerView and styles each row by its
 * is_cur_select flag. The adapter keeps the caller's list reference. setItems swaps in a new list
 * and redraws every row. Selection state lives in the models, so a caller that changes
 * is_cur_select must call setItems or a notify method before the change shows. Taps are only
 * reported as a position through OnItemClickListener; the adapter itself never changes which item
 * is selected.
 */
package com.brarelix.novel.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.user.model.FeedbackTypeListModel;

import java.util.ArrayList;

public class FeedbackTypeListAdapter extends RecyclerView.Adapter<FeedbackTypeListAdapter.ViewHolder> {
    private ArrayList<FeedbackTypeListModel> items;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first view holder is
     * created. onBindViewHolder uses it to resolve text colors.
     */
    private Context context;
    private OnItemClickListener listener;

    public FeedbackTypeListAdapter(ArrayList<FeedbackTypeListModel> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read without a check.
        return items.size();
    }

    public void setItems(ArrayList<FeedbackTypeListModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.feed_back_type_list_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FeedbackTypeListModel item = items.get(position);
        holder.typeText.setText(item.type_desc);
        // Selected items get the choose background with white text, and every other item gets the
        // normal background with grey text. Both branches set both properties, so a recycled row
        // never keeps the previous item's style.
        if(item.is_cur_select){
            holder.rootLayout.setBackgroundResource(R.drawable.bg_feedback_type_choose);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.rootLayout.setBackgroundResource(R.drawable.bg_feedback_type_normal);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_grey_1));
        }

        // The click reports the position captured when the row was bound. If no listener is set,
        // the tap does nothing.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHolder {
        RelativeLayout rootLayout;
        TextView typeText;

        public ViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.rl_item);
            typeText = v.findViewById(R.id.tv_type);
        }
    }


}
