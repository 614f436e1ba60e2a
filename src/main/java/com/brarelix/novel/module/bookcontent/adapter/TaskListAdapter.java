/*
 * Shows a list of tasks, each with a name, a reward label and a status button styled by the task's
 * status. Unlike the shelf and message adapters, it copies the given list into its own. Later
 * changes to the caller's list do not reach the rows until updateTasks copies again and refreshes.
 * Button taps report the row position to OnTaskItemClickListener, and the listener decides the
 * action.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.module.bookcontent.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {
    /**
     * Owned by the adapter and never reassigned, so it is never null; a null argument to the
     * constructor or updateTasks makes addAll throw.
     */
    private List<TaskModel.DataBeanX.DataBean> tasks = new ArrayList<>();
    private Context context;
    private OnTaskItemClickListener onItemClickListener;

    public TaskListAdapter(Context context, List<TaskModel.DataBeanX.DataBean> tasks) {
        this.context = context;
        this.tasks.addAll(tasks);
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * 更新任务列表
     */
    public void updateTasks(List<TaskModel.DataBeanX.DataBean> tasks) {
        // Cleared and refilled rather than replaced, so the adapter keeps holding its own copy.
        this.tasks.clear();
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_task_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TaskModel.DataBeanX.DataBean task = tasks.get(position);
        holder.tvTaskName.setText(task.name);
        holder.tvTaskCoin.setText(task.reward_name);
        // 1.去完成 2.领取奖励 3.已领取
        if (task.status == 1) {
            holder.btnStatus.setText(R.string.go_finish);
            holder.btnStatus.setTextColor(context.getResources().getColor(R.color.orange_def_1));
            holder.btnStatus.setBackgroundResource(R.drawable.tran);
        } else if (task.status == 2) {
            holder.btnStatus.setText(R.string.get_award);
            holder.btnStatus.setTextColor(context.getResources().getColor(R.color.white));
            holder.btnStatus.setBackgroundResource(R.drawable.ic_get_award_bg);
        } else if (task.status == 3) {
            holder.btnStatus.setText(R.string.already_get_award);
            holder.btnStatus.setTextColor(context.getResources().getColor(R.color.default_text_color));
            holder.btnStatus.setBackgroundResource(R.drawable.tran);
        }

        // The position is the one captured when the row was bound, not read at click time.
        holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按钮点击
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnTaskItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnTaskItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends BaseViewHolder {
        TextView tvTaskName;
        TextView tvTaskCoin;
        Button btnStatus;

        public ViewHolder(View view) {
            super(view);
            this.tvTaskName = view.findViewById(R.id.tv_task_name);
            this.tvTaskCoin = view.findViewById(R.id.tv_task_coin);
            this.btnStatus = view.findViewById(R.id.btn_status);
        }
    }
}
