package com.obvivex.analyticssdk.protocol;

import java.io.IOException;

/**
 * One page visit of a batch (from onResume to onPause); id is its sequence number, -1 when it has none.
 */
public class EventRecord implements Encodable {
    public long id = -1;
    public String page;
    public long startTime;
    public long endTime;

    @Override
    public void serialize(ProtocolWriter writer) throws IOException {
        writer.writeString(this.page);
        writer.writeLong(this.startTime);
        writer.writeLong(this.endTime);
    }

    @Override
    public int serializedSize() {
        // This must stay equal to what serialize writes: one string plus 16 bytes for the two
        // longs.
        return ProtocolWriter.sizeOfString(this.page) + ProtocolWriter.sizeOfLong(this.startTime)
                + ProtocolWriter.sizeOfLong(this.endTime);
    }
}
