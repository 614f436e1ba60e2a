/*
 * Binds recommended books into rows showing cover, title, description, author, finished or ongoing
 * status, a word count in units of ten thousand, and up to three tags in a TagFlowLayout. Each
 * bind builds a fresh TagAdapter for that row's tags. A row tap reports its adapter position to
 * OnBookClickListener when one is set. setItems only replaces the list, so callers must notify the
 * adapter themselves.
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
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndexBookList1Adapter extends RecyclerView.Adapter<IndexBookList1Adapter.ViewHolder> {

    private Context context;
    private List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items = new ArrayList<>();
    private OnBookClickListener clickListener;

    public IndexBookList1Adapter(Context context, List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Does not call any notify method, so the RecyclerView keeps showing the old rows until the
     * caller notifies it.
     */
    public void setItems(ArrayList<IndexDataModel.DataBeanX.RecmdsBean.DataBean> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.index_list_item_type_1, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IndexDataModel.DataBeanX.RecmdsBean.DataBean item = items.get(position);
        holder.titleView.setText(item.title);

        ImageLoader.loadWithTransformBitmap(context, item.cover, holder.coverView, CommonUtils.dpToPxGlobal(3));

        holder.descView.setText(item.desc);
        holder.authorView.setText(item.author_name);
        holder.statusView.setText(item.is_end == 1 ? context.getResources().getString(R.string.book_finish) : context.getResources().getString(R.string.book_is_go_on));

        // length is a numeric string. It is scaled to ten-thousands and rounded to one decimal,
        // then rounded up to a whole number. Example: "123456" gives 12.3456, formatted as "12.3",
        // which ceil makes "13万字".
        String num = String.format(Locale.US, "%.1f", Float.parseFloat(item.length) / 10000);
        // Parses the formatted text, which always uses a decimal point whatever the device
        // locale.
        holder.wordCountView.setText((int) Math.ceil(Double.parseDouble(num)) + "万字");

        List<IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean> tags;
        // Only the first three tags are shown. subList returns a view of item.tags rather than a
        // copy.
        if (item.tags.size() >= 3) {
            tags = item.tags.subList(0, 3);
        } else tags = item.tags;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new adapter per bind makes a recycled row show only the current item's tags.
        holder.tagLayout.setAdapter(new TagAdapter<IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean tagsBean) {
                View tagView = mInflater.inflate(R.layout.index_book_tag_list_adapter_item, holder.tagLayout, false);
                TextView label = tagView.findViewById(R.id.tv_label);
                label.setText(tagsBean.name);
                return tagView;
            }
        });
    }

    public class ViewHolder extends BaseViewHolder {

        ImageView coverView;
        TextView titleView, descView, authorView, statusView, wordCountView;
        TagFlowLayout tagLayout;

        public ViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            coverView = itemView.findViewById(R.id.iv_book);
            titleView = itemView.findViewById(R.id.tv_book_name);
            descView = itemView.findViewById(R.id.tv_book_desc);
            authorView = itemView.findViewById(R.id.tv_author);
            statusView = itemView.findViewById(R.id.tv_book_status);
            wordCountView = itemView.findViewById(R.id.tv_word_num);
            tagLayout = itemView.findViewById(R.id.tag_flowlayout);
        }
    }

    public void setOnBookClickListener(OnBookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBookClickListener {
        void onItemClick(int position);
    }
}
