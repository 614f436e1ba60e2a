/*
 * Shows the shelf's books as grid cells with cover, title, an update line and an optional status
 * badge. updateBooks swaps in the caller's list by reference and calls notifyDataSetChanged, so
 * every cell rebinds. Cell taps go to OnShelfGridItemClickListener as the adapter position, and
 * the listener is left to look up the book.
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
import com.brarelix.novel.module.user.model.BookShelfsModel;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 书架网格列表
 */
public class ShelfBookGridListAdapter extends RecyclerView.Adapter<ShelfBookGridListAdapter.ViewHolder> {
    /**
     * The constructor's list replaces this one; null is allowed and counts as zero cells.
     */
    private List<BookShelfsModel.DataBeanX.DataBean> books = new ArrayList<>();
    private Context context;
    private OnShelfGridItemClickListener onItemClickListener;

    public ShelfBookGridListAdapter(Context context, List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * 更新书籍
     */
    public void updateBooks(List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_shelf_grid_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookShelfsModel.DataBeanX.DataBean book = books.get(position);
        // The cover loads through a transform given 3dp converted to pixels for the current screen
        // density.
        ImageLoader.loadWithTransformBitmap(context, book.novel.cover, holder.ivBook, CommonUtils.dpToPxGlobal(3.0F));
        holder.tvBookName.setText(book.novel.title);
        // Finished books show the shared finished string; others show the chapter count, e.g. 120
        // chapters gives 更新至120章.
        holder.tvUpdateTip.setText(book.novel.is_end ? context.getResources().getString(R.string.already_book_finish) : "更新至" + book.novel.chapter_count + "章");

        // The hot badge takes priority over the update badge. Only when neither flag equals 1 is
        // the badge hidden, which also clears a badge left on a recycled cell.
        if (book.novel.is_hot == 1) { // 是否热门 是否显示更新
            holder.tvStatus.setText("热门");
            holder.tvStatus.setVisibility(View.VISIBLE);
        } else {
            if (book.novel.is_show_update == 1) {
                holder.tvStatus.setText("更新");
                holder.tvStatus.setVisibility(View.VISIBLE);
            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnShelfGridItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvBookName;
        TextView tvUpdateTip;
        ImageView ivBook;
        TextView tvStatus;

        public ViewHolder(View view) {
            super(view);
            // The whole cell is clickable. The position is read at click time and passed on
            // unchecked, so the listener can receive -1 once the holder is no longer bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            this.tvBookName = view.findViewById(R.id.tv_book_name);
            this.tvUpdateTip = view.findViewById(R.id.tv_book_update_tip);
            this.ivBook = view.findViewById(R.id.iv_book);
            this.tvStatus = view.findViewById(R.id.tv_book_status);
        }
    }

    public interface OnShelfGridItemClickListener {
        void onItemClick(int position);
    }
}
