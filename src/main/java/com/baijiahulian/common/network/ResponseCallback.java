/*
 * Receives a finished request's outcome from NetworkClient, along with its RequestParams, so one
 * callback can tell requests apart.
 */
package com.baijiahulian.common.network;

import com.baijiahulian.common.network.model.ResponseModel;

import java.util.Map;

public interface ResponseCallback<T extends ResponseModel> {

    void onFailure(NetworkError error, RequestParams params);

    void onSuccess(T responseModel, Map<String, String> headers, RequestParams params);
}
