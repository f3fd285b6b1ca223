/*
 * Supplies the device and app values sent with API requests. toMap copies them into a new map,
 * while ApiInterceptor reads did and deviceModel directly on each request. Both stay empty until
 * ConfigManager reports getPrivateProtocol() as true, and are then read from the system.
 */
package com.ixtavan.ei.common.http

import android.os.Build
import android.provider.Settings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.config.ConfigManager
import com.meituan.android.walle.WalleChannelReader

object CommonParams {

    val os = 3
    val osVer = Build.VERSION.RELEASE
    val apptype = 2
    /**
     * When WalleChannelReader returns null for the channel, AppConfig.getAppId() is used instead.
     */
    val appId: String = WalleChannelReader.getChannel(AppConfig.getContext()) ?: AppConfig.getAppId()
    val appVer: String = "5.27.20"
    val appVerint: Int = 52720

    var did: String = ""
        get() {
            // Until getPrivateProtocol() is true, this returns "" and retries on every read. Once
            // a non-empty value is read, it is cached.
            if (field.isEmpty() && ConfigManager.instance.getPrivateProtocol()) {
                field = Settings.Secure.getString(AppConfig.getContext().contentResolver, Settings.Secure.ANDROID_ID)
            }
            return field
        }

    var deviceModel: String = ""
        get() {
            // Same rule as did: it keeps retrying on each read while empty and keeps the first
            // non-empty value.
            if (field.isEmpty() && ConfigManager.instance.getPrivateProtocol()) {
                field = Build.MODEL
            }
            return field
        }


    /**
     * Returns a fresh map on each call; did and deviceModel hold their values at call time, so
     * they may still be empty.
     */
    fun toMap(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("os", os.toString())
            put("osVer", osVer)
            put("appVerint", appVerint.toString())
            put("appId", appId)
            put("appVer", appVer)
            put("did", did)
            put("deviceModel", deviceModel)
            put("apptype", apptype.toString())
        }
    }
}
