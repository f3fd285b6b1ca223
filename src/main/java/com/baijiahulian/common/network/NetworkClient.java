/*
 * Turns a RequestParams into an HTTP call and hands the outcome to a ResponseCallback. request()
 * builds either a GET with the query string in the URL or a POST with a form or single-file
 * multipart body. It enqueues the call on the shared HttpEngine and returns a cancellable
 * RequestCall. Listener events go to deliverFailure or deliverResponse, which post the callback to
 * the main looper or run it on the thread that invoked the listener, as onMainThread picks. The
 * response body is kept as raw text for BaseStringModel, or parsed with the client's Gson for any
 * other model type.
 */
package com.baijiahulian.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.network.model.BaseStringModel;
import com.baijiahulian.common.network.model.ResponseModel;
import com.baijiahulian.common.network2.HttpBody;
import com.baijiahulian.common.network2.HttpCall;
import com.baijiahulian.common.network2.HttpClient;
import com.baijiahulian.common.network2.HttpEngine;
import com.baijiahulian.common.network2.HttpException;
import com.baijiahulian.common.network2.HttpResponse;
import com.baijiahulian.common.network2.LogListener;
import com.baijiahulian.common.network2.ProgressListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * 网络请求的高层封装
 */
public class NetworkClient {

    private static final String logTag = NetworkClient.class.getSimpleName();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread; it is shared by
     * every instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached by getInstance; the public constructor does not set it.
     */
    private static NetworkClient instance = null;
    private Gson gson = null;
    private HttpEngine httpClient;
    private Context appContext = null;

    /**
     * Keeps the application context rather than the one passed in, so the context must be
     * non-null. The HttpEngine is built once here and serves every request made through this
     * instance.
     */
    public NetworkClient(Gson gson, Context context, boolean logBody, LogListener logListener) {
        this.gson = gson;
        this.appContext = context.getApplicationContext();
        initHttpClient(logBody, logListener);
    }


    public static NetworkClient getInstance(Gson gson, Context context) {
        return getInstance(gson, context, false, null);
    }

    /**
     * The first call creates the client. Later calls return that same client and ignore their
     * arguments, so a different Gson or different logging options passed later have no effect.
     */
    public static NetworkClient getInstance(Gson gson, Context context, boolean logBody, LogListener logListener) {
        if (instance == null) {
            instance = new NetworkClient(gson, context, logBody, logListener);
        }
        return instance;
    }

    // 初始化网络客户端
    private void initHttpClient(boolean logBody, LogListener logListener) {
        // A null Gson is replaced with a default one, so deliverResponse always has a parser.
        if (gson == null) {
            gson = new Gson();
        }
        // The connect, read and write timeouts are each set to 60, and logBody and logListener are
        // handed to the client's logging.
        HttpClient client = new HttpClient.Builder()
                .setConnectTimeout(60)
                .setReadTimeout(60)
                .setWriteTimeout(60)
                .setBodyLogging(logBody)
                .setLogger(logListener)
                .build();
        httpClient = new HttpEngine(client);
    }

    /**
     * Delivers every callback on the main thread.
     */
    public <T extends ResponseModel> RequestCall request(RequestParams params, ResponseCallback<T> callback,
                                                         Class<T> deliverType) {
        return request(params, callback, deliverType, true);
    }

    public <T extends ResponseModel> RequestCall request(final RequestParams params,
                                                         final ResponseCallback<T> callback, final Class<T> deliverType, final boolean onMainThread) {
        HttpCall call = null;
        // GET sends the query params in the URL through getFullUrl, and this branch never looks at
        // file params. Any other method sends the params in a body to the bare URL.
        if (params.getMethod() == RequestParams.HttpMethod.GET) {
            call = httpClient.get(params.getFullUrl(), params.getExtraParams());
        } else {
            HttpBody body;
            if (params.hasFiles()) {
                Map<String, RequestParams.FileParam> fileParams = params.getFileParams();
                // The multipart body carries one file, the one under the first key the map
                // iterates; any other entries are not sent.
                String name = fileParams.keySet().iterator().next();
                RequestParams.FileParam fileParam = fileParams.get(name);
                body = HttpBody.multipart(params.getQueryParams(), name, fileParam.file, fileParam.mediaType);
            } else {
                body = HttpBody.form(params.getQueryParams());
            }
            call = httpClient.post(params.getUrl(), body, params.getExtraParams());
        }
        // Stamped before enqueue, so the start time exists before any listener event can stamp the
        // end time.
        params.markStartTime();
        call.enqueue(null, new ProgressListener() {

            @Override
            public void onProgress(final long bytesDone, final long bytesTotal) {
                // Progress reaches only callbacks that implement ProgressCallback; a plain
                // ResponseCallback gets nothing.
                if (callback instanceof ProgressCallback) {
                    if (onMainThread) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ((ProgressCallback<T>) callback).onProgress(bytesDone, bytesTotal);
                            }
                        });
                    } else {
                        ((ProgressCallback<T>) callback).onProgress(bytesDone, bytesTotal);
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception) {
                // A transport failure has no HTTP status, so the error carries code -1 and the
                // exception's message.
                params.markEndTime();
                deliverFailure(new NetworkError(-1, exception.getMessage()), callback, params, onMainThread);
            }

            @Override
            public void onResponse(final HttpResponse response) {
                params.markEndTime();
                // A response that is not successful becomes a failure carrying its status code and
                // message, and its body is never read.
                if (!response.isSuccessful()) {
                    deliverFailure(new NetworkError(response.getCode(), response.getMessage()), callback, params, onMainThread);
                    return;
                }
                deliverResponse(callback, response, deliverType, params, onMainThread);
            }
        });
        return new RequestCall(call);
    }

    /**
     * Returns null rather than an empty map when there are no headers. A header name that appears
     * more than once keeps only the value OkHttp's get returns, which is the last one.
     */
    private Map<String, String> headersToMap(Headers headers) {
        if (headers == null) {
            return null;
        }
        if (headers.size() == 0) {
            return null;
        }
        Map<String, String> res = new HashMap<>();
        for (String key : headers.names()) {
            res.put(key, headers.get(key));
        }
        return res;
    }

    private <T extends ResponseModel> void deliverFailure(final NetworkError error,
                                                          final ResponseCallback<T> callback, final RequestParams params, final boolean onMainThread) {
        if (onMainThread) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onFailure(error, params);
                }
            });
        } else {
            callback.onFailure(error, params);
        }
    }

    /**
     * Reads the body once and then builds the model. A read error and a JSON syntax error both
     * become failures with code -1, so the caller gets onFailure instead of onSuccess.
     */
    private <T extends ResponseModel> void deliverResponse(final ResponseCallback<T> callback,
                                                           final HttpResponse response, Class<T> deliverType, final RequestParams params,
                                                           final boolean onMainThread) {
        try {
            String body = response.readBody();
            // This is an exact class comparison: for BaseStringModel, Gson is skipped and the body
            // text is kept as is. For example, the body "ok" gives getResult() == "ok".
            if (deliverType == BaseStringModel.class) {
                final BaseStringModel model = new BaseStringModel(body);
                if (onMainThread) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ((ResponseCallback<BaseStringModel>) callback).onSuccess(model,
                                    headersToMap(response.getResponse().headers()), params);
                        }
                    });
                } else {
                    ((ResponseCallback<BaseStringModel>) callback).onSuccess(model,
                            headersToMap(response.getResponse().headers()), params);
                }
            } else {
                try {
                    // For an empty body, Gson returns null, and that null is passed to onSuccess
                    // as the model; malformed JSON throws the JsonSyntaxException caught below.
                    final T model = gson.fromJson(body, deliverType);
                    if (onMainThread) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The headers are converted inside run, on the delivery thread.
                                callback.onSuccess(model, headersToMap(response.getResponse().headers()), params);
                            }
                        });
                    } else {
                        callback.onSuccess(model, headersToMap(response.getResponse().headers()), params);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    deliverFailure(new NetworkError(-1, e.getMessage()), callback, params, onMainThread);
                }
            }

        } catch (IOException e) {
            deliverFailure(new NetworkError(-1, e.getMessage()), callback, params, onMainThread);
        }
    }

}
