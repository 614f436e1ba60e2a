/*
 * Shows a list of received messages. Each row has the sender's avatar, nickname, message text,
 * formatted send time and an unread marker. The constructor and updateMessages keep the caller's
 * list by reference rather than copying it. updateMessages also stores the last-read timestamp
 * that decides the marker, but it does not notify the RecyclerView, so the caller has to trigger
 * the redraw. Row taps are forwarded through OnMessageItemClickListener.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.circle.model.MessageTypeListModel;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.time.TimeFormatter;

import java.util.ArrayList;

/**
 * Description : 消息列表
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, and the field may end up
     * null, which getItemCount counts as zero rows.
     */
    private ArrayList<MessageTypeListModel.DataBeanX.DataBean> messages = new ArrayList<>();
    private Context context;
    private OnMessageItemClickListener onItemClickListener;
    /**
     * Timestamp compared against each message's add_time; it stays 0 until updateMessages runs, so
     * until then any message not flagged as read and with a positive add_time shows the marker.
     */
    private long lastReadTime;

    public MessageListAdapter(Context context, ArrayList<MessageTypeListModel.DataBeanX.DataBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * 更新消息及上次阅读时间
     */
    public void updateMessages(ArrayList<MessageTypeListModel.DataBeanX.DataBean> messages, long lastReadTime) {
        this.messages = messages;
        this.lastReadTime = lastReadTime;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_message_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MessageTypeListModel.DataBeanX.DataBean message = messages.get(position);
        ImageLoader.loadImage(context, message.sender_head_pic_url, holder.ivHeader);
        holder.tvName.setText(message.sender_nickname);
        holder.tvComment.setText(message.content);
        // A message flagged as read never shows the marker; otherwise the marker shows only when
        // the message was sent after lastReadTime, e.g. lastReadTime 1000 with add_time 1200 shows
        // it and add_time 900 hides it. Every branch sets visibility because recycled holders keep
        // the last row's state.
        if (message.isAlreadyRead) {
            holder.viewUnread.setVisibility(View.GONE);
        } else if (lastReadTime < message.add_time) {
            holder.viewUnread.setVisibility(View.VISIBLE);
        } else {
            holder.viewUnread.setVisibility(View.GONE);
        }
        holder.tvCommentTime.setText(TimeFormatter.formatTime(message.add_time));
    }

    public void setOnItemClickListener(OnMessageItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends BaseViewHolder {
        ImageView ivHeader;
        TextView tvName;
        TextView tvComment;
        View viewUnread;
        TextView tvCommentTime;
        LinearLayout llLayout;

        public ViewHolder(View view) {
            super(view);
            this.ivHeader = view.findViewById(R.id.iv_header);
            this.tvName = view.findViewById(R.id.tv_name);
            this.tvComment = view.findViewById(R.id.tv_comment);
            this.viewUnread = view.findViewById(R.id.view_unread);
            this.tvCommentTime = view.findViewById(R.id.tv_comment_time);
            this.llLayout = view.findViewById(R.id.ll_layout);
            // The listener sits on the inner ll_layout, so only taps inside that layout count.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while the holder has no adapter position (-1) and on row 0;
                    // any other row reports its position minus one, e.g. a tap on row 3 reports 2.
                    if ((onItemClickListener != null) && (getAdapterPosition() != -1) && (getAdapterPosition() != 0)) {
                        onItemClickListener.onItemClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public interface OnMessageItemClickListener {
        void onItemClick(int position);
    }
}
