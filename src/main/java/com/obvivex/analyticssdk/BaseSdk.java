/*
 * Queues custom events and page-visit records in static lists and sends them as one EventBatch.
 * Every record gets its id from one shared counter. onResume remembers the current screen, and
 * onPause turns it into a visit record and then sends everything queued. After
 * synchronizationSend(true), track also sends right after each event. A send serializes the batch
 * with ProtocolWriter, starts new lists, and passes the batch object and the bytes to
 * Collector.upload.
 */
package com.obvivex.analyticssdk;

import android.content.Context;

import com.obvivex.analyticssdk.net.Collector;
import com.obvivex.analyticssdk.protocol.ChildRecord;
import com.obvivex.analyticssdk.protocol.Encodable;
import com.obvivex.analyticssdk.protocol.EventBatch;
import com.obvivex.analyticssdk.protocol.EventRecord;
import com.obvivex.analyticssdk.protocol.ProtocolWriter;
import com.obvivex.analyticssdk.storage.ResourcePrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Collects custom events and page visits into EventBatch uploads. With synchronous sending each event
 * goes out at once; otherwise events wait for the next onPause.
 */
public class BaseSdk {

    private static final String KEY_DEVICE_ID = "analytics_device_id";

    private static Context appContext;
    private static boolean syncSend;
    /**
     * Shared by events and visits, so ids do not repeat across the two lists while the class stays
     * loaded.
     */
    private static long nextId = 1;
    private static List<Encodable> events = new ArrayList<Encodable>();
    private static List<Encodable> extras = new ArrayList<Encodable>();
    private static String page;
    private static long resumeTime;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void synchronizationSend(boolean sync) {
        syncSend = sync;
    }

    /**
     * The id this install reports under, made once and kept in ResourcePrefs.
     */
    public static void getDeviceId(Context context, ObtainDeviceidCallback callback) {
        callback.onReceived(deviceId(context));
    }

    private static synchronized String deviceId(Context context) {
        // The id is created on the first request and stored, so later calls, including later runs,
        // return the same value.
        String id = ResourcePrefs.getResource(context, KEY_DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            ResourcePrefs.putResource(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static synchronized void onResume(Context context) {
        // The page is named by the class of the context passed in, such as the activity's class
        // name.
        page = context.getClass().getName();
        resumeTime = System.currentTimeMillis();
    }

    public static synchronized void onPause(Context context) {
        // Without a preceding onResume, page is null and no visit is recorded, but queued events
        // are still sent.
        if (page != null) {
            EventRecord record = new EventRecord();
            record.id = nextId++;
            record.page = page;
            record.startTime = resumeTime;
            record.endTime = System.currentTimeMillis();
            extras.add(record);
            // Clearing page keeps a second onPause from recording the same visit again.
            page = null;
        }
        send(context);
    }

    static synchronized void track(Context context, ChildRecord record) {
        // The default id of -1 is replaced here by the next counter value.
        record.id = nextId++;
        events.add(record);
        if (syncSend) {
            send(context);
        }
    }

    /**
     * Only called from synchronized methods, so the class lock is already held.
     */
    private static void send(Context context) {
        EventBatch batch = new EventBatch();
        batch.events = events;
        batch.extras = extras;
        // When EventBatch reports nothing to send, the queues are left as they are and no device
        // id is looked up.
        if (batch.isEmpty()) {
            return;
        }
        // The context from init is preferred; before init, the caller's context is used for the
        // prefs lookup.
        batch.token = deviceId(appContext != null ? appContext : context);
        batch.count = events.size() + extras.size();
        // The batch starts at the first queued event's time, or at the first visit's resume time
        // when only visits are queued. Example: no events and one visit resumed at 1000 give a
        // startTime of 1000.
        batch.startTime = events.isEmpty() ? ((EventRecord) extras.get(0)).startTime : ((ChildRecord) events.get(0)).time;
        batch.endTime = System.currentTimeMillis();
        batch.buildEventIds();
        batch.buildExtraIds();
        // serializedSize presizes the buffer for the bytes that serialize writes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(batch.serializedSize());
        try {
            batch.serialize(new ProtocolWriter(out));
        } catch (IOException e) {
            // On a write failure the method returns before the lists are replaced, so the records
            // stay queued for the next send.
            return;
        }
        // New lists are created instead of clearing the old ones, because the batch object still
        // refers to the old lists when it goes to Collector.
        events = new ArrayList<Encodable>();
        extras = new ArrayList<Encodable>();
        Collector.upload(batch, out.toByteArray());
    }
}
