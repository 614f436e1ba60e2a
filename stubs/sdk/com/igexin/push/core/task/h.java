// Stand-in for a GeTui push SDK internal (com.igexin.push.core.task.h, not served): stores values under
// int keys in the task's database; p() encrypts a string for storage.
package com.igexin.push.core.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.util.EncryptUtils;

public class h {

    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    static void a(h instance, SQLiteDatabase db, int key, byte[] value) {
        db.execSQL("CREATE TABLE IF NOT EXISTS runtime (id INTEGER PRIMARY KEY, value BLOB)");
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        db.replace("runtime", null, values);
    }

    byte[] p(String value) {
        return value == null ? null : EncryptUtils.getBytesEncrypted(value.getBytes());
    }

    /**
     * Runs after a batch of writes; the push server that would read them back is absent here.
     */
    void h() {
    }
}
