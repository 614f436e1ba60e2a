/*
 * Shows shelf books as full-width rows with cover, title, author plus reading progress, latest
 * chapter or finished note, a status badge and a more button. updateBooks keeps the caller's list
 * by reference and refreshes all rows. OnShelfNormalClickListener receives two kinds of event. A
 * row tap arrives as an adapter position, and a more-button tap arrives as the book's novel_id,
 * captured when the row is bound.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 书架普通列表
 */
public class ShelfBookNormalListAdapter extends RecyclerView.Adapter<ShelfBookNormalListAdapter.ViewHolder> {
    /**
     * Shared with the caller after the constructor or updateBooks; a null list is read as zero
     * rows.
     */
    private List<BookShelfsModel.DataBeanX.DataBean> books = new ArrayList<>();
    private Context context;
    private OnShelfNormalClickListener onBookClickListener;

    public ShelfBookNormalListAdapter(Context context, List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void updateBooks(List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_shelf_book_normal_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookShelfsModel.DataBeanX.DataBean book = books.get(position);
        holder.tvBookName.setText(book.novel.title);
        ImageLoader.loadWithTransformBitmap(context, book.novel.cover, holder.ivBook, CommonUtils.dpToPxGlobal(3.0F));
        // A new formatter is built on each bind, capped at one fraction digit and following the
        // default locale's number formatting.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        // Progress is read_order over chapter_count as a percentage, e.g. 3 of 8 gives 37.5 and 1
        // of 3 gives 33.3. Because this is float division, a chapter_count of 0 yields infinity or
        // NaN instead of throwing.
        String progress = numberFormat.format((float) book.novel.read_order / (float) book.novel.chapter_count * 100);
        holder.tvBookDesc.setText(book.novel.author_name + " | 已阅读" + progress + "%");

        // For unfinished books newest_chapter must be present, since its name is read directly.
        holder.tvUpdateTip.setText(book.novel.is_end ? context.getResources().getString(R.string.already_book_finish) : book.newest_chapter.name);

        // Same badge priority as the grid cells: hot first, then update, otherwise the badge is
        // hidden.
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

        // The listener is set again on each bind so the captured book matches the row now shown;
        // taps that CommonUtils.isRapidClick flags are ignored.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    if (onBookClickListener != null) {
                        onBookClickListener.onNovelIdClick(book.novel_id);
                    }
                }
            }
        });
    }

    public void setOnBookClickListener(OnShelfNormalClickListener listener) {
        this.onBookClickListener = listener;
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvBookName;
        ImageView ivBook;
        TextView tvBookDesc;
        TextView tvUpdateTip;
        TextView tvStatus;
        ImageView ivMore;

        public ViewHolder(View view) {
            super(view);

            // Row taps report the position read at click time, which can be -1 when the holder is
            // unbound, and unlike the more button they have no rapid-click guard.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBookClickListener != null) {
                        onBookClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            this.tvBookName = view.findViewById(R.id.tv_book_name);
            this.ivBook = view.findViewById(R.id.iv_book);
            this.tvBookDesc = view.findViewById(R.id.tv_book_desc);
            this.tvUpdateTip = view.findViewById(R.id.tv_book_update_tip);
            this.tvStatus = view.findViewById(R.id.tv_book_status);
            this.ivMore = view.findViewById(R.id.iv_more);
        }
    }

    public interface OnShelfNormalClickListener {
        void onItemClick(int position);

        void onNovelIdClick(String id);
    }
}
