/*
 * Backs a selection grid over shelf books where each cell has a checkbox, used to pick books and
 * collect their ids. Check state lives in checkedStates, a list parallel to books, and not in the
 * views, so it survives view recycling. resetBooks and appendBooks add one state per book, keeping
 * the two lists the same length and order. resetBooks has to run before the first bind, because
 * the constructor leaves checkedStates empty while onBindViewHolder reads it by position.
 * getSelectedIds turns the checked entries into a comma-separated string of novel_ids.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Description : 带勾选框的书架网格列表
 */
public class ShelfBookWithCheckBoxGridListAdapter extends RecyclerView.Adapter<ShelfBookWithCheckBoxGridListAdapter.ViewHolder> {
    private List<BookShelfsModel.DataBeanX.DataBean> books = new ArrayList<>();
    /**
     * Index i holds whether books.get(i) is checked.
     */
    private List<Boolean> checkedStates = new ArrayList<>();
    private Context context;
    private OnShelfCheckItemClickListener onItemClickListener;

    public ShelfBookWithCheckBoxGridListAdapter(Context context, List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.context = context;
        this.books = books;
    }

    /**
     * Takes the caller's list by reference and rebuilds the states as all unchecked, one per book,
     * e.g. 5 books give five false entries.
     */
    public void resetBooks(List<BookShelfsModel.DataBeanX.DataBean> books) {
        this.books = books;
        checkedStates.clear();
        for (int i = 0; i < this.books.size(); i++) {
            checkedStates.add(false);
        }
        notifyDataSetChanged();
    }

    public void uncheckAll() {
        setAllChecked(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * States are added before the books so both lists grow by the same count; the books go into
     * the list held by reference, which is the one last handed to the constructor or resetBooks.
     */
    public void appendBooks(List<BookShelfsModel.DataBeanX.DataBean> list) {
        for (int i = 0; i < list.size(); i++) {
            checkedStates.add(false);
        }
        books.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_shelf_with_checkbox_grid_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Changes only the stored states; the views update after a notify, which uncheckAll and
     * checkAll add. checkedStates must be at least as long as books, or set throws.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < books.size(); i++) {
            checkedStates.set(i, checked);
        }
    }

    public void checkAll() {
        setAllChecked(true);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final BookShelfsModel.DataBeanX.DataBean book = books.get(position);
        ImageLoader.loadWithTransformBitmap(context, book.novel.cover, holder.ivBook, CommonUtils.dpToPxGlobal(3.0F));
        holder.tvBookName.setText(book.novel.title);
        holder.tvUpdateTip.setText(book.novel.is_end ? context.getResources().getString(R.string.already_book_finish) : "更新至" + book.novel.chapter_count + "章");
        // The old listener is removed first, because setChecked would otherwise fire it and write
        // this row's value into the position the recycled holder was last bound to.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedStates.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.set(position, isChecked);
            }
        });

        // Tapping anywhere in the cell toggles both the checkbox and its stored state, so the
        // whole cell acts as the selection target.
        holder.llItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    checkedStates.set(position, false);
                } else {
                    holder.checkBox.setChecked(true);
                    checkedStates.set(position, true);
                }
            }
        });
    }

    public void setOnItemClickListener(OnShelfCheckItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Joins the novel_ids of checked rows in list order, separated by commas with none trailing,
     * e.g. states true, false, true over ids a, b, c give a,c; with nothing checked the result is
     * an empty string.
     */
    public String getSelectedIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                if (TextUtils.isEmpty(builder.toString())) {
                    builder.append(books.get(i).novel_id);
                } else {
                    builder.append(",");
                    builder.append(books.get(i).novel_id);
                }
            }
        }
        return builder.toString();
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvBookName;
        TextView tvUpdateTip;
        ImageView ivBook;
        CheckBox checkBox;
        LinearLayout llItemLayout;


        public ViewHolder(View view) {
            super(view);
            this.tvBookName = view.findViewById(R.id.tv_book_name);
            this.tvUpdateTip = view.findViewById(R.id.tv_book_update_tip);
            this.ivBook = view.findViewById(R.id.iv_book);
            this.checkBox = view.findViewById(R.id.cb_check);
            this.llItemLayout = view.findViewById(R.id.ll_item_layout);
        }
    }

    public interface OnShelfCheckItemClickListener {
        void onItemClick(int position);
    }
}
