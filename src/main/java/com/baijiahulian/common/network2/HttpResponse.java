/*
 * Thin wrapper over an OkHttp Response, exposing its code, success flag, message and body text.
 */
package com.baijiahulian.common.network2;

import java.io.IOException;

import okhttp3.Response;

/**
 * 对okhttp的Response封装一层
 */
public class HttpResponse {
    private Response response = null;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public int getCode() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String getMessage() {
        return response.message();
    }

    /**
     * Reads the whole body as a string and closes it, so it works only once per response.
     */
    public String readBody() throws IOException {
        return response.body().string();
    }

    public Response getResponse() {
        return response;
    }
}
