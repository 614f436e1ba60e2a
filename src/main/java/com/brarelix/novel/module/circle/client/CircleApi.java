/*
 * Declares the HTTP endpoints of the community feature as a Retrofit service. It covers topic
 * detail and comments, likes on posts and comments, publishing posts and comments, image uploads,
 * tag lists, book recommendations and evaluations, and grouped user messages. CircleClient turns
 * the interface into a working implementation. Callers such as LikeClickListener pass a map of
 * string parameters, subscribe on an IO scheduler and observe the result on the main thread. Each
 * request is sent only when its returned Observable is subscribed.
 */
package com.brarelix.novel.module.circle.client;

import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.bookcontent.model.BeAlikeNovelModel;
import com.brarelix.novel.module.bookcontent.model.NovelEvaluatesModel;
import com.brarelix.novel.module.bookcontent.model.NovelEvaluatesNovelDetailModel;
import com.brarelix.novel.module.bookcontent.model.NovelTagsModel;
import com.brarelix.novel.module.bookcontent.model.PublishNovelEvaluateModel;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.module.circle.model.DeleteTopicModel;
import com.brarelix.novel.module.circle.model.DynamicListModel;
import com.brarelix.novel.module.circle.model.DynamicSendModel;
import com.brarelix.novel.module.circle.model.ForumTagDetailModel;
import com.brarelix.novel.module.circle.model.ForumTagsModel;
import com.brarelix.novel.module.circle.model.MessageTypeDataModel;
import com.brarelix.novel.module.circle.model.MessageTypeListModel;
import com.brarelix.novel.module.circle.model.SendCommentForTopicModel;
import com.brarelix.novel.module.circle.model.TopicDetailCommentModel;
import com.brarelix.novel.module.circle.model.TopicDetailModel;
import com.brarelix.novel.module.circle.model.TopicLikeModel;
import com.brarelix.novel.module.user.model.UploadImageSucessModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * Every method returns an RxJava Observable of a response model. GET methods turn each map entry
 * into a URL query parameter. POSTs marked FormUrlEncoded send the map entries as fields in the
 * request body, and the two Multipart methods send the given parts as they are. Paths begin with a
 * slash, so Retrofit resolves them against the host of the base URL rather than adding them to a
 * base path. groupMessage takes no parameters, and messageTypeList keeps a fixed query fragment in
 * its path, adding its Integer map entries as further query parameters.
 */
public interface CircleApi {
    //获取社区轮播图
    @GET("/api/v1/banners")
    Observable<BannerModel> getCircleBanners(@QueryMap HashMap<String, String> map);

    //获取社区话题详情
    @GET("/api/v1/forumPost/detail")
    Observable<TopicDetailModel> getCircleTopicDetailData(@QueryMap HashMap<String, String> map);

    //获取社区话题评论
    @GET("/api/v1/forumPostComments")
    Observable<TopicDetailCommentModel> getCircleTopicCommentData(@QueryMap HashMap<String, String> map);

    //社区评论点赞
    @FormUrlEncoded
    @POST("/api/v1/forumPostComment/like")
    Observable<TopicLikeModel> circleTopicCommentLike(@FieldMap HashMap<String, String> map);

    //社区详情点赞
    @FormUrlEncoded
    @POST("/api/v1/forumPost/like")
    Observable<TopicLikeModel> circleTopicLike(@FieldMap HashMap<String, String> map);


    //社区话题添加评论
    @FormUrlEncoded
    @POST("/api/v1/forumPostComment/publish")
    Observable<SendCommentForTopicModel> sendCommentForTopic(@FieldMap HashMap<String, String> map);

    //社区评论图片上传
    @Multipart
    @POST("/api/v1/forumPost/image")
    Observable<UploadImageSucessModel> uploadImage(@Part List<MultipartBody.Part> partsList);

    //获取社区动态
    @GET("/api/v1/forumPosts")
    Observable<DynamicListModel> getForumPosts(@QueryMap HashMap<String, String> map);

    //获取我的社区动态
    @GET("/api/v1/userForumPosts")
    Observable<DynamicListModel> getUserForumPosts(@QueryMap HashMap<String, String> map);

    //发送动态
    @FormUrlEncoded
    @POST("/api/v1/forumPost/publish")
    Observable<DynamicSendModel> dynamicSend(@FieldMap HashMap<String, String> map);

    /**
     * 上传图片
     *
     * @param partsList
     * @return
     */
    @Multipart
    @POST("/api/v1/upload/image")
    Observable<UploadImageSucessModel> uploadPic(@Part List<MultipartBody.Part> partsList);

    /**
     * 上传PV
     *
     * @param map
     * @return
     */
    @GET("/api/v1/event/seePic")
    Observable<BaseModel> seePicEvent(@QueryMap HashMap<String, String> map);

    /**
     * 删除动态
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("/api/v1/forumPost/del")
    Observable<DeleteTopicModel> delForumPost(@FieldMap HashMap<String, String> map);


    /**
     * 社区标签列表
     *
     * @param map
     * @return
     */
    @GET("/api/v1/forumTags")
    Observable<ForumTagsModel> getForumTags(@QueryMap HashMap<String, String> map);

    /**
     * 社区标签发帖列表
     *
     * @param map
     * @return
     */
    @GET("/api/v1/forumTag/detail")
    Observable<ForumTagDetailModel> getForumTagDetail(@QueryMap HashMap<String, String> map);

    /**
     * 相似的书籍推荐
     *
     * @param map
     * @return
     */
    @GET("/api/v1/novel/beAlike")
    Observable<BeAlikeNovelModel> novelBeAlike(@QueryMap HashMap<String, String> map);

    /**
     * 获取小说/看点推荐列表
     *
     * @param map
     * @return
     */
    @GET("/api/v1/novelEvaluates")
    Observable<NovelEvaluatesModel> novelEvaluates(@QueryMap HashMap<String, String> map);

    /**
     * 获取小说详情推荐小说
     *
     * @param map
     * @return
     */
    @GET("/api/v1/novelEvaluate/novel")
    Observable<NovelEvaluatesNovelDetailModel> novelEvaluatesNovelDetail(@QueryMap HashMap<String, String> map);

    /**
     * 获取小说标签列表
     *
     * @param map
     * @return
     */
    @GET("/api/v1/novelTags")
    Observable<NovelTagsModel> novelTags(@QueryMap HashMap<String, String> map);

    /**
     * 发布看点
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("/api/v1/novelEvaluate/publish")
    Observable<PublishNovelEvaluateModel> publishNovelEvaluate(@FieldMap HashMap<String, String> map);

    /**
     * 获取消息分组列表
     *
     * @return
     */
    @GET("/api/v1/user/groupMessage")
    Observable<MessageTypeDataModel> groupMessage();

    /**
     * 按消息类型获取消息列表
     *
     * @param map
     * @return
     */
    @GET("/api/v1/user/messages?message_type")
    Observable<MessageTypeListModel> messageTypeList(@QueryMap HashMap<String, Integer> map);


}
