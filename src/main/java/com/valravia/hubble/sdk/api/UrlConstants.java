/*
 * Keeps the statistics service base address and derives every endpoint by appending a fixed path
 * to it. The getters read only sApiHost, which changes solely inside initApiHost, so a stored host
 * setting or a changed deploy type has no effect until the next initApiHost call.
 */
package com.valravia.hubble.sdk.api;

import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.utils.HubbleConstants;

/**
 * 统计服务的地址。服务地址是一个设置（setApiHost），没有设置时按部署环境取线上或测试地址。
 * initApiHost 在 App 进程（initSDK）和 hubble 进程（UploadService.onBind）各调用一次。
 */
public class UrlConstants {

    private static final String HOST_RELEASE = "https://hubble.alpha-edu.example";
    private static final String HOST_TEST = "https://test-hubble.alpha-edu.example";

    /**
     * Both fields are volatile so a host chosen by initApiHost on one thread is seen by getters on
     * others; sApiHost stays the release host until the first initApiHost.
     */
    private static volatile String sHostSetting;
    private static volatile String sApiHost = HOST_RELEASE;

    /**
     * 指定统计服务地址（如 "http://127.0.0.1:8080"），null 或空串恢复按部署环境取地址；下次 initApiHost 起生效
     */
    public static void setApiHost(String host) {
        sHostSetting = host;
    }

    public static void initApiHost() {
        // An empty string counts as unset, so setApiHost("") falls back to the deploy type just as
        // null does.
        if (!TextUtils.isEmpty(sHostSetting)) {
            sApiHost = sHostSetting;
        } else if (HubbleStatisticsSDK.hubbleDeployType == HubbleConstants.HubbleDeployType.Test) {
            sApiHost = HOST_TEST;
        } else {
            sApiHost = HOST_RELEASE;
        }
    }

    public static String getApiHost() {
        return sApiHost;
    }

    /**
     * 普通事件批量上报
     */
    public static String getUploadUrl() {
        // Plain concatenation: the host should have no trailing slash, or the path gets a double
        // slash.
        return sApiHost + "/hubble/upload";
    }

    /**
     * 实时事件上报
     */
    public static String getInstantUrl() {
        return sApiHost + "/hubble/instant";
    }

    /**
     * 性能事件上报（分流）
     */
    public static String getHubbleShuntHostUrl() {
        return sApiHost + "/hubble/performance";
    }

    public static String getAppUpgradeUrl() {
        return sApiHost + "/hubble/app/upgrade";
    }

    static String getOaidConfigUrl() {
        return sApiHost + "/hubble/config/oaid";
    }

    static String getTimestampUrl() {
        return sApiHost + "/hubble/time";
    }

    static String getDeviceInfoSendConfigUrl() {
        return sApiHost + "/hubble/config/deviceInfo";
    }

    static String getInstalledSendConfigUrl() {
        return sApiHost + "/hubble/config/installed";
    }
}
