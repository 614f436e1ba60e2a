/*
 * Lists tasks loaded by CustomPresenter.loadTasks and lets a tap on a task claim its reward. The
 * activity and TaskListAdapter share one tasks list. onDataLoaded clears and refills that list in
 * place and passes it to updateTasks, while item clicks index into it by position. A successful
 * finishTask posts UserInfoUpdateNotify and reloads the tasks, so the claimed task shows its new
 * status.
 */
package com.brarelix.novel.module.bookcontent.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.module.bookcontent.adapter.TaskListAdapter;
import com.brarelix.novel.module.bookcontent.model.TaskModel;
import com.brarelix.novel.module.user.model.TaskFinishModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利社（任务中心）：任务列表，完成的任务领取奖励
 */
public class WelfareSocietyActivity extends BaseActivity implements DataView {
    private CircleTitleBar titleBar;
    private RecyclerView recyclerView;
    private TaskListAdapter adapter;
    private CustomPresenter presenter;
    /**
     * One list object for the life of the screen, handed to the adapter at construction. It is
     * refilled and never replaced, so a click position always points at the row the user sees.
     */
    private List<TaskModel.DataBeanX.DataBean> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_society);

        titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.welfare_society));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskListAdapter(this, tasks);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TaskListAdapter.OnTaskItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps that come too quickly after the last one are ignored, so a reward is not
                // claimed twice from one burst of taps.
                if (CommonUtils.isFastClick()) return;
                TaskModel.DataBeanX.DataBean task = tasks.get(position);
                // 1.去完成 2.领取奖励 3.已领取
                if (task.status == 1) {
                    // A task with status 1 closes this screen. A task with status 3 or any other
                    // value does nothing on tap.
                    finish();
                } else if (task.status == 2) {
                    presenter.finishTask(String.valueOf(task.task_id));
                }
            }
        });

        // Created after the click listener is set. The listener only uses it on a tap, and
        // onCreate has returned by then.
        presenter = new CustomPresenter(this);
        presenter.loadTasks();
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        if (model.code == 0) {
            if (model instanceof TaskModel) {
                TaskModel taskModel = (TaskModel) model;
                // Clearing first keeps a reload from duplicating rows. When data is missing, the
                // list is left empty.
                tasks.clear();
                if (taskModel.data != null && taskModel.data.data != null) {
                    tasks.addAll(taskModel.data.data);
                }
                adapter.updateTasks(tasks);
            } else if (model instanceof TaskFinishModel) {
                // Posts type 100 with empty text after a claim. It then reloads the tasks, because
                // the claimed task's status is only known from the server.
                EventBus.getDefault().post(new UserInfoUpdateNotify("", 100));
                presenter.loadTasks();
            }
        } else {
            // A failed load or claim only shows the server message; the list on screen is
            // unchanged.
            ToastUtil.showToast(model.msg);
        }
    }
}
