/*
 * Reports user actions to the analytics SDK. Each track method sends nothing unless isRelease is
 * true. Otherwise it builds an AnalyticsEvent.CustomInfo, sets the user id from
 * CommonUtils.getUid, and puts the event's own fields plus a uuid from DeviceInfo.getDeviceId into
 * the custom map. It then sends the info with setCustomEvent under a fixed numeric code string and
 * a Chinese event name, passing null as the last argument.
 */
package com.brarelix.novel.util;

import android.content.Context;

import com.obvivex.analyticssdk.AnalyticsEvent;
import com.brarelix.novel.ApiUrls;
import com.ixlara.corelibrary.utils.CommonUtils;

/**
 * 统计事件上报工具类
 *
 */
public class EventTracker {

    /**
     * 访问标签聚合页
     * @param context
     */
    public static void trackTagPageVisit(Context context, int type) {
        // Event code 10000. The int type is stored as-is under "type", next to the uuid, which can
        // be null when no device identifier is found.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("type", type);
            // getDeviceId is run again for every event, repeating its permission checks and
            // system-service lookups each time.
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10000", "访问标签聚合页", customInfo, null);
        }
    }

    /**
     * 发布动态
     * @param context
     */
    public static void trackPostPublish(Context context, String postId, String sourcePage) {
        // Event code 10030. postId and sourcePage go under "forum_post_id" and "soure_page", key
        // strings reused by other forum events below.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("forum_post_id", postId);
            customInfo.custom.put("soure_page", sourcePage);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());

            AnalyticsEvent.setCustomEvent(context, "10030", "发布动态", customInfo, null);
        }
    }

    /**
     * 评论点赞
     * @param context
     * @param postId
     * @param commentId
     */
    public static void trackCommentLike(Context context, String postId, String commentId) {
        // Event code 10020. Both ids are sent, so a comment like is recorded with its parent post
        // under the same "forum_post_id" key used by post events.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("forum_post_id", postId);
            customInfo.custom.put("forum_post_comment_id", commentId);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10020", "评论点赞", customInfo, null);
        }
    }

    /**
     * 发布评论
     * @param context
     * @param postId
     */
    public static void trackCommentPublish(Context context, String postId) {
        // Event code 10040. Only the post id is sent; no comment id is part of this event.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("forum_post_id", postId);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());

            AnalyticsEvent.setCustomEvent(context, "10040", "发布评论", customInfo, null);
        }
    }

    /**
     * 动态点赞
     * @param context
     * @param postId
     */
    public static void trackPostLike(Context context, String postId) {
        // Event code 10010. Same payload shape as trackCommentPublish, so only the code and name
        // tell them apart.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("forum_post_id", postId);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10010", "动态点赞", customInfo, null);
        }
    }

    /**
     * 甜品柜的标签点击
     * @param context
     * @param tagId
     */
    public static void trackDessertTagClick(Context context, String tagId) {
        // Event code 10070. tagId is sent as a String under "tag_id".
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("tag_id", tagId);
            AnalyticsEvent.setCustomEvent(context, "10070", "甜品柜的标签点击", customInfo, null);
        }
    }

    /**
     * 进入书评列表页
     * @param context
     * @param novelId
     */
    public static void trackReviewListEnter(Context context, String novelId) {
        // Event code 11070. Novel events use the "novel_id" key.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("novel_id", novelId);
            AnalyticsEvent.setCustomEvent(context, "11070", "进入书评列表页", customInfo, null);
        }
    }

    /**
     * 发布书评
     * @param context
     * @param novelId
     */
    public static void trackReviewPublish(Context context, String novelId) {
        // Event code 11080. Identical payload to trackReviewListEnter except for the code and
        // name.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("novel_id", novelId);
            AnalyticsEvent.setCustomEvent(context, "11080", "发布书评", customInfo, null);
        }
    }

    /**
     * 个推推送点击
     * @param context
     * @param path
     */
    public static void trackPushClick(Context context, String path) {
        // Event code 11160. path is sent unchanged under "path".
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("path", path);
            AnalyticsEvent.setCustomEvent(context, "11160", "个推推送点击", customInfo, null);
        }
    }

    /**
     * 未发布内容离开发布页
     * @param sourcePage
     * @param isEdit
     * @param isIntoTagPage
     * @param isSelectTag
     * @param context
     */
    public static void trackUnpublishedExit(Context context, String sourcePage, int isEdit, int isIntoTagPage, int isSelectTag) {
        // Event code 10060. The three flags are ints, sent as given without conversion, under
        // "is_edit", "is_into_tag_page" and "is_select_tag".
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("soure_page", sourcePage);
            customInfo.custom.put("is_edit", isEdit);
            customInfo.custom.put("is_into_tag_page", isIntoTagPage);
            customInfo.custom.put("is_select_tag", isSelectTag);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10060", "未发布内容离开发布页", customInfo, null);
        }
    }

    /**
     * 互动小说在线停留时长
     * @param context
     * @param onlineTime
     */
    public static void trackOnlineDuration(Context context, int onlineTime) {
        // Event code 11120. onlineTime is an int sent as given; no unit conversion happens here.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("online_time", onlineTime);
            AnalyticsEvent.setCustomEvent(context, "11120", "互动小说在线停留时长", customInfo, null);
        }
    }

    /**
     * 甜品柜换一换点击
     * @param context
     */
    public static void trackDessertShuffleClick(Context context) {
        // Event code 10080. Nothing is sent beyond the user id and uuid.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10080", "甜品柜换一换点击", customInfo, null);
        }
    }

    /**
     * 进入发布动态页面
     * @param sourcePage
     * @param context
     */
    public static void trackPostPageEnter(Context context, String sourcePage) {
        // Event code 10050. Records the source page with the same "soure_page" key that
        // trackUnpublishedExit and trackPostSwipe use.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("soure_page", sourcePage);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10050", "进入发布动态页面", customInfo, null);
        }
    }

    /**
     * 动态滑动翻页
     * @param context
     * @param sourcePage
     */
    public static void trackPostSwipe(Context context, String sourcePage) {
        // Event code 10100. One event is sent per call, with no throttling or merging.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();

            customInfo.custom.put("soure_page", sourcePage);
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10100", "动态滑动翻页", customInfo, null);
        }
    }

    /**
     * 进入福利社页面
     * @param context
     */
    public static void trackWelfareEnter(Context context) {
        // Event code 11140. Only the user id and uuid are sent.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "11140", "进入福利社页面", customInfo, null);
        }
    }

    /**
     * 社区首页banner点击
     * @param context
     * @param index
     */
    public static void trackBannerClick(Context context, int index) {
        // Event code 10110. index is sent as an int under "index".
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("index", index);
            AnalyticsEvent.setCustomEvent(context, "10110", "社区首页banner点击", customInfo, null);
        }
    }

    /**
     * 首页导航球点击
     * @param context
     * @param index
     */
    public static void trackNavButtonClick(Context context, int index) {
        // Event code 11050. Shares the "index" key with trackBannerClick; only the code separates
        // the two.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("index", index);
            AnalyticsEvent.setCustomEvent(context, "11050", "首页导航球点击", customInfo, null);
        }
    }

    /**
     * 阅读页面加入书架点击
     * @param context
     * @param novelId
     */
    public static void trackAddToShelfClick(Context context, String novelId) {
        // Event code 11000. novelId goes under "novel_id".
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("novel_id", novelId);
            AnalyticsEvent.setCustomEvent(context, "11000", "阅读页面加入书架点击", customInfo, null);
        }
    }

    /**
     * 心动小说按钮点击
     * @param context
     */
    public static void trackHeartButtonClick(Context context) {
        // Event code 11090. Only the user id and uuid are sent.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "11090", "心动小说按钮点击", customInfo, null);
        }
    }

    /**
     * 开屏广告点击
     * @param context
     */
    public static void trackSplashAdClick(Context context) {
        // Event code 11130. Only the user id and uuid are sent.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "11130", "开屏广告点击", customInfo, null);
        }
    }

    /**
     * 小说最后一页推荐小说点击
     * @param readNovelId
     * @param targetNovelId
     * @param context
     */
    public static void trackRecommendClick(Context context, String readNovelId, String targetNovelId) {
        // Event code 11040. Both novel ids are sent, the one being read and the one clicked, under
        // separate keys.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());

            customInfo.custom.put("read_novel_id", readNovelId);
            customInfo.custom.put("target_novel_id", targetNovelId);
            AnalyticsEvent.setCustomEvent(context, "11040", "小说最后一页推荐小说点击", customInfo, null);
        }
    }

    /**
     * 甜甜圈点击
     * @param context
     */
    public static void trackSweetCircleClick(Context context) {
        // Event code 10090. Only the user id and uuid are sent.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            AnalyticsEvent.setCustomEvent(context, "10090", "甜甜圈点击", customInfo, null);
        }
    }

    /**
     * 完成任务
     * @param taskId
     * @param taskName
     */
    public static void trackTaskComplete(Context context, int taskId, String taskName) {
        // Event code 11150. taskId goes in as an int and taskName as a String.
        if (isRelease()) {
            AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
            customInfo.user.userId = CommonUtils.getUid();
            customInfo.custom.put("uuid", DeviceInfo.getDeviceId());
            customInfo.custom.put("task_id", taskId);
            customInfo.custom.put("task_name", taskName);
            AnalyticsEvent.setCustomEvent(context, "11150", "完成任务", customInfo, null);
        }
    }

    /**
     * 判断是否为正式包
     * @return
     */
    public static boolean isRelease() {
        // A case-sensitive substring test, run on each call: any base host containing "dev"
        // anywhere, even inside a longer word, counts as non-release and turns off every track
        // method.
        return !ApiUrls.baseHost.contains("dev");
    }
}
