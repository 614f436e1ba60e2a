/*
 * Holds one process-wide Retrofit setup for the community API. getInstance creates it lazily with
 * double-checked locking. The constructor builds an OkHttp client from ApiClientFactory's builder
 * and wraps it in Retrofit, and getCircleApi creates the CircleApi implementation on first use and
 * reuses it afterward.
 */
package com.brarelix.novel.module.circle.client;

import com.brarelix.novel.network.ApiClientFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class CircleClient extends ApiClientFactory {

    private static CircleClient instance;

    private Retrofit retrofit;

    private CircleApi circleApi;

    private CircleClient() {
        OkHttpClient okHttpClient = newClientBuilder().build();
        retrofit = createRetrofit(okHttpClient);
    }

    public static CircleClient getInstance() {
        if (instance == null) {
            synchronized (CircleClient.class) {
                if (instance == null) {
                    instance = new CircleClient();
                }
            }
        }
        return instance;
    }

    public CircleApi getCircleApi() {
        if (circleApi == null) {
            circleApi = retrofit.create(CircleApi.class);
        }
        return circleApi;
    }


}
