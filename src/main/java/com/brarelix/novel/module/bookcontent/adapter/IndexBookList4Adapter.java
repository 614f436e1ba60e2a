/*
 * Binds a list of novel-library entries to RecyclerView rows, each showing the entry's title and
 * its cover image loaded through ImageLoader. Data comes in through the constructor or setItems,
 * and row taps go as adapter positions to the one listener set with setOnItemClickListener.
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

public class IndexBookList4Adapter extends RecyclerView.Adapter<IndexBookList4Adapter.ViewHolder> {

    private Context context;

    private List<IndexDataModel.DataBeanX.NovelLibraryBean> items = new ArrayList<>();


    private OnItemClickListener listener;

    public IndexBookList4Adapter(Context context, List<IndexDataModel.DataBeanX.NovelLibraryBean> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return null == items ? 0 : items.size();
    }

    public void setItems(ArrayList<IndexDataModel.DataBeanX.NovelLibraryBean> items) {
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.index_list_item_type_4, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Assumes position is within the current list.
        IndexDataModel.DataBeanX.NovelLibraryBean listBean = items.get(position);
        holder.titleView.setText(listBean.titile);
        // The last argument is 5dp converted to pixels for the current screen density.
        ImageLoader.loadWithTransformBitmap(context,listBean.cover,holder.coverView,CommonUtils.dpToPxGlobal(5.0F));
    }


    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If no listener is set, taps are ignored.
                    if (listener != null) {
                        // The position is read when the tap happens, not at bind time, so it
                        // follows moves in the list. It can be RecyclerView.NO_POSITION (-1) while
                        // the row is being removed.
                        listener.onItemClick(getAdapterPosition());
                    }

                }
            });
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_list);
            titleView =(TextView)itemView.findViewById(R.id.tv_book_list);

        }

        ImageView coverView;
        TextView titleView;
    }


    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
