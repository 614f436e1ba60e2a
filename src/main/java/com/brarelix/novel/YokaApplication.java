/*
 * An Application subclass that sets up process-wide state at start. onCreate stores the instance
 * and application context in static fields, records the screen size and initialises the SDKs. It
 * also sets a WebView data directory suffix on Android P and later, syncs the reader theme with
 * the dark skin, and installs LeakCanary unless it is running in LeakCanary's analyzer process.
 * getResources and onConfigurationChanged pin the font scale to 1, so the system font size setting
 * does not resize the layouts.
 */
package com.brarelix.novel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.brarelix.novel.init.SdkInitializer;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.brarelix.novel.util.DeviceInfo;
import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.theme.SkinStyle;
import com.ixlara.corelibrary.theme.SkinStyleUtil;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.guard.ReaderThemes;

public class YokaApplication extends BaseApplication {


	/**
	 * This is set in onCreate, so getInstance returns null before then.
	 */
	private static YokaApplication instance2 = null;

	public static YokaApplication getInstance() {
		return instance2;
	}


	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static Context appContext2;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// MultiDex is installed here, before onCreate, so that classes in secondary dex files can
		// be loaded by the setup that follows.
		MultiDex.install(this);

	}

	public static boolean isDarkMode = false;

	private RefWatcher pushAgent;

	@Override
	public void onCreate() {
		super.onCreate();

		instance2 = this;
		appContext2 = getApplicationContext();
		Log.d("ttt", "YokaApplication onCreate");

		/*暂屏蔽日志*/
		Logger.setEnabled(BuildInfo.DEBUG);

		// Measured once at start and kept in static fields for other screens to read.
		int width = DeviceInfo.getScreenWidth(this);
		int height = DeviceInfo.getScreenHeight(this);
		screenWidth = width;
		screenHeight = height;

		SdkInitializer.initSdk(this);

		// From Android P, a WebView data directory cannot be shared by several processes, so each
		// process gets a suffix. The version check keeps this call off older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			CommonUtils.setWebViewDataDirectorySuffix(this);
		}

		applyNightMode();


		// LeakCanary's analysis runs in its own process, which also creates this Application. The
		// setup above still runs there, and only the install below is skipped.
		if (LeakCanary.isInAnalyzerProcess(this)) {
			return;
		}

		// The RefWatcher returned by install is kept in pushAgent.
		pushAgent = LeakCanary.install(this);

	}

	@Override
	public Resources getResources() {
		// Any font scale other than 1 is written back as 1 on every call. For example, a system
		// scale of 1.3 becomes 1 and the display metrics are refreshed.
		Resources res = super.getResources();
		Configuration configuration = res.getConfiguration();
		//非默认值
		if (configuration.fontScale != 1) {
			configuration.fontScale = 1; //设置默认
			res.updateConfiguration(configuration, res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		//非默认值
		if (configuration.fontScale != 1) {
			// Called only for its side effect of resetting the resource font scale before the
			// superclass handles the change.
			getResources();
		}
		super.onConfigurationChanged(configuration);
	}

	// 根据系统深色模式切换阅读主题
	private void applyNightMode() {

		Logger.info("dev-packageName="+this.getPackageName());

		// A dark skin forces reader theme 1 and sets isDarkMode. A light skin replaces theme 1
		// with 22 but leaves any other saved theme unchanged.
		if (SkinStyleUtil.getSkinStyle(this) == SkinStyle.Dark) {

			isDarkMode =true;
			if (ReaderThemes.getTheme() != 1) {
				ReaderThemes.saveTheme(1);
			}
		} else {
			isDarkMode = false;
			if (ReaderThemes.getTheme() == 1) {
				ReaderThemes.saveTheme(22);
			}
		}

	}
}
