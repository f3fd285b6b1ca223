package com.baijiahulian.maodou.common_share.b

/**
 * The channels the app shares to, each with the app id it registers there. The WeChat app id is
 * a setting (system property maodou.wx.appId), empty when unset.
 */
enum class ShareChannel(val appId: String) {
    WX(System.getProperty("maodou.wx.appId", ""));

    companion object {
        fun getAppId(): String = WX.appId
    }
}
