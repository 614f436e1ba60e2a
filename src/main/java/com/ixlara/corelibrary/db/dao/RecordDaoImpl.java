/*
 * Implements RecordDao against the reed_record table. insert binds a ReadRecordModel's six fields
 * into a prepared INSERT OR REPLACE inside a transaction. findByNovelId binds the key into a
 * pooled query and maps the first result row back into a new model. The insertion adapter is built
 * once in the constructor and reused for every insert.
 */
package com.ixlara.corelibrary.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlara.corelibrary.db.model.ReadRecordModel;

@SuppressWarnings("unchecked")
public final class RecordDaoImpl implements RecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfReedRecord;

    public RecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReedRecord = new EntityInsertionAdapter<ReadRecordModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `reed_record`(`novelId`,`currentOrder`,`textSizeType`,`currentPage`,`globalIndex`,`isNormalSpace`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadRecordModel value) {
                if (value.novelId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.novelId);
                }
                // Placeholders 2 to 6 follow the column order in createQuery. The int fields are
                // widened to long for binding and read back with getInt.
                stmt.bindLong(2, value.currentOrder);
                stmt.bindLong(3, value.textSizeType);
                stmt.bindLong(4, value.currentPage);
                stmt.bindLong(5, value.globalIndex);
                stmt.bindLong(6, value.isNormalSpace);
            }
        };
    }

    @Override
    public void insert(ReadRecordModel recordModel) {
        __db.assertNotSuspendingTransaction();
        // The write runs in its own transaction, so the replace is atomic. endTransaction in
        // finally commits only if setTransactionSuccessful was reached and rolls back otherwise.
        __db.beginTransaction();
        try {
            __insertionAdapterOfReedRecord.insert(recordModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ReadRecordModel findByNovelId(String novel_id) {
        final String _sql = "select * FROM reed_record  Where novelId = ?";
        // The statement comes from Room's pool, sized for one argument, and must be released; the
        // finally block does this after closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (novel_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, novel_id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up by name, so the column order of select * does not
            // matter; a missing column throws.
            final int _cursorIndexOfNovelId = CursorUtil.getColumnIndexOrThrow(_cursor, "novelId");
            final int _cursorIndexOfCurrentOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "currentOrder");
            final int _cursorIndexOfTextSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "textSizeType");
            final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPage");
            final int _cursorIndexOfGlobalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "globalIndex");
            final int _cursorIndexOfIsNormalSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "isNormalSpace");
            final ReadRecordModel _result;
            // novelId is the primary key, so at most one row matches; when none matches, the
            // method returns null rather than an empty model.
            if (_cursor.moveToFirst()) {
                _result = new ReadRecordModel();
                _result.novelId = _cursor.getString(_cursorIndexOfNovelId);
                _result.currentOrder = _cursor.getInt(_cursorIndexOfCurrentOrder);
                _result.textSizeType = _cursor.getInt(_cursorIndexOfTextSizeType);
                _result.currentPage = _cursor.getInt(_cursorIndexOfCurrentPage);
                _result.globalIndex = _cursor.getInt(_cursorIndexOfGlobalIndex);
                _result.isNormalSpace = _cursor.getInt(_cursorIndexOfIsNormalSpace);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
