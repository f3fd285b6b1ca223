/*
 * Turns a URL, optional headers and, for POST, an HttpBody into a ready Request wrapped in an
 * HttpCall; nothing is sent until a method on that call runs.
 */
package com.baijiahulian.common.network2;

import java.util.Map;

import okhttp3.Request;

/**
 * Builds GET and POST calls on one HttpClient; headers may be null.
 */
public class HttpEngine {

    private final HttpClient client;

    public HttpEngine(HttpClient client) {
        this.client = client;
    }

    public HttpCall get(String url, Map<String, String> headers) {
        return new HttpCall(client, request(url, headers).get().build());
    }

    public HttpCall post(String url, HttpBody body, Map<String, String> headers) {
        return new HttpCall(client, request(url, headers).post(body.getRequestBody()).build());
    }

    private Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header replaces any earlier value of the same name, so each map key yields one
                // header line.
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }
}
