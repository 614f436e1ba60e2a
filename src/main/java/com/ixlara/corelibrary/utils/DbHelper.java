/*
 * Converts reading records between ReedRecord, used by callers, and ReadRecordModel rows, one row
 * per book keyed by book id, through the DAO of MyDatabase. Each call passes the application
 * context to MyDatabase.init and uses the database it returns.
 */
package com.ixlara.corelibrary.utils;

import android.content.Context;

import com.ixlara.corelibrary.db.MyDatabase;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.db.model.ReadRecordModel;

/**
 * 阅读记录读写：调用方使用 ReedRecord，数据库保存 ReadRecordModel（每本书一行）。
 */
public class DbHelper {

    public static void initDatabase(Context context) {
        MyDatabase.init(context.getApplicationContext());
    }

    /**
     * 返回该书的阅读记录，没有时返回 null。
     */
    public static ReedRecord loadRecord(Context context, String bookId) {
        ReadRecordModel model = MyDatabase.init(context.getApplicationContext()).getRecordDao().findByNovelId(bookId);
        if (model == null) {
            return null;
        }
        // Fields map one to one: novelId to bookId, currentOrder to chapter, textSizeType to
        // textSizeLevel, currentPage to page, globalIndex to globalIndex, isNormalSpace to theme.
        // saveRecord applies the same mapping in reverse, so the two must change together.
        ReedRecord record = new ReedRecord();
        record.bookId = model.novelId;
        record.chapter = model.currentOrder;
        record.textSizeLevel = model.textSizeType;
        record.page = model.currentPage;
        record.globalIndex = model.globalIndex;
        record.theme = model.isNormalSpace;
        return record;
    }

    public static void saveRecord(Context context, ReedRecord record) {
        ReadRecordModel model = new ReadRecordModel();
        // The book id becomes the primary key, so it must not be null. Whether a second save for
        // the same book replaces the row depends on the DAO's insert conflict strategy.
        model.novelId = record.bookId;
        model.currentOrder = record.chapter;
        model.textSizeType = record.textSizeLevel;
        model.currentPage = record.page;
        model.globalIndex = record.globalIndex;
        model.isNormalSpace = record.theme;
        MyDatabase.init(context.getApplicationContext()).getRecordDao().insert(model);
    }
}
