/*
 * Saves a reading record through DbHelper, loads it back by book id and checks every field. It
 * then saves changed values for the same id and checks that the load returns the new ones. A
 * second test loads an id that was never saved.
 */
package com.ixlara.corelibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.db.entity.ReedRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading position kept per book in Room (table reed_record). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DbHelperTest {

    @Test
    public void savedRecordIsReadBackAndReplacedPerBook() {
        Context context = RuntimeEnvironment.getApplication();
        DbHelper.initDatabase(context);

        ReedRecord record = new ReedRecord();
        record.bookId = "1001";
        record.chapter = 7;
        record.page = 3;
        record.textSizeLevel = 4;
        record.globalIndex = 2100;
        record.theme = 22;
        DbHelper.saveRecord(context, record);

        ReedRecord loaded = DbHelper.loadRecord(context, "1001");
        assertEquals("1001", loaded.bookId);
        assertEquals(7, loaded.chapter);
        assertEquals(3, loaded.page);
        assertEquals(4, loaded.textSizeLevel);
        assertEquals(2100, loaded.globalIndex);
        assertEquals(22, loaded.theme);

        // The same record object, with bookId unchanged, is saved again. The load must return
        // chapter 8 and page 1, not the values from the first save.
        record.chapter = 8;
        record.page = 1;
        DbHelper.saveRecord(context, record);
        loaded = DbHelper.loadRecord(context, "1001");
        assertEquals(8, loaded.chapter);
        assertEquals(1, loaded.page);
    }

    @Test
    public void bookWithoutRecordGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        // No record was saved under 2002, so the load gives null instead of a default record.
        assertNull(DbHelper.loadRecord(context, "2002"));
    }
}
