/*
 * Checks two download services against a local MockWebServer. Each service is started with a URL
 * and a file name and must request that path with a fixed Referer header. It must then save the
 * body under the external download folder and start the package installer on it. External storage
 * is marked mounted before each test and the server is shut down after, so every test gets a fresh
 * server with one queued response.
 */
package com.ixlara.corelibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.ixlara.corelibrary.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownLoadFileServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsTheUrlToItsFileName() throws Exception {
        File target = download(DownLoadFileService.class);
        // No temp-app.apk may remain next to the finished file once the installer has been
        // started.
        assertFalse(new File(target.getParentFile(), "temp-app.apk").exists());
    }

    @Test
    public void theOtherServiceDownloadsStraightToTheFileName() throws Exception {
        // The helper's own asserts are the whole check here; no temp file is looked at.
        download(DownLoadService.class);
    }

    /** Runs the service on the URL; the file is complete when it starts the installer for it. */
    private File download(Class<? extends Service> service) throws Exception {
        // A single queued response, so takeRequest below returns the one request the service made.
        server.enqueue(new MockResponse().setBody("apk bytes"));
        Intent intent = new Intent()
                .putExtra(DownLoadFileService.INTENT_URL_EXTRA, server.url("/app.apk").toString())
                .putExtra("fileName", "app.apk");

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);

        RecordedRequest request = server.takeRequest();
        assertEquals("/app.apk", request.getPath());
        assertEquals("m.reader.example", request.getHeader("Referer"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent install = null;
        // The install intent may arrive after startCommand returns. The loop polls up to 100 times
        // at 50 ms, about five seconds, before reading it.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = app.getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected path is the external storage folder, then download, then the file name:
        // here download/app.apk.
        File target = new File(new File(Environment.getExternalStorageDirectory(), "download"), "app.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        return target;
    }
}
