/*
 * Same layout as DeviceInfoSendConfigModel, but a distinct type for the installed-app list config.
 */
package com.valravia.hubble.sdk.model;

/**
 * 已安装应用列表上报配置，格式同 DeviceInfoSendConfigModel
 */
public class InstalledSendConfigModel {
    public int code;
    public Data data;

    public static class Data {
        public int interval;
        public int beginHour;
        public int endHour;
    }
}
