/*
 * Converts between Room column values and Java types: string lists are stored as Gson JSON text
 * and dates as epoch milliseconds. A null or empty list is stored as "" and read back as an empty
 * list, so a null list is not preserved, while a null date stays null both ways.
 */
package com.ixlara.corelibrary.db.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.ixlara.corelibrary.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordConverters {
    @TypeConverter
    public static String listToJson(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return JsonUtils.getGson().toJson(list);
    }

    @TypeConverter
    public static List<String> jsonToList(String json) {
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.getGson().fromJson(json, List.class);
        }
        return urls;
    }

    @TypeConverter
    public static Date longToDate(Long timeMilliseconds) {
        return timeMilliseconds == null ? null : new Date(timeMilliseconds);
    }

    @TypeConverter
    public static Long dateToLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
