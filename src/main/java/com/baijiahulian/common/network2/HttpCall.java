/*
 * Wraps a prepared OkHttp Request for an HttpClient and starts it in one of three ways. enqueue
 * wraps bodies to report progress, executeAsync hands over the raw response, and executeDownload
 * streams the body into downloadFile. Each start stores the newest OkHttp Call in a volatile
 * field, so cancel can reach it from another thread. Every mode tags a copy of the request, and
 * the stored request is left unchanged.
 */
package com.baijiahulian.common.network2;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * One request on an HttpClient, run asynchronously; callbacks run on OkHttp's dispatcher thread.
 * A download call also names the file its response body is written to.
 */
public class HttpCall {

    private final HttpClient client;
    private final Request request;
    private final File downloadFile;
    /**
     * Holds the Call from the latest start; it stays null until a start method runs, so calling
     * cancel before that does nothing.
     */
    private volatile Call call;

    public HttpCall(HttpClient client, Request request) {
        this(client, request, null);
    }

    public HttpCall(HttpClient client, Request request, File downloadFile) {
        this.client = client;
        this.request = request;
        this.downloadFile = downloadFile;
    }

    /**
     * Reports upload progress while the body is sent, and download progress while the response
     * body is read.
     */
    public void enqueue(Object tag, final ProgressListener listener) {
        Request.Builder builder = request.newBuilder().tag(tag);
        if (request.body() != null) {
            // Only a request with a body gets the upload wrapper; a GET goes out unchanged apart
            // from the tag.
            builder.method(request.method(), new ProgressRequestBody(request.body(), listener));
        }
        start(builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is swapped for a progress wrapper before the listener sees it, so
                // download progress is reported as the body is read.
                if (response.body() != null) {
                    response = response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), response.headers(), listener))
                            .build();
                }
                listener.onResponse(new HttpResponse(response));
            }
        });
    }

    public void executeAsync(Object tag, final HttpCallback callback) {
        start(request.newBuilder().tag(tag).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onResponse(call, new HttpResponse(response));
            }
        });
    }

    /**
     * Writes a successful response body to the download file, then calls onResponse; an HTTP error
     * or a write failure goes to onFailure.
     */
    public void executeDownload(Object tag, final DownloadCallback callback) {
        start(request.newBuilder().tag(tag).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status, for example 404, is reported with its code and message, and
                // the response is closed because its body will not be read.
                if (!response.isSuccessful()) {
                    callback.onFailure(new HttpException(response.code(), response.message()));
                    response.close();
                    return;
                }
                BufferedSink sink = null;
                try {
                    ProgressResponseBody body = new ProgressResponseBody(response.body(), response.headers(), callback);
                    sink = Okio.buffer(Okio.sink(downloadFile));
                    sink.writeAll(body.source());
                    sink.close();
                    // Clearing sink after a successful close keeps the finally block from closing
                    // it again; after a failure the finally block still closes it quietly.
                    sink = null;
                } catch (IOException e) {
                    callback.onFailure(new HttpException(e));
                    return;
                } finally {
                    okhttp3.internal.Util.closeQuietly(sink);
                    response.close();
                }
                // By this point the response has already been closed in the finally block, after
                // its body was streamed into the file.
                callback.onResponse(new HttpResponse(response));
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void start(Request request, Callback callback) {
        call = client.newCall(request);
        call.enqueue(callback);
    }
}
