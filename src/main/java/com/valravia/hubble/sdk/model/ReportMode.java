package com.valravia.hubble.sdk.model;

/**
 * 上报模式：delay 攒够条数再报；realTime 有网即报；wifiRealTime WiFi 下即报，其他网络攒够条数再报
 */
public enum ReportMode {
    delay,
    realTime,
    wifiRealTime
}
