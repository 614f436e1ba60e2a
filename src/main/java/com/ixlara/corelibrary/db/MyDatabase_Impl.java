/*
 * Supplies the concrete Room database behind MyDatabase. It builds the SQLite open helper that
 * creates, checks and opens the reed_record table, registers that table with the invalidation
 * tracker, and hands out one RecordDaoImpl bound to this database. Room calls createOpenHelper and
 * createInvalidationTracker while building the database. The delegate's callbacks then run as
 * SQLite creates or opens the file, and onOpen stores the connection and starts tracking before
 * any user callbacks run.
 */
package com.ixlara.corelibrary.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixlara.corelibrary.db.dao.RecordDao;
import com.ixlara.corelibrary.db.dao.RecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class MyDatabase_Impl extends MyDatabase {
    private volatile RecordDao _recordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Factory _openHelperFactory = configuration.sqliteOpenHelperFactory;
        // Delegate version 1 matches the version in MyDatabase's @Database annotation. The first
        // hash string passed below is the same value written into room_master_table, and
        // RoomOpenHelper compares the stored value with it on open to detect a schema that differs
        // from this code.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column names, types, NOT NULL flags and key here must stay identical to
                // those checked in validateMigration and bound in RecordDaoImpl, or opening after
                // a migration fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reed_record` (`novelId` TEXT NOT NULL, `currentOrder` INTEGER NOT NULL, `textSizeType` INTEGER NOT NULL, `currentPage` INTEGER NOT NULL, `globalIndex` INTEGER NOT NULL, `isNormalSpace` INTEGER NOT NULL, PRIMARY KEY(`novelId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ade80a0b0cecf40abaef8bed1e968cc')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `reed_record`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // Change tracking is set up on this connection before any user onOpen callback
                // runs, so those callbacks see an initialised database.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Rebuilds the expected schema. In each TableInfo.Column the boolean is NOT NULL
                // and the last number is the position in the primary key, so novelId is key column
                // 1 and the other five are 0, meaning not part of the key.
                final HashMap<String, TableInfo.Column> _columnsReedRecord = new HashMap<String, TableInfo.Column>(6);
                _columnsReedRecord.put("novelId", new TableInfo.Column("novelId", "TEXT", true, 1));
                _columnsReedRecord.put("currentOrder", new TableInfo.Column("currentOrder", "INTEGER", true, 0));
                _columnsReedRecord.put("textSizeType", new TableInfo.Column("textSizeType", "INTEGER", true, 0));
                _columnsReedRecord.put("currentPage", new TableInfo.Column("currentPage", "INTEGER", true, 0));
                _columnsReedRecord.put("globalIndex", new TableInfo.Column("globalIndex", "INTEGER", true, 0));
                _columnsReedRecord.put("isNormalSpace", new TableInfo.Column("isNormalSpace", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReedRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReedRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoReedRecord = new TableInfo("reed_record", _columnsReedRecord, _foreignKeysReedRecord, _indicesReedRecord);
                final TableInfo _existingReedRecord = TableInfo.read(_db, "reed_record");
                // Any difference, such as a missing column or a changed type, aborts opening with
                // both schemas in the message rather than letting queries run on a mismatched
                // table.
                if (!_infoReedRecord.equals(_existingReedRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle reed_record(com.ixlara.corelibrary.db.model.ReadRecordModel).\n"
                            + " Expected:\n" + _infoReedRecord + "\n"
                            + " Found:\n" + _existingReedRecord);
                }
            }
        }, "3ade80a0b0cecf40abaef8bed1e968cc", "9cd32576601d66fb5b5fabe5312485ec");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = _openHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views, so only reed_record is tracked.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reed_record");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `reed_record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete transaction ends, a full WAL checkpoint and VACUUM reclaim the
            // freed space. VACUUM is skipped while an outer transaction is still open, because
            // SQLite refuses to vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RecordDao getRecordDao() {
        // Double-checked lazy creation: the volatile read avoids locking once the DAO exists, and
        // the second null check under the lock makes concurrent callers share one RecordDaoImpl.
        if (_recordDao != null) {
            return _recordDao;
        } else {
            synchronized (this) {
                if (_recordDao == null) {
                    _recordDao = new RecordDaoImpl(this);
                }
                return _recordDao;
            }
        }
    }
}
