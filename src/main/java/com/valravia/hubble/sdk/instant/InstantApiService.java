/*
 * Uploads a batch of instant messages. Each message gets a trace step, is turned into a JSON
 * object and goes into one JSON array. RequestManager sends that array to the instant endpoint,
 * and the result reaches the caller's callback through UploadCallbackImpl.
 */
package com.valravia.hubble.sdk.instant;

import com.valravia.hubble.sdk.IAPIService;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantApiService implements IAPIService<InstantMessage> {

    private static final String TAG = "InstantApiService";

    @Override
    public String getApi() {
        return UrlConstants.getInstantUrl();
    }

    @Override
    public void request(List<InstantMessage> messages, IAPICallback callback) {
        Logger.d(TAG, "开始上报数据");
        StringBuilder messageText = new StringBuilder();
        // With a null or empty list nothing is sent and the callback is never invoked.
        if (messages != null && messages.size() > 0) {
            JSONArray messageParams = new JSONArray();
            JSONObject param;
            for (InstantMessage message : messages) {
                // The trace step is added before serialization, so the uploaded "trace" field
                // already includes this request.
                message.addTrace("requestAPI");
                param = message.parser2JSONObject();
                messageParams.put(param);
                messageText.append(message.simpleString());
                messageText.append(";");
            }
            Logger.d(TAG, "上报数据：" + messageText.toString());
            RequestManager.sendInstantMsg(messageParams.toString(), new IAPIService.UploadCallbackImpl(callback));
        }
    }
}
