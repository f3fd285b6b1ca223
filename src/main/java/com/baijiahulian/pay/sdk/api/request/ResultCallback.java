/*
 * Delivers a request's outcome; requestCode is the value the caller passed with that request.
 */
package com.baijiahulian.pay.sdk.api.request;

public interface ResultCallback<Result> {
    void onSuccess(Result result, int requestCode);

    void onError(ApiError error, int requestCode);
}
