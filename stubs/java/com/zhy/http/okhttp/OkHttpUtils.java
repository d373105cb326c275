/*
 * Stand-in for the okhttputils library (not served by Maven Central): it holds the OkHttpClient
 * that the app gives it, for the SDK's HttpUtil to send requests through.
 */
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient okHttpClient;

    private OkHttpUtils(OkHttpClient client) {
        okHttpClient = client == null ? new OkHttpClient() : client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        return instance == null ? initClient(null) : instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
