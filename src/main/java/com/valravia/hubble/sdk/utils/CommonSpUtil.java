/*
 * Wraps one private SharedPreferences file with typed getters and setters; the two info objects
 * are stored as Gson JSON strings and read back through Gson, while the flag and send times are
 * plain values. Every setter uses apply, so the value is readable at once in this process and
 * reaches disk in the background.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.SystemInfo;

/**
 * hubble 进程的本地记录（"hubble_common"）：App/设备信息，首次授权标记，设备信息与应用列表的上次上报时间
 */
public class CommonSpUtil {

    private static final String SP_NAME = "hubble_common";
    private static final String KEY_FIRST_ALLOW = "first_time_allow_data_collection";
    private static final String KEY_SYSTEM_INFO = "system_info";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_LAST_DEVICE_INFO_TS = "last_device_info_send_ts";
    private static final String KEY_LAST_INSTALLED_TS = "last_installed_list_send_ts";

    private final SharedPreferences mSp;

    public CommonSpUtil(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 还没有授权过时为 true
     */
    public boolean getFirstTimeAllowDataCollection() {
        // Defaults to true when nothing was saved, so a fresh install reads true.
        return mSp.getBoolean(KEY_FIRST_ALLOW, true);
    }

    public void saveFirstTimeAllowDataCollection(boolean first) {
        mSp.edit().putBoolean(KEY_FIRST_ALLOW, first).apply();
    }

    public void saveSystemInfo(SystemInfo systemInfo) {
        mSp.edit().putString(KEY_SYSTEM_INFO, GsonUtil.getGson().toJson(systemInfo)).apply();
    }

    public SystemInfo getSystemInfo() {
        // With nothing stored the string is null and Gson returns null, so callers must handle a
        // null SystemInfo; getAppInfo behaves the same.
        return GsonUtil.getGson().fromJson(mSp.getString(KEY_SYSTEM_INFO, null), SystemInfo.class);
    }

    public void saveAppInfo(AppInfo appInfo) {
        mSp.edit().putString(KEY_APP_INFO, GsonUtil.getGson().toJson(appInfo)).apply();
    }

    public AppInfo getAppInfo() {
        return GsonUtil.getGson().fromJson(mSp.getString(KEY_APP_INFO, null), AppInfo.class);
    }

    public long getLastDeviceInfoSendTs() {
        // Both send times read 0 until first saved.
        return mSp.getLong(KEY_LAST_DEVICE_INFO_TS, 0L);
    }

    public void saveLastDeviceInfoSendTs(long ts) {
        mSp.edit().putLong(KEY_LAST_DEVICE_INFO_TS, ts).apply();
    }

    public long getLastInstalledListSendTs() {
        return mSp.getLong(KEY_LAST_INSTALLED_TS, 0L);
    }

    public void saveLastInstalledListSendTs(long ts) {
        mSp.edit().putLong(KEY_LAST_INSTALLED_TS, ts).apply();
    }
}
