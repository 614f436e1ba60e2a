/*
 * Binds recommended books into rows showing title, cover, introduction, author and a star rating.
 * The star rating is derived from the item's score. A row tap reports its adapter position to
 * OnBookRowClickListener when one is set. setItems only swaps the list and does not notify the
 * adapter.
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
import com.brarelix.novel.widget.ratingbar.BaseRatingBar;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IndexBookList3Adapter extends RecyclerView.Adapter<IndexBookList3Adapter.ViewHolder> {


    private Context context;
    private List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items = new ArrayList<>();
    private OnBookRowClickListener clickListener;

    public IndexBookList3Adapter(Context context, List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items) {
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.index_list_item_type_3, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IndexDataModel.DataBeanX.RecmdsBean.DataBean item = items.get(position);
        holder.titleView.setText(item.title);

        ImageLoader.loadWithTransformBitmap(context, item.cover, holder.coverView, CommonUtils.dpToPxGlobal(3));

        holder.introView.setText(item.desc);
        holder.authorView.setText(item.author_name);

        holder.ratingBar.setIsIndicator(false);
        // The score is halved and rounded half-up to one decimal before it is applied. Example:
        // "7.5" gives 3.75, which rounds to "3.8". Halving puts a score out of ten onto a
        // five-star scale.
        String score = new BigDecimal(Double.parseDouble(item.score) / 2).setScale(1,BigDecimal.ROUND_HALF_UP).toString();
        // parseFloat reads back the string from BigDecimal.toString, which always uses a decimal
        // point.
        holder.ratingBar.setRating(Float.parseFloat(score));
    }

    public class ViewHolder extends BaseViewHolder {

        TextView titleView;
        ImageView coverView;
        TextView introView;
        TextView authorView;
        BaseRatingBar ratingBar;

        public ViewHolder(final View itemView) {
            super(itemView);

            // Passes getAdapterPosition, which can be −1 (NO_POSITION) while an update is pending.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            titleView = itemView.findViewById(R.id.tv_book_name);
            coverView = itemView.findViewById(R.id.iv_book);
            introView = itemView.findViewById(R.id.tv_book_intro);
            authorView = itemView.findViewById(R.id.tv_book_author);
            ratingBar = itemView.findViewById(R.id.my_rating_bar);
        }
    }

    public void setOnBookRowClickListener(OnBookRowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBookRowClickListener {
        void onItemClick(int position);
    }
}
