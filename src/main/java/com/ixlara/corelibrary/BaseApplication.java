/*
 * Application subclass whose onCreate publishes itself through the static instance and appContext,
 * reads the display density and initializes MyDatabase with the application context. getInstance
 * and getContext return the running application only after onCreate has run.
 */
package com.ixlara.corelibrary;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ixlara.corelibrary.db.MyDatabase;

public class BaseApplication extends Application {
    private static Context appContext;

    private static BaseApplication instance = new BaseApplication();
    public static long launchTime;

    public static BaseApplication getInstance(){
        return instance;
    }

    public Context getContext(){
        return appContext;
    }

    /**
     * Stays 0 until onCreate copies the display density.
     */
    public static float density;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        MyDatabase.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
