/*
 * Sends user-account requests: profile updates, avatar upload, phone binding and verification
 * codes, personal info and logout. Each method builds a parameter map or multipart parts and
 * passes the API call to request() from BasePresenter, which is given the host as DataView and
 * BaseView. The three constructors accept a support fragment, an RxActivity or an
 * RxFragmentActivity. Each constructor casts the host to both views and takes the user API from
 * UserApiClient's shared instance.
 */
package com.brarelix.novel.mine.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.common.presenter.BasePresenter;
import com.brarelix.novel.module.user.client.UserApi;
import com.brarelix.novel.module.user.client.UserApiClient;
import com.brarelix.novel.util.Md5Util;
import com.brarelix.novel.util.NetworkUtil;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserPresenter extends BasePresenter {

    /**
     * The host seen as a BaseView, used for the no-network notice and the loading state.
     */
    private BaseView statusView;

    /**
     * Read only by the network checks; for a fragment it is captured once, in the constructor.
     */
    private Context context;

    private UserApi api;

    /**
     * The fragment must implement DataView and BaseView, or the casts throw ClassCastException.
     */
    public UserPresenter(RxFragment fragment) {
        super(fragment, (DataView) fragment, (BaseView) fragment);
        this.statusView = (BaseView) fragment;
        context = fragment.getContext();
        api = UserApiClient.getInstance().getUserApi();
    }

    /**
     * Sends pic_url as the only field of the shared update-user-info call.
     */
    public void updateAvatar(String picUrl) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            statusView.showNoNetwork();
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pic_url", picUrl);
        request(api.updateUserInfo(paramsMap));
    }

    public void updateNickname(String nickname) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            statusView.showNoNetwork();
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        // An empty or null nickname is left out, and the update call is then sent with an empty
        // map.
        if (!TextUtils.isEmpty(nickname)) {
            paramsMap.put("nickname", nickname);
        }
        request(api.updateUserInfo(paramsMap));
    }

    /**
     * When offline, returns before showing the loading state. The upload name is an MD5 of the
     * file name plus the current millis, with the extension kept: photo.png at time t becomes md5
     * of "photo.png" followed by t, then .png.
     */
    public void uploadAvatar(String path) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            statusView.showNoNetwork();
            return;
        }
        statusView.showLoading();

        File image = new File(path);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody rb = RequestBody.create(MediaType.parse("image/jpg"), image);
        long time = System.currentTimeMillis();
        String imageSuffix = "." + CommonUtils.getFileExtension(image.getName());
        multipartBuilder.addFormDataPart("image", Md5Util.md5(image.getName() + time) + imageSuffix, rb);
        List<MultipartBody.Part> parts = multipartBuilder.build().parts();
        request(api.uploadImage(parts));
    }

    /**
     * The activity must implement DataView and BaseView; it is also used as the context.
     */
    public UserPresenter(RxActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.statusView = (BaseView) activity;
        context = activity;
        api = UserApiClient.getInstance().getUserApi();
    }

    public void bindMobile(String mobile, String code) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mobile", mobile);
        paramsMap.put("code", code);

        request(api.bindMobile(paramsMap));
    }

    public void loadPersonalInfo() {
        request(api.getPersonal());
    }

    /**
     * Same casts as the other constructors: the activity must implement both DataView and
     * BaseView.
     */
    public UserPresenter(RxFragmentActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        statusView = (BaseView) activity;
        context = activity;
        api = UserApiClient.getInstance().getUserApi();
    }

    public void requestMobileCode(String mobile, String type) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mobile", mobile);
        paramsMap.put("type", type);
        request(api.getMobileCode(paramsMap));
    }

    public void logout() {
        request(api.loginOut());
    }

}
