/*
 * Constant pairs for analytics events. Each CODE_ string holds the event number in its own name,
 * and the LABEL_ string with the same suffix holds the Chinese display name reported with it. A
 * new event needs both constants with the same suffix so that code and label stay matched. Most
 * events record a click, a page visit or a published post.
 */
package com.brarelix.novel.util;

/**
 * 统计事件的编号和名称
 *
 */
public class EventCodes {
    /**
     * 甜品柜换一换点击
     */
    public static final String CODE_10080 = "10080";
    /**
     * Label for event 10080, a click on the refresh button of the dessert-cabinet section.
     */
    public static final String LABEL_10080 = "甜品柜换一换点击";

    /**
     * 社区首页banner点击
     */
    public static final String CODE_10110 = "10110";
    public static final String LABEL_10110 = "社区首页banner点击";

    /**
     * 点击甜品柜标签
     */
    public static final String CODE_10070 = "10070";
    public static final String LABEL_10070 = "甜品柜的标签点击";

    /**
     * 点击心动小说按钮
     */
    public static final String CODE_11090 = "11090";
    public static final String LABEL_11090 = "心动小说按钮点击";

    /**
     * 互动小说在线停留时长
     */
    public static final String CODE_11120 = "11120";
    /**
     * Event 11120 is the only entry that names a time spent online rather than a click or an
     * action.
     */
    public static final String LABEL_11120 = "互动小说在线停留时长";

    /**
     * 甜甜圈点击
     */
    public static final String CODE_10090 = "10090";
    public static final String LABEL_10090 = "甜甜圈点击";

    /**
     * 开屏广告点击
     */
    public static final String CODE_11130 = "11130";
    public static final String LABEL_11130 = "开屏广告点击";

    /**
     * 进入福利社页面
     */
    public static final String CODE_11140 = "11140";
    public static final String LABEL_11140 = "进入福利社页面";

    /**
     * 完成任务
     */
    public static final String CODE_11150 = "11150";
    public static final String LABEL_11150 = "完成任务";

    /**
     * 个推推送点击
     */
    public static final String CODE_11160 = "11160";
    /**
     * Label for a click on a push notification.
     */
    public static final String LABEL_11160 = "个推推送点击";

    /**
     * 访问标签聚合页
     */
    public static final String CODE_10000 = "10000";
    public static final String LABEL_10000 = "访问标签聚合页";

    /**
     * 动态点赞
     */
    public static final String CODE_10010 = "10010";
    public static final String LABEL_10010 = "动态点赞";

    /**
     * 评论点赞
     */
    public static final String CODE_10020 = "10020";
    public static final String LABEL_10020 = "评论点赞";

    /**
     * 发布动态
     */
    public static final String CODE_10030 = "10030";
    public static final String LABEL_10030 = "发布动态";

    /**
     * 发布评论
     */
    public static final String CODE_10040 = "10040";
    public static final String LABEL_10040 = "发布评论";

    /**
     * 进入发布动态页面
     */
    public static final String CODE_10050 = "10050";
    public static final String LABEL_10050 = "进入发布动态页面";

    /**
     * 未发布内容离开发布页
     */
    public static final String CODE_10060 = "10060";
    /**
     * Recorded when the user leaves the posting page without publishing anything.
     */
    public static final String LABEL_10060 = "未发布内容离开发布页";

    /**
     * 动态滑动翻页
     */
    public static final String CODE_10100 = "10100";
    public static final String LABEL_10100 = "动态滑动翻页";
    /**
     * 阅读页面加入书架点击
     */
    public static final String CODE_11000 = "11000";
    public static final String LABEL_11000 = "阅读页面加入书架点击";

    /**
     * 小说最后一页，推荐小说点击
     */
    public static final String CODE_11040 = "11040";
    /**
     * The label leaves out the comma that appears in the comment above.
     */
    public static final String LABEL_11040 = "小说最后一页推荐小说点击";

    /**
     * 进入书评列表页
     */
    public static final String CODE_11070 = "11070";
    public static final String LABEL_11070 = "进入书评列表页";

    /**
     * 发布书评
     */
    public static final String CODE_11080 = "11080";
    public static final String LABEL_11080 = "发布书评";

    /**
     * 首页导航球点击
     */
    public static final String CODE_11050 = "11050";
    /**
     * Label for a click on the home page navigation ball.
     */
    public static final String LABEL_11050 = "首页导航球点击";


}
