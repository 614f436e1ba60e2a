/*
 * Declares the Retrofit endpoints behind CustomPresenter: version check, home page, tasks, novel
 * purchase, detail and chapters, bookshelf, banners, click and read-time reporting, red dots and
 * feedback. Each method returns an RxJava Observable of its response model. GET methods send their
 * map entries as query parameters, and the @FormUrlEncoded POST methods send them as form fields.
 * openInteractNovel is a POST with no parameters.
 */
package com.brarelix.novel.presenter;

import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.model.ChapterListModel;
import com.brarelix.novel.model.OpenInteractNovelModel;
import com.brarelix.novel.model.UserAmountModel;
import com.brarelix.novel.model.VersionModel;
import com.brarelix.novel.module.bookcontent.model.BookDetailModel;
import com.brarelix.novel.module.bookcontent.model.DailyNovelModel;
import com.brarelix.novel.module.bookcontent.model.DelBookShelf;
import com.brarelix.novel.module.bookcontent.model.IndexDataModel;
import com.brarelix.novel.module.bookcontent.model.ReportReadNovelTime;
import com.brarelix.novel.module.bookcontent.model.TaskModel;
import com.brarelix.novel.module.bookcontent.model.UserIsPayModel;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.brarelix.novel.module.circle.model.MessageRedDotModel;
import com.brarelix.novel.module.user.model.BookShelfsModel;
import com.brarelix.novel.module.user.model.EventClickModel;
import com.brarelix.novel.module.user.model.FeedbackModel;
import com.brarelix.novel.module.user.model.TaskFinishModel;
import com.brarelix.novel.module.user.model.TaskStatusModel;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CustomApi {


    //版本检测
    @GET("/api/v2/versionCheck/{type}/{version}/{channel}")
    Observable<VersionModel> getVersonData(@Path("type") String type,
                                           @Path("version") String version,
                                           @Path("channel") String channel,
                                           @QueryMap HashMap<String, String> options);

    //首页
    @GET("/api/v2/index")
    Observable<IndexDataModel> getIndexData(@QueryMap HashMap<String, String> options);

    //获取活动列表
    @GET("/api/v1/app/tasks")
    Observable<TaskModel> getTasks();

    //获取活动状态
    @GET("/api/v1/app/task/status")
    Observable<TaskStatusModel> getTaskStatus(@QueryMap HashMap<String, String> options);

    //完成任务
    @FormUrlEncoded
    @POST("/api/v1/app/task/finish")
    Observable<TaskFinishModel> taskFinish(@FieldMap HashMap<String, String> options);


    //小说购买
    @FormUrlEncoded
    @POST("/api/v1/novel/buy")
    Observable<BaseModel> novelBuy(@FieldMap HashMap<String, String> options);

    //小说详情
    @GET("/api/v1/novel/detail")
    Observable<BookDetailModel> getNovelDetail(@QueryMap HashMap<String, String> options);

    //移除书架
    @FormUrlEncoded
    @POST("/api/v1/bookShelf/del")
    Observable<DelBookShelf> delBookShelf(@FieldMap HashMap<String, String> options);

    //获取小说章节内容
    @GET("/api/v1/novel/chapterDetail")
    Observable<ChapterDetailModel> chapterDetail(@QueryMap HashMap<String, String> options);

    //检查游戏章节是否购买
    @GET("/api/v1/game/userIsPay")
    Observable<UserIsPayModel> userIsPayGameChapter(@QueryMap HashMap<String, Integer> options);

    //上报读小说时间
    @FormUrlEncoded
    @POST("/api/v2/event/reportReadNovelTime")
    Observable<ReportReadNovelTime> reportReadNovelTime(@FieldMap HashMap<String, String> options);

    //书架置顶
    @FormUrlEncoded
    @POST("/api/v1/bookShelf/star")
    Observable<BaseModel> bookShelfStar(@FieldMap HashMap<String, String> options);

    //获取每日上新
    @GET("/api/v1/dailyNovel")
    Observable<DailyNovelModel> getDialyNovel();

    //获取书架数据
    @GET("/api/v1/bookShelfs")
    Observable<BookShelfsModel> getBookShelfs(@QueryMap HashMap<String, String> options);


    //报名互动小说
    @POST("/api/v1/user/interactNovel")
    Observable<OpenInteractNovelModel> openInteractNovel();

    /**
     * 获取章节列表
     */
    @GET("/api/v1/novel/chapters")
    Observable<ChapterListModel> novelChapterList(@QueryMap HashMap<String, String> options);

    //获取轮播图
    @GET("/api/v1/banners")
    Observable<BannerModel> getBanners(@QueryMap HashMap<String, String> options);

    /**
     * 获取用户金额
     */
    @GET("/api/v1/user/amount")
    Observable<UserAmountModel> userAmount();

    /**
     * 点击事件上报
     */
    @GET("/api/v1/event/click")
    Observable<EventClickModel> eventClick(
            @QueryMap HashMap<String, String> options
    );


    //检查消息红点
    @GET("/api/v1/user/redDot")
    Observable<MessageRedDotModel> messageRedDot();


    //检查消息红点
    @GET("/api/v1/user/redDot")
    Observable<MessageRedDotModel> messageRedDot(@QueryMap HashMap<String, Long> options);

    //提交意见反馈
    @FormUrlEncoded
    @POST("/api/v1/app/addFeedback")
    Observable<FeedbackModel> addFeedback(@FieldMap HashMap<String, String> options);
}
