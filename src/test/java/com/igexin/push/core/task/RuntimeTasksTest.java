/*
 * Seeds static fields of f, then runs three task objects in turn against one in-memory SQLite
 * database. It reads the runtime table back to check which id each value ended up under.
 */
package com.igexin.push.core.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.b.d;
import com.igexin.push.core.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The first commit's runtime tasks write their values under their own keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeTasksTest {

    @Test
    public void tasksStoreUnderTheirKeys() {
        // A null path gives an in-memory database that disappears when closed, so no file is left
        // behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        h outer = h.a();
        f.z = new byte[]{1, 2};
        f.r = 77L;
        f.s = "cid";
        run(new ab(outer, true, "on"), db);
        run(new ab(outer, false, "off"), db);
        run(new ad(outer), db);

        Map<Integer, String> stored = new HashMap<>();
        // Raw blobs are kept alongside the decoded strings because the {1, 2} value is compared as
        // bytes.
        Map<Integer, byte[]> raw = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT id, value FROM runtime", null)) {
            while (c.moveToNext()) {
                raw.put(c.getInt(0), c.getBlob(1));
                stored.put(c.getInt(0), new String(c.getBlob(1)));
            }
        }
        assertEquals("on", stored.get(50));
        assertEquals("off", stored.get(49));
        assertArrayEquals(new byte[]{1, 2}, raw.get(2));
        assertEquals("77", stored.get(1));
        assertEquals("cid", stored.get(20));
        // Five rows in all, so nothing beyond the ids checked above may be written.
        assertEquals(5, stored.size());
    }

    /**
     * Assigns the database to the task's field d before calling a(); every run here follows that
     * order.
     */
    private static void run(d task, SQLiteDatabase db) {
        task.d = db;
        task.a();
    }
}
