/*
 * Keeps two cached Retrofit clients in static fields, and every accessor is synchronized on the
 * class, so threads see one consistent URL and client. The backend client is built lazily and
 * rebuilt after setUrl changes the URL. The config client is rebuilt whenever the system property
 * differs from the last value used.
 */
package com.galrotix.epicentrk.repository.api;

import com.galrotix.epicentrk.tools.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients: one on the backend's base URL (Config.BASE_URL until setUrl gives
 * the one the config server names) and one on the config server (system property
 * epicentrk.config.url when set, else Config.CONFIG_URL).
 */
public class ApiModule {

    private static String url = Config.BASE_URL;
    private static ApiInterface apiInterface;
    private static ApiInterface configApiInterface;
    private static String configUrl;

    public static synchronized ApiInterface getApiInterface() {
        // Built on the first call and reused afterwards. After setUrl clears it, the next call
        // builds a client on the new URL. Callers that kept an earlier reference still send to the
        // old URL.
        if (apiInterface == null) {
            apiInterface = create(url);
        }
        return apiInterface;
    }

    public static synchronized ApiInterface getConfigApiInterface() {
        String setting = System.getProperty("epicentrk.config.url", Config.CONFIG_URL);
        // The property is read again on every call, so changing it at run time gives a fresh
        // client on the next call; if it is unchanged, the cached client is returned.
        if (configApiInterface == null || !setting.equals(configUrl)) {
            configUrl = setting;
            configApiInterface = create(setting);
        }
        return configApiInterface;
    }

    public static synchronized String getUrl() {
        return url;
    }

    /**
     * Points every later request at baseUrl.
     */
    public static synchronized void setUrl(String baseUrl) {
        // A null baseUrl throws NullPointerException inside withSlash before either field changes.
        url = withSlash(baseUrl);
        apiInterface = null;
    }

    /**
     * Retrofit rejects a base URL that lacks a trailing slash. For example, "host/api" becomes
     * "host/api/", while "host/api/" is kept as is.
     */
    private static String withSlash(String baseUrl) {
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private static ApiInterface create(String baseUrl) {
        // Each build gets its own OkHttpClient; the Config timeouts are given in seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Config.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Config.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Config.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Scalars is registered before Gson so that String answers come back as raw text. The
        // scalars factory declines POJO bodies and JsonElement, and Gson takes those.
        return new Retrofit.Builder()
                .baseUrl(withSlash(baseUrl))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
