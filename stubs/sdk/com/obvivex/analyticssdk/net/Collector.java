// Stand-in for the analytics collector server (the maker's upload endpoint): nothing leaves the device;
// it keeps the last batch and its serialized body.
package com.obvivex.analyticssdk.net;

import com.obvivex.analyticssdk.protocol.EventBatch;

public class Collector {

    private static EventBatch lastBatch;
    private static byte[] lastBody;

    public static synchronized void upload(EventBatch batch, byte[] body) {
        lastBatch = batch;
        lastBody = body;
    }

    public static synchronized EventBatch lastBatch() {
        return lastBatch;
    }

    public static synchronized byte[] lastBody() {
        return lastBody;
    }
}
