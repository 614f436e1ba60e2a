package com.obvivex.analyticssdk.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Binary encoder for upload batches, big-endian: ints and sizes take 4 bytes, longs 8, a string its
 * UTF-8 byte count as an int (-1 for null) and then the bytes. The sizeOf methods give the same counts.
 */
public class ProtocolWriter {

    private final DataOutputStream out;

    public ProtocolWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public static int sizeOfInt(int value) {
        return 4;
    }

    public static int sizeOfLong(long value) {
        return 8;
    }

    public static int sizeOfString(String value) {
        // Counts UTF-8 bytes, not chars. For example, "é" takes 4 + 2 = 6 bytes; null takes 4,
        // which matches the -1 written for it.
        return 4 + (value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length);
    }

    /**
     * Written exactly like an int.
     */
    public void writeSize(int size) throws IOException {
        out.writeInt(size);
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    public void writeString(String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void writeEncodable(Encodable value) throws IOException {
        value.serialize(this);
    }
}
