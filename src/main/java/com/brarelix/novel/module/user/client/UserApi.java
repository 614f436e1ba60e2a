/*
 * Declares the Retrofit endpoints for user account actions: avatar upload, phone binding, profile
 * fetch and edit, logout and SMS code request. Each returns an RxJava Observable of its response
 * model.
 */
package com.brarelix.novel.module.user.client;

import com.brarelix.novel.module.user.model.BindResultModel;
import com.brarelix.novel.module.user.model.LogoutModel;
import com.brarelix.novel.module.user.model.MobileCodeModel;
import com.brarelix.novel.module.user.model.UpdateUserModel;
import com.brarelix.novel.module.user.model.UploadImageSucessModel;
import com.brarelix.novel.module.user.model.UserModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface UserApi {

    // 上传图片
    @Multipart
    @POST("/api/v1/app/user/face")
    Observable<UploadImageSucessModel> uploadImage(@Part List<MultipartBody.Part> parts);

    // 绑定手机
    @FormUrlEncoded
    @POST("/api/v1/user/bindMobile")
    Observable<BindResultModel> bindMobile(@FieldMap Map<String, String> options);

    // 获取个人信息
    @GET("/api/v1/app/personal")
    Observable<UserModel> getPersonal();

    // 退出登录
    @GET("/api/v1/center/apiLoginOut")
    Observable<LogoutModel> loginOut();

    // 更新用户信息
    @FormUrlEncoded
    @POST("/api/v1/app/user/editInfo")
    Observable<UpdateUserModel> updateUserInfo(@FieldMap Map<String, String> options);

    // 获取短信验证码
    @GET("/api/v1/center/mobileCode")
    Observable<MobileCodeModel> getMobileCode(@QueryMap HashMap<String,String> options);

}
