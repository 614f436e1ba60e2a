/*
 * Gives one lazily built OkHttp client, with 15-second connect, read and write timeouts, to every
 * caller of getClient.
 */
package com.brarelix.novel.widget.image.loader.http.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that image loading goes through.
 */
public final class HttpClientProvider {

    private static final int TIMEOUT_SECONDS = 15;
    private static OkHttpClient client;

    private HttpClientProvider() {
    }

    /**
     * Synchronized, so callers racing on the first call all get the same instance instead of each
     * building one.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
