/*
 * Shows the account profile, made of avatar, nickname and a partly masked phone number, from the
 * launching intent's extras and lets the user change each. Avatar changes go through the
 * ImagePicker grid: the chosen path is uploaded by UserPresenter, and when onDataLoaded gets the
 * upload model the relative path is sent to updateAvatar while the absolute path is shown here and
 * broadcast as a UserInfoUpdateNotify. Nickname and phone changes happen in their own screens, and
 * their results come back as EventBus events handled by the two onEventMainThread methods.
 */
package com.brarelix.novel.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.mine.presenter.UserPresenter;
import com.brarelix.novel.model.eventbus.user.BindPhoneSuccessNotify;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.module.user.model.UploadImageSucessModel;
import com.brarelix.novel.util.ImagePickerImageLoader;
import com.brarelix.novel.widget.ActionSheetDialog;
import com.brarelix.novel.widget.ResultCallback;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdatePersonalActivity extends BaseActivity implements View.OnClickListener, DataView {
    /**
     * Used by both avatar routes, camera flag or album, so onActivityResult checks only this one
     * code.
     */
    public static final int REQUEST_CODE_IMAGE = 100;

    private CircleTitleBar titleBar;
    private RelativeLayout avatarLayout;          //头像修改
    private ImageView avatarView;            //头像
    private RelativeLayout personalLayout;        //个人信息修改
    private TextView nicknameView;             //  个人信息
    private RelativeLayout bindPhoneLayout;         //绑定手机号
    private TextView phoneView;          //绑定手机号
    /**
     * Labels for the avatar action sheet from R.array.avatar_person; positions 0 and 1 map to the
     * two handled options, any other position does nothing.
     */
    private String[] avatarOptions;

    private UserPresenter userPresenter;
    private ActionSheetDialog avatarDialog;
    private String nickname;
    private String phone;

    /**
     * Holds the picker's last returned items; only the first item's path is used.
     */
    private ArrayList<ImageItem> selectedItems = null;
    /**
     * Comes from ImagePicker.getInstance(), so the settings made in onCreate, and the 800 output
     * size set on the album route, stay on that shared instance for later openings.
     */
    private ImagePicker imagePicker;

    /**
     * 打开手机绑定界面
     */
    private void openBindPhone() {
        Intent intent = new Intent(UpdatePersonalActivity.this, BindPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 拍照选取头像
     */
    private void openImageGrid() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // The "TAKE" extra set to true marks the camera route; the album route opens the same
        // screen without it.
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 together with REQUEST_CODE_IMAGE and non-null data is acted on;
        // anything else is ignored.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_IMAGE) {
                selectedItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (selectedItems != null) {
                    // With the select limit at 1 the list holds the single chosen image; its path
                    // starts the upload, whose answer arrives in onDataLoaded.
                    String imgPath = selectedItems.get(0).path;
                    userPresenter.uploadAvatar(imgPath);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick())
            switch (v.getId()) {
                case R.id.rl_update_layout_img://点击了头像
                    avatarDialog = new ActionSheetDialog(UpdatePersonalActivity.this, avatarOptions, new ResultCallback() {
                        @Override
                        public void onResult(int position) {
                            if (position == 0) {//拍摄
                                openImageGrid();
                            } else if (position == 1) {//相册
                                // Output size is set to 800 × 800 only on this route, before the
                                // grid opens.
                                UpdatePersonalActivity.this.imagePicker.setOutPutX(800);
                                UpdatePersonalActivity.this.imagePicker.setOutPutY(800);
                                Intent intent = new Intent(UpdatePersonalActivity.this, ImageGridActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_IMAGE);
                            }
                        }
                    });
                    // Shown at the bottom of the main layout, centred horizontally.
                    avatarDialog.showAtLocation((View) findViewById(R.id.ll_mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.rl_update_personal: //点击个人信息
                    // Passes the nickname now on screen, which may already reflect a rename
                    // received through UserInfoUpdateNotify.
                    openChangeName(nicknameView.getText().toString());
                    break;
                case R.id.rl_bind_phone://绑定手机号
                    openBindPhone();
                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal);

        titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_update_layout_img);
        avatarView = (ImageView) findViewById(R.id.iv_update_img);
        personalLayout = (RelativeLayout) findViewById(R.id.rl_update_personal);
        titleBar.setTitle("账号资料");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nicknameView = (TextView) findViewById(R.id.tv_update_edit_nickname);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        phoneView = (TextView) findViewById(R.id.tv_bind_phone);
        avatarLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        userPresenter = new UserPresenter(this);

        // The starting values come only from the intent extras.
        String pic_url = getIntent().getStringExtra("pic_url");
        nickname = getIntent().getStringExtra("nickname");
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            phoneView.setText(getString(R.string.unbind));
        } else {//面对前台是中间4位隐藏
            // Keeps the first 3 characters and everything from index 7, so an 11-digit
            // "12345678901" shows as "123****8901"; the number needs at least 7 characters.
            String temp = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            phoneView.setText(temp);
        }

        if (!TextUtils.isEmpty(pic_url)) {
            ImageLoader.loadImage(this, pic_url, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.img_default_head);
        }

        nicknameView.setText(nickname);

        avatarOptions = getResources().getStringArray(R.array.avatar_person);
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // 140 dp in pixels, doubled for the crop focus box; at density 3.0, 140 dp = 420 px,
        // giving 840 × 840.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(size * 2);
        imagePicker.setFocusHeight(size * 2);
        imagePicker.setSelectLimit(1);
    }

    //个人信息表更改
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateNotify notify) {
        // Type 0 reloads the avatar from the event's image URL and type 1 replaces the nickname;
        // other types are ignored. This activity also posts type 0 itself after an upload.
        int type = notify.getInfoType();
        switch (type) {
            case 0://头像改变
                ImageLoader.loadImage(UpdatePersonalActivity.this, notify.getImg_url(), avatarView);
                break;
            case 1://更换昵称
                nicknameView.setText(notify.getNickname());
                break;
        }
    }

    /**
     * 修改用户昵称
     */
    private void openChangeName(String nickname) {
        Intent intent = new Intent(UpdatePersonalActivity.this, ChangeNameActivity.class);
        intent.putExtra("nickname", nickname);
        startActivity(intent);
    }

    @Override
    public void onDataLoaded(BaseModel baseModel) {
        if (baseModel != null) {
            if (baseModel.code == 0) {//成功
                // Other success models are ignored; only the avatar upload result is handled.
                if (baseModel instanceof UploadImageSucessModel) {
                    UploadImageSucessModel uploadModel = (UploadImageSucessModel) baseModel;
                    if (uploadModel.data != null) {
                        //上传头像接口成功之后再调用上个接口真正的修改此账号的头像
                        userPresenter.updateAvatar(uploadModel.data.relative_path);
                        // The absolute path, not the relative one, is broadcast with type 0 and
                        // loaded into avatarView, so listeners get a displayable URL.
                        UserInfoUpdateNotify notify = new UserInfoUpdateNotify(((UploadImageSucessModel) baseModel).data.absolute_path, 0);
                        EventBus.getDefault().post(notify);
                        ImageLoader.loadImage(UpdatePersonalActivity.this, ((UploadImageSucessModel) baseModel).data.absolute_path, avatarView);
                    }

                }
            }
        }
    }

    //绑定手机号成功通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindPhoneSuccessNotify notify) {
        // Masks the newly bound number the same way as onCreate: first 3 characters, four
        // asterisks, then everything from index 7.
        String temp = notify.getPhone().substring(0, 3) + "****" + notify.getPhone().substring(7, notify.getPhone().length());
        phoneView.setText(temp);
    }
}
