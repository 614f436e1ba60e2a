package com.brarelix.novel.stub;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the Aliyun OSS service and its STS token server, which can't be had here: a small object store on
 * loopback. /sts answers a temporary credential; PUT stores an object under its path; GET with a Range header
 * answers that part of a stored object (404 for an unknown one).
 */
public class OssStandIn {
    public final Map<String, byte[]> objects = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    /** Starts the store; the answer is the endpoint, and endpoint + "/sts" is the token server. */
    public String start() throws IOException {
        // No request is checked against the credential, unlike OSS, which rejects a request that
        // is unsigned or wrongly signed.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/sts")) {
                    return new MockResponse().setBody("{\"StatusCode\":200,\"AccessKeyId\":\"ak\",\"AccessKeySecret\":\"sk\","
                            + "\"SecurityToken\":\"token\",\"Expiration\":\"2099-01-01T00:00:00Z\"}");
                }
                if ("PUT".equals(request.getMethod())) {
                    objects.put(path, request.getBody().readByteArray());
                    return new MockResponse().setHeader("ETag", "\"e\"").setHeader("x-oss-request-id", "r1");
                }
                byte[] data = objects.get(path);
                if (data == null) {
                    return new MockResponse().setResponseCode(404);
                }
                String[] range = request.getHeader("Range").substring("bytes=".length()).split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                        .setBody(new Buffer().write(data, start, end - start + 1));
            }
        });
        server.start();
        return "http://localhost:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
