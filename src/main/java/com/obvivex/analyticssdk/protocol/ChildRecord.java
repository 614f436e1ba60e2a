/*
 * One custom event as it is encoded into a batch. serialize writes eventCode, eventName, time,
 * userId and custom in that order. serializedSize adds up the same fields by ProtocolWriter's size
 * rules, so the two agree; id is not encoded.
 */
package com.obvivex.analyticssdk.protocol;

import java.io.IOException;

/**
 * One custom event of a batch; id is its sequence number, -1 when it has none.
 */
public class ChildRecord implements Encodable {
    public long id = -1;
    public String eventCode;
    public String eventName;
    public long time;
    public String userId;
    public String custom;

    @Override
    public void serialize(ProtocolWriter writer) throws IOException {
        writer.writeString(this.eventCode);
        writer.writeString(this.eventName);
        writer.writeLong(this.time);
        writer.writeString(this.userId);
        writer.writeString(this.custom);
    }

    @Override
    public int serializedSize() {
        // Example: eventCode "10030" takes 4 + 5 bytes, time takes 8, and a null userId takes 4.
        return ProtocolWriter.sizeOfString(this.eventCode) + ProtocolWriter.sizeOfString(this.eventName)
                + ProtocolWriter.sizeOfLong(this.time) + ProtocolWriter.sizeOfString(this.userId)
                + ProtocolWriter.sizeOfString(this.custom);
    }
}
