/*
 * Pairs the host that HttpRequest puts before relative urls with the OkHttpClient that carries
 * every call.
 */
package com.solmelio.gansu.common.net.http;

import okhttp3.OkHttpClient;

public class ApiConfig {
    private final String host;
    private final OkHttpClient client;

    public ApiConfig(String host, OkHttpClient client) {
        this.host = host;
        this.client = client;
    }

    public String getHost() {
        return host;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
