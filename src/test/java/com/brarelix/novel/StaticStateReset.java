package com.brarelix.novel;

import androidx.core.content.FileProvider;

import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.ixlara.reader.guard.ReaderUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Each test gets a new application and starts the clock anew, while static fields outlive it: before
 * each test, the app's double-tap guards forget their last pass, UserCache its previous application's
 * preferences (so an earlier test's login doesn't carry over) and FileProvider the previous test's
 * directories.
 */
public class StaticStateReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Object clickTimer = ReflectionHelpers.getStaticField(CommonUtils.class, "clickTimer");
        // Half of Long.MIN_VALUE, not MIN_VALUE itself: with now = 1000, 1000 − MIN_VALUE/2 ≈
        // 4.6e18 still fits in a long. 1000 − MIN_VALUE would overflow to a negative number.
        ReflectionHelpers.setField(clickTimer, "lastPassTime", Long.MIN_VALUE / 2);
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastRapidClickTime", Long.MIN_VALUE / 2);
        ReflectionHelpers.setStaticField(ReaderUtils.class, "lastClickTime", 0L);
        // With the instance null, getInstance builds a new one on this test's application.
        ReflectionHelpers.setStaticField(UserCache.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
