/*
 * Plain holder for the update check result, with no logic of its own.
 */
package com.valravia.hubble.sdk.model;

/**
 * 版本检查接口 data 部分；布尔值在接口里是 0/1（见 HubbleStatisticsSDK.BooleanSerializer）
 */
public class AppUpdateModel {
    public boolean hasUpdate;
    public boolean isForce;
    public String version;
    public String downloadUrl;
    public String description;
}
