// Stand-in for a GeTui push SDK internal (com.igexin.push.b.d, not served): a task run against the
// SDK's own database d; the first commit's core/task files extend it.
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {

    public SQLiteDatabase d;

    public abstract void a();
}
