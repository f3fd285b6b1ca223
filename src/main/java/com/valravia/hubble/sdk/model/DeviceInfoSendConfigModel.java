/*
 * Top-level code plus a nested Data holding interval and the begin and end hours.
 */
package com.valravia.hubble.sdk.model;

/**
 * 设备信息上报配置 {"code":0,"data":{"interval":秒,"beginHour":0,"endHour":24}}，interval 为 0 时不上报
 */
public class DeviceInfoSendConfigModel {
    public int code;
    public Data data;

    public static class Data {
        public int interval;
        public int beginHour;
        public int endHour;
    }
}
