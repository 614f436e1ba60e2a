package com.obvivex.analyticssdk.protocol;

import java.io.IOException;

/**
 * A record that writes itself with a ProtocolWriter; serializedSize is the number of bytes serialize writes.
 */
public interface Encodable {

    /**
     * serializedSize must equal exactly the number of bytes written.
     */
    void serialize(ProtocolWriter writer) throws IOException;

    int serializedSize();
}
