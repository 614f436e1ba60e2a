/*
 * Gathers shared string constants for broadcast action names, integer type codes, an activity
 * request code, sort-order strings and two key strings, all as static fields of one class with no
 * methods.
 */
package com.brarelix.novel.util;

public class BroadcastActions {
    /**
     * The action strings are static fields without final, so they are not compile-time constants:
     * each read returns the field's current value, and they cannot be used where Java requires a
     * constant expression.
     */
    public  static   String THEME_CHANGE_ACTION = "com.ixlara.book.update.theme.change";//主题改变
    public  static   String CHAPTER_CHANGE_ACTION = "com.ixlara.book.update.action.change";
    public  static   String COLLECTION_ACTION = "com.ixlara.book.collection";//收藏
    public  static   String REFRESH_DATA_ACTION = "com.ixlara.book.refresh.data";//刷新数据
    public  static   String LOGIN_SUCCESS_ACTION = "com.ixlara.book.login.success";//登录成功后广播
    public  static   String AD_PUSH_ACTION = "com.ixlara.book.broadcastrecevier_ads_push";//广告推送
    public  static   String ZAN_ACTION =  "com.ixlara.book.broadcastrecevier.zan";//点赞
    public  static   String COMMENT_SUCCESS_ACTION = "com.ixlara.book.broadcastrecevier.pinlun.success";//评论成功
    public  static   String LOGIN_MSG_SUCCESS_ACTION = "com.ixlara.book.broadcastrecevier.msg.login.success";

    public  static   String SCAN_ACTION =   "com.ixlara.book.broadcastrecevier.scan";//信息扫描

    public  static   String CAMERA_PHOTO_ACTION =  "com.ixlara.book.broadcastrecevier.camera.photo";//拍照

    public  static   String CAMERA_PHOTO_FINISH_ACTION =  "com.ixlara.book.broadcastrecevier.camera.photo.finsh";//拍照完成



    /**
     * Type codes run 0, 2, 3, 4, 5, 6, 7, 9, 10, 11. The first four lack final and the rest are
     * final, so only the later ones can serve as switch case labels.
     */
    public static int TYPE_DEFAULT = 0;//-->默认

    public static int TYPE_SECOND = 2;

    public static int TYPE_THIRD = 3;

    public static int TYPE_FOURTH = 4;

    public static final int TYPE_FIFTH = 5;

    public static final int TYPE_SIXTH = 6;

    public static final int TYPE_SEVENTH = 7;

    public final static int REQUEST_CODE_ACTIVITY = 1100;
    public final static int TYPE_NINTH = 9;
    public final static int TYPE_TENTH = 10;
    public final static int TYPE_ELEVENTH = 11;

    public final static String SORT_ASC = "asc";//正序

    public final static String SORT_DESC = "desc";//反序

    public final static String INTENT_ENTITY_KEY = "intent_entity";

    public final static String BOOK_CATALOG_KEY = "book_catalog";
}
