package com.renrivik.net;

import okhttp3.OkHttpClient;

/**
 * Holds the one plain OkHttpClient that the app shares, so calls share its connection pool.
 * Callers that need interceptors derive a client with newBuilder().
 */
public class OKHttpClientManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OKHttpClientManager() {
    }

    public static OkHttpClient getOKHttpClient() {
        return CLIENT;
    }
}
