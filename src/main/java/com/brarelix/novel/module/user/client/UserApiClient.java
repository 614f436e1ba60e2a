/*
 * Keeps one process-wide Retrofit client for the user endpoints and hands out a single UserApi
 * proxy, which is built from it on first request.
 */
package com.brarelix.novel.module.user.client;

import com.brarelix.novel.network.ApiClientFactory;

import retrofit2.Retrofit;

public class UserApiClient extends ApiClientFactory {

    private static UserApiClient instance;

    private Retrofit retrofit;
    private UserApi userApi;

    private UserApiClient() {
        retrofit = createRetrofit(newClientBuilder().build());
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each building a client.
     */
    public static UserApiClient getInstance() {
        if (instance == null) {
            synchronized (UserApiClient.class) {
                if (instance == null) {
                    instance = new UserApiClient();
                }
            }
        }

        return instance;
    }

    public UserApi getUserApi() {
        if (userApi == null) {
            userApi = retrofit.create(UserApi.class);
        }

        return userApi;
    }

}
