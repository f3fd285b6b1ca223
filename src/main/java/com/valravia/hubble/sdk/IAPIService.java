/*
 * The upload contract that HubbleClient relies on: request sends a batch and reports back through
 * IAPICallback, and getApi names the endpoint in failure reports. UploadCallbackImpl adapts the
 * network library's HttpCallback. Transport errors and unsuccessful responses become onFailure,
 * and successful responses become onSuccess.
 */
package com.valravia.hubble.sdk;

import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpException;
import com.baijiahulian.common.network2.HttpResponse;

import java.util.List;

import okhttp3.Call;

public interface IAPIService<T> {
    interface IAPICallback {
        void onSuccess(Call call, HttpResponse response);

        void onFailure(String reason, Exception exception);
    }

    String getApi();

    /**
     * HubbleClient keeps its in-flight flag set until one of the callback methods runs.
     */
    void request(List<T> sendData, IAPIService.IAPICallback callback);

    class UploadCallbackImpl extends HttpCallback {
        private final IAPIService.IAPICallback mCallback;

        public UploadCallbackImpl(IAPIService.IAPICallback callback) {
            mCallback = callback;
        }

        @Override
        public void onFailure(Call call, HttpException error) {
            if (mCallback != null) {
                mCallback.onFailure("上报失败", error);
            }
        }

        @Override
        public void onResponse(Call call, HttpResponse response) {
            if (mCallback == null) {
                return;
            }
            if(response.isSuccessful()) {
                mCallback.onSuccess(call, response);
            } else {
                // No exception exists for an HTTP-level failure, so null is passed and the reason
                // text carries the code and the message.
                mCallback.onFailure("上报失败 code："+ response.getCode()+", msg: "+response.getMessage(), null);
            }
        }
    }
}
