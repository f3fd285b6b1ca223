package com.ixtavan.ei.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtavan.ei.common.utils.XLog

/**
 * Opens an app's page in the app market of the channel the app came from. A channel without a
 * market of its own, or whose market is not installed, answers false and the caller falls back.
 */
object MarketUtils {
    private const val TAG = "MarketUtils"

    /** Channel name -> package of that vendor's app market. */
    private val markets = mapOf(
        "huawei" to "com.huawei.appmarket",
        "honor" to "com.hihonor.appmarket",
        "xiaomi" to "com.xiaomi.market",
        "oppo" to "com.heytap.market",
        "vivo" to "com.bbk.appstore",
        "meizu" to "com.meizu.mstore",
        "tencent" to "com.tencent.android.qqdownloader",
        "yyb" to "com.tencent.android.qqdownloader",
        "360" to "com.qihoo.appstore",
        "baidu" to "com.baidu.appsearch",
        "wandoujia" to "com.wandoujia.phoenix2",
    )

    /** Opens [packageName]'s page in the channel's market; true when the market took it. */
    fun isMarketAvailable(channel: String?, context: Context, packageName: String): Boolean {
        val market = markets.entries.firstOrNull { channel?.lowercase()?.contains(it.key) == true }?.value
            ?: return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .setPackage(market)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (context.packageManager.resolveActivity(intent, 0) == null) {
            XLog.d(TAG, "market $market of channel $channel is not installed")
            return false
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            XLog.d(TAG, "jumpToMarket error ${e.message}")
            false
        }
    }
}
