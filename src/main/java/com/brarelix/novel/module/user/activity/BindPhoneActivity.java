/*
 * Both steps go through UserPresenter, and both answers return to onDataLoaded, which tells them
 * apart by model class. The number is validated only by its trimmed length of 11 characters; the
 * characters themselves are not checked. The number used for binding is stored in phone, so the
 * success event carries the number that was sent even if the field is edited later. Any failure
 * shows the server message and leaves the screen open.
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
import com.brarelix.novel.model.eventbus.user.BindPhoneSuccessNotify;
import com.brarelix.novel.module.user.model.BindResultModel;
import com.brarelix.novel.module.user.model.MobileCodeModel;
import com.brarelix.novel.widget.CircleTitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号: asks for an SMS code for the number, then binds the number with that code; a bound
 * number is announced with BindPhoneSuccessNotify and the screen closes.
 */
public class BindPhoneActivity extends BaseActivity implements DataView {

    /**
     * Sent as the type of every code request this screen makes.
     */
    private static final String CODE_TYPE_BIND = "bind";

    private EditText phoneEdit;
    private EditText codeEdit;
    private UserPresenter userPresenter;
    /**
     * Captured when Bind is tapped and read in onDataLoaded for the success event.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        CircleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机号");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        userPresenter = new UserPresenter(this);
        findViewById(R.id.tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a number with a trailing space still counts as 11
                // characters.
                String mobile = phoneEdit.getText().toString().trim();
                if (mobile.length() != 11) {
                    ToastUtil.showToast("请输入正确的手机号");
                    return;
                }
                userPresenter.requestMobileCode(mobile, CODE_TYPE_BIND);
            }
        });
        findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before validation. A rejected tap sends nothing, and the next accepted
                // tap overwrites this value.
                phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtil.showToast("请输入正确的手机号");
                    return;
                }
                // The code is only checked for being empty. Its length and content are left to the
                // server.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入验证码");
                    return;
                }
                userPresenter.bindMobile(phone, code);
            }
        });
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // Code 0 means success. The model class decides whether the answer is to the code request
        // or to the bind request.
        if (data.code == 0) {
            if (data instanceof MobileCodeModel) {
                ToastUtil.showToast("验证码已发送");
            } else if (data instanceof BindResultModel) {
                // Uses the phone stored at tap time, not the current field text.
                EventBus.getDefault().post(new BindPhoneSuccessNotify(phone));
                finish();
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }
}
