/*
 * Two platforms, each with a reported value spelled exactly like its constant name.
 */
package com.valravia.hubble.sdk.model;

/**
 * 设备平台；getValue() 即上报的 device_platform，与枚举名相同（AppInfo 按名字读回）
 */
public enum DevicePlatform {
    Android("Android"),
    iOS("iOS");

    private final String value;

    DevicePlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
