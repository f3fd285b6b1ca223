/*
 * Builds request bodies and query parameters for the statistics service and hands them to
 * ServerAPI. Uploads go out as POSTs, while config and time lookups go out as GETs tagged with the
 * app's package name. Callers get results only through the callback they pass in.
 */
package com.valravia.hubble.sdk.api;

import android.content.Context;

import com.baijiahulian.common.network2.HttpCallback;
import com.baijiahulian.common.network2.HttpParams;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.List;

/**
 * 统计服务的接口。上报都是 POST JSON 数组；配置和时间接口是 GET，返回 {"code":0,"msg":"","data":{...}}。
 */
public class RequestManager {

    /**
     * 普通事件：每条消息加密成一个字符串，按列表顺序组成 JSON 数组，如 ["enc(a)","enc(b)"]
     */
    public static void sendStatisticsData(List<Message> messages, HttpCallback callback) throws Exception {
        // Null entries are skipped, so an empty or all-null list still posts "[]".
        StringBuilder body = new StringBuilder("[");
        for (Message message : messages) {
            if (message == null) {
                continue;
            }
            // Each included message gets a "requestAPI" trace before it is encrypted.
            message.addTrace("requestAPI");
            // Comparing with 1, the length of "[" alone, puts a comma only between items already
            // written, so a skipped null at the front leaves no stray comma; for [a, null, b] the
            // body is ["enc(a)","enc(b)"].
            if (body.length() > 1) {
                body.append(",");
            }
            body.append("\"").append(message.aesString()).append("\"");
        }
        body.append("]");
        // An exception from encryption leaves the loop before this line, so no request is sent for
        // that batch.
        ServerAPI.requestPost(UrlConstants.getUploadUrl(), body.toString(), callback);
    }

    /**
     * 实时事件：明文 JSON 对象组成的数组
     */
    public static void sendInstantMsg(String jsonArray, HttpCallback callback) {
        ServerAPI.requestPost(UrlConstants.getInstantUrl(), jsonArray, callback);
    }

    public static void getTheOaidSdkConfig(Context context, HttpCallback callback) {
        get(context, UrlConstants.getOaidConfigUrl(), callback);
    }

    public static void fetchRemoteTimestamp(Context context, HttpCallback callback) {
        get(context, UrlConstants.getTimestampUrl(), callback);
    }

    public static void fetchDeviceInfoSendConfig(Context context, HttpCallback callback) {
        get(context, UrlConstants.getDeviceInfoSendConfigUrl(), callback);
    }

    public static void fetchInstalledSendConfig(Context context, HttpCallback callback) {
        get(context, UrlConstants.getInstalledSendConfigUrl(), callback);
    }

    /**
     * 带上包名，服务端按 App 下发配置
     */
    private static void get(Context context, String url, HttpCallback callback) {
        // The package name becomes the "app" query parameter, e.g. ?app=com.example.demo, added by
        // NetRequestManager.newCall.
        HashMap<String, String> params = new HashMap<>();
        params.put("app", context.getPackageName());
        ServerAPI.getNetRequestManager().newCall(url, HttpParams.create(params)).executeAsync(null, callback);
    }
}
