/*
 * Builds a ChildRecord for one custom event and passes it to BaseSdk.track, which queues it for
 * the next upload. The custom map from CustomInfo and the extra map are merged into one JSON
 * string.
 */
package com.obvivex.analyticssdk;

import android.content.Context;

import com.obvivex.analyticssdk.protocol.ChildRecord;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom events: each becomes a ChildRecord handed to BaseSdk for the next batch.
 */
public class AnalyticsEvent {

    public static class UserInfo {
        public String userId;
    }

    public static class CustomInfo {
        public UserInfo user = new UserInfo();
        public Map<String, Object> custom = new HashMap<String, Object>();
    }

    public static void setCustomEvent(Context context, String eventCode, String eventName, CustomInfo info, Map<String, Object> extra) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (info != null) {
            values.putAll(info.custom);
        }
        // extra is merged after info.custom, so on a duplicate key the extra value wins.
        if (extra != null) {
            values.putAll(extra);
        }
        ChildRecord record = new ChildRecord();
        record.eventCode = eventCode;
        record.eventName = eventName;
        // The time is taken when the event is recorded, not when its batch is sent.
        record.time = System.currentTimeMillis();
        // Without info, the user id stays null.
        record.userId = info == null ? null : info.user.userId;
        record.custom = new JSONObject(values).toString();
        BaseSdk.track(context, record);
    }
}
