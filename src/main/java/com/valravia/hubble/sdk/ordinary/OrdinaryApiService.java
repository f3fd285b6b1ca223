/*
 * Uploads a batch of ordinary Messages: getApi supplies the upload URL, and request hands the
 * whole list to RequestManager with the caller's callback wrapped in an UploadCallbackImpl.
 */
package com.valravia.hubble.sdk.ordinary;

import com.valravia.hubble.sdk.IAPIService;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.List;

public class OrdinaryApiService implements IAPIService<Message> {
    private static final String TAG = OrdinaryApiService.class.getSimpleName();

    @Override
    public String getApi() {
        return UrlConstants.getUploadUrl();
    }

    @Override
    public void request(final List<Message> list, final IAPICallback callback) {
        Logger.d(TAG, "开始上报数据");
        // Only exceptions thrown synchronously while starting the send are caught here. They reach
        // the callback as a failure when one was given, and are otherwise only printed.
        try {
            RequestManager.sendStatisticsData(list, new IAPIService.UploadCallbackImpl(callback));
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback)
                callback.onFailure("上报失败", e);
        }
    }
}
