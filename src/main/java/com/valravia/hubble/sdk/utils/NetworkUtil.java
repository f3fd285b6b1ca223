/*
 * Answers network questions for the SDK from the active NetworkInfo, mapping it to a single type
 * flag that drives both the connected check and the network name. A broadcast receiver registered
 * on the application context logs each connectivity change and calls an optional listener, and
 * registering also records the context that later queries use. The restrict switch and
 * allowed-type mask are volatile statics set by the host and read on every isConnected call.
 */
package com.valravia.hubble.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * 网络状态。限制网络（setRestrictNetwork(true)）时，只有 setNetworkType 给出的网络
 * （HubbleStatisticsSDK.Network 的位组合）才算可上报的连接。
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Restriction is off and the mask is REPORT_ALL by default, so before any setting every
     * connected network counts.
     */
    private static volatile boolean sRestrictNetwork = false;
    private static volatile int sNetworkType = HubbleStatisticsSDK.Network.REPORT_ALL;

    private static Context sContext;
    private static BroadcastReceiver sReceiver;

    public interface OnNetworkStateChange {
        void onNetworkStateChange();
    }

    public static void setRestrictNetwork(boolean restrictNetwork) {
        sRestrictNetwork = restrictNetwork;
    }

    public static boolean isRestrictNetwork() {
        return sRestrictNetwork;
    }

    public static void setNetworkType(int networkType) {
        sNetworkType = networkType;
    }

    public static int getNetworkType() {
        return sNetworkType;
    }

    /**
     * 监听网络变化；listener 可为 null（只为记下 Context）。再次注册时替换之前的监听。
     */
    public static synchronized void registerNetworkReceiver(Context context, final OnNetworkStateChange listener) {
        sContext = context.getApplicationContext();
        // The old receiver is removed first, so at most one receiver from this class stays
        // registered.
        unregisterNetworkReceiver();
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // No Handler is passed to registerReceiver, so this runs on the main thread and
                // the listener runs there too.
                Logger.d(TAG, "network changed: " + getCurrentNetwork());
                if (listener != null) {
                    listener.onNetworkStateChange();
                }
            }
        };
        try {
            sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            CrashHandler.report("registerNetworkReceiver error", e);
            // Clearing the field on failure keeps unregisterNetworkReceiver from trying to remove
            // a receiver that was never registered.
            sReceiver = null;
        }
    }

    public static synchronized void unregisterNetworkReceiver() {
        if (sContext != null && sReceiver != null) {
            try {
                sContext.unregisterReceiver(sReceiver);
            } catch (Exception e) {
                CrashHandler.report("unregisterNetworkReceiver error", e);
            }
        }
        sReceiver = null;
    }

    private static NetworkInfo activeNetwork() {
        // Before any registration the SDK's context is used; with neither, the result is null, and
        // then isConnected and isWifi return false and getCurrentNetwork returns NONE.
        Context context = sContext != null ? sContext : HubbleStatisticsSDK.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 有可用网络；限制网络时还要求当前网络在允许的类型里
     */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (!sRestrictNetwork) {
            return true;
        }
        // Example: an LTE connection maps to REPORT_4G, so with restriction on it passes only when
        // the mask holds that flag's bit; a type flag of 0 never passes.
        return (typeFlag(info) & sNetworkType) != 0;
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络名：WIFI、2G、3G、4G、5G、NONE（无网络），其他为 UNKNOWN
     */
    public static String getCurrentNetwork() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // A flag that matches no case names the network UNKNOWN.
        switch (typeFlag(info)) {
            case HubbleStatisticsSDK.Network.REPORT_WIFI:
                return "WIFI";
            case HubbleStatisticsSDK.Network.REPORT_2G:
                return "2G";
            case HubbleStatisticsSDK.Network.REPORT_3G:
                return "3G";
            case HubbleStatisticsSDK.Network.REPORT_4G:
                return "4G";
            case HubbleStatisticsSDK.Network.REPORT_5G:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    private static int typeFlag(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return HubbleStatisticsSDK.Network.REPORT_WIFI;
        }
        // Anything neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, gets 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return HubbleStatisticsSDK.Network.REPORT_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return HubbleStatisticsSDK.Network.REPORT_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return HubbleStatisticsSDK.Network.REPORT_5G;
            // Every mobile subtype not listed, including NETWORK_TYPE_UNKNOWN and the 3G family,
            // counts as 3G.
            default:
                return HubbleStatisticsSDK.Network.REPORT_3G;
        }
    }
}
