/*
 * Uploads batches of performance messages. request builds a JSON array of encrypted message
 * strings and posts it to the shunt host URL. Any exception thrown while building or sending
 * becomes a crash report plus an onFailure call. Each message gets a "requestAPI" trace entry just
 * before it is encrypted, so the trace that is sent already includes the upload step.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.baijiahulian.common.network2.NetworkCallback;
import com.valravia.hubble.sdk.IAPIService;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.utils.CrashReporter;

import java.util.List;

public class PApiService implements IAPIService<PerformanceMsg> {

    private static final String TAG = PApiService.class.getSimpleName();

    @Override
    public String getApi() {
        return UrlConstants.getHubbleShuntHostUrl();
    }

    @Override
    public void request(List<PerformanceMsg> params, IAPICallback callback) {
        try {
            sendStatisticsData(getApi(), params, new IAPIService.UploadCallbackImpl(callback));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.postCatchedException(e);
            // The callback may be null; in that case the failure is only printed and reported.
            if (callback != null) {
                callback.onFailure("上报失败", e);
            }
        }
    }

    public void sendStatisticsData(String uploadUrl, List<PerformanceMsg> performanceList, NetworkCallback callback) throws Exception {

        StringBuilder postParam = new StringBuilder();
        postParam.append("[");
        List<PerformanceMsg> list = performanceList;
        PerformanceMsg message;
        // Walks the list backwards, so the array order is reversed: for the list [a, b] the body
        // is ["B","A"], where B and A are the encrypted strings. Null entries are skipped.
        for (int i = list.size() - 1; i >= 0; i--) {
            message = list.get(i);
            if (message != null) {
                message.addTrace("requestAPI");
                postParam.append("\"");
                postParam.append(message.aesString());
                postParam.append("\"");
                postParam.append(",");
            }
        }
        // Removes the comma left after the last quoted element so the closing bracket follows
        // directly.
        postParam.deleteCharAt(postParam.length() - 1);
        postParam.append("]");
        Logger.d(TAG, "batchSend-> postParam=" + postParam.toString());
        ServerAPI.requestPost(uploadUrl, postParam.toString(), callback);
    }
}
