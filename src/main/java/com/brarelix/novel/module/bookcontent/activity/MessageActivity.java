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
import com.brarelix.novel.module.bookcontent.adapter.MessageListAdapter;
import com.brarelix.novel.module.circle.model.MessageTypeDataModel;
import com.brarelix.novel.module.circle.model.MessageTypeListModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;

import java.util.ArrayList;

/**
 * 我的消息: loads the message groups, then the first page of each group's messages, into one list.
 * Messages added after the previous visit are marked unread.
 */
public class MessageActivity extends BaseActivity implements DataView {

    private static final String KEY_MESSAGE_READ_TIME = "message_read_time";

    private CirclePresenter presenter;
    private MessageListAdapter adapter;
    private ArrayList<MessageTypeListModel.DataBeanX.DataBean> messages = new ArrayList<>();
    private long lastReadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        CircleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.mine_message));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageListAdapter(this, messages);
        recycler.setAdapter(adapter);

        // add_time is in server seconds
        lastReadTime = PreferenceStore.getInstance().getLong(KEY_MESSAGE_READ_TIME, 0L);
        PreferenceStore.getInstance().putLong(KEY_MESSAGE_READ_TIME, System.currentTimeMillis() / 1000);

        presenter = new CirclePresenter(this);
        presenter.loadGroupMessage();
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        if (data.code == 0) {
            if (data instanceof MessageTypeDataModel) {
                MessageTypeDataModel groups = (MessageTypeDataModel) data;
                if (groups.data != null) {
                    for (MessageTypeDataModel.DataBean group : groups.data) {
                        presenter.loadMessageTypes(group.message_type, 1);
                    }
                }
            } else if (data instanceof MessageTypeListModel) {
                MessageTypeListModel list = (MessageTypeListModel) data;
                if (list.data != null && list.data.data != null) {
                    messages.addAll(list.data.data);
                    adapter.updateMessages(messages, lastReadTime);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }
}
