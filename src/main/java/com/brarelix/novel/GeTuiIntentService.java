/*
 * Receives callbacks from the Getui push SDK and turns pass-through payloads into local
 * notifications. onReceiveMessageData acknowledges each message to the SDK. It then parses the
 * payload as JSON with page_type, page_path, message_title, message_content and an optional param
 * object, and picks a NotificationHelper method from page_type and page_path. The other callbacks
 * only write log lines, and onReceiveCommandResult does nothing. No state is kept between calls.
 */
package com.brarelix.novel;

import android.content.Context;

import com.brarelix.novel.util.NotificationHelper;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixlara.corelibrary.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理来自 SDK 的各种事件回调
 */
public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";

    /**
     * 当收到透传消息时调用
     *
     * @param context         上下文
     * @param gtTransmitMessage  透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        final String appid = gtTransmitMessage.getAppid();
        final String taskid = gtTransmitMessage.getTaskId();
        final String messageid = gtTransmitMessage.getMessageId();
        final byte[] payload = gtTransmitMessage.getPayload();
        final String pkg = gtTransmitMessage.getPkgName();
        final String cid = gtTransmitMessage.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback call's outcome is only logged, and processing continues whether it
        // succeeded or not.
        Logger.debug(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Logger.debug(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg
                + "\ncid = " + cid);

        // A null payload is logged as an error and no notification is shown.
        if (payload == null) {
            Logger.error(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, so the sender's encoding
            // must match it for Chinese titles to come through intact.
            String data = new String(payload);
            Logger.debug(TAG, "receiver payload = " + data);
            // 推送消息字段: page_type, page_path, message_title, message_content, param{novel_id, order}
            try {
                // getString throws JSONException for a missing key, so a payload without
                // page_type, message_title or message_content ends in the catch below and shows no
                // notification.
                JSONObject jsonObject = new JSONObject(data);
                String page_type = jsonObject.getString("page_type");
                String message_title = jsonObject.getString("message_title");
                String message_content =jsonObject.getString("message_content");
                // "native" opens an in-app screen chosen by page_path, and "webview" hands
                // page_path to the default notification. Any other page_type shows nothing.
                if (page_type.equals("native")){
                    String page_path = jsonObject.getString("page_path");
                    // groupMessage uses the chapter notification with empty ids and "0" as the
                    // second argument. An unknown page_path under native shows nothing.
                    if (page_path.equals("groupMessage")){
                        NotificationHelper.showChapterNotification(context, "", "0", "", message_title, message_content);
                    }else if (page_path.equals("readNovel")){
                        // readNovel needs a param object holding novel_id and order, e.g.
                        // {"novel_id":"12","order":"3"}. If either key is missing, the whole
                        // message is dropped by the catch.
                        JSONObject json = jsonObject.getJSONObject("param");
                        String novel_id = json.getString("novel_id");
                        String order = json.getString("order");
                        NotificationHelper.showNovelNotification(context, novel_id, order, "", message_title, message_content);
                    }else if (page_path.equals("bookCart")){
                        // bookCart passes page_path itself as the third argument of the download
                        // notification.
                        NotificationHelper.showDownloadNotification(context, "", "0",page_path, message_title, message_content);
                    }
                }else if (page_type.equals("webview")){
                    String page_path = jsonObject.getString("page_path");
                    // page_path is handed on unchanged, whatever the payload carries.
                    NotificationHelper.showDefaultNotification(context, page_path, message_title, message_content);
                }
            } catch (JSONException e) {
                // Parse errors only print a stack trace, and the SDK callback returns normally.
                e.printStackTrace();
            }
        }

    }

    /**
     * 接收 cid
     *
     * @param context         上下文
     * @param clientid        cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is only logged here. The interactive novel page asks PushManager for it
        // directly when it needs it.
        Logger.info(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    /**
     * cid 离线上线通知
     *
     * @param context         上下文
     * @param b               true 表示在线，false 表示离线
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Logger.debug(TAG, "onReceiveOnlineState -> " + (b?"online":"offline"));
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.debug(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * 各种事件处理回执
     *
     * @param context         上下文
     * @param gtCmdMessage     各种事件处理结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Notifications displayed by the SDK itself are only logged here, with no further
        // handling.
        Logger.debug(TAG, "onNotificationMessageArrived -> "
                + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId()
                + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle()
                + "\ncontent = " + msg.getContent());
    }

    /**
     * 通知点击事件
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.debug(TAG, "onNotificationMessageClicked -> "
                + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId()
                + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle()
                + "\ncontent = " + msg.getContent());
    }

}
