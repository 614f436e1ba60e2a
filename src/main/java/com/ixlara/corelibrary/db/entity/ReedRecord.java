/*
 * Room entity for table reed_record holding one row per bookId, saving chapter, page, paragraph,
 * offset, progress, text size level, global index and theme.
 */
package com.ixlara.corelibrary.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "reed_record")
public class ReedRecord {
    @PrimaryKey
    @NonNull
    public String bookId;
    public int chapter;
    public int page;
    public int paragraph;
    public int offset;
    public int progress;
    public int textSizeLevel;
    public int globalIndex;
    public int theme;
}
