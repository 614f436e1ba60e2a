/*
 * Robolectric tests for three background paths. The first turns push messages into notifications,
 * and the second follows an analytics event into an uploaded batch. The third has OssManager
 * upload a file to OssStandIn, a server on loopback, and read a byte range back. The push helper
 * delivers a transmit message through PushManager and then runs the GeTuiIntentService that the
 * delivery started, so each step sees its notification already posted. PushManager, BaseSdk and
 * Build.VERSION are static state shared by all tests in the run, so the tests reset or restore the
 * parts they depend on.
 */
package com.brarelix.novel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brarelix.novel.activity.NewMainActivity;
import com.brarelix.novel.network.oss.OssManager;
import com.brarelix.novel.stub.OssStandIn;
import com.brarelix.novel.util.EventTracker;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.net.Collector;
import com.obvivex.analyticssdk.protocol.ChildRecord;
import com.obvivex.analyticssdk.protocol.EventBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Jobs 75/76 (a GeTui push becomes a notification that opens the main screen), 78 (an analytics
 * event reaches the SDK's batch) and 79 (OssManager against the OSS stand-in on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The push server's part: deliver a transmit message and run the service the SDK starts. */
    private void push(String json) {
        GTTransmitMessage msg = new GTTransmitMessage("app", "t1", "m1", json.getBytes(StandardCharsets.UTF_8),
                app.getPackageName(), PushManager.getInstance().getClientid(app));
        // deliver must accept the message. The service intent it leaves behind is then run by
        // hand, because Robolectric only records started services.
        assertTrue(PushManager.getInstance().deliver(app, msg, false));
        Intent started = shadowOf(app).getNextStartedService();
        // create and startCommand run onCreate and onStartCommand synchronously on the test
        // thread.
        Robolectric.buildService(GeTuiIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsNotificationsThatOpenTheMainScreen() {
        PushManager.getInstance().registerPushIntentService(app, GeTuiIntentService.class);
        // once an earlier test's start gave a client id, registering hands it to the service first
        shadowOf(app).clearStartedServices();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("{\"page_type\":\"native\",\"page_path\":\"readNovel\",\"message_title\":\"New chapter\","
                + "\"message_content\":\"Chapter 2 is out\",\"param\":{\"novel_id\":\"104\",\"order\":\"2\"}}");
        // a second message of the same kind replaces the notification, which opens what it names
        push("{\"page_type\":\"native\",\"page_path\":\"readNovel\",\"message_title\":\"Try this\","
                + "\"message_content\":\"c\",\"param\":{\"novel_id\":\"103\",\"order\":\"1\"}}");
        // Both readNovel messages use notification id 20, so the second replaces the first and its
        // title and extras are what remain.
        Notification n = shadowOf(nm).getNotification(20);
        assertEquals("Try this", shadowOf(n).getContentTitle().toString());
        PendingIntent pi = n.contentIntent;
        assertTrue(shadowOf(pi).isActivityIntent());
        // Opening the notification must start NewMainActivity directly through an immutable
        // PendingIntent. The saved intent carries the jump type and the payload's param fields as
        // string extras.
        assertTrue(shadowOf(pi).isImmutable());
        Intent open = shadowOf(pi).getSavedIntent();
        assertEquals(NewMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("jump_page_type"));
        assertEquals("103", open.getStringExtra("novel_id"));
        assertEquals("1", open.getStringExtra("order"));

        push("{\"page_type\":\"webview\",\"page_path\":\"http://127.0.0.1/page\",\"message_title\":\"Event\",\"message_content\":\"c\"}");
        open = shadowOf(shadowOf(nm).getNotification(30).contentIntent).getSavedIntent();
        // A webview page maps to jump type "3" under id 30, and its page_path is passed on as
        // jump_url.
        assertEquals("3", open.getStringExtra("jump_page_type"));
        assertEquals("http://127.0.0.1/page", open.getStringExtra("jump_url"));

        push("{\"page_type\":\"native\",\"page_path\":\"bookCart\",\"message_title\":\"Shelf\",\"message_content\":\"c\"}");
        // A native bookCart page maps to jump type "4" under id 40.
        assertEquals("4", shadowOf(shadowOf(nm).getNotification(40).contentIntent).getSavedIntent().getStringExtra("jump_page_type"));

        // a payload without its title posts nothing
        push("{\"page_type\":\"native\",\"page_path\":\"groupMessage\",\"message_content\":\"c\"}");
        // After the payload without message_title, nothing is posted under id 10.
        assertNull(shadowOf(nm).getNotification(10));
    }

    @Test
    public void trackedEventIsBatchedBySdk() {
        // init must come before tracking, so that send reads the device id through the application
        // context.
        BaseSdk.init(app);
        // the splash of an earlier test turned on sending each event at once
        BaseSdk.synchronizationSend(false);
        // trackPostPublish is expected to record event code 10030 with forum_post_id in its custom
        // JSON.
        EventTracker.trackPostPublish(app, "501", "circle");
        // With sending each event at once turned off, this onPause is what sends the queued event,
        // so the batch is read from Collector right after.
        BaseSdk.onPause(app);
        EventBatch batch = Collector.lastBatch();
        assertNotNull(batch);
        // This test's event was queued last, so it is read from the end of the list.
        ChildRecord record = (ChildRecord) batch.events.get(batch.events.size() - 1);
        assertEquals("10030", record.eventCode);
        assertTrue(record.custom.contains("\"forum_post_id\":\"501\""));
        // The batch's eventIds must list the record's id as a string.
        assertTrue(batch.eventIds.contains(String.valueOf(record.id)));
        assertTrue(Collector.lastBody().length > 0);
    }

    @Test
    public void ossManagerUploadsAndReadsARangeBack() throws Exception {
        OssStandIn oss = new OssStandIn();
        // start returns the server's base URL; the server is shut down in finally.
        String endpoint = oss.start();
        // The real SDK_INT is saved so that finally can restore it for later tests.
        int sdk = Build.VERSION.SDK_INT;
        try {
            File src = new File(app.getCacheDir(), "upload.txt");
            Files.write(src.toPath(), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
            // Robolectric's InetAddresses.isNumericAddress resolves names, so the OSS SDK would take
            // "localhost" for an IP endpoint; below API 29 it checks the literal form.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            // The storage endpoint and the /sts token URL both point at the local server.
            OssManager.getInstance().init(app, "", "", endpoint, "books", endpoint + "/sts");

            // A non-null result means the upload succeeded. The server must then hold exactly one
            // object, with the file's bytes.
            assertNotNull(OssManager.getInstance().uploadFile("covers/a.txt", src.getPath()));
            assertEquals(1, oss.objects.size());
            assertArrayEquals(Files.readAllBytes(src.toPath()), oss.objects.values().iterator().next());

            File part = new File(app.getCacheDir(), "part.txt");
            // The offsets 4 to 9 are inclusive: of "0123456789abcdef" they select the six
            // characters "456789".
            OssManager.getInstance().downloadRange(part.getPath(), "covers/a.txt", 4, 9);
            // The file may be written after downloadRange returns, so the test polls every 50 ms
            // until six bytes exist or ten seconds pass.
            long deadline = System.currentTimeMillis() + 10000;
            while (part.length() < 6 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals("456789", new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));
        } finally {
            // SDK_INT is restored even when an assertion fails, so later tests see the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            oss.shutdown();
        }
    }
}
