/*
 * A batch of analytics records written in a fixed binary layout through ProtocolWriter. serialize
 * writes a field count of 7 followed by token, startTime, count, endTime, the events list, the
 * extras list and status, replacing null lists with empty ones along the way. serializedSize adds
 * up the byte sizes of the same parts. buildEventIds and buildExtraIds turn record ids into
 * comma-separated strings.
 */
package com.obvivex.analyticssdk.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventBatch implements Encodable {
    public List<Encodable> events;
    public long endTime;
    public String eventIds;
    public String extraIds;
    public List<Encodable> extras;
    public long offset;
    public String token;
    public int status;
    public long startTime;
    public int count;
    /**
     * Starts at -1 and is not written by serialize.
     */
    public long remoteId = -1;

    @Override
    public void serialize(ProtocolWriter writer) throws IOException {
        // Seven top-level fields follow, with each list counted as one field.
        writer.writeSize(0x7);
        writer.writeString(this.token);
        writer.writeLong(this.startTime);
        writer.writeInt(this.count);
        writer.writeLong(this.endTime);
        // A null list becomes an empty list here, so a size of 0 is written and the field stays
        // non-null afterwards.
        if (this.events == null) {
            this.events = new ArrayList<Encodable>();
        }
        writer.writeSize(this.events.size());
        for (Encodable event : this.events) {
            writer.writeEncodable(event);
        }

        if (this.extras == null) {
            this.extras = new ArrayList<Encodable>();
        }

        writer.writeSize(this.extras.size());
        for (Encodable encoders : this.extras) {
            writer.writeEncodable(encoders);
        }
        writer.writeInt(this.status);
    }

    public boolean isEmpty() {
        // The batch is empty only when both lists are null or empty.
        if (this.events == null || this.events.size() <= 0) {
            if (this.extras == null || this.extras.size() <= 0) {
                return true;
            }
        }
        return false;
    }

    public void buildEventIds() {
        if (this.events == null || this.events.size() == 0) {
            this.eventIds = "";
            return;
        }
        String str = "";
        // Each event is cast to ChildRecord, and ids of -1 are skipped. For example, ids 4, -1 and
        // 9 give "4,9", and all -1 gives "".
        for (ChildRecord event : (List<ChildRecord>) (List) this.events) {
            if (event.id != -1) {
                str = str + "," + event.id;
            }

        }
        if (str.length() == 0) {
            this.eventIds = "";
            return;
        }
        // substring(1) drops the comma added before the first id.
        this.eventIds = str.substring(1);
    }

    @Override
    public int serializedSize() {
        // Unlike serialize, this does not replace null lists, so both lists must be set before it
        // is called.
        int len = ProtocolWriter.sizeOfInt(0x7) + ProtocolWriter.sizeOfString(this.token) + ProtocolWriter.sizeOfLong(this.startTime)
                + ProtocolWriter.sizeOfInt(this.count) + ProtocolWriter.sizeOfLong(this.endTime) + ProtocolWriter.sizeOfInt(this.status)
                + ProtocolWriter.sizeOfInt(this.events.size());
        for (Encodable event : this.events) {
            len += event.serializedSize();
        }
        len += ProtocolWriter.sizeOfInt(this.extras.size());
        for (Encodable extra : this.extras) {
            len += extra.serializedSize();
        }

        return len;
    }

    public void buildExtraIds() {
        if (this.extras == null || this.extras.size() == 0) {
            this.extraIds = "";
            return;
        }
        String str = "";
        // Works like buildEventIds, but each extra is cast to EventRecord.
        for (EventRecord extra : (List<EventRecord>) (List) this.extras) {
            if (extra.id != -1) {
                str = str + "," + extra.id;
            }
        }

        if (str.length() == 0) {
            this.extraIds = "";
            return;
        }
        this.extraIds = str.substring(1);
    }
}
