/*
 * Edits the nickname, starting with the text passed in the "nickname" extra, and saves it through
 * UserPresenter.updateNickname. The answer returns to onDataLoaded. The trimmed text that was sent
 * is kept in newNickname, so the success event carries exactly the saved value. A failure shows
 * the server message and leaves the screen open for another try.
 */
package com.brarelix.novel.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.mine.presenter.UserPresenter;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.module.user.model.UpdateUserModel;
import com.brarelix.novel.widget.CircleTitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称: opened from UpdatePersonalActivity with the current nickname (extra "nickname"); a saved
 * nickname is announced with UserInfoUpdateNotify type 1 and the screen closes.
 */
public class ChangeNameActivity extends BaseActivity implements DataView {

    private EditText nicknameEdit;
    private UserPresenter userPresenter;
    /**
     * The text last sent to the server, set on each accepted Save tap.
     */
    private String newNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        CircleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("修改昵称");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nicknameEdit = findViewById(R.id.et_nickname);
        // If the extra is missing, the value is null and the field starts empty.
        nicknameEdit.setText(getIntent().getStringExtra("nickname"));
        userPresenter = new UserPresenter(this);
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a nickname of only spaces count as empty, so it is rejected.
                newNickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newNickname)) {
                    ToastUtil.showToast("昵称不能为空");
                    return;
                }
                userPresenter.updateNickname(newNickname);
            }
        });
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        if (data.code == 0) {
            if (data instanceof UpdateUserModel) {
                // Type 1, with the new nickname, tells listeners which part of the user info
                // changed.
                EventBus.getDefault().post(new UserInfoUpdateNotify(newNickname, 1));
                finish();
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }
}
