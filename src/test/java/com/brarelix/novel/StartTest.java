package com.brarelix.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarelix.novel.stub.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1 (process start) and jobs 2 and 4 (the splash screen), from the manifest's application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsFromManifestAndTalksToTheStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof YokaApplication);
        assertSame(app, YokaApplication.getInstance());
        assertSame(app, YokaApplication.appContext2);
        assertTrue(YokaApplication.screenWidth > 0 && YokaApplication.screenHeight > 0);
        assertEquals(ApiStandIn.shared().url(), ApiUrls.baseHost);
        assertEquals(ApiUrls.baseHost + "/app_alpha_v6", ApiUrls.apiBaseUrl);
    }
}
