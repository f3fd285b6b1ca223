package com.baijiahulian.pay.sdk;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.ApiConfig;
import com.baijiahulian.pay.sdk.api.request.RequestSender;

/**
 * Set-up of the pay SDK (server, app) and the keys of the extras its screens hand back.
 */
public class PayExtraKeys {

    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MSG = "msg";

    public enum ServerType {
        TYPE_TEST, TYPE_BETA, TYPE_ONLINE
    }

    public enum AppType {
        APP_MAODOU
    }

    private static ServerType serverType = ServerType.TYPE_TEST;

    public static void setServerType(ServerType type) {
        serverType = type;
    }

    public static void setAppInfo(AppType appType, String appSecret) {
        ApiConfig.appType = appType.ordinal();
        ApiConfig.appSecret = appSecret;
    }

    /**
     * Points the API at the chosen server and makes the HTTP client; call after the setters.
     */
    public static void init(Context context) {
        RequestSender.init(context.getApplicationContext(), serverType);
    }
}
