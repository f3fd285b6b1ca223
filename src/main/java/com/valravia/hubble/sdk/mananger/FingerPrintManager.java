/*
 * Process-wide singleton that reads build, locale, timezone and screen details, plus the installed
 * package list, into plain maps. init must run first for the context-based parts. Before it runs,
 * screen data is left out and the app list comes back empty.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 设备指纹：设备信息和已安装应用列表（只在允许采集用户数据且服务端配置了上报周期时使用）
 */
public class FingerPrintManager {

    private static final FingerPrintManager instance = new FingerPrintManager();
    private Context mContext;

    public static FingerPrintManager instance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context lets the singleton outlive any Activity passed in.
        mContext = context.getApplicationContext();
    }

    public Map<String, Object> getAllDeviceInfo() {
        // Values mix types: Strings, an Integer for sdk_int and a Float for density.
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("product", Build.PRODUCT);
        info.put("hardware", Build.HARDWARE);
        info.put("fingerprint", Build.FINGERPRINT);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        info.put("release", Build.VERSION.RELEASE);
        info.put("language", Locale.getDefault().toString());
        info.put("timezone", TimeZone.getDefault().getID());
        if (mContext != null) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Width and height in pixels joined by "*", e.g. "1080*2340".
            info.put("screen", metrics.widthPixels + "*" + metrics.heightPixels);
            info.put("density", metrics.density);
        }
        return info;
    }

    /**
     * 包名 -> 版本名
     */
    public Map<String, Object> getInstalledAppList() {
        Map<String, Object> apps = new HashMap<>();
        if (mContext == null) {
            return apps;
        }
        // Flags 0 asks for basic package data only; a null versionName is stored as null.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            apps.put(packageInfo.packageName, packageInfo.versionName);
        }
        return apps;
    }
}
