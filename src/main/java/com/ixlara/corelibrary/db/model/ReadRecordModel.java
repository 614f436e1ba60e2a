package com.ixlara.corelibrary.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The stored row of one book's reading position (table reed_record).
 */
@Entity(tableName = "reed_record")
public class ReadRecordModel {
    /**
     * One row per book. novelId is the key, so it must never be null.
     */
    @PrimaryKey
    @NonNull
    public String novelId;
    /**
     * DbHelper maps these columns to ReedRecord fields by hand.
     */
    public int currentOrder;
    public int textSizeType;
    public int currentPage;
    public int globalIndex;
    public int isNormalSpace;

    public ReadRecordModel() {
    }
}
