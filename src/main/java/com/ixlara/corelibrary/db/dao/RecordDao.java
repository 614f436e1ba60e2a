/*
 * Declares the two operations on reed_record: an insert that replaces any row with the same
 * novelId key, and a lookup of one row by novelId.
 */
package com.ixlara.corelibrary.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixlara.corelibrary.db.model.ReadRecordModel;

@Dao
public interface RecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReadRecordModel recordModel);

    @Query("select * FROM reed_record  Where novelId = :novel_id")
    ReadRecordModel findByNovelId(String novel_id);


}
