/*
 * Owns the single HttpClient used for every SDK request and wraps OkHttp requests in HttpCall.
 * GETs are built through the NetRequestManager instance, which either moves parameters into the
 * query string or streams the body to a file. JSON POSTs go through requestPost, which closes the
 * response once the caller's callback returns.
 */
package com.valravia.hubble.sdk.api;

import com.baijiahulian.common.network2.HttpCall;
import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpClient;
import com.baijiahulian.common.network2.HttpException;
import com.baijiahulian.common.network2.HttpParams;
import com.baijiahulian.common.network2.HttpResponse;
import com.baijiahulian.common.network2.NetworkCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * SDK 的 HTTP 请求，共用一个 HttpClient；回调在 OkHttp 的线程上
 */
public class ServerAPI {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created once at class load with all three timeouts set to 15, and shared by every call built
     * in this class.
     */
    private static final HttpClient client = new HttpClient.Builder()
            .setConnectTimeout(15)
            .setReadTimeout(15)
            .setWriteTimeout(15)
            .build();
    private static final NetRequestManager netRequestManager = new NetRequestManager();

    public static NetRequestManager getNetRequestManager() {
        return netRequestManager;
    }

    public static class NetRequestManager {

        /**
         * GET，参数放在查询串里
         */
        public HttpCall newCall(String url, HttpParams params) {
            // OkHttp's HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad
            // host fails here, before any call exists.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                    // Each pair is percent-encoded by OkHttp and appended after any query the URL
                    // already carries.
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            return new HttpCall(client, new Request.Builder().url(builder.build()).get().build());
        }

        /**
         * GET，响应体写入 file
         */
        public HttpCall newDownloadCall(String url, File file) {
            // No parameters are added here; any query must already be part of url.
            return new HttpCall(client, new Request.Builder().url(url).get().build(), file);
        }
    }

    /**
     * POST 一段 JSON。回调返回后关闭响应，没读的响应体不会占着连接。
     */
    public static void requestPost(String url, String body, final NetworkCallback callback) {
        // The body is sent as given with the JSON media type; it is not checked to be valid JSON.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        new HttpCall(client, request).executeAsync(null, new HttpCallback() {
            @Override
            public void onFailure(Call call, HttpException exception) {
                // A failure carries no response, so nothing needs closing on this path.
                callback.onFailure(call, exception);
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                // The finally closes the response even when the callback throws, so a callback
                // must finish with the body before it returns and cannot keep it for later.
                try {
                    callback.onResponse(call, response);
                } finally {
                    response.getResponse().close();
                }
            }
        });
    }
}
