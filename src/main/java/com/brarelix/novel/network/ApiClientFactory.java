/*
 * Builds the HTTP stack used to call the app's API: newClientBuilder returns an OkHttp builder
 * with timeouts, logging, a TLS socket factory and a header interceptor, and createRetrofit wraps
 * a built client in Retrofit. Callers are expected to call build() on the returned builder and
 * pass the client to createRetrofit. The header interceptor reads the session token and device
 * details fresh on every request. A 401 response posts a login-expired event on the default
 * EventBus unless it came from the chapter detail path.
 */
package com.brarelix.novel.network;

import android.os.Build;
import android.text.TextUtils;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.model.eventbus.user.LoginTokenExpiredNotify;
import com.brarelix.novel.util.DeviceInfo;
import com.brarelix.novel.util.NetworkType;
import com.brarelix.novel.util.NetworkUtil;
import com.igexin.sdk.PushManager;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.storage.UserCache;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {
    /**
     * One value serves the read, write and connect timeouts, so each phase of a call may take up
     * to 10 seconds on its own.
     */
    private static final int TIMEOUT_SECONDS = 10;

    /**
     * Returns a new interceptor on each call; at BODY level it passes request and response lines,
     * headers and bodies to Logger.debug under the tag "ttt".
     */
    public HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.debug("ttt", "OkHttp====Message:" + message);
            }
        });
        interceptor.setLevel(level);

        return interceptor;
    }

    /**
     * Returns the socket factory of a TLSv1.2 SSLContext whose init gets null key managers, trust
     * managers and random source, which selects the platform defaults; if the protocol is
     * unavailable or init fails it prints the stack trace and returns null.
     */
    public SSLSocketFactory createTrustAllSslFactory() {
        try {
            TrustManager[] managerArray = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] XCerArray, String maneger) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] XCerArray, String maneger) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Redirects are turned off for both plain and TLS hops, so a 3xx response reaches the caller
     * as it is.
     */
    public OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(createLoggingInterceptor())
                .sslSocketFactory(createTrustAllSslFactory());

        // Added after the logging interceptor; OkHttp runs application interceptors in the order
        // they were added, so the logged request lacks these headers while the logged response is
        // the one returned here.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Read on every request, so a token stored after login applies to the next call
                // without rebuilding the client; with no stored token the session header is sent
                // as an empty string.
                String token = UserCache.getInstance().getString("token", "");

                String device = Build.MANUFACTURER + " " + Build.MODEL;
                String channelId = CommonUtils.getMetaData(YokaApplication.appContext2, "UMENG_CHANNEL");
                NetworkType networkType = NetworkUtil.getNetworkType(YokaApplication.appContext2);
                String clientId = PushManager.getInstance().getClientid(YokaApplication.appContext2);
                if (TextUtils.isEmpty(clientId)) {
                    Logger.warning("Lei", "clientId\u4e3a\u7a7a\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                }
                Request original = chain.request();
                // addHeader appends rather than replaces, so a header of the same name already on
                // the original request is sent twice.
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("session", token)
                        .addHeader("app-version", DeviceInfo.getVersionName())
                        .addHeader("uuid", DeviceInfo.getDeviceId())
                        .addHeader("phone-model", device)
                        .addHeader("network", networkType.getName())
                        .addHeader("device-id", DeviceInfo.cachedValue)
                        .addHeader("channel-id", TextUtils.isEmpty(channelId) ? "" : channelId)
                        .addHeader("cid", TextUtils.isEmpty(clientId) ? "" : clientId)
                        .addHeader("system-version", DeviceInfo.getOsVersion());

                Request request = requestBuilder.build();
                Response response = chain.proceed(request);
                // Only the status code is checked; the body is not read, so the response is still
                // unconsumed for the caller.
                if (isUnauthorized(response)) {
                    Logger.warning("Lei", "token已过期，需要重新登录");
                    String path= request.url().url().getPath();
                    // Exact string match on the URL path: a 401 from this endpoint is returned
                    // without posting the event, while any other path, even one with a trailing
                    // slash, goes on to post it.
                    if (path.equals("/api/v1/novel/chapterDetail")) {
                        return response;
                    }
                    // The event is posted and the same 401 response is still returned, so the
                    // caller also sees the error.
                    LoginTokenExpiredNotify loginTokenExpiredNotify = new LoginTokenExpiredNotify();
                    EventBus.getDefault().post(loginTokenExpiredNotify);

                }
                return response;
            }
        });

        return builder;
    }

    /**
     * Responses are converted with Gson, and the RxJava 2 adapter lets service methods return
     * RxJava 2 types; Retrofit rejects a base URL that does not end with "/", so ApiUrls.baseHost
     * must keep that form.
     */
    public Retrofit createRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiUrls.baseHost)
                .client(okHttpClient)
                .build();
    }

    /**
     * Only HTTP 401 counts; 403 and other codes do not trigger the expired-login handling.
     */
    private boolean isUnauthorized(Response response) {
        return response.code() == 401;
    }

}
