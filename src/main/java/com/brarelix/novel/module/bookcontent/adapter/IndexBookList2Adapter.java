/*
 * Binds recommended books into rows showing title, cover and a popularity count. Popularity
 * strings longer than four characters are shown in units of ten thousand with one decimal. A row
 * tap reports its adapter position to OnBookItemClickListener when one is set. setItems only swaps
 * the list and does not notify the adapter.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.bookcontent.model.IndexDataModel;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexBookList2Adapter extends RecyclerView.Adapter<IndexBookList2Adapter.ViewHolder> {

    private Context context;
    private List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items = new ArrayList<>();
    private OnBookItemClickListener clickListener;

    public IndexBookList2Adapter(Context context, List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.index_list_item_type_2, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IndexDataModel.DataBeanX.RecmdsBean.DataBean item = items.get(position);
        holder.nameView.setText(item.title);
        // The switch is made on string length, not value: "25000" is five characters and shows
        // "2.5万人气", while "9800" shows "9800人气". The format uses the device's default locale for
        // the decimal separator.
        if (item.hot_num.length() > 4) {
            String hotNum = String.format("%.1f", Float.parseFloat(item.hot_num) / 10000);
            holder.hotNumView.setText(hotNum + "万人气");
        } else {
            holder.hotNumView.setText(item.hot_num + "人气");
        }
        ImageLoader.loadWithTransformBitmap(context, item.cover, holder.coverView, CommonUtils.dpToPxGlobal(3));
    }

    public class ViewHolder extends BaseViewHolder {

        TextView nameView;
        TextView hotNumView;
        ImageView coverView;

        public ViewHolder(final View itemView) {
            super(itemView);

            // The listener is read at tap time, so one set after the rows are bound still receives
            // clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            nameView = itemView.findViewById(R.id.tv_book_name);
            hotNumView = itemView.findViewById(R.id.tv_book_hot_num);
            coverView = itemView.findViewById(R.id.iv_book);
        }
    }

    public void setOnBookItemClickListener(OnBookItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBookItemClickListener {
        void onItemClick(int position);
    }
}
