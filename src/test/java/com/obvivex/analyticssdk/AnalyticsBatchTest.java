/*
 * Initialises the SDK, sends one custom event and reads back the batch and body that Collector
 * recorded. It then walks the body field by field with DataInputStream to check the field order. A
 * second test builds an EventBatch by hand to check how its comma-joined eventIds skip a record
 * whose id is -1.
 */
package com.obvivex.analyticssdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.obvivex.analyticssdk.net.Collector;
import com.obvivex.analyticssdk.protocol.ChildRecord;
import com.obvivex.analyticssdk.protocol.Encodable;
import com.obvivex.analyticssdk.protocol.EventBatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A custom event goes out as a serialized EventBatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsBatchTest {

    @Test
    public void customEventIsSentAsSerializedBatchWithItsEventId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseSdk.init(context);
        // The test reads Collector right after setCustomEvent returns, without waiting, so it
        // depends on this setting.
        BaseSdk.synchronizationSend(true);
        String[] deviceId = new String[1];
        // The device id arrives through a callback into a one-element array and must be set by the
        // time the body is compared.
        BaseSdk.getDeviceId(context, id -> deviceId[0] = id);

        AnalyticsEvent.CustomInfo info = new AnalyticsEvent.CustomInfo();
        info.user.userId = "42";
        info.custom.put("type", 3);
        AnalyticsEvent.setCustomEvent(context, "10000", "tag page", info, null);

        EventBatch batch = Collector.lastBatch();
        byte[] body = Collector.lastBody();
        // serializedSize must agree with the number of bytes sent, and eventIds holds the single
        // record's id as text.
        assertEquals(batch.serializedSize(), body.length);
        assertEquals(String.valueOf(((ChildRecord) batch.events.get(0)).id), batch.eventIds);
        assertEquals("", batch.extraIds);

        // Strings are an int length followed by UTF-8 bytes. The longs are read only to move past
        // them. An available() of 0 at the end means no extra field may follow.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        assertEquals(7, in.readInt());
        assertEquals(deviceId[0], readString(in));
        in.readLong();
        assertEquals(1, in.readInt());
        in.readLong();
        assertEquals(1, in.readInt());
        assertEquals("10000", readString(in));
        assertEquals("tag page", readString(in));
        in.readLong();
        assertEquals("42", readString(in));
        assertEquals(3, new JSONObject(readString(in)).getInt("type"));
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(0, in.available());
    }

    @Test
    public void eventIdsSkipRecordsWithoutId() {
        EventBatch batch = new EventBatch();
        assertEquals(true, batch.isEmpty());
        List<Encodable> events = new ArrayList<Encodable>();
        // -1 sits between two real ids, so the result shows both the skip and the comma joining:
        // 4,9.
        for (long id : new long[]{4, -1, 9}) {
            ChildRecord record = new ChildRecord();
            record.id = id;
            events.add(record);
        }
        batch.events = events;
        batch.buildEventIds();
        assertEquals("4,9", batch.eventIds);
        // Removing index 2 (id 9) and then index 0 (id 4) leaves only -1. batch.events is this
        // same list, so the rebuild sees the change and gives an empty string.
        events.remove(2);
        events.remove(0);
        batch.buildEventIds();
        assertEquals("", batch.eventIds);
    }

    /**
     * Returns null for a negative length; otherwise reads that many bytes as UTF-8.
     */
    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
