package com.ixlara.corelibrary.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.ixlara.corelibrary.arrayformat.ObjectFormatter;
import com.ixlara.corelibrary.db.converter.RecordConverters;
import com.ixlara.corelibrary.db.dao.RecordDao;
import com.ixlara.corelibrary.db.model.ReadRecordModel;

@Database(entities = ReadRecordModel.class, version = 1, exportSchema = false)
@TypeConverters({RecordConverters.class})
public abstract class MyDatabase extends RoomDatabase {

    public abstract RecordDao getRecordDao();

    private static MyDatabase instance;


    // The file name is "brarelix_" plus the suffix, so each suffix keeps separate data. The built
    // database is not stored in instance.
    public static void buildDatabase(Context context) {
        String suffix = ObjectFormatter.getSuffix();
        Room.databaseBuilder(context, MyDatabase.class, "brarelix" + "_" + suffix)
                //允许在主线程访问数据库
                .allowMainThreadQueries()
                .build();
    }

    // Builds the database once at start-up and keeps it; later calls return the kept one.
    public static MyDatabase init(Context context) {
        if (instance == null) {
            getInstance(context);
        }
        return instance;
    }

    // Builds the database object when none is stored; later calls return the stored one.
    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            String suffix = ObjectFormatter.getSuffix();
            instance =
                    Room.databaseBuilder(context, MyDatabase.class, "brarelix" + "_" + suffix)
                            //允许在主线程访问数据库
                            .allowMainThreadQueries()
                            .build();
        }
        return instance;
    }


    // Needs a prior getInstance. Afterwards instance is null, so a second call with no getInstance
    // in between throws NullPointerException.
    public static void closeInstance() {
        instance.close();
        instance = null;
    }
}
