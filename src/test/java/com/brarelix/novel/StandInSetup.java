package com.brarelix.novel;

import com.brarelix.novel.stub.ApiStandIn;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the API stand-in in each Robolectric sandbox before the application is created, so
 * ApiUrls (read once, when YokaApplication starts) points at this machine in every test, whichever
 * test class runs first.
 */
public class StandInSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // The returned instance is unused. The call is made before YokaApplication is created.
        ApiStandIn.shared();
    }
}
