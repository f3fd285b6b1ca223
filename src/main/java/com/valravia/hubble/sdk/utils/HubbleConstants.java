/*
 * Holds the deployment choice and two server-fed send configs as plain mutable static ints shared
 * by the whole process; each field starts at 0 until something writes it.
 */
package com.valravia.hubble.sdk.utils;

public class HubbleConstants {

    /**
     * Release 走线上统计服务，Test 走测试统计服务（UrlConstants.initApiHost）
     */
    public enum HubbleDeployType {
        Release,
        Test
    }

    /**
     * 设备信息上报配置，由服务端下发；interval 为秒，0 表示不上报；小时区间 [beginHour, endHour)
     */
    public static class DeviceInfoSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 0;
    }

    /**
     * 已安装应用列表上报配置，含义同 DeviceInfoSendConfig
     */
    public static class InstalledSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 0;
    }
}
