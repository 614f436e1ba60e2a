/*
 * Keeps one process-wide Retrofit client for the general endpoints and lazily builds a single
 * CustomApi proxy from it. Every CustomPresenter gets its api here.
 */
package com.brarelix.novel.presenter;

import com.brarelix.novel.network.ApiClientFactory;

import retrofit2.Retrofit;

public class CustomApiClient extends ApiClientFactory {

    private static CustomApiClient instance;
    private Retrofit retrofit;
    private CustomApi customApi;

    private CustomApiClient() {
        retrofit = createRetrofit(newClientBuilder().build());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a client.
     */
    public static CustomApiClient getInstance() {
        if (instance == null) {
            synchronized (CustomApiClient.class) {
                if (instance == null) {
                    instance = new CustomApiClient();
                }
            }
        }
        return instance;
    }
    public CustomApi getCustomApi() {
        if (customApi == null) {
            customApi = retrofit.create(CustomApi.class);
        }
        return customApi;
    }
}
