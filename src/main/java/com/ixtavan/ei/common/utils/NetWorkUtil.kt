/*
 * Reports connectivity and sorts the active network into the NETWORK_* codes. getNetworkType reads
 * the active NetworkInfo from ConnectivityManager and maps Wi-Fi, mobile subtypes and subtype
 * names to those codes. getNetworkTypeName turns a code back into a label. getIPAddress walks the
 * interfaces that are up and returns the first non-loopback IPv4 or IPv6 address.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.ixtavan.ei.common.config.AppConfig
import java.net.NetworkInterface
import java.net.SocketException

object NetWorkUtil {
    val NETWORK_WIFI = 1
    val NETWORK_5G = 5
    val NETWORK_4G = 4
    val NETWORK_3G = 3
    val NETWORK_2G = 2
    val NETWORK_UNKNOWN = 5
    val NETWORK_NO = -1

    // Mobile network subtypes compared by their raw values
    private val NETWORK_TYPE_GSM = 16
    private val NETWORK_TYPE_TD_SCDMA = 17
    private val NETWORK_TYPE_IWLAN = 18

    /**
     * Returns null when no network is active, and every caller treats null as having no
     * connection.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    fun isConnected(): Boolean {
        return isConnected(AppConfig.instance.context)
    }

    /**
     * Returns whether device is connected to any network or not.
     *
     * @return true if connected and false otherwise.
     */
    fun isConnected(context: Context): Boolean {
        val info = getActiveNetworkInfo(context)
        return info != null && info.isConnected
    }


    /**
     * The result stays NETWORK_NO when there is no active network or it is not available. Wi-Fi
     * gives NETWORK_WIFI, mobile is sorted by subtype, and any other transport type gives
     * NETWORK_UNKNOWN.
     */
    fun getNetworkType(context: Context): Int {
        var netType = NETWORK_NO
        var info = getActiveNetworkInfo(context)
        // This tests isAvailable, while isConnected(context) tests isConnected, so the two methods
        // can disagree about the same network.
        if (info != null && info.isAvailable) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                val networkType = info.subtype
                when(networkType){
                    NETWORK_TYPE_GSM,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN ->
                        netType = NETWORK_2G

                    NETWORK_TYPE_TD_SCDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSPAP ->
                        netType = NETWORK_3G
                    // IWLAN is grouped with LTE as 4G.
                    NETWORK_TYPE_IWLAN,
                    TelephonyManager.NETWORK_TYPE_LTE ->
                        netType = NETWORK_4G
                    else -> {
                        // Subtypes missing from the numeric lists fall back to the subtype name,
                        // compared without regard to case. For example, "wcdma" gives NETWORK_3G,
                        // while a null or unrecognised name gives NETWORK_UNKNOWN.
                        val _strSubTypeName: String? = info.subtypeName
                        if ("TD-SCDMA".equals(_strSubTypeName, true)
                            || "WCDMA".equals(_strSubTypeName, true)
                            || "CDMA2000".equals(_strSubTypeName, true)
                        ) {
                            netType = NETWORK_3G
                        } else {
                            netType = NETWORK_UNKNOWN
                        }
                    }
                }
            } else {
                netType = NETWORK_UNKNOWN
            }
        }
        return netType
    }

        /**
         * Any code other than the five checked here, NETWORK_UNKNOWN included, falls through to
         * "NETWORK_UNKNOWN".
         */
        fun getNetworkTypeName(context: Context): String {
        val networkType = getNetworkType(context)
        return if (networkType == NETWORK_WIFI) {
            "NETWORK_WIFI"
        } else if (networkType == NETWORK_4G) {
            "NETWORK_4G"
        } else if (networkType == NETWORK_3G) {
            "NETWORK_3G"
        } else if (networkType == NETWORK_2G) {
            "NETWORK_2G"
        } else if (networkType == NETWORK_NO) {
            "NETWORK_NO"
        } else {
            "NETWORK_UNKNOWN"
        }
    }
    /**
     * Returns the first match in enumeration order, skipping interfaces that are down and loopback
     * addresses. It returns null when nothing matches or when listing the interfaces throws
     * SocketException.
     */
    fun getIPAddress(useIPv4: Boolean): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val inf = interfaces.nextElement()
                if (!inf.isUp) continue
                val addresses = inf.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // IPv6 text always contains a colon and IPv4 text never does, so checking
                        // for a colon is enough to tell the two families apart.
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // IPv6 results are also upper-cased, e.g. fe80::1%wlan0 becomes
                                // FE80::1.
                                return if (delim < 0) sAddr.toUpperCase() else sAddr.substring(
                                        0,
                                        delim
                                    )
                                    .toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return null
    }
}
